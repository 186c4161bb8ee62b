/*
 * Maps Advertizer objects to and from rows of the five-column SQLite table Advertizer for the
 * Storm TableHelper base class. The Object-typed overrides cast the entity and forward to
 * readAdvertizer, toContentValues, applyFilter, extractId and assignId. getRowValues,
 * getDefaultValues and bindRowValues carry a row as a string array indexed in AdvertizerColumn
 * order. Each field is stored in the column of the matching name, and the id is stored in _id.
 */
package com.pelrotia.app.grade5.math.advertising;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.grade5.math.model.Advertizer;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class AdvertizerHelper extends TableHelper {

    @Override
    public String dropSql() {
        return "DROP TABLE IF EXISTS Advertizer";
    }

    /**
     * Order must match createSql and the slots 0 to 4 used by readAdvertizer and by the three
     * string-array methods.
     */
    public enum AdvertizerColumn implements Column {
        _id(), NAME(),FACEBOOKURL(),GOOGLEPLUSURL(),TWITTERURL();

        public String asc() {
            return name() +" ASC";
        }
        public String desc() {
            return name() +" DESC";
        }
    }

    public long extractId(Advertizer from) {
        return from.getId();
    }

    /**
     * Reads by position, so the cursor must list _id, NAME, FACEBOOKURL, GOOGLEPLUSURL and
     * TWITTERURL in that order, as SELECT * on this table does.
     */
    public Advertizer readAdvertizer(Cursor c){
        Advertizer to = new Advertizer();
        to.setId(c.getLong(0));
        to.setName(c.getString(1));
        to.setFacebookUrl(c.getString(2));
        to.setGooglePlusUrl(c.getString(3));
        to.setTwitterUrl(c.getString(4));
        return to;
    }

    // Adds an equality condition for every field that differs from a freshly created instance.
    public Query applyFilter(Query q, Advertizer filter) {
        // Fields still at a new Advertizer's values add no condition, so an all-default filter
        // leaves q unchanged; setting only the name, for example, yields a single NAME equality.
        Advertizer defaultInst = new Advertizer();
        if (filter.getId() != defaultInst.getId()) {
            q = q.eq(AdvertizerColumn._id, LongConverter.GET.toSql(filter.getId()));
        }
        if (filter.getName() != defaultInst.getName()) {
            q = q.eq(AdvertizerColumn.NAME, StringConverter.GET.toSql(filter.getName()));
        }
        if (filter.getFacebookUrl() != defaultInst.getFacebookUrl()) {
            q = q.eq(AdvertizerColumn.FACEBOOKURL, StringConverter.GET.toSql(filter.getFacebookUrl()));
        }
        if (filter.getGooglePlusUrl() != defaultInst.getGooglePlusUrl()) {
            q = q.eq(AdvertizerColumn.GOOGLEPLUSURL, StringConverter.GET.toSql(filter.getGooglePlusUrl()));
        }
        if (filter.getTwitterUrl() != defaultInst.getTwitterUrl()) {
            q = q.eq(AdvertizerColumn.TWITTERURL, StringConverter.GET.toSql(filter.getTwitterUrl()));
        }
        return q;
    }

    public void assignId(Advertizer to, long id) {

         // Reached through setId; stores the key in id, which extractId and toContentValues read
         // for _id.
         to.setId(id);
    }

    public ContentValues toContentValues(Advertizer item) {
        // Keys are the literal column names and must match createSql; every column except _id is
        // TEXT and accepts null.
        ContentValues to = new ContentValues();
        to.put("_id", item.getId());
        to.put("NAME", item.getName());
        to.put("FACEBOOKURL", item.getFacebookUrl());
        to.put("GOOGLEPLUSURL", item.getGooglePlusUrl());
        to.put("TWITTERURL", item.getTwitterUrl());
        return to;
    }

    @Override
    public void bindRowValues(DatabaseUtils.InsertHelper ih, String[] values) {
        // Parameter indexes start at 1, so values[k] binds to index k + 1, e.g. TWITTERURL in
        // values[4] binds to 5. A null _id binds NULL, which lets SQLite assign the key.
        int i = 1;
        if (values[0] == null) {
            ih.bindNull(i++);
        } else {
            ih.bind(i++, LongConverter.GET.fromString(values[0]));
        }
        if (values[1] == null) {
            ih.bindNull(i++);
        } else {
            ih.bind(i++, StringConverter.GET.fromString(values[1]));
        }
        if (values[2] == null) {
            ih.bindNull(i++);
        } else {
            ih.bind(i++, StringConverter.GET.fromString(values[2]));
        }
        if (values[3] == null) {
            ih.bindNull(i++);
        } else {
            ih.bind(i++, StringConverter.GET.fromString(values[3]));
        }
        if (values[4] == null) {
            ih.bindNull(i++);
        } else {
            ih.bind(i++, StringConverter.GET.fromString(values[4]));
        }
    }

    @Override
    public String getTableName() {
        return "Advertizer";
    }

    @Override
    public TableHelper.Column getIdCol() {
        return AdvertizerColumn._id;
    }

    @Override
    public String createSql() {
        // Only _id is NOT NULL; it is an AUTOINCREMENT primary key, and the four TEXT columns take
        // null freely.
        return "CREATE TABLE IF NOT EXISTS Advertizer(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,NAME TEXT,FACEBOOKURL TEXT,GOOGLEPLUSURL TEXT,TWITTERURL TEXT)";
    }


    @Override
    public Column[] getColumns() {
        return AdvertizerColumn.values();
    }

    @Override
    public long getId(Object entity) {
        // Casts to Advertizer, so any other entity type passed to these overrides throws
        // ClassCastException.
        return extractId((Advertizer)entity);
    }

    @Override
    public Object newInstance(Cursor c) {
        return readAdvertizer(c);
    }

    @Override
    public void setId(Object entity, long id) {
        assignId((Advertizer) entity, id);
    }

    @Override
    public ContentValues getEditableValues(Object entity) {
        return toContentValues((Advertizer) entity);
    }

    @Override
    public Query buildFilter(Query query, Object entity) {
        return applyFilter(query, (Advertizer) entity);

    }

    @Override
    public String[] getRowValues(Cursor cursor) {
        // Columns are found by name, so their order in the cursor does not matter here; a missing
        // one (index -1) falls back to getDefaultValues, which is computed once per call.
        String[] values = new String[getColumns().length];
        String[] defVals = getDefaultValues();
        int idIndex = cursor.getColumnIndex("_id");
        values[0] = idIndex < 0 ? defVals[0] :
                LongConverter.GET.toString(getLongOrNull(cursor, idIndex));
        int NAMEIndex = cursor.getColumnIndex("NAME");
        values[1] = NAMEIndex < 0 ? defVals[1] :
                StringConverter.GET.toString(getStringOrNull(cursor, NAMEIndex));
        int FACEBOOKURLIndex = cursor.getColumnIndex("FACEBOOKURL");
        values[2] = FACEBOOKURLIndex < 0 ? defVals[2] :
                StringConverter.GET.toString(getStringOrNull(cursor, FACEBOOKURLIndex));
        int GOOGLEPLUSURLIndex = cursor.getColumnIndex("GOOGLEPLUSURL");
        values[3] = GOOGLEPLUSURLIndex < 0 ? defVals[3] :
                StringConverter.GET.toString(getStringOrNull(cursor, GOOGLEPLUSURLIndex));
        int TWITTERURLIndex = cursor.getColumnIndex("TWITTERURL");
        values[4] = TWITTERURLIndex < 0 ? defVals[4] :
                StringConverter.GET.toString(getStringOrNull(cursor, TWITTERURLIndex));
        return values;
    }

    @Override
    public String[] getDefaultValues() {
        // Each slot takes a new Advertizer's field through toSql and then toString, giving the
        // text used when a cursor lacks that column.
        String[] defVals = new String[getColumns().length];
        Advertizer item = new Advertizer();
        defVals[0] = LongConverter.GET.toString(LongConverter.GET.toSql(item.getId()));
        defVals[1] = StringConverter.GET.toString(StringConverter.GET.toSql(item.getName()));
        defVals[2] = StringConverter.GET.toString(StringConverter.GET.toSql(item.getFacebookUrl()));
        defVals[3] = StringConverter.GET.toString(StringConverter.GET.toSql(item.getGooglePlusUrl()));
        defVals[4] = StringConverter.GET.toString(StringConverter.GET.toSql(item.getTwitterUrl()));
        return defVals;
    }

    /**
     * Returns null for every pair of versions.
     */
    @Override
    public String upgradeSql(int oldVersion, int newVersion) {
        return null;
    }
}
