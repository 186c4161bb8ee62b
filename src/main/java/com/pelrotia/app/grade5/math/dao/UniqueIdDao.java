/*
 * Provides Item persistence through the SQLiteDao base on the QuestionTableHelper table, and adds
 * a bulk delete by unique-id prefix.
 */
package com.pelrotia.app.grade5.math.dao;

import android.content.Context;

import com.pelrotia.app.grade5.math.database.AppDatabaseFactory;
import com.pelrotia.app.grade5.math.model.Item;
import com.pelrotia.app.grade5.math.advertising.QuestionTableHelper;
import com.pelrotia.app.grade5.math.advertising.QuestionTableHelper.QuestionColumn;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

/**
 * Handles loading data for {@link Item}
 */
public class UniqueIdDao extends SQLiteDao<Item> {

    public UniqueIdDao(Context context) {
        super(context);
    }

    /**
     * Binds prefix plus "%" to LIKE, so prefix "q1" removes every row whose unique id starts with
     * q1; a % or _ within prefix also matches as a wildcard, and matching rows are removed without
     * being loaded.
     */
    public void deleteByUniqueIdPrefix(String prefix) {
        getWritableDb().execSQL(
                "DELETE FROM " + getTableHelper().getTableName() + " WHERE "
                        + QuestionColumn.UNIQUEID + " LIKE ?",
                new Object[]{prefix + "%"}
        );
    }

    @Override
    public DatabaseHelper getDbHelper(Context context) {
        return AppDatabaseFactory.getInstance(context);
    }

    @Override
    public TableHelper<Item> getTableHelper() {
        return new QuestionTableHelper();
    }
}
