/*
 * Manages ContentItem rows through the Storm SQLiteDao base class with the ContentTableHelper
 * mapping, and answers questions about the stored content packs. The selected pack is looked up
 * from an id kept in Preferences. Completeness checks walk a pack's lessons through ContentDao and
 * ContentAccess, and hasUnlocked also depends on the flags from LicenseClient and AppStartup.
 * Several queries run raw SQL and build items from each cursor row with the table helper. A
 * semaphore shared by all instances lets callers serialize work by pairing acquireLock with
 * releaseLock.
 */
package com.pelrotia.app.grade5.math.dao;

import android.content.Context;
import android.database.Cursor;

import com.pelrotia.app.grade5.math.database.AppDatabaseFactory;
import com.pelrotia.app.grade5.math.database.ContentAccess;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.advertising.ContentTableHelper;
import com.pelrotia.app.grade5.math.advertising.ContentTableHelper.ContentColumn;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.license.LicenseClient;
import com.pelrotia.app.grade5.math.util.billing.AppStartup;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class PackDao extends SQLiteDao<ContentItem> {

    /**
     * Kept for the Preferences lookup and for the ContentDao and ContentAccess calls made inside
     * the methods.
     */
    private Context context = null;

    public PackDao(Context ctx) {
        super(ctx);
        context = ctx;
    }

    /**
     * When no id is selected in Preferences, this returns null without querying.
     */
    public ContentItem findCurrent() {
        String id = Preferences.getInstance(context).getSelectedUniqueId();
        return id == null ? null : findByUniqueId(id);
    }

    public ContentItem findByUniqueId(String uid) {
        List<ContentItem> list = load().eq(ContentColumn.UNIQUEID, uid).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Static with one permit, so at most one caller across all PackDao instances holds it at a
     * time.
     */
    static private Semaphore lock = new Semaphore(1);

    /**
     * An unlocked pack counts as complete at once. Otherwise the pack needs at least one lesson,
     * and every lesson must be fully completed according to ContentAccess. A null or empty lesson
     * list gives false, and the loop stops at the first unfinished lesson.
     */
    public boolean isInstalledComplete(ContentItem pack) {
        boolean ret = pack.isUnlocked();
        if (!ret) {
            List<Lesson> chapters = new ContentDao(context).listForGroup(pack);
            ret = chapters != null && !chapters.isEmpty();
            if (ret) {
                for (Lesson chapter : chapters) {
                    if (!ContentAccess.isFullyCompleted(context, chapter)) {
                        ret = false;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * First requires that the license flag and the started flag are each null or false, and that
     * AppStartup.canStart allows a start. Only then does it scan all items, returning true at the
     * first item that is neither directly usable nor complete by isInstalledComplete.
     */
    public boolean hasUnlocked() {
        boolean ret = (LicenseClient.licensed == null || !LicenseClient.licensed)
                && (AppStartup.started == null || !AppStartup.started) && AppStartup.canStart(context);
        if (ret) {
            ret = false;
            for (ContentItem item : listAll()) {
                if (!item.isDirectlyUsable() && !isInstalledComplete(item)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Returns true as soon as any item passes isInstalledComplete, so an empty table gives false.
     */
    public boolean hasDownloadable() {
        boolean ret = false;
        for (ContentItem item : listAll()) {
            if (isInstalledComplete(item)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Counts every row, giving 0 when the cursor has no result row.
     */
    public int countPacks() {
        Cursor c = getReadableDb().rawQuery("SELECT count(*) FROM " + getTableHelper().getTableName(), null);
        int ret = 0;
        if (c.moveToFirst()) {
            ret = c.getInt(0);
        }
        c.close();
        return ret;
    }

    /**
     * Counts the rows whose LASTFULLSIZE is above 0 and reports whether there is at least one.
     */
    public boolean hasFullSize() {
        Cursor c = getReadableDb().rawQuery("SELECT count(*) FROM " + getTableHelper().getTableName()
                + " WHERE " + ContentColumn.LASTFULLSIZE + " > 0", null);
        long count = 0;
        if (c.moveToFirst()) {
            count = c.getInt(0);
        }
        c.close();
        return count > 0;
    }

    @Override
    public DatabaseHelper getDbHelper(Context context) {
        return AppDatabaseFactory.getInstance(context);
    }

    @Override
    public TableHelper<ContentItem> getTableHelper() {
        return new ContentTableHelper();
    }

    /**
     * Selects rows not marked installed that still carry a nonzero download id, and maps each
     * cursor row through the table helper.
     */
    public List<ContentItem> listPending() {
        List<ContentItem> ret = new ArrayList<ContentItem>();
        Cursor cursor = getReadableDb().rawQuery("SELECT * FROM " + getTableHelper().getTableName() +
                " WHERE " + ContentColumn.INSTALLED + " = 0 AND "
                + ContentColumn.DOWNLOADID + " != 0", null);
        // moveToFirst is false on an empty result, which skips the do-while that would otherwise
        // read a row that is not there.
        if (cursor.moveToFirst()) {
            do {
                ret.add(getTableHelper().newInstance(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ret;
    }

    /**
     * Rows with a negative POSITION are left out, and the rest come back ordered by POSITION.
     */
    public List<ContentItem> listOrdered() {
        List<ContentItem> ret = new ArrayList<ContentItem>();
        Cursor cursor = getReadableDb().rawQuery("SELECT * FROM " + getTableHelper().getTableName() +
                " WHERE " + ContentColumn.POSITION + " >= 0 " +
                " ORDER BY " + ContentColumn.POSITION, null);
        if (cursor.moveToFirst()) {
            do {
                ret.add(getTableHelper().newInstance(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ret;
    }

    /**
     * Items with an active license come first, then the rest, and each group keeps its POSITION
     * order. With A at 1 inactive, B at 2 active and C at 3 inactive, the result is B, A, C.
     */
    public List<ContentItem> listSorted() {
        List<ContentItem> list = listOrdered();
        List<ContentItem> ret = new ArrayList<ContentItem>();
        List<ContentItem> tmp = new ArrayList<ContentItem>();
        for (ContentItem item : list) {
            if (item.isLicenseActive()) {
                ret.add(item);
            } else {
                tmp.add(item);
            }
        }
        ret.addAll(tmp);
        return ret;
    }

    /**
     * True if any row has an active license.
     */
    public boolean hasUpgrade() {
        boolean found = false;
        for (ContentItem item : listAll()) {
            if (item.isLicenseActive()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Deletes expired items one at a time by getRowId.
     */
    public void deleteObsolete() {
        // All rows are loaded into a list first, so the deletes do not disturb the iteration.
        for (ContentItem item : listAll()) {
            if (item.isExpired()) {
                delete(item.getRowId());
            }
        }
    }

    /**
     * Blocks until the permit is free and throws InterruptedException if the thread is
     * interrupted. Each successful call needs exactly one releaseLock; a release without a
     * matching acquire adds a permit, which lets two holders in at once.
     */
    public void acquireLock() throws InterruptedException {
        lock.acquire();
    }

    public void releaseLock() {
        lock.release();
    }
}
