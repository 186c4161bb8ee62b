/*
 * Reads and creates PromoItem rows through the Storm SQLiteDao base class using the
 * AdCampaignHelper mapping. Most lookups start from listOrdered, which sorts rows by start date,
 * and findActive takes the earliest row that reports itself current. findPowerUp, findReady and
 * findEnabled each narrow that single result by one more condition and otherwise return null. Raw
 * COUNT queries check whether a quiz id is already in use, and getOrCreate inserts a new row by
 * name when none exists.
 */
package com.pelrotia.app.grade5.math.dao;

import android.content.Context;
import android.database.Cursor;

import com.pelrotia.app.grade5.math.database.AppDatabaseFactory;
import com.pelrotia.app.grade5.math.model.PromoItem;
import com.pelrotia.app.grade5.math.advertising.AdCampaignHelper;
import com.pelrotia.app.grade5.math.advertising.AdCampaignHelper.AdCampaignColumn;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.List;

public class QuizDao extends SQLiteDao<PromoItem> {

    /**
     * Needed by findPowerUp to check the feature flag.
     */
    final private Context context;

    public QuizDao(Context ctx) {
        super(ctx);
        context = ctx;
    }

    @Override
    public DatabaseHelper getDbHelper(Context context) {
        return AppDatabaseFactory.getInstance(context);
    }

    @Override
    public TableHelper<PromoItem> getTableHelper() {
        return new AdCampaignHelper();
    }

    public List<PromoItem> listOrdered() {
        return load().order(AdCampaignColumn.STARTDATE.asc()).list();
    }

    /**
     * Because the list is ascending by start date, the earliest current item wins when several are
     * current; none gives null.
     */
    public PromoItem findActive() {
        PromoItem ret = null;
        for (PromoItem ac : listOrdered()) {
            if (ac.isCurrent()) {
                ret = ac;
                break;
            }
        }
        return ret;
    }

    /**
     * Only items with content are checked. The query counts rows whose QUIZ equals this item's
     * content id and whose NAME differs from its title, so the item's own row is excluded by name;
     * any such row makes the result true.
     */
    public boolean hasDuplicateQuiz(PromoItem promo) {
        boolean found = false;
        if (promo.hasContent()) {
            String query = "SELECT COUNT(*) FROM " + getTableHelper().getTableName() +
                    " WHERE " + AdCampaignColumn.NAME + " != ? AND " + AdCampaignColumn.QUIZ + " == ? ";
            Cursor cursor = getReadableDb().rawQuery(query, new String[]{promo.getTitle(), promo.getContentId()});
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                found = count > 0;
            }
            cursor.close();
        }
        return found;
    }

    /**
     * True when at least one row has this quiz id.
     */
    public boolean existsForQuiz(String quizId) {
        boolean found = false;
        String query = "SELECT COUNT(*) FROM " + getTableHelper().getTableName() +
                " WHERE " + AdCampaignColumn.QUIZ + " == ? ";
        Cursor cursor = getReadableDb().rawQuery(query, new String[] {quizId});
        if (cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            found = count > 0;
        }
        cursor.close();
        return found;
    }

    public PromoItem findByName(String name) {
        List<PromoItem> list = load().eq(AdCampaignColumn.NAME, name).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * When no row has the name, a new item with only its title set is inserted and returned;
     * otherwise the stored item is returned unchanged.
     */
    public PromoItem getOrCreate(String name) {
        PromoItem ac = findByName(name);
        if (ac == null) {
            ac = new PromoItem();
            ac.setTitle(name);
            insert(ac);
        }
        return ac;
    }

    /**
     * Returns the active item only when POWER_UPS_ENABLED is on and that item is capped; otherwise
     * returns null.
     */
    public PromoItem findPowerUp() {
        PromoItem ads = null;
        if(LocaleUtil.isEnabled(context, LocaleUtil.FeatureFlag.POWER_UPS_ENABLED)) {
            ads = findActive();
            if (ads != null && !ads.isCapped()) {
                ads = null;
            }
        }
        return ads;
    }

    public PromoItem findReady() {
        PromoItem promo = findActive();
        return (promo != null && promo.isVisible()) ? promo : null;
    }

    public PromoItem findEnabled() {
        PromoItem ac = findActive();
        return (ac != null && ac.hasContent()) ? ac : null;
    }

    /**
     * Scans in start-date order and returns the first item whose content id equals code; a null
     * code returns null without querying.
     */
    public PromoItem findByCode(String code) {
        if (code != null) {
            for (PromoItem ac : listOrdered()) {
                if (code.equals(ac.getContentId())) {
                    return ac;
                }
            }
        }
        return null;
    }
}
