/*
 * Stores and reads InterstitialAd2 rows through the Storm SQLiteDao base class with the
 * InterstitialImageAdTableHelper mapping, grouped by campaign id. insertAll stamps the campaign id
 * before each insert, and listActive narrows a campaign's rows to the valid ones. resetExpired
 * refills the remaining capping of every capped item. ContentRotator draws its interstitial list
 * from these methods.
 */
package com.pelrotia.app.grade5.math.dao;

import android.content.Context;

import com.pelrotia.app.grade5.math.database.AppDatabaseFactory;
import com.pelrotia.app.grade5.math.model.InterstitialAd2;
import com.pelrotia.app.grade5.math.model.PromoItem;
import com.pelrotia.app.grade5.math.advertising.InterstitialImageAdTableHelper;
import com.pelrotia.app.grade5.math.advertising.InterstitialImageAdTableHelper.InterstitialImageAdColumn;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PromotionDao extends SQLiteDao<InterstitialAd2> {
    public PromotionDao(Context context) {
        super(context);
    }

    @Override
    public DatabaseHelper getDbHelper(Context context) {
        return AppDatabaseFactory.getInstance(context);
    }

    @Override
    public TableHelper<InterstitialAd2> getTableHelper() {
        return new InterstitialImageAdTableHelper();
    }

    public List<InterstitialAd2> listByCampaign(long campaignId) {
        return load().eq(InterstitialImageAdColumn.ADCAMPAIGNID, campaignId).list();
    }

    /**
     * The promo's id is used as the campaign id.
     */
    public List<InterstitialAd2> listForQuiz(PromoItem promo) {
        return listActive(promo.getPromoId());
    }

    /**
     * Every row is loaded, but only capped items are set back to their full capping and saved, one
     * update each.
     */
    public void resetExpired() {
        for (InterstitialAd2 item : listAll()) {
            if (item.isCapped()) {
                item.setCappingLeft(item.getCapping());
                update(item);
            }
        }
    }

    /**
     * Changes the passed objects by setting their campaign id before inserting each one.
     */
    public void insertAll(Collection<InterstitialAd2> items, long campaignId) {
        for (InterstitialAd2 item : items) {
            item.setCampaignId(campaignId);
            insert(item);
        }
    }

    /**
     * Invalid items are dropped in memory; the result is a new list, empty when nothing qualifies.
     */
    public List<InterstitialAd2> listActive(long campaignId) {
        List<InterstitialAd2> ret = new ArrayList<>();
        for (InterstitialAd2 item : listByCampaign(campaignId)) {
            if (item.isValid()) {
                ret.add(item);
            }
        }
        return ret;
    }

    /**
     * All rows of the campaign are removed in one statement, with the long id written into the SQL
     * text.
     */
    public void deleteByCampaign(long campaignId) {
        getWritableDb().execSQL("DELETE FROM " + getTableHelper().getTableName() +
                " WHERE " + InterstitialImageAdColumn.ADCAMPAIGNID + " = " + campaignId);
    }
}
