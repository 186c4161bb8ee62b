/*
 * Tells the Storm ORM how Lesson objects map to the nine columns of the Theme table, so generic
 * persistence code can create the table and insert, update, filter and copy Lesson rows. The
 * Object-typed overrides cast to Lesson and delegate to typed helpers. fromCursor loads objects by
 * reading columns by position. For copying, getRowValues reads a row by column name, falling back
 * to getDefaultValues, and bindRowValues binds those strings back by position. LessonColumn,
 * createSql, fromCursor, toContentValues and the default and bind arrays all share one column
 * order.
 */
package com.pelrotia.app.grade5.math.advertising;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.grade5.math.model.Lesson;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

/**
 * Storm table helper that maps Lesson rows to the Theme table. position is stored in
 * ORDERINCONTENT, title in TITLE, duration (the parent content's id) in IDCONTENT, subtitle (the
 * theme's unique id) in UNIQUEID, url (the content's unique id) in CONTENTUID, tag in INAPPCODE,
 * and the date window's end and start in ENDDATE and STARTDATE. The column order is the order
 * the upgrades add them in, so an upgraded table reads like a new one.
 */
public class PlayerTable extends TableHelper {

    /**
     * The cast throws ClassCastException for any row that is not a Lesson; the other Object-typed
     * overrides behave the same way.
     */
    @Override
    public long getId(Object row) {
        return idOf((Lesson) row);
    }

    public long idOf(Lesson row) {
        return row.getId();
    }

    /**
     * Storm finds a row by this column when it updates, deletes or reads by id.
     */
    @Override
    public TableHelper.Column getIdCol() {
        return PlayerTable.LessonColumn._id;
    }

    /**
     * Storm's factory for query results: each Lesson it builds comes from fromCursor's positional
     * reads.
     */
    @Override
    public Object newInstance(Cursor c) {
        return fromCursor(c);
    }

    /**
     * Reads by position, so the cursor must return all nine columns in enum order.
     */
    public Lesson fromCursor(Cursor c) {
        Lesson result = new Lesson();
        result.setId(c.getLong(0));
        result.setPosition(c.getInt(1));
        result.setTitle(c.getString(2));
        result.setDuration(c.getLong(3));
        result.setSubtitle(c.getString(4));
        result.setUrl(c.getString(5));
        result.setTag(c.getString(6));
        // In the column order ENDDATE comes before STARTDATE, so position 7 is the window's end
        // and position 8 its start.
        result.setEndDateText(c.getString(7));
        result.setStartDateText(c.getString(8));
        return result;
    }

    @Override
    public ContentValues getEditableValues(Object row) {
        return toContentValues((Lesson) row);
    }

    /**
     * Only fields that differ from a new Lesson become equality conditions.
     */
    public Query toFilter(Query query, Lesson row) {
        // A new Lesson gives each field's unset value, and only fields changed from it become eq
        // conditions, all joined together. A Lesson with only position set to 3 matches rows whose
        // ORDERINCONTENT is 3.
        Lesson defaultBean = new Lesson();
        if(row.getId() != defaultBean.getId()) {
            query = query.eq(LessonColumn._id, LongConverter.GET.toSql(Long.valueOf(row.getId())));
        }

        if(row.getPosition() != defaultBean.getPosition()) {
            query = query.eq(LessonColumn.ORDERINCONTENT, IntegerConverter.GET.toSql(row.getPosition()));
        }

        if(row.getTitle() != defaultBean.getTitle()) {
            query = query.eq(LessonColumn.TITLE, StringConverter.GET.toSql(row.getTitle()));
        }

        if(row.getDuration() != defaultBean.getDuration()) {
            query = query.eq(LessonColumn.IDCONTENT, LongConverter.GET.toSql(Long.valueOf(row.getDuration())));
        }

        if(row.getSubtitle() != defaultBean.getSubtitle()) {
            query = query.eq(LessonColumn.UNIQUEID, StringConverter.GET.toSql(row.getSubtitle()));
        }

        if(row.getUrl() != defaultBean.getUrl()) {
            query = query.eq(LessonColumn.CONTENTUID, StringConverter.GET.toSql(row.getUrl()));
        }

        if(row.getTag() != defaultBean.getTag()) {
            query = query.eq(LessonColumn.INAPPCODE, StringConverter.GET.toSql(row.getTag()));
        }

        if(row.getEndDateText() != defaultBean.getEndDateText()) {
            query = query.eq(LessonColumn.ENDDATE, StringConverter.GET.toSql(row.getEndDateText()));
        }

        if(row.getStartDateText() != defaultBean.getStartDateText()) {
            query = query.eq(LessonColumn.STARTDATE, StringConverter.GET.toSql(row.getStartDateText()));
        }
        // A Lesson left entirely at its defaults adds no condition and returns the query
        // unchanged.
        return query;
    }

