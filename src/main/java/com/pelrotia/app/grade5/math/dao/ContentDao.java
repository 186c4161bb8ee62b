/*
 * Stores Lesson rows and answers lookups by content uid or by unique id, through the SQLiteDao
 * base with a PlayerTable helper. Every list query goes through queryByContentUid, which orders by
 * ORDERINCONTENT. It drops lessons that are not current and, unless asked to keep them, lessons
 * that have no entries from LessonDao.listByTheme. saveAll inserts new items or updates existing
 * ones, matched by unique id, and isRemovable combines PackDao with that filtered listing.
 */
package com.pelrotia.app.grade5.math.dao;

import android.content.Context;

import com.pelrotia.app.grade5.math.database.AppDatabaseFactory;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.advertising.PlayerTable;
import com.pelrotia.app.grade5.math.advertising.PlayerTable.LessonColumn;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Handles data loading for {@link Lesson}
 */
public class ContentDao extends SQLiteDao<Lesson> {

    private final Context context;

    public ContentDao(Context ctx) {
        super(ctx);
        this.context = ctx;
    }

    /**
     * Same as passing includeDisabled false, so lessons without theme entries are dropped.
     */
    public List<Lesson> listForGroup(ContentItem group) {
        return queryByContentUid(group.getUid(), false);
    }

    public List<Lesson> listForGroup(ContentItem group, boolean includeDisabled) {
        return queryByContentUid(group.getUid(), includeDisabled);
    }

    /**
     * Builds a fresh LessonDao on each call; when includeDisabled is false the theme check runs
     * one extra query per current lesson.
     */
    private List<Lesson> queryByContentUid(String contentUid, boolean includeDisabled) {
        LessonDao themeDao = new LessonDao(context);
        List<Lesson> themes = load()
                .eq(LessonColumn.CONTENTUID, contentUid)
                .order(LessonColumn.ORDERINCONTENT.asc())
                .list();
        // Rejected lessons are gathered here and removed after the loop, because removing from
        // themes while iterating it would throw ConcurrentModificationException.
        List<Lesson> invalid = new ArrayList<>();
        for (Lesson theme : themes) {
            if (!theme.isCurrent()) {
                invalid.add(theme);
                continue;
            }
            if (!includeDisabled && themeDao.listByTheme(theme).isEmpty()) {
                // Unless requested, skip lessons without theme entries
                invalid.add(theme);
            }
        }
        themes.removeAll(invalid);
        return themes;
    }

    public void saveAll(Collection<Lesson> items) {
        for (Lesson item : items) {
            // The incoming item's subtitle is the lookup key; a match is refreshed in place with
            // copyFrom and updated, so it keeps its stored row, otherwise the item is inserted.
            Lesson existing = findByUniqueId(item.getSubtitle());
            if (existing == null) {
                insert(item);
            } else {
                existing.copyFrom(item);
                update(existing);
            }
        }
    }

    /**
     * True only when PackDao has no row for the lesson's url and the filtered listing for that url
     * as content uid holds exactly one lesson; zero or two lessons both give false.
     */
    public boolean isRemovable(Lesson item) {
        if (new PackDao(context).findByUniqueId(item.getUrl()) == null) {
            return listByContentUid(item.getUrl()).size() == 1;
        }
        return false;
    }

    /**
     * An unknown id returns false without querying PackDao.
     */
    public boolean isRemovableById(String contentId) {
        Lesson item = findByUniqueId(contentId);
        return (item != null) && isRemovable(item);
    }

    public Lesson findByUniqueId(String uniqueId) {
        // When several rows share the id, the one with the lowest ORDERINCONTENT is returned.
        List<Lesson> list = load()
                .eq(LessonColumn.UNIQUEID, uniqueId)
                .order(LessonColumn.ORDERINCONTENT.asc())
                .list();
        return list.isEmpty() ? null : list.get(0);
    }

    public List<Lesson> listByContentUid(String contentUid) {
        return queryByContentUid(contentUid, false);
    }

    /**
     * Binds prefix plus "%" as a LIKE pattern, so "abc" deletes every row whose content uid begins
     * with abc; a % or _ inside prefix also acts as a wildcard.
     */
    public void deleteByContentUidPrefix(String prefix) {
        getWritableDb().execSQL(
                "DELETE FROM " + getTableHelper().getTableName() + " WHERE "
                        + LessonColumn.CONTENTUID + " LIKE ?",
                new Object[]{prefix + "%"}
        );
    }

    @Override
    public DatabaseHelper getDbHelper(Context context) {
        return AppDatabaseFactory.getInstance(context);
    }

    @Override
    public TableHelper<Lesson> getTableHelper() {
        return new PlayerTable();
    }
}
