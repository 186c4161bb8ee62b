/*
 * Stores and reads BannerAd rows through the Storm SQLiteDao base class, which gets its database
 * from AppDatabaseFactory and its table mapping from BannerAdHelper. Rows belong to a campaign
 * through their campaign id column. insertAll stamps that id before each insert, listByCampaign
 * filters on it, listActive keeps only the ads that report themselves available, and
 * deleteByCampaign removes a campaign's rows in one SQL statement. renewExpired sets each capped
 * ad's remaining count back to its full capping value.
 */
package com.pelrotia.app.grade5.math.dao;

import android.content.Context;

import com.pelrotia.app.grade5.math.database.AppDatabaseFactory;
import com.pelrotia.app.grade5.math.model.BannerAd;
import com.pelrotia.app.grade5.math.model.PromoItem;
import com.pelrotia.app.grade5.math.advertising.BannerAdHelper;
import com.pelrotia.app.grade5.math.advertising.BannerAdHelper.BannerAdColumn;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AdCampaignItemDao extends SQLiteDao<BannerAd> {
    public AdCampaignItemDao(Context context) {
        super(context);
    }

    @Override
    public DatabaseHelper getDbHelper(Context context) {
        return AppDatabaseFactory.getInstance(context);
    }

    @Override
    public TableHelper<BannerAd> getTableHelper() {
        return new BannerAdHelper();
    }

    public List<BannerAd> listByCampaign(long campaignId) {
        return load().eq(BannerAdColumn.ADCAMPAIGNID, campaignId).list();
    }

    /**
     * The promo's id is used as the campaign id, so this returns the available ads of that
     * campaign.
     */
    public List<BannerAd> listForQuiz(PromoItem promo) {
        return listActive(promo.getPromoId());
    }

    /**
     * Loads every row but writes back only the capped ads, one update each; uncapped ads are left
     * as they are.
     */
    public void renewExpired() {
        for (BannerAd ad : listAll()) {
            if (ad.isCapped()) {
                ad.setCappingLeft(ad.getCapping());
                update(ad);
            }
        }
    }

    /**
     * The campaign id is set on each passed object before its insert, so the caller's objects are
     * changed in place.
     */
    public void insertAll(Collection<BannerAd> ads, long campaignId) {
        for (BannerAd ad : ads) {
            ad.setAdCampaignId(campaignId);
            insert(ad);
        }
    }

    /**
     * Filtering happens in memory after the campaign's rows are loaded; the result is a new list,
     * empty when nothing qualifies.
     */
    public List<BannerAd> listActive(long campaignId) {
        List<BannerAd> ret = new ArrayList<>();
        for (BannerAd ad : listByCampaign(campaignId)) {
            if (ad.isAvailable()) {
                ret.add(ad);
            }
        }
        return ret;
    }

    /**
     * The long id is written straight into the SQL text, so campaign 7 gives a WHERE clause ending
     * in "= 7".
     */
    public void deleteByCampaign(long campaignId) {
        getWritableDb().execSQL("DELETE FROM " + getTableHelper().getTableName() +
                " WHERE " + BannerAdColumn.ADCAMPAIGNID + " = " + campaignId);
    }
}
