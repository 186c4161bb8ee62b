/*
 * Gives Storm SQLiteDao access to Question rows via ExerciseTableHelper and adds removal of rows
 * by unique-id prefix.
 */
package com.pelrotia.app.grade5.math.dao;

import android.content.Context;

import com.pelrotia.app.grade5.math.database.AppDatabaseFactory;
import com.pelrotia.app.grade5.math.model.Question;
import com.pelrotia.app.grade5.math.advertising.ExerciseTableHelper;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

public class ResourceDao extends SQLiteDao<Question> {
    public ResourceDao(Context context) {
        super(context);
    }

    @Override
    public DatabaseHelper getDbHelper(Context context) {
        return AppDatabaseFactory.getInstance(context);
    }

    @Override
    public TableHelper<Question> getTableHelper() {
        return new ExerciseTableHelper();
    }

    /**
     * Appends % so LIKE removes every row whose UNIQUEID starts with contentId, in the same way
     * LessonDao.deleteByPrefix clears its table.
     */
    public void deleteByPrefix(String contentId) {
        String sql = "DELETE FROM "
                + getTableHelper().getTableName()
                + " WHERE "
                + ExerciseTableHelper.ExerciseColumn.UNIQUEID
                + " LIKE ?";
        getWritableDb().execSQL(sql, new Object[]{contentId + "%"});
    }
}
