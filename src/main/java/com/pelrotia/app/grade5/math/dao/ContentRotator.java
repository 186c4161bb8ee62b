/*
 * Rotates through the ads shown for the active quiz campaign, combining InterstitialAd2 rows from
 * PromotionDao with StartupAd rows from BannerAdDao. listForQuiz merges both lists, and nextItem
 * picks one ad by a counter kept in Preferences and spends one unit of its capping. updateItem
 * then sends the changed ad back to whichever DAO owns its type. Inserts, resets and deletes by
 * campaign are forwarded to the matching DAO, so both tables are handled for the same campaign.
 */
package com.pelrotia.app.grade5.math.dao;

import android.content.Context;

import com.pelrotia.app.grade5.math.model.Ad;
import com.pelrotia.app.grade5.math.model.InterstitialAd2;
import com.pelrotia.app.grade5.math.model.PromoItem;
import com.pelrotia.app.grade5.math.model.StartupAd;
import com.pelrotia.app.grade5.math.util.Preferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContentRotator {

    final Context context;
    final PromotionDao items;
    final BannerAdDao promotions;

    public ContentRotator(Context context) {
        this.context = context;
        this.items = new PromotionDao(context);
        this.promotions = new BannerAdDao(context);
    }

    /**
     * Interstitials come first, in their loaded order, followed only by the StartupAds that are
     * skippable; nextItem indexes into this exact order.
     */
    private List<Ad> merge(List<InterstitialAd2> items, List<StartupAd> promotions) {
        List<Ad> ret = new ArrayList<>();
        for (InterstitialAd2 item : items) {
            ret.add(item);
        }
        for (StartupAd promo : promotions) {
            if (promo.isSkippable()) {
                ret.add(promo);
            }
        }
        return ret;
    }

    public List<Ad> listForQuiz(PromoItem promo) {
        return merge(items.listForQuiz(promo), promotions.listActiveForPromo(promo));
    }

    /**
     * Restores capping on the interstitials and hands the other table to BannerAdDao.normalizeAll.
     */
    public void resetAll() {
        items.resetExpired();
        promotions.normalizeAll();
    }

    public void insertItems(Collection<InterstitialAd2> items, long campaignId) {
        this.items.insertAll(items, campaignId);
    }

    public void insertPromotions(Collection<StartupAd> promotions, long campaignId) {
        this.promotions.insertForCampaign(promotions, campaignId);
    }

    /**
     * An Ad that is neither a StartupAd nor an InterstitialAd2 is not saved.
     */
    public void updateItem(Ad item) {
        if (item instanceof StartupAd) {
            updatePromotion((StartupAd) item);
        }
        if (item instanceof InterstitialAd2) {
            updateItemRecord((InterstitialAd2) item);
        }
    }

    public void updateItemRecord(InterstitialAd2 item) {
        items.update(item);
    }

    public void updatePromotion(StartupAd promotion) {
        promotions.update(promotion);
    }

    public void deleteByCampaign(long campaignId) {
        items.deleteByCampaign(campaignId);
        promotions.deleteByCampaignId(campaignId);
    }

    /**
     * The counter is stored as index + 1 before the list is built, so it advances even when no ad
     * is returned. With a counter of 7 and 3 ads, 7 % 3 selects the ad at position 1.
     */
    public Ad nextItem() {
        QuizDao qDao = new QuizDao(context);
        Preferences prefs = Preferences.getInstance(context);
        // persisted rotation counter, advanced on every call
        int index = prefs.getInt("ilikepotatoes", 0);
        prefs.putInt("ilikepotatoes", index + 1);
        List<Ad> items = listForQuiz(qDao.findActive());
        Ad ad = null;
        if (items != null && !items.isEmpty()) {
            // The modulo keeps the index inside the list as the counter grows or the list changes
            // size between calls.
            index = index % items.size();
            ad = items.get(index);
            // update capping
            if (ad.isCapped()) {
                // The decremented count is saved through updateItem, so it is written to the table
                // that matches the ad's type.
                ad.setCappingLeft(ad.getCappingLeft() - 1);
                updateItem(ad);
            }
        }
        // Null when the merged list is empty.
        return ad;
    }
}
