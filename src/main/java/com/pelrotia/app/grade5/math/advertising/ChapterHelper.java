/*
 * Maps Category objects to rows of the SQLite table "Chapter" and back, as a Storm TableHelper.
 * The declaration order of the Columns enum fixes every column position. fromCursor reads by that
 * position, bindRowValues binds by it and getDefaultValues and getRowValues fill arrays in it, so
 * a new or moved column must be changed in all of them and in createSql together. The overrides
 * that take Object cast to Category and hand off to the typed methods. A ClassCastException
 * follows if they are given any other type.
 */
package com.pelrotia.app.grade5.math.advertising;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.grade5.math.model.Category;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.BooleanConverter;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

/**
 * Storm table helper mapping {@link com.pelrotia.app.grade5.math.model.Category} objects to the Chapter table.
 */
public class ChapterHelper extends TableHelper {

    /** Returns the primary key ID of the object */
    public long getEntityId(final Category object) {
        // The value read here is what toContentValues writes to _id, and it is also the value that
        // applyFilter compares with a new Category's id.
        return object.getId();
    }

    /** Maps a database Cursor row to a {@link com.pelrotia.app.grade5.math.model.Category} object */
    public Category fromCursor(final Cursor c) {
        // Reads by fixed index, so the cursor must return the columns in the Columns enum order,
        // for example from a SELECT * on a table built by createSql. Field names differ from the
        // column names, so the column comments show where each field goes.
        final Category object = new Category();
        object.setId(c.getLong(0));                      // ID
        object.setRank(c.getInt(1));                     // Order in theme
        object.setName(c.getString(2));                  // Title
        object.setLegacyRank(c.getInt(3));               // Progression
        object.setImageUrl(c.getString(4));              // Help HTML filename
        // Stored flags are 1 or 0, as toContentValues writes them, and any other stored number
        // reads as false.
        object.setHidden(c.getInt(5) == 1);              // UNLOCKED
        object.setPremium(c.getInt(6) == 1);             // PURCHASED
        object.setUpdatedAt(c.getLong(7));               // IDTHEME
        object.setCategory(c.getString(8));              // UNIQUEID
        object.setIconUrl(c.getString(9));               // PARENTUNIQUEID
        return object;
    }

    /** Applies query parameters based on non-default object field values */
    public Query applyFilter(Query query, final Category object) {
        // Builds a query by example. Each field that differs from the same field of a new Category
        // adds one equality clause, and fields left at their default add none. If an object
        // differs from a new one only in rank, the query gains only ORDERINTHEME = that rank. A
        // field whose wanted value equals the default can't be matched this way.
        final Category baseline = new Category();
        if (object.getId() != baseline.getId())
            query = query.eq(Columns._id, LongConverter.GET.toSql(object.getId()));
        if (object.getRank() != baseline.getRank())
            query = query.eq(Columns.ORDERINTHEME, IntegerConverter.GET.toSql(object.getRank()));
        // The String fields are compared with != on references, not with equals, so any String
        // object that isn't the default's own reference counts as set.
        if (object.getName() != baseline.getName())
            query = query.eq(Columns.TITLE, StringConverter.GET.toSql(object.getName()));
        if (object.getLegacyRank() != baseline.getLegacyRank())
            query = query.eq(Columns.PROGRESSION, IntegerConverter.GET.toSql(object.getLegacyRank()));
        if (object.getImageUrl() != baseline.getImageUrl())
            query = query.eq(Columns.HELPHTMLFILENAME, StringConverter.GET.toSql(object.getImageUrl()));
        // The hidden flag is matched on the UNLOCKED column, through BooleanConverter, in step
        // with toContentValues.
        if (object.isHidden() != baseline.isHidden())
            query = query.eq(Columns.UNLOCKED, BooleanConverter.GET.toSql(object.isHidden()));
        if (object.isPremium() != baseline.isPremium())
            query = query.eq(Columns.PURCHASED, BooleanConverter.GET.toSql(object.isPremium()));
        if (object.getUpdatedAt() != baseline.getUpdatedAt())
            query = query.eq(Columns.IDTHEME, LongConverter.GET.toSql(object.getUpdatedAt()));
        if (object.getCategory() != baseline.getCategory())
            query = query.eq(Columns.UNIQUEID, StringConverter.GET.toSql(object.getCategory()));
        if (object.getIconUrl() != baseline.getIconUrl())
            query = query.eq(Columns.PARENTUNIQUEID, StringConverter.GET.toSql(object.getIconUrl()));
        return query;
    }

    /** Sets the primary key ID of the object */
    public void setEntityId(final Category object, final long id) {
        object.setId(id);
    }

