/*
 * Maps StartupAd objects to and from rows of the InterstitialVideoAd SQLite table for the Storm
 * ORM's TableHelper contract. The overridden base methods cast the untyped row to StartupAd and
 * hand it to typed methods in this class. fromCursor reads columns by position and toContentValues
 * writes them by name. The getRowValues and bindRowValues pair moves whole rows as string arrays.
 * Every one of these relies on a single column order: the enum declaration, the CREATE TABLE
 * statement, the cursor positions and the 1-based bind slots must stay in step.
 */
package com.pelrotia.app.grade5.math.advertising;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.grade5.math.model.StartupAd;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.BooleanConverter;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

/**
 * Has no fields; each call builds fresh objects, so one instance can serve any number of StartupAd
 * rows.
 */
public class InterstitialVideoAdTableHelper extends TableHelper {

    @Override
    public long getId(Object row) {
        // A row that is not a StartupAd makes this cast throw ClassCastException.
        return idOf((StartupAd) row);
    }

    public long idOf(StartupAd row) {
        return row.getId();
    }

    @Override
    public TableHelper.Column getIdCol() {
        return InterstitialVideoAdTableHelper.InterstitialVideoAdColumn._id;
    }

    @Override
    public Object newInstance(Cursor c) {
        return fromCursor(c);
    }

    /**
     * Reads by fixed position, so the cursor must return every column in InterstitialVideoAdColumn
     * order. A projection that drops or reorders columns would fill the wrong fields. imageMedium
     * comes from VIDEO at index 3 and imageLarge from VIDEOURL at index 4.
     */
    public StartupAd fromCursor(Cursor c) {
        StartupAd result = new StartupAd();
        result.setId(c.getLong(0));
        result.setCampaignId(c.getLong(1));
        result.setUrl(c.getString(2));
        result.setImageMedium(c.getString(3));
        result.setImageLarge(c.getString(4));
        result.setMinimumPlayback(c.getInt(5));
        result.setPresentation(c.getInt(6));
        result.setCapping(c.getInt(7));
        result.setCappingLeft(c.getInt(8));
        // Only a stored 1 counts as dismissed; 0, 2 or any other value reads as false.
        // toContentValues writes only 1 or 0, which keeps the round trip exact.
        result.setDismissed(c.getInt(9) == 1);
        return result;
    }

    @Override
    public ContentValues getEditableValues(Object row) {
        return toContentValues((StartupAd) row);
    }

    /**
     * Builds a query by example: each field whose value differs, by !=, from a freshly constructed
     * StartupAd adds one eq condition, and fields left at their default add nothing. For example,
     * a row whose only non-default field is campaignId 7 yields the single condition ADCAMPAIGNID
     * = 7. A field set to exactly its default value cannot be filtered on this way.
     */
    public Query toFilter(Query query, StartupAd row) {
        StartupAd defaultBean = new StartupAd();
        if(row.getId() != defaultBean.getId()) {
            query = query.eq(InterstitialVideoAdColumn._id, LongConverter.GET.toSql(row.getId()));
        }
        if(row.getCampaignId() != defaultBean.getCampaignId()) {
            query = query.eq(InterstitialVideoAdColumn.ADCAMPAIGNID, LongConverter.GET.toSql(row.getCampaignId()));
        }
        // String fields are compared with !=, which tests whether the row holds the same String
        // object as the fresh bean, not whether the text is equal.
        if(row.getUrl() != defaultBean.getUrl()) {
            query = query.eq(InterstitialVideoAdColumn.URL, StringConverter.GET.toSql(row.getUrl()));
        }
        if(row.getImageMedium() != defaultBean.getImageMedium()) {
            query = query.eq(InterstitialVideoAdColumn.VIDEO, StringConverter.GET.toSql(row.getImageMedium()));
        }
        if(row.getImageLarge() != defaultBean.getImageLarge()) {
            query = query.eq(InterstitialVideoAdColumn.VIDEOURL, StringConverter.GET.toSql(row.getImageLarge()));
        }
        if(row.getMinimumPlayback() != defaultBean.getMinimumPlayback()) {
            query = query.eq(InterstitialVideoAdColumn.MINIMUMPLAYBACK, IntegerConverter.GET.toSql(row.getMinimumPlayback()));
        }
        if(row.getPresentation() != defaultBean.getPresentation()) {
            query = query.eq(InterstitialVideoAdColumn.PRESENTATION, IntegerConverter.GET.toSql(row.getPresentation()));
        }
        if(row.getCapping() != defaultBean.getCapping()) {
            query = query.eq(InterstitialVideoAdColumn.CAPPING, IntegerConverter.GET.toSql(row.getCapping()));
        }
        if(row.getCappingLeft() != defaultBean.getCappingLeft()) {
            query = query.eq(InterstitialVideoAdColumn.CAPPINGLEFT, IntegerConverter.GET.toSql(row.getCappingLeft()));
        }
        if(row.isDismissed() != defaultBean.isDismissed()) {
            // The dismissed flag filters on the PLAYED column through BooleanConverter.
            query = query.eq(InterstitialVideoAdColumn.PLAYED, BooleanConverter.GET.toSql(row.isDismissed()));
        }
        return query;
    }

