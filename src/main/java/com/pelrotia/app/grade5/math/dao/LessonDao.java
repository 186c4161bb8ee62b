/*
 * Reads and changes Category rows through the Storm SQLiteDao base class using the ChapterHelper
 * table mapping. Each row has its own unique id and a parent unique id. A Lesson's subtitle serves
 * as that parent id, so listByTheme and listForThemes collect the categories under lessons in
 * their theme order. setPurchased flags all rows of one parent at once, and deleteByPrefix removes
 * rows whose unique id starts with a given text.
 */
package com.pelrotia.app.grade5.math.dao;

import android.content.Context;

import com.pelrotia.app.grade5.math.database.AppDatabaseFactory;
import com.pelrotia.app.grade5.math.model.Category;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.advertising.ChapterHelper;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LessonDao extends SQLiteDao<Category> {
    public LessonDao(Context context) {
        super(context);
    }

    @Override
    public DatabaseHelper getDbHelper(Context context) {
        return AppDatabaseFactory.getInstance(context);
    }

    @Override
    public TableHelper<Category> getTableHelper() {
        return new ChapterHelper();
    }

    /**
     * Both ids must match. If several rows match, the first one the query returns is used; no
     * match gives null.
     */
    public Category findByIds(String chapterId, String themeId) {
        List<Category> list = load()
                .eq(ChapterHelper.Columns.UNIQUEID, chapterId)
                .eq(ChapterHelper.Columns.PARENTUNIQUEID, themeId)
                .list();
        return list.isEmpty() ? null : list.get(0);
    }

    public List<Category> listByTheme(Lesson lesson) {
        return listByParentId(lesson.getSubtitle());
    }

    /**
     * Rows come back sorted by ORDERINTHEME in ascending order.
     */
    public List<Category> listByParentId(String parentUniqueId) {
        return load()
                .eq(ChapterHelper.Columns.PARENTUNIQUEID, parentUniqueId)
                .order(ChapterHelper.Columns.ORDERINTHEME.asc())
                .list();
    }

    /**
     * Results are appended lesson by lesson, so the list is grouped in the order the collection
     * iterates; an empty collection gives an empty list.
     */
    public List<Category> listForThemes(Collection<Lesson> themes) {
        List<Category> ret = new ArrayList<>();
        for (Lesson lesson : themes) {
            ret.addAll(listByTheme(lesson));
        }
        return ret;
    }

    /**
     * The flag is stored as 1 or 0 and the parent id is bound as an argument, so every row with
     * that parent gets the same value.
     */
    public void setPurchased(String parentId, boolean purchased) {
        String sql = "UPDATE "
                + getTableHelper().getTableName()
                + " SET "
                + ChapterHelper.Columns.PURCHASED
                + " = "
                + (purchased ? 1 : 0)
                + " WHERE "
                + ChapterHelper.Columns.PARENTUNIQUEID
                + " = ? ";
        getWritableDb().execSQL(sql, new String[]{parentId});
    }

    /**
     * A trailing % is appended, so LIKE matches ids that begin with contentId; for "math-1" it
     * removes "math-1", "math-1a" and so on. Any % or _ inside contentId also acts as a LIKE
     * wildcard.
     */
    public void deleteByPrefix(String contentId) {
        String sql = "DELETE FROM "
                + getTableHelper().getTableName()
                + " WHERE "
                + ChapterHelper.Columns.UNIQUEID
                + " LIKE ?";
        getWritableDb().execSQL(sql, new Object[]{contentId + "%"});
    }
}
