/*
 * Tells the Storm ORM how Progress objects are stored in the Score table and read back, so generic
 * persistence code can insert, filter and copy rows without knowing the schema. Typed helpers
 * (idOf, fromCursor, toContentValues, toFilter, assignId) do the work, and the Object-typed
 * overrides cast to Progress and delegate to them. Rows are read two ways. fromCursor reads by
 * position to build objects. getRowValues reads by column name into strings, which bindRowValues
 * binds back through an InsertHelper. LegacyScoreColumn, the createSql column order and every
 * positional index here must stay in step.
 */
package com.pelrotia.app.grade5.math.advertising;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.grade5.math.model.Progress;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

/**
 * Storm table helper that maps Progress rows to the Score table. name (the content's unique id)
 * is stored in CONTENTUID, level in LEVEL, score in POINTS and elapsed (the player's id) in
 * USERID. Positional indices follow LegacyScoreColumn declaration order.
 */
public class LegacyScoreTable extends TableHelper {

    /**
     * Storm hands rows over as Object, so any row that is not a Progress throws ClassCastException
     * at this cast.
     */
    @Override
    public long getId(Object row) {
        return idOf((Progress) row);
    }

    public long idOf(Progress row) {
        return row.getId();
    }

    /**
     * Storm uses this key column to find a row by id for updates, deletes and lookups.
     */
    @Override
    public TableHelper.Column getIdCol() {
        return LegacyScoreTable.LegacyScoreColumn._id;
    }

    @Override
    public Object newInstance(Cursor c) {
        return fromCursor(c);
    }

    /**
     * Reads by position, so the cursor must return all five columns in enum order.
     */
    public Progress fromCursor(Cursor c) {
        Progress result = new Progress();
        result.setId(c.getLong(0));
        result.setName(c.getString(1));
        result.setLevel(c.getInt(2));
        result.setScore(c.getInt(3));
        result.setElapsed(c.getLong(4));
        return result;
    }

    @Override
    public ContentValues getEditableValues(Object row) {
        return toContentValues((Progress) row);
    }

    /**
     * Only fields that differ from a new Progress become equality conditions.
     */
    public Query toFilter(Query query, Progress row) {
        // The fresh bean supplies each field's unset value, and a field left at that value adds no
        // condition. A Progress whose only changed field is a score of 40 therefore filters on
        // POINTS = 40 alone.
        Progress defaultBean = new Progress();
        if(row.getId() != defaultBean.getId()) {
            query = query.eq(LegacyScoreColumn._id, LongConverter.GET.toSql(Long.valueOf(row.getId())));
        }

        if(row.getName() != defaultBean.getName()) {
            query = query.eq(LegacyScoreColumn.CONTENTUID, StringConverter.GET.toSql(row.getName()));
        }

        if(row.getLevel() != defaultBean.getLevel()) {
            query = query.eq(LegacyScoreColumn.LEVEL, IntegerConverter.GET.toSql(row.getLevel()));
        }

        if(row.getScore() != defaultBean.getScore()) {
            query = query.eq(LegacyScoreColumn.POINTS, IntegerConverter.GET.toSql(row.getScore()));
        }

        if(row.getElapsed() != defaultBean.getElapsed()) {
            query = query.eq(LegacyScoreColumn.USERID, LongConverter.GET.toSql(Long.valueOf(row.getElapsed())));
        }
        // Each eq result is carried forward so the conditions chain; when no field differs from
        // the default, the query comes back as it was passed in.
        return query;
    }

    @Override
    public Query buildFilter(Query query, Object row) {
        return toFilter(query, (Progress)row);
    }

    @Override
    public void setId(Object row, long id) {
        assignId((Progress) row, id);
    }

    public void assignId(Progress row, long id) {
        row.setId(id);
    }

    @Override
    public TableHelper.Column[] getColumns() {
        return LegacyScoreTable.LegacyScoreColumn.values();
    }

    /**
     * ContentValues are matched to columns by key, so each key must be spelled exactly as in
     * createSql; all five columns, _id included, are written.
     */
    public ContentValues toContentValues(Progress item) {
        ContentValues values = new ContentValues();
        values.put("_id", item.getId());
        values.put("CONTENTUID", item.getName());
        values.put("LEVEL", item.getLevel());
        values.put("POINTS", item.getScore());
        values.put("USERID", item.getElapsed());
        return values;
    }