    @Override
    public Query buildFilter(Query query, Object row) {
        return toFilter(query, (StartupAd)row);
    }

    @Override
    public void setId(Object row, long id) {
        // Delegates to the typed assignId so callers working through the untyped TableHelper
        // signature reach StartupAd.setId.
        assignId((StartupAd) row, id);

    }

    public void assignId(StartupAd row, long id) {
        row.setId(id);
    }

    @Override
    public TableHelper.Column[] getColumns() {
        // The enum's declaration order is the column order that every index-based method here
        // assumes.
        return InterstitialVideoAdTableHelper.InterstitialVideoAdColumn.values();
    }

    /**
     * Keys are literal column names matching createSql. The getters map imageMedium to VIDEO,
     * imageLarge to VIDEOURL and dismissed to PLAYED.
     */
    public ContentValues toContentValues(StartupAd item) {
        ContentValues values = new ContentValues();
        values.put("_id", item.getId());
        values.put("ADCAMPAIGNID", item.getCampaignId());
        values.put("URL", item.getUrl());
        values.put("VIDEO", item.getImageMedium());
        values.put("VIDEOURL", item.getImageLarge());
        values.put("MINIMUMPLAYBACK", item.getMinimumPlayback());
        values.put("PRESENTATION", item.getPresentation());
        values.put("CAPPING", item.getCapping());
        values.put("CAPPINGLEFT", item.getCappingLeft());
        // Stores the flag as 1 or 0, because PLAYED is an INTEGER NOT NULL column.
        values.put("PLAYED", item.isDismissed() ? 1 : 0);
        return values;
    }

