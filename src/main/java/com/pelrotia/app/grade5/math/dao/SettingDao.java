/*
 * Binds Advertizer rows to the database from AppDatabaseFactory and the AdvertizerHelper table
 * mapping, adding nothing beyond the generic operations of the Storm SQLiteDao base class.
 */
package com.pelrotia.app.grade5.math.dao;

import android.content.Context;

import com.pelrotia.app.grade5.math.database.AppDatabaseFactory;
import com.pelrotia.app.grade5.math.model.Advertizer;
import com.pelrotia.app.grade5.math.advertising.AdvertizerHelper;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

public class SettingDao extends SQLiteDao<Advertizer> {
    public SettingDao(Context context) {
        super(context);
    }

    @Override
    public DatabaseHelper getDbHelper(Context context) {
        return AppDatabaseFactory.getInstance(context);
    }

    @Override
    public TableHelper<Advertizer> getTableHelper() {
        return new AdvertizerHelper();
    }
}
