/*
 * Maps rows of the SQLite table InterstitialImageAd to InterstitialAd2 objects and back for the
 * storm TableHelper framework. The nested enum fixes nine columns in an order that createSql,
 * readInterstitialImageAd, getDefaultValues, getRowValues and bindRowValues all follow by
 * position. Typed helpers do the conversions, and the Object-typed overrides at the end cast to
 * InterstitialAd2 and delegate to them. On the String-array path, getRowValues reads a cursor by
 * column name and substitutes defaults taken from a fresh InterstitialAd2, and bindRowValues binds
 * such an array to an InsertHelper.
 */
package com.pelrotia.app.grade5.math.advertising;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.grade5.math.model.InterstitialAd2;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.DoubleConverter;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class InterstitialImageAdTableHelper extends TableHelper {
    
    /**
     * values() order puts _id at index 0 through CAPPINGLEFT at index 8. That index is the cursor
     * position in readInterstitialImageAd and the array slot in the String-array methods, and
     * name() doubles as the SQL column name.
     */
    public enum InterstitialImageAdColumn implements Column {
        _id,
        ADCAMPAIGNID,
        IMAGESMALL,
        IMAGEMEDIUM,
        IMAGELARGE,
        URL,
        DENSITY,
        CAPPING,
        CAPPINGLEFT;

        /**
         * Appends the direction to the column name, so CAPPING.asc() yields "CAPPING ASC" for use
         * in ORDER BY.
         */
        @Override
        public String asc() {
            return name() + " ASC";
        }

        @Override
        public String desc() {
            return name() + " DESC";
        }
    }

    @Override
    public String dropSql() {
        return "DROP TABLE IF EXISTS InterstitialImageAd";
    }

    @Override
    public String createSql() {
        // Follows the enum order. Besides _id, ADCAMPAIGNID, DENSITY, CAPPING and CAPPINGLEFT are
        // NOT NULL, so an insert missing any of them fails, while the four TEXT columns accept
        // NULL.
        return "CREATE TABLE IF NOT EXISTS InterstitialImageAd("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "ADCAMPAIGNID INTEGER NOT NULL,"
                + "IMAGESMALL TEXT,"
                + "IMAGEMEDIUM TEXT,"
                + "IMAGELARGE TEXT,"
                + "URL TEXT,"
                + "DENSITY REAL NOT NULL,"
                + "CAPPING INTEGER NOT NULL,"
                + "CAPPINGLEFT INTEGER NOT NULL)";
    }

    @Override
    public String upgradeSql(int oldVersion, int newVersion) {
        // No upgrade statement is returned for any version pair.
        return null;
    }

    @Override
    public Column[] getColumns() {
        return InterstitialImageAdColumn.values();
    }

    @Override
    public Column getIdCol() {
        return InterstitialImageAdColumn._id;
    }

    @Override
    public String getTableName() {
        return "InterstitialImageAd";
    }

    public long extractId(InterstitialAd2 interstitialImageAd) {
        return interstitialImageAd.getId();
    }

    /**
     * Positional read: the cursor must sit on a row and project all nine columns in enum order, or
     * values land in the wrong setters. ADCAMPAIGNID is declared INTEGER and read with getLong,
     * DENSITY is REAL and read with getDouble, and both capping columns are read with getInt.
     */
    public InterstitialAd2 readInterstitialImageAd(Cursor c) {
        InterstitialAd2 interstitialImageAd = new InterstitialAd2();
        interstitialImageAd.setId(c.getLong(0));
        interstitialImageAd.setCampaignId(c.getLong(1));
        interstitialImageAd.setImageSmall(c.getString(2));
        interstitialImageAd.setImageMedium(c.getString(3));
        interstitialImageAd.setImageLarge(c.getString(4));
        interstitialImageAd.setUrl(c.getString(5));
        interstitialImageAd.setDensity(c.getDouble(6));
        interstitialImageAd.setCapping(c.getInt(7));
        interstitialImageAd.setCappingLeft(c.getInt(8));
        return interstitialImageAd;
    }

    // Adds an equality condition for every field that differs from a fresh instance.
    public Query applyFilter(Query query, InterstitialAd2 interstitialImageAd) {
        // A fresh instance is the baseline, so a field set to its default value is never filtered
        // on. For example, an object changed only in capping, say to 5 when the fresh value
        // differs, yields one condition on CAPPING and nothing else.
        InterstitialAd2 f = new InterstitialAd2();
        if (interstitialImageAd.getId() != f.getId()) {
            query = query.eq(InterstitialImageAdColumn._id, LongConverter.GET.toSql(interstitialImageAd.getId()));
        }
        if (interstitialImageAd.getCampaignId() != f.getCampaignId()) {
            query = query.eq(InterstitialImageAdColumn.ADCAMPAIGNID, LongConverter.GET.toSql(interstitialImageAd.getCampaignId()));
        }
        if (interstitialImageAd.getImageSmall() != f.getImageSmall()) {
            query = query.eq(InterstitialImageAdColumn.IMAGESMALL, StringConverter.GET.toSql(interstitialImageAd.getImageSmall()));
        }
        if (interstitialImageAd.getImageMedium() != f.getImageMedium()) {
            query = query.eq(InterstitialImageAdColumn.IMAGEMEDIUM, StringConverter.GET.toSql(interstitialImageAd.getImageMedium()));
        }
        if (interstitialImageAd.getImageLarge() != f.getImageLarge()) {
            query = query.eq(InterstitialImageAdColumn.IMAGELARGE, StringConverter.GET.toSql(interstitialImageAd.getImageLarge()));
        }
        if (interstitialImageAd.getUrl() != f.getUrl()) {
            query = query.eq(InterstitialImageAdColumn.URL, StringConverter.GET.toSql(interstitialImageAd.getUrl()));
        }
        if (interstitialImageAd.getDensity() != f.getDensity()) {
            // DENSITY goes through DoubleConverter, matching the REAL column type.
            query = query.eq(InterstitialImageAdColumn.DENSITY, DoubleConverter.GET.toSql(interstitialImageAd.getDensity()));
        }
        if (interstitialImageAd.getCapping() != f.getCapping()) {
            query = query.eq(InterstitialImageAdColumn.CAPPING, IntegerConverter.GET.toSql(interstitialImageAd.getCapping()));
        }
        if (interstitialImageAd.getCappingLeft() != f.getCappingLeft()) {
            query = query.eq(InterstitialImageAdColumn.CAPPINGLEFT, IntegerConverter.GET.toSql(interstitialImageAd.getCappingLeft()));
        }
        return query;
    }

    public void assignId(InterstitialAd2 interstitialImageAd, long rowId) {
        interstitialImageAd.setId(rowId);
    }

    /**
     * Includes _id, so the current id is written with every insert or update. Keys pair with
     * getters in the same order that readInterstitialImageAd uses for setters.
     */
    public ContentValues toContentValues(InterstitialAd2 interstitialImageAd) {
        ContentValues cv = new ContentValues();
        cv.put("_id", interstitialImageAd.getId());
        cv.put("ADCAMPAIGNID", interstitialImageAd.getCampaignId());
        cv.put("IMAGESMALL", interstitialImageAd.getImageSmall());
        cv.put("IMAGEMEDIUM", interstitialImageAd.getImageMedium());
        cv.put("IMAGELARGE", interstitialImageAd.getImageLarge());
        cv.put("URL", interstitialImageAd.getUrl());
        cv.put("DENSITY", interstitialImageAd.getDensity());
        cv.put("CAPPING", interstitialImageAd.getCapping());
        cv.put("CAPPINGLEFT", interstitialImageAd.getCappingLeft());
        return cv;
    }

    @Override
    public String[] getDefaultValues() {
        // Slot i takes the fresh object's field through the converter for column i, the same
        // converter getRowValues applies. Defaults and read values therefore share one string
        // form.
        String[] defaults = new String[getColumns().length];
        InterstitialAd2 f = new InterstitialAd2();
        defaults[0] = LongConverter.GET.toString(LongConverter.GET.toSql(f.getId()));
        defaults[1] = LongConverter.GET.toString(LongConverter.GET.toSql(f.getCampaignId()));
        defaults[2] = StringConverter.GET.toString(StringConverter.GET.toSql(f.getImageSmall()));
        defaults[3] = StringConverter.GET.toString(StringConverter.GET.toSql(f.getImageMedium()));
        defaults[4] = StringConverter.GET.toString(StringConverter.GET.toSql(f.getImageLarge()));
        defaults[5] = StringConverter.GET.toString(StringConverter.GET.toSql(f.getUrl()));
        defaults[6] = DoubleConverter.GET.toString(DoubleConverter.GET.toSql(f.getDensity()));
        defaults[7] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(f.getCapping()));
        defaults[8] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(f.getCappingLeft()));
        return defaults;
    }

    @Override
    public String[] getRowValues(Cursor c) {
        // Looks columns up by name, so any subset in any order works. getColumnIndex gives -1 for
        // an absent column and that slot falls back to the default; for example, a cursor without
        // CAPPINGLEFT yields rowValues[8] equal to defaults[8].
        String[] rowValues = new String[getColumns().length];
        String[] defaults = getDefaultValues();
        int index = c.getColumnIndex("_id");
        rowValues[0] = index < 0 ? defaults[0] : LongConverter.GET.toString(getLongOrNull(c, index));
        index = c.getColumnIndex("ADCAMPAIGNID");
        rowValues[1] = index < 0 ? defaults[1] : LongConverter.GET.toString(getLongOrNull(c, index));
        index = c.getColumnIndex("IMAGESMALL");
        rowValues[2] = index < 0 ? defaults[2] : StringConverter.GET.toString(getStringOrNull(c, index));
        index = c.getColumnIndex("IMAGEMEDIUM");
        rowValues[3] = index < 0 ? defaults[3] : StringConverter.GET.toString(getStringOrNull(c, index));
        index = c.getColumnIndex("IMAGELARGE");
        rowValues[4] = index < 0 ? defaults[4] : StringConverter.GET.toString(getStringOrNull(c, index));
        index = c.getColumnIndex("URL");
        rowValues[5] = index < 0 ? defaults[5] : StringConverter.GET.toString(getStringOrNull(c, index));
        index = c.getColumnIndex("DENSITY");
        rowValues[6] = index < 0 ? defaults[6] : DoubleConverter.GET.toString(getDoubleOrNull(c, index));
        index = c.getColumnIndex("CAPPING");
        rowValues[7] = index < 0 ? defaults[7] : IntegerConverter.GET.toString(getIntOrNull(c, index));
        index = c.getColumnIndex("CAPPINGLEFT");
        rowValues[8] = index < 0 ? defaults[8] : IntegerConverter.GET.toString(getIntOrNull(c, index));
        return rowValues;
    }

    @Override
    public void bindRowValues(DatabaseUtils.InsertHelper ih, String[] values) {
        // Parameters are 1-based, so slot i binds to parameter i+1; for example, values[6]
        // (DENSITY) binds to parameter 7 via DoubleConverter. The insert's columns must follow the
        // enum order. A null slot becomes SQL NULL, which an insert rejects for ADCAMPAIGNID,
        // DENSITY, CAPPING or CAPPINGLEFT.
        if (values[0] == null) {
            ih.bindNull(1);
        } else {
            ih.bind(1, LongConverter.GET.fromString(values[0]));
        }
        if (values[1] == null) {
            ih.bindNull(2);
        } else {
            ih.bind(2, LongConverter.GET.fromString(values[1]));
        }
        if (values[2] == null) {
            ih.bindNull(3);
        } else {
            ih.bind(3, StringConverter.GET.fromString(values[2]));
        }
        if (values[3] == null) {
            ih.bindNull(4);
        } else {
            ih.bind(4, StringConverter.GET.fromString(values[3]));
        }
        if (values[4] == null) {
            ih.bindNull(5);
        } else {
            ih.bind(5, StringConverter.GET.fromString(values[4]));
        }
        if (values[5] == null) {
            ih.bindNull(6);
        } else {
            ih.bind(6, StringConverter.GET.fromString(values[5]));
        }
        if (values[6] == null) {
            ih.bindNull(7);
        } else {
            ih.bind(7, DoubleConverter.GET.fromString(values[6]));
        }
        if (values[7] == null) {
            ih.bindNull(8);
        } else {
            ih.bind(8, IntegerConverter.GET.fromString(values[7]));
        }
        if (values[8] == null) {
            ih.bindNull(9);
        } else {
            ih.bind(9, IntegerConverter.GET.fromString(values[8]));
        }
    }

    @Override
    public Object newInstance(Cursor c) {
        // Each Object-typed override below casts to InterstitialAd2, so any other entity type
        // throws ClassCastException.
        return readInterstitialImageAd(c);
    }

    @Override
    public void setId(Object entity, long rowId) {
        assignId((InterstitialAd2) entity, rowId);
    }

    @Override
    public long getId(Object entity) {
        return extractId((InterstitialAd2) entity);
    }

    @Override
    public Query buildFilter(Query query, Object filter) {
        return applyFilter(query, (InterstitialAd2) filter);
    }

    @Override
    public ContentValues getEditableValues(Object entity) {
        return toContentValues((InterstitialAd2) entity);
    }
}