    @Override
    public String[] getDefaultValues() {
        // Array length follows getColumns(), so slots 0 to 9 line up with the enum order used
        // below.
        String[] result = new String[getColumns().length];
        // Each default comes from a fresh StartupAd passed through its converter's toSql and then
        // toString. This is the same string form getRowValues produces for real cursor values.
        StartupAd defaultBean = new StartupAd();
        result[0] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultBean.getId()));
        result[1] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultBean.getCampaignId()));
        result[2] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultBean.getUrl()));
        result[3] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultBean.getImageMedium()));
        result[4] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultBean.getImageLarge()));
        result[5] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultBean.getMinimumPlayback()));
        result[6] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultBean.getPresentation()));
        result[7] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultBean.getCapping()));
        result[8] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultBean.getCappingLeft()));
        result[9] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(defaultBean.isDismissed()));
        return result;
    }

    @Override
    public String getTableName() {
        return "InterstitialVideoAd";
    }

    @Override
    public String createSql() {
        // Only URL, VIDEO and VIDEOURL are nullable; binding NULL into any other column makes
        // SQLite reject the row.
        return "CREATE TABLE IF NOT EXISTS InterstitialVideoAd(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,ADCAMPAIGNID INTEGER NOT NULL,URL TEXT,VIDEO TEXT,VIDEOURL TEXT,MINIMUMPLAYBACK INTEGER NOT NULL,PRESENTATION INTEGER NOT NULL,CAPPING INTEGER NOT NULL,CAPPINGLEFT INTEGER NOT NULL,PLAYED INTEGER NOT NULL)";
    }

    @Override
    public String dropSql() {
        return "DROP TABLE IF EXISTS InterstitialVideoAd";
    }

    @Override
    public String upgradeSql(int oldVersion, int newVersion) {
        // Returns null for every version pair, so this helper supplies no upgrade statement.
        return null;
    }

    @Override
    public String[] getRowValues(Cursor c) {
        String[] result = new String[this.getColumns().length];
        String[] defaultValues = this.getDefaultValues();
        int index = c.getColumnIndex("_id");
        result[0] = index < 0?defaultValues[0]:LongConverter.GET.toString(this.getLongOrNull(c, index));
        index = c.getColumnIndex("ADCAMPAIGNID");
        result[1] = index < 0?defaultValues[1]:LongConverter.GET.toString(this.getLongOrNull(c, index));
        index = c.getColumnIndex("URL");
        result[2] = index < 0?defaultValues[2]:StringConverter.GET.toString(this.getStringOrNull(c, index));
        index = c.getColumnIndex("VIDEO");
        result[3] = index < 0?defaultValues[3]:StringConverter.GET.toString(this.getStringOrNull(c, index));
        index = c.getColumnIndex("VIDEOURL");
        result[4] = index < 0?defaultValues[4]:StringConverter.GET.toString(this.getStringOrNull(c, index));
        index = c.getColumnIndex("MINIMUMPLAYBACK");
        result[5] = index < 0?defaultValues[5]:IntegerConverter.GET.toString(this.getIntOrNull(c, index));
        index = c.getColumnIndex("PRESENTATION");
        result[6] = index < 0?defaultValues[6]:IntegerConverter.GET.toString(this.getIntOrNull(c, index));
        index = c.getColumnIndex("CAPPING");
        result[7] = index < 0?defaultValues[7]:IntegerConverter.GET.toString(this.getIntOrNull(c, index));
        index = c.getColumnIndex("CAPPINGLEFT");
        result[8] = index < 0?defaultValues[8]:IntegerConverter.GET.toString(this.getIntOrNull(c, index));
        index = c.getColumnIndex("PLAYED");
        // PLAYED is read as an int and turned into its string form by BooleanConverter.
        result[9] = index < 0?defaultValues[9]:BooleanConverter.GET.toString(this.getIntOrNull(c,index));
        return result;
    }

    @Override
    public void bindRowValues(DatabaseUtils.InsertHelper ih, String[] values) {
        if(values[0] == null) {
            ih.bindNull(1);
        } else {
            // LongConverter parses the stored string back into a Long, and its primitive value is
            // bound.
            ih.bind(1, LongConverter.GET.fromString(values[0]).longValue());
        }

        if(values[1] == null) {
            ih.bindNull(2);
        } else {
            ih.bind(2, LongConverter.GET.fromString(values[1]).longValue());
        }

        if(values[2] == null) {
            ih.bindNull(3);
        } else {
            ih.bind(3, StringConverter.GET.fromString(values[2]));
        }

        if(values[3] == null) {
            ih.bindNull(4);
        } else {
            ih.bind(4, StringConverter.GET.fromString(values[3]));
        }

        if(values[4] == null) {
            ih.bindNull(5);
        } else {
            ih.bind(5, StringConverter.GET.fromString(values[4]));
        }

        if(values[5] == null) {
            ih.bindNull(6);
        } else {
            ih.bind(6, IntegerConverter.GET.fromString(values[5]).intValue());
        }

        if(values[6] == null) {
            ih.bindNull(7);
        } else {
            ih.bind(7, IntegerConverter.GET.fromString(values[6]).intValue());
        }

        if(values[7] == null) {
            ih.bindNull(8);
        } else {
            ih.bind(8, IntegerConverter.GET.fromString(values[7]).intValue());
        }

        if(values[8] == null) {
            ih.bindNull(9);
        } else {
            ih.bind(9, IntegerConverter.GET.fromString(values[8]).intValue());
        }

        if(values[9] == null) {
            ih.bindNull(10);
        } else {
            // BooleanConverter.fromString yields a number here, and it is bound as an int in the
            // PLAYED slot.
            ih.bind(10, BooleanConverter.GET.fromString(values[9]).intValue());
        }
    }

    /**
     * The constant names are used verbatim as SQL column names through name(), so renaming a
     * constant changes which column it refers to.
     */
    public static enum InterstitialVideoAdColumn implements TableHelper.Column {
        _id,
        ADCAMPAIGNID,
        URL,
        VIDEO,
        VIDEOURL,
        MINIMUMPLAYBACK,
        PRESENTATION,
        CAPPING,
        CAPPINGLEFT,
        PLAYED;

        @Override
        public String asc() {
            return this.name() + " ASC";
        }

        @Override
        public String desc() {
            return this.name() + " DESC";
        }
    }
}