    @Override
    public Query buildFilter(Query query, Object row) {
        return toFilter(query, (Lesson)row);
    }

    @Override
    public void setId(Object row, long id) {
        assignId((Lesson) row, id);
    }

    public void assignId(Lesson row, long id) {
        row.setId(id);
    }

    /**
     * values() returns the constants in declaration order, which is the order every positional
     * index in this class assumes.
     */
    @Override
    public TableHelper.Column[] getColumns() {
        return PlayerTable.LessonColumn.values();
    }

    /**
     * ContentValues are matched to columns by key, so each key must be spelled as in createSql;
     * all nine columns, _id included, are written.
     */
    public ContentValues toContentValues(Lesson item) {
        ContentValues values = new ContentValues();
        values.put("_id", item.getId());
        values.put("ORDERINCONTENT", item.getPosition());
        values.put("TITLE", item.getTitle());
        values.put("IDCONTENT", item.getDuration());
        values.put("UNIQUEID", item.getSubtitle());
        values.put("CONTENTUID", item.getUrl());
        values.put("INAPPCODE", item.getTag());
        values.put("ENDDATE", item.getEndDateText());
        values.put("STARTDATE", item.getStartDateText());
        return values;
    }

    @Override
    public String[] getDefaultValues() {
        // Nine entries indexed like LessonColumn, so result[6] is the default for INAPPCODE and
        // result[8] the default for STARTDATE.
        String[] result = new String[getColumns().length];
        Lesson defaultBean = new Lesson();
        // Each default is turned into its SQL type and then into a string. That matches the form
        // getRowValues gives for read values, so the two can be mixed in one row.
        result[0] = LongConverter.GET.toString(LongConverter.GET.toSql(Long.valueOf(defaultBean.getId())));
        result[1] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultBean.getPosition()));
        result[2] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultBean.getTitle()));
        result[3] = LongConverter.GET.toString(LongConverter.GET.toSql(Long.valueOf(defaultBean.getDuration())));
        result[4] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultBean.getSubtitle()));
        result[5] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultBean.getUrl()));
        result[6] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultBean.getTag()));
        result[7] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultBean.getEndDateText()));
        result[8] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultBean.getStartDateText()));
        return result;
    }

    @Override
    public String getTableName() {
        return "Theme";
    }

    @Override
    public String createSql() {
        // The column order must match LessonColumn and the positions read in fromCursor.
        return "CREATE TABLE IF NOT EXISTS Theme(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,ORDERINCONTENT INTEGER NOT NULL,TITLE TEXT,IDCONTENT INTEGER NOT NULL,UNIQUEID TEXT,CONTENTUID TEXT,INAPPCODE TEXT,ENDDATE TEXT,STARTDATE TEXT)";
    }

    @Override
    public String dropSql() {
        return "DROP TABLE IF EXISTS Theme";
    }

    @Override
    public String upgradeSql(int oldVersion, int newVersion) {
        return null;
    }

    @Override
    public String[] getRowValues(Cursor c) {
        String[] result = new String[this.getColumns().length];
        String[] defaultValues = this.getDefaultValues();
        // Lookup by name lets the cursor come from a table that lacks a column. For a table
        // without STARTDATE, getColumnIndex returns -1 and result[8] takes defaultValues[8].
        int index = c.getColumnIndex("_id");
        result[0] = index < 0?defaultValues[0]:LongConverter.GET.toString(this.getLongOrNull(c, index));
        index = c.getColumnIndex("ORDERINCONTENT");
        result[1] = index < 0?defaultValues[1]:IntegerConverter.GET.toString(this.getIntOrNull(c, index));
        index = c.getColumnIndex("TITLE");
        result[2] = index < 0?defaultValues[2]:StringConverter.GET.toString(this.getStringOrNull(c, index));
        index = c.getColumnIndex("IDCONTENT");
        result[3] = index < 0?defaultValues[3]:LongConverter.GET.toString(this.getLongOrNull(c, index));
        index = c.getColumnIndex("UNIQUEID");
        result[4] = index < 0?defaultValues[4]:StringConverter.GET.toString(this.getStringOrNull(c, index));
        index = c.getColumnIndex("CONTENTUID");
        result[5] = index < 0?defaultValues[5]:StringConverter.GET.toString(this.getStringOrNull(c, index));
        index = c.getColumnIndex("INAPPCODE");
        result[6] = index < 0?defaultValues[6]:StringConverter.GET.toString(this.getStringOrNull(c, index));
        index = c.getColumnIndex("ENDDATE");
        result[7] = index < 0?defaultValues[7]:StringConverter.GET.toString(this.getStringOrNull(c, index));
        index = c.getColumnIndex("STARTDATE");
        result[8] = index < 0?defaultValues[8]:StringConverter.GET.toString(this.getStringOrNull(c, index));
        return result;
    }

    @Override
    public void bindRowValues(DatabaseUtils.InsertHelper ih, String[] values) {
        // InsertHelper positions are 1-based: values[0] (_id) binds at 1 and values[3] (IDCONTENT)
        // at 4. A null string binds SQL NULL instead of being parsed.
        if(values[0] == null) {
            ih.bindNull(1);
        } else {
            ih.bind(1, LongConverter.GET.fromString(values[0]).longValue());
        }

        if(values[1] == null) {
            ih.bindNull(2);
        } else {
            ih.bind(2, IntegerConverter.GET.fromString(values[1]).intValue());
        }

        if(values[2] == null) {
            ih.bindNull(3);
        } else {
            ih.bind(3, StringConverter.GET.fromString(values[2]));
        }

        if(values[3] == null) {
            ih.bindNull(4);
        } else {
            ih.bind(4, LongConverter.GET.fromString(values[3]).longValue());
        }

        // Indices 4 to 8 (UNIQUEID through STARTDATE) are all TEXT columns, so one loop binds them
        // with the string converter; i = 7 (ENDDATE), for example, binds at position 8. A non-text
        // column in this range would need its own branch.
        for (int i = 4; i < 9; i++) {
            if(values[i] == null) {
                ih.bindNull(i + 1);
            } else {
                ih.bind(i + 1, StringConverter.GET.fromString(values[i]));
            }
        }
    }

    /**
     * Declaration order must match the CREATE TABLE column order, and name() is used as the SQL
     * column name, so each constant must be spelled exactly as its column.
     */
    public static enum LessonColumn implements TableHelper.Column {
        _id,
        ORDERINCONTENT,
        TITLE,
        IDCONTENT,
        UNIQUEID,
        CONTENTUID,
        INAPPCODE,
        ENDDATE,
        STARTDATE;

        @Override
        public String asc() {
            // Builds an ORDER BY term; ORDERINCONTENT.asc(), for example, gives "ORDERINCONTENT
            // ASC".
            return this.name() + " ASC";
        }

        @Override
        public String desc() {
            // Builds the descending term in the same way; TITLE.desc() gives "TITLE DESC".
            return this.name() + " DESC";
        }
    }
}