    /** Serializes a {@link com.pelrotia.app.grade5.math.model.Category} object into a raw {@link android.content.ContentValues} structure */
    public ContentValues toContentValues(final Category object) {
        // _id is always put into the result, so the caller gets the object's current id along with
        // the other fields.
        final ContentValues values = new ContentValues();
        values.put(Columns._id.name(), object.getId());
        values.put(Columns.ORDERINTHEME.name(), object.getRank());
        values.put(Columns.TITLE.name(), object.getName());
        values.put(Columns.PROGRESSION.name(), object.getLegacyRank());
        values.put(Columns.HELPHTMLFILENAME.name(), object.getImageUrl());
        // Booleans are written as 1 or 0 to fit the INTEGER columns in createSql and the == 1 test
        // in fromCursor.
        values.put(Columns.UNLOCKED.name(), object.isHidden() ? 1 : 0);
        values.put(Columns.PURCHASED.name(), object.isPremium() ? 1 : 0);
        values.put(Columns.IDTHEME.name(), object.getUpdatedAt());
        values.put(Columns.UNIQUEID.name(), object.getCategory());
        values.put(Columns.PARENTUNIQUEID.name(), object.getIconUrl());
        return values;
    }

    /** Binds row values to an InsertHelper */
    public void bindRowValues(DatabaseUtils.InsertHelper ih, String[] row) {
        // row holds one string per column in Columns order, as getRowValues and getDefaultValues
        // produce it. InsertHelper indices start at 1, so row[i] is bound at i + 1. A null entry
        // is bound as SQL NULL, and any other entry is parsed by the converter for that column's
        // type.
        if (row[0] == null) { ih.bindNull(1); } else { ih.bind(1, LongConverter.GET.fromString(row[0])); }
        if (row[1] == null) { ih.bindNull(2); } else { ih.bind(2, IntegerConverter.GET.fromString(row[1])); }
        if (row[2] == null) { ih.bindNull(3); } else { ih.bind(3, StringConverter.GET.fromString(row[2])); }
        if (row[3] == null) { ih.bindNull(4); } else { ih.bind(4, IntegerConverter.GET.fromString(row[3])); }
        if (row[4] == null) { ih.bindNull(5); } else { ih.bind(5, StringConverter.GET.fromString(row[4])); }
        if (row[5] == null) { ih.bindNull(6); } else { ih.bind(6, BooleanConverter.GET.fromString(row[5])); }
        if (row[6] == null) { ih.bindNull(7); } else { ih.bind(7, BooleanConverter.GET.fromString(row[6])); }
        if (row[7] == null) { ih.bindNull(8); } else { ih.bind(8, LongConverter.GET.fromString(row[7])); }
        if (row[8] == null) { ih.bindNull(9); } else { ih.bind(9, StringConverter.GET.fromString(row[8])); }
        if (row[9] == null) { ih.bindNull(10); } else { ih.bind(10, StringConverter.GET.fromString(row[9])); }
    }

    /** Builds a Query filtered by matching non-default fields of the provided instance */
    public Query buildFilter(Query query, Object object) {
        // Storm calls this with an untyped object, so the object is cast and applyFilter does the
        // matching.
        return applyFilter(query, (Category) object);
    }

    /** Schema generation SQL creation string */
    public String createSql() {
        final StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(getTableName()).append("(");
        // AUTOINCREMENT lets SQLite assign _id when a row is inserted with no id.
        builder.append(Columns._id.name()).append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
        builder.append(Columns.ORDERINTHEME.name()).append(" INTEGER NOT NULL,");
        builder.append(Columns.TITLE.name()).append(" TEXT,");
        builder.append(Columns.PROGRESSION.name()).append(" INTEGER NOT NULL,");
        builder.append(Columns.HELPHTMLFILENAME.name()).append(" TEXT,");
        // The two flag columns are INTEGER NOT NULL, since toContentValues always writes 0 or 1 to
        // them.
        builder.append(Columns.UNLOCKED.name()).append(" INTEGER NOT NULL,");
        builder.append(Columns.PURCHASED.name()).append(" INTEGER NOT NULL,");
        builder.append(Columns.IDTHEME.name()).append(" INTEGER NOT NULL,");
        // Only the TEXT columns may be NULL, which fits the String fields that fromCursor reads
        // with getString.
        builder.append(Columns.UNIQUEID.name()).append(" TEXT,");
        builder.append(Columns.PARENTUNIQUEID.name()).append(" TEXT)");
        return builder.toString();
    }

    /** Drops the Chapter table */
    public String dropSql() {
        // The table name here is written out by hand, so it has to be kept equal to getTableName.
        return "DROP TABLE IF EXISTS Chapter";
    }

    /** Returns an array of column definitions */
    public Column[] getColumns() {
        // The enum's values() order is the column order that the other methods of this class index
        // by.
        return Columns.values();
    }