    @Override
    public String[] getDefaultValues() {
        // One string per column, indexed in LegacyScoreColumn order, so result[2] belongs to LEVEL
        // and result[4] to USERID.
        String[] result = new String[getColumns().length];
        Progress defaultBean = new Progress();
        // Each default goes from the bean's type to its SQL type and then to a string. That is the
        // same form getRowValues gives for values it reads, so defaults and read values can fill
        // one row together.
        result[0] = LongConverter.GET.toString(LongConverter.GET.toSql(Long.valueOf(defaultBean.getId())));
        result[1] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultBean.getName()));
        result[2] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultBean.getLevel()));
        result[3] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultBean.getScore()));
        result[4] = LongConverter.GET.toString(LongConverter.GET.toSql(Long.valueOf(defaultBean.getElapsed())));
        return result;
    }

    @Override
    public String getTableName() {
        return "Score";
    }

    @Override
    public String createSql() {
        // The column order must match LegacyScoreColumn and the positions read in fromCursor.
        return "CREATE TABLE IF NOT EXISTS Score(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,CONTENTUID TEXT,LEVEL INTEGER NOT NULL,POINTS INTEGER NOT NULL,USERID INTEGER NOT NULL)";
    }

    @Override
    public String dropSql() {
        return "DROP TABLE IF EXISTS Score";
    }

    @Override
    public String upgradeSql(int oldVersion, int newVersion) {
        return null;
    }

    @Override
    public String[] getRowValues(Cursor c) {
        String[] result = new String[this.getColumns().length];
        String[] defaultValues = this.getDefaultValues();
        // Columns are found by name rather than position, so the cursor may hold them in any order
        // or lack some. A missing column gives index -1 and takes its default; a cursor without
        // POINTS, for example, yields defaultValues[3] in result[3].
        int index = c.getColumnIndex("_id");
        result[0] = index < 0?defaultValues[0]:LongConverter.GET.toString(this.getLongOrNull(c, index));
        index = c.getColumnIndex("CONTENTUID");
        result[1] = index < 0?defaultValues[1]:StringConverter.GET.toString(this.getStringOrNull(c, index));
        index = c.getColumnIndex("LEVEL");
        result[2] = index < 0?defaultValues[2]:IntegerConverter.GET.toString(this.getIntOrNull(c, index));
        index = c.getColumnIndex("POINTS");
        result[3] = index < 0?defaultValues[3]:IntegerConverter.GET.toString(this.getIntOrNull(c, index));
        index = c.getColumnIndex("USERID");
        result[4] = index < 0?defaultValues[4]:LongConverter.GET.toString(this.getLongOrNull(c, index));
        return result;
    }

    @Override
    public void bindRowValues(DatabaseUtils.InsertHelper ih, String[] values) {
        // InsertHelper positions are 1-based, so values[k] binds at k+1: values[0] (_id) at 1 and
        // values[4] (USERID) at 5. A null string binds SQL NULL instead of being parsed.
        if(values[0] == null) {
            ih.bindNull(1);
        } else {
            ih.bind(1, LongConverter.GET.fromString(values[0]).longValue());
        }

        if(values[1] == null) {
            ih.bindNull(2);
        } else {
            ih.bind(2, StringConverter.GET.fromString(values[1]));
        }

        if(values[2] == null) {
            ih.bindNull(3);
        } else {
            ih.bind(3, IntegerConverter.GET.fromString(values[2]).intValue());
        }

        if(values[3] == null) {
            ih.bindNull(4);
        } else {
            ih.bind(4, IntegerConverter.GET.fromString(values[3]).intValue());
        }

        if(values[4] == null) {
            ih.bindNull(5);
        } else {
            ih.bind(5, LongConverter.GET.fromString(values[4]).longValue());
        }

    }

    /**
     * Declaration order is the schema order, and name() serves as the SQL column name, so each
     * constant must be spelled and placed as its column in createSql.
     */
    public static enum LegacyScoreColumn implements TableHelper.Column {
        _id,
        CONTENTUID,
        LEVEL,
        POINTS,
        USERID;

        @Override
        public String asc() {
            // Builds an ORDER BY term; POINTS.asc(), for example, gives "POINTS ASC".
            return this.name() + " ASC";
        }

        @Override
        public String desc() {
            return this.name() + " DESC";
        }
    }
}
