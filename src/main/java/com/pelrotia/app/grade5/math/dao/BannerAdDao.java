/*
 * Reads and writes StartupAd rows through the SQLiteDao base, using InterstitialVideoAdTableHelper
 * for the table and the database from AppDatabaseFactory. The campaign queries all start from
 * listByCampaignId, and two methods narrow its result: one keeps ads where isVideo holds, the
 * other ads where isValid holds. findNextAvailable chains three steps to pick one ad: the banner
 * check, the active promo from QuizDao, and the isVideo filter. normalizeAll resets capping
 * counters on stored rows, while insertForCampaign and deleteByCampaignId add or remove a
 * campaign's rows.
 */
package com.pelrotia.app.grade5.math.dao;

import android.content.Context;

import com.pelrotia.app.grade5.math.database.AppDatabaseFactory;
import com.pelrotia.app.grade5.math.model.PromoItem;
import com.pelrotia.app.grade5.math.model.StartupAd;
import com.pelrotia.app.grade5.math.advertising.InterstitialVideoAdTableHelper;
import com.pelrotia.app.grade5.math.advertising.InterstitialVideoAdTableHelper.InterstitialVideoAdColumn;
import com.pelrotia.app.grade5.math.util.ads.BannerAdController;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Handles data loading for {@link StartupAd}
 *
 */
public class BannerAdDao extends SQLiteDao<StartupAd> {
    /**
     * Kept so findNextAvailable can consult BannerAdController and build a QuizDao; the base class
     * receives the same context.
     */
    final Context context;

    public BannerAdDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Matches only the ADCAMPAIGNID column and sets no sort order, so callers see rows in whatever
     * order the query returns.
     */
    public List<StartupAd> listByCampaignId(long adCampaignId) {
        return load()
                .eq(InterstitialVideoAdColumn.ADCAMPAIGNID, adCampaignId)
                .list();
    }

    /**
     * Uses the promo's id as the campaign id and keeps only ads whose isVideo is true.
     */
    public List<StartupAd> listForPromo(PromoItem promoItem) {
        return listActiveByCampaignId(promoItem.getPromoId());
    }

    /**
     * Sets cappingLeft back to capping for each stored ad where isCapped holds, writing each
     * changed row with its own update; other ads are left as stored.
     */
    public void normalizeAll() {
        for (StartupAd ad : listAll()) {
            if (ad.isCapped()) {
                ad.setCappingLeft(ad.getCapping());
                update(ad);
            }
        }
    }

    /**
     * Overwrites the campaign id on each passed object before inserting it, so the caller's items
     * end up carrying campaignId.
     */
    public void insertForCampaign(Collection<StartupAd> items, long campaignId) {
        for (StartupAd item : items) {
            item.setCampaignId(campaignId);
            insert(item);
        }
    }

    /**
     * Returns the first ad of the active promotion
     * that has not been dismissed.
     *
     * @return the next available ad or null
     */
    public StartupAd findNextAvailable() {
        // The banner check comes first, so when it fails no query runs and the result is null.
        if (!BannerAdController.shouldShowBanner(context)) {
            return null;
        }
        PromoItem promoItem = new QuizDao(context).findActive();
        if (promoItem == null) {
            return null;
        }
        List<StartupAd> ads = listForPromo(promoItem);
        if (ads == null || ads.isEmpty()) {
            return null;
        }
        // Returns the first ad in list order whose isDismissed is false; if every ad is dismissed
        // the loop ends and null is returned.
        for (StartupAd ad : ads) {
            if (ad.isDismissed()) {
                continue;
            }
            return ad;
        }
        return null;
    }

    /**
     * Filters the promo's campaign ads by isValid, whereas listForPromo filters the same ads by
     * isVideo.
     */
    public List<StartupAd> listActiveForPromo(PromoItem item) {
        return listWithContentByCampaignId(item.getPromoId());
    }

    public List<StartupAd> listActiveByCampaignId(long adCampaignId) {
        List<StartupAd> result = new ArrayList<>();
        for (StartupAd ad : listByCampaignId(adCampaignId)) {
            if (ad.isVideo()) {
                result.add(ad);
            }
        }
        return result;
    }

    public List<StartupAd> listWithContentByCampaignId(long adCampaignId) {
        List<StartupAd> result = new ArrayList<>();
        for (StartupAd ad : listByCampaignId(adCampaignId)) {
            if (ad.isValid()) {
                result.add(ad);
            }
        }
        return result;
    }

    /**
     * Appends campaignId as a literal number, so campaign 42 gives a condition of "= 42", and
     * deletes all of that campaign's rows without loading them.
     */
    public void deleteByCampaignId(long campaignId) {
        getWritableDb().execSQL(
                "DELETE FROM " + getTableHelper().getTableName() + " WHERE "
                        + InterstitialVideoAdColumn.ADCAMPAIGNID + " = " + campaignId
        );
    }

    /**
     * Each DAO in this package returns the same AppDatabaseFactory instance here, so they all work
     * on one database; getTableHelper builds a new helper on every call.
     */
    @Override
    public DatabaseHelper getDbHelper(Context context) {
        return AppDatabaseFactory.getInstance(context);
    }

    @Override
    public TableHelper<StartupAd> getTableHelper() {
        return new InterstitialVideoAdTableHelper();
    }
}
