/*
 * Stores Progress rows keyed by user id and content uid in the LegacyScoreTable, through the
 * SQLiteDao base and the database from AppDatabaseFactory. getOrCreateProgress returns the first
 * matching row or inserts a fresh one, and deleteByUserId removes all of one user's rows in a
 * single statement.
 */
package com.pelrotia.app.grade5.math.dao;

import android.content.Context;

import com.pelrotia.app.grade5.math.database.AppDatabaseFactory;
import com.pelrotia.app.grade5.math.model.Progress;
import com.pelrotia.app.grade5.math.advertising.LegacyScoreTable;
import com.pelrotia.app.grade5.math.advertising.LegacyScoreTable.LegacyScoreColumn;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.List;

/**
 * Handles data loading for {@link Progress}
 */
public class UserContentDao extends SQLiteDao<Progress> {

    public UserContentDao(Context context) {
        super(context);
    }

    /**
     * Returns instance of UserContent - creates one if not exists
     *
     * @param userId    the user ID
     * @param contentId the content resource ID
     * @return an instance of UserContent
     */
    public Progress getOrCreateProgress(long userId, String contentId) {
        // Starts from a blank Progress that is kept only when nothing matches; with several
        // matches the first in query order is returned.
        Progress item = new Progress();
        List<Progress> list = load()
                .eq(LegacyScoreColumn.USERID, userId)
                .eq(LegacyScoreColumn.CONTENTUID, contentId)
                .list();
        if (list == null || list.isEmpty()) {
            // A new row starts at level 1 with score 0, with contentId passed to setName and
            // userId to setElapsed, as written here.
            item.setLevel(1);
            item.setScore(0);
            item.setName(contentId);
            item.setElapsed(userId);
            insert(item);
        } else {
            item = list.get(0);
        }
        return item;
    }

    /**
     * The id is concatenated as a number, so player 7 deletes every row whose user id column
     * equals 7.
     */
    public void deleteByUserId(long playerId) {
        getWritableDb().execSQL(
                "DELETE FROM " + getTableHelper().getTableName() + " WHERE "
                        + LegacyScoreColumn.USERID + " = " + playerId
        );
    }

    @Override
    public DatabaseHelper getDbHelper(Context context) {
        return AppDatabaseFactory.getInstance(context);
    }

    @Override
    public TableHelper<Progress> getTableHelper() {
        return new LegacyScoreTable();
    }
}
