/*
 * Reads, counts and deletes Attempt rows through the Storm SQLiteDao base class with the
 * ChapterNoteHelper table mapping, filtering by user id, theme id or the note value.
 */
package com.pelrotia.app.grade5.math.dao;

import android.content.Context;
import android.database.Cursor;

import com.pelrotia.app.grade5.math.database.AppDatabaseFactory;
import com.pelrotia.app.grade5.math.model.Attempt;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.advertising.ChapterNoteHelper;
import com.pelrotia.app.grade5.math.advertising.ChapterNoteHelper.ChapterNoteColumn;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.List;

public class NoteDao extends SQLiteDao<Attempt> {
    public NoteDao(Context context) {
        super(context);
    }

    @Override
    public DatabaseHelper getDbHelper(Context context) {
        return AppDatabaseFactory.getInstance(context);
    }

    @Override
    public TableHelper<Attempt> getTableHelper() {
        return new ChapterNoteHelper();
    }

    /**
     * The count is taken in SQL on rows whose NOTE value exceeds 10, so a note of exactly 10 is
     * not counted. The cursor is closed before returning, and a missing result row gives 0.
     */
    public int countLongNotes() {
        Cursor cursor = getReadableDb().rawQuery(
                "SELECT count(*) FROM "
                        + getTableHelper().getTableName() + " WHERE "
                        + ChapterNoteColumn.NOTE + " > 10", null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * The lesson's subtitle is matched against THEMEUID, and the user id must match as well.
     */
    public List<Attempt> listByThemeAndUser(long userId, Lesson theme) {
        return load().eq(ChapterNoteColumn.THEMEUID, theme.getSubtitle()).eq(ChapterNoteColumn.USERID, userId).list();
    }

    /**
     * The user id is concatenated into the statement, and all of that user's rows are removed in
     * one step.
     */
    public void deleteByUser(long userId) {
        getWritableDb().execSQL("DELETE FROM " + getTableHelper().getTableName() +
                " WHERE " + ChapterNoteColumn.USERID + " = " +
                userId);
    }
}