    /** Returns default row values for this table */
    public String[] getDefaultValues() {
        // The array has one slot per column, ten in all. Each value comes from a new Category and
        // is turned into its SQL value and then into text, the same form that getRowValues and
        // bindRowValues use.
        final String[] values = new String[getColumns().length];
        final Category object = new Category();
        values[0] = LongConverter.GET.toString(LongConverter.GET.toSql(object.getId()));
        values[1] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(object.getRank()));
        values[2] = StringConverter.GET.toString(StringConverter.GET.toSql(object.getName()));
        values[3] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(object.getLegacyRank()));
        values[4] = StringConverter.GET.toString(StringConverter.GET.toSql(object.getImageUrl()));
        values[5] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(object.isHidden()));
        values[6] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(object.isPremium()));
        values[7] = LongConverter.GET.toString(LongConverter.GET.toSql(object.getUpdatedAt()));
        values[8] = StringConverter.GET.toString(StringConverter.GET.toSql(object.getCategory()));
        values[9] = StringConverter.GET.toString(StringConverter.GET.toSql(object.getIconUrl()));
        return values;
    }

    /** Converts a {@link com.pelrotia.app.grade5.math.model.Category} into ContentValues for database updates */
    public ContentValues getEditableValues(Object object) {
        return toContentValues((Category) object);
    }

    /** Returns the primary key of the given object */
    public long getId(Object object) {
        return getEntityId((Category) object);
    }

    /** Specifies standard PK column */
    public Column getIdCol() {
        return Columns._id;
    }

    /** Converts a cursor row into a string array */
    public String[] getRowValues(Cursor cursor) {
        final String[] values = new String[getColumns().length];
        // The defaults are used for columns that the cursor doesn't contain.
        final String[] defaults = getDefaultValues();
        int columnIndex;

        // Unlike fromCursor, columns are found by name here. The cursor may therefore hold them in
        // any order, or only some of them, and getColumnIndex returns -1 for a missing one, which
        // selects that column's default string.
        columnIndex = cursor.getColumnIndex(Columns._id.name());
        values[0] = columnIndex < 0 ? defaults[0] : LongConverter.GET.toString(getLongOrNull(cursor, columnIndex));
        columnIndex = cursor.getColumnIndex(Columns.ORDERINTHEME.name());
        values[1] = columnIndex < 0 ? defaults[1] : IntegerConverter.GET.toString(getIntOrNull(cursor, columnIndex));
        columnIndex = cursor.getColumnIndex(Columns.TITLE.name());
        values[2] = columnIndex < 0 ? defaults[2] : StringConverter.GET.toString(getStringOrNull(cursor, columnIndex));
        columnIndex = cursor.getColumnIndex(Columns.PROGRESSION.name());
        values[3] = columnIndex < 0 ? defaults[3] : IntegerConverter.GET.toString(getIntOrNull(cursor, columnIndex));
        columnIndex = cursor.getColumnIndex(Columns.HELPHTMLFILENAME.name());
        values[4] = columnIndex < 0 ? defaults[4] : StringConverter.GET.toString(getStringOrNull(cursor, columnIndex));
        columnIndex = cursor.getColumnIndex(Columns.UNLOCKED.name());
        // The flag is read as an int, which may be null, and BooleanConverter turns it into text,
        // the same form that bindRowValues parses back.
        values[5] = columnIndex < 0 ? defaults[5] : BooleanConverter.GET.toString(getIntOrNull(cursor, columnIndex));
        columnIndex = cursor.getColumnIndex(Columns.PURCHASED.name());
        values[6] = columnIndex < 0 ? defaults[6] : BooleanConverter.GET.toString(getIntOrNull(cursor, columnIndex));
        columnIndex = cursor.getColumnIndex(Columns.IDTHEME.name());
        values[7] = columnIndex < 0 ? defaults[7] : LongConverter.GET.toString(getLongOrNull(cursor, columnIndex));
        columnIndex = cursor.getColumnIndex(Columns.UNIQUEID.name());
        values[8] = columnIndex < 0 ? defaults[8] : StringConverter.GET.toString(getStringOrNull(cursor, columnIndex));
        columnIndex = cursor.getColumnIndex(Columns.PARENTUNIQUEID.name());
        values[9] = columnIndex < 0 ? defaults[9] : StringConverter.GET.toString(getStringOrNull(cursor, columnIndex));
        return values;
    }

    /** Returns the SQLite table name */
    public String getTableName() {
        return "Chapter";
    }

    /** Instantiates a new object from a cursor row */
    public Object newInstance(Cursor cursor) {
        // Storm calls this to build an entity from the current cursor row, so the positional rules
        // of fromCursor apply here.
        return fromCursor(cursor);
    }

    /** Column definitions of the Chapter table */
    public enum Columns implements Column {
        /**
         * The order of the constants is the schema order that createSql, fromCursor, bindRowValues
         * and the row arrays use, so a reorder moves data between fields. name() supplies the SQL
         * column name.
         */
        _id, ORDERINTHEME, TITLE, PROGRESSION, HELPHTMLFILENAME, UNLOCKED, PURCHASED, IDTHEME, UNIQUEID, PARENTUNIQUEID;
        /**
         * These build ORDER BY terms, for example TITLE.asc() gives "TITLE ASC".
         */
        public String asc()  { return name()+" ASC"; }
        public String desc() { return name()+" DESC"; }
    }

    /** Specifies schema alterations. No upgrade SQL is provided */
    public String upgradeSql(int oldVersion, int newVersion) {
        // null is returned for every pair of versions, so this helper supplies no migration SQL.
        return null;
    }

    /** Sets the primary key of the given object */
    public void setId(Object object, long id) {
        // The id is written back through setEntityId, for example after Storm has inserted the row
        // and SQLite has assigned the id.
        setEntityId((Category) object, id);
    }
}
