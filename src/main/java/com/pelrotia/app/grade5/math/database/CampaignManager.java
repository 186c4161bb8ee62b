/*
 * Keeps stored promo campaigns in step with downloaded configuration. importCampaign parses a JSON
 * campaign and rebuilds its ad rows and settings row. removeMissing drops campaigns that are
 * absent from a new list or past their end. The static helpers queue asset downloads and reset
 * daily rotation. The ad DAOs are keyed by the campaign's promo id, while its settings row is
 * keyed by its sort order. removeCampaign is the shared cleanup path for both.
 */
package com.pelrotia.app.grade5.math.database;

import android.content.Context;
import android.os.Handler;

import com.pelrotia.app.grade5.math.dao.AdCampaignItemDao;
import com.pelrotia.app.grade5.math.dao.QuizDao;
import com.pelrotia.app.grade5.math.dao.ContentRotator;
import com.pelrotia.app.grade5.math.dao.SettingDao;
import com.pelrotia.app.grade5.math.model.Advertizer;
import com.pelrotia.app.grade5.math.model.BannerAd;
import com.pelrotia.app.grade5.math.model.InterstitialAd2;
import com.pelrotia.app.grade5.math.model.PromoItem;
import com.pelrotia.app.grade5.math.model.StartupAd;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.FileUtils;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.ads.SkinManager;
import com.pelrotia.app.grade5.math.util.download.DownloadManager2;
import com.pelrotia.app.grade5.math.util.json.AdConfigParser;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public class CampaignManager {

    private static final String TAG = CampaignManager.class.getName();
    private final Context context;
    private final QuizDao campaignDao;
    private final SettingDao settingsDao;
    private final AdCampaignItemDao cacheDao;
    private final ContentRotator historyDao;

    public CampaignManager(Context context) {
        this.context = context;
        this.campaignDao = new QuizDao(context);
        this.settingsDao = new SettingDao(context);
        this.cacheDao = new AdCampaignItemDao(context);
        this.historyDao = new ContentRotator(context);
    }

    /**
     * Matches by getPromoId() with ==. Returns the first match, or null when none matches or the
     * list is empty.
     */
    private PromoItem findSameCampaign(PromoItem campaign, List<PromoItem> campaigns) {
        PromoItem result = null;
        for (PromoItem promoItem : campaigns) {
            if (promoItem.getPromoId() == campaign.getPromoId()) {
                result = promoItem;
                break;
            }
        }
        return result;
    }

    /**
     * Clears the campaign's banner cache, rotation history and settings row. With simulatorOnly
     * set, it also deletes the campaign file and quiz row, sweeps orphaned products, deletes its
     * content when no other quiz shares it, and broadcasts when the campaign was the current one.
     */
    private void removeCampaign(PromoItem campaign, boolean simulatorOnly) {
        cacheDao.deleteByCampaign(campaign.getPromoId());
        historyDao.deleteByCampaign(campaign.getPromoId());
        settingsDao.delete(campaign.getSortOrder());
        if (simulatorOnly) {
            FileUtils.deleteFile(FileUtils.getCampaignFile(context, campaign));
            campaignDao.delete(campaign.getPromoId());
            // The quiz row is deleted first, so the orphan sweep and the duplicate-quiz check
            // below run without this campaign in the table.
            ProductRepository repository = new ProductRepository(context);
            repository.removeOrphans();
            if (campaign.hasContent() && !campaignDao.hasDuplicateQuiz(campaign)) {
                repository.deleteById(campaign.getContentId());
            }
            if (campaign.isCurrent()) {
                Broadcasts.broadcastEvent(context, Broadcasts.EventBroadcast.ON_GOING_CAMPAIGN_DELETED);
            }
        }
    }

    /**
     * Stores today's day-of-year on every call, so only the first call on a new day returns true
     * and triggers renewExpired and resetAll. Example: stored 41 and today 42 gives true and
     * stores 42; a second call that day gives false.
     */
    public static boolean hasDayChanged(Context context) {
        boolean changed = false;
        Preferences instance = Preferences.getInstance(context);
        int currentDay = instance.getInt("IIT6Zo83BYRZEo$@");
        int newDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        changed = currentDay != newDay;
        instance.putInt("IIT6Zo83BYRZEo$@", newDay);
        if (changed) {
            new AdCampaignItemDao(context).renewExpired();
            new ContentRotator(context).resetAll();
        }
        return changed;
    }

    /**
     * Returns false only when the active item's own download was queued; every other branch
     * returns true, including those that call downloadAll.
     */
    public static boolean refreshCampaign(Context context, Handler handler) {
        boolean started = true;
        QuizDao dao = new QuizDao(context);
        PromoItem promoItem = dao.findActive();
        // True exactly for the items that startDownload can queue: hidden ones, or visible ones
        // that have an icon.
        boolean serviceFound = promoItem != null && (!promoItem.isVisible() || promoItem.hasIcon());
        if (promoItem != null) {
            if (serviceFound) {
                started = !startDownload(context, promoItem, handler);
            } else {
                // A visible active item without an icon is not downloaded again: its skin is
                // loaded from its local path, the handler is notified, and every listed item gets
                // a download attempt.
                SkinManager.init(FileUtils.getPromoSkinPath(context, promoItem));
                handler.sendEmptyMessage(34878763);
                downloadAll(context);
                started = !serviceFound;
            }
        } else {
            downloadAll(context);
            started = !serviceFound;
        }
        return started;
    }

    /**
     * Returns false without queuing when the item is past its end or the device is offline. Hidden
     * items use enqueue, visible items with an icon use enqueueForced, and visible items without
     * an icon return false.
     */
    public static boolean startDownload(Context context, PromoItem promoItem, Handler handler) {
        boolean result = !promoItem.isPastEnd() && NetworkUtils.isOnline(context);
        if (result) {
            DownloadManager2 manager = DownloadManager2.getInstance(context);
            if (!promoItem.isVisible()) {
                manager.enqueue(promoItem, handler);
            } else if (promoItem.isVisible() && promoItem.hasIcon()) {
                manager.enqueueForced(promoItem, handler);
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Tries each item in listOrdered order with no handler and ignores whether any download
     * started.
     */
    private static void downloadAll(Context context) {
        QuizDao dao = new QuizDao(context);
        List<PromoItem> items = dao.listOrdered();
        for (PromoItem promoItem : items) {
            startDownload(context, promoItem, null);
        }
    }

    /**
     * Fully removes each stored campaign whose promo id is absent from targetCampaign or which is
     * past its end.
     */
    public void removeMissing(List<PromoItem> targetCampaign, List<PromoItem> currentCampaigns) {
        for (PromoItem campaign : currentCampaigns) {
            PromoItem found = findSameCampaign(campaign, targetCampaign);
            if (found == null || campaign.isPastEnd()) {
                removeCampaign(campaign, true);
            }
        }
    }

    /**
     * Matches the parsed campaign to a stored one by title, inserting it when there is none, then
     * rebuilds that campaign's rows from the same JSON. Returns false only on JSONException; other
     * exceptions propagate.
     */
    public boolean importCampaign(String pCampaign) {
        boolean success = true;
        try {
            AdConfigParser parser = new AdConfigParser(pCampaign);
            PromoItem campaign = parser.parseCampaign();
            PromoItem currentCampaign = campaignDao.findByName(campaign.getTitle());
            if (currentCampaign == null) {
                campaignDao.insert(campaign);
                currentCampaign = campaign;
            }
            Advertizer skin = parser.parseAdvertizer();
            List<BannerAd> banners = parser.parseBannerAds();
            List<InterstitialAd2> history = parser.parseInterstitialImageAds();
            List<StartupAd> promotions = parser.parseInterstitialVideoAds();

            // Runs before the inserts below so that only the old rows are wiped; with the flag
            // false, the quiz row and campaign file stay.
            removeCampaign(currentCampaign, false);
            cacheDao.insertAll(banners, currentCampaign.getPromoId());
            historyDao.insertItems(history, currentCampaign.getPromoId());
            historyDao.insertPromotions(promotions, currentCampaign.getPromoId());
            // The value returned by settingsDao.insert becomes the sort order, which
            // removeCampaign later uses to delete that settings row.
            currentCampaign.setSortOrder(settingsDao.insert(skin));
            currentCampaign.setVisible(true);
            currentCampaign.setTimestamp(0L);
            currentCampaign.copyFrom(campaign);
            campaignDao.update(currentCampaign);
        } catch (JSONException e) {
            Logger.logException(TAG, "Error while persisting campaign", e);
            success = false;
        }
        return success;
    }

}
