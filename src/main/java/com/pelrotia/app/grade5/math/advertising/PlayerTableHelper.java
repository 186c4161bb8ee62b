/*
 * Maps Lifelines objects to and from rows of the Player SQLite table under the Storm ORM's
 * TableHelper contract. The base-class overrides cast the untyped row to Lifelines and pass it to
 * typed helpers in this class. fromCursor reads the seven columns by position and toContentValues
 * writes them by name. getRowValues and bindRowValues carry rows as string arrays for
 * InsertHelper. The PlayerColumn order, the CREATE TABLE order, the cursor positions and the bind
 * slots must all agree.
 */
package com.pelrotia.app.grade5.math.advertising;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.grade5.math.model.Lifelines;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class PlayerTableHelper extends TableHelper {

    @Override
    public long getId(Object row) {
        // A row that is not a Lifelines makes this cast throw ClassCastException.
        return idOf((Lifelines) row);
    }

    public long idOf(Lifelines row) {
        return row.getId();
    }

    @Override
    public TableHelper.Column getIdCol() {
        return PlayerTableHelper.PlayerColumn._id;
    }

    @Override
    public Object newInstance(Cursor c) {
        return fromCursor(c);
    }

    /**
     * Relies on the cursor returning _id, NAME, COINSLEFT, COINSUSED, TIMEPOWERLEFT,
     * SWITCHPOWERLEFT and JOKERPOWERLEFT in that order. label comes from NAME, remaining from
     * COINSLEFT and used from COINSUSED.
     */
    public Lifelines fromCursor(Cursor c) {
        Lifelines result = new Lifelines();
        result.setId(c.getLong(0));
        result.setLabel(c.getString(1));
        result.setRemaining(c.getInt(2));
        result.setUsed(c.getInt(3));
        result.setTimeLeft(c.getInt(4));
        result.setSwitchLeft(c.getInt(5));
        result.setJokerLeft(c.getInt(6));
        return result;
    }

    @Override
    public ContentValues getEditableValues(Object row) {
        return toContentValues((Lifelines) row);
    }

    /**
     * Adds one eq condition for each Lifelines field that differs, by !=, from a freshly
     * constructed Lifelines, and leaves default-valued fields unfiltered. For example, a row whose
     * only non-default field is jokerLeft 2 produces the single condition JOKERPOWERLEFT = 2.
     */
    public Query toFilter(Query query, Lifelines row) {
        Lifelines defaultBean = new Lifelines();
        if(row.getId() != defaultBean.getId()) {
            query = query.eq(PlayerColumn._id, LongConverter.GET.toSql(Long.valueOf(row.getId())));
        }

        // The label is compared by reference, so a label with equal text held in a different
        // String object still adds a NAME condition.
        if(row.getLabel() != defaultBean.getLabel()) {
            query = query.eq(PlayerColumn.NAME, StringConverter.GET.toSql(row.getLabel()));
        }

        if(row.getRemaining() != defaultBean.getRemaining()) {
            query = query.eq(PlayerColumn.COINSLEFT, IntegerConverter.GET.toSql(row.getRemaining()));
        }

        if(row.getUsed() != defaultBean.getUsed()) {
            query = query.eq(PlayerColumn.COINSUSED, IntegerConverter.GET.toSql(row.getUsed()));
        }

        if(row.getTimeLeft() != defaultBean.getTimeLeft()) {
            query = query.eq(PlayerColumn.TIMEPOWERLEFT, IntegerConverter.GET.toSql(row.getTimeLeft()));
        }

        if(row.getSwitchLeft() != defaultBean.getSwitchLeft()) {
            query = query.eq(PlayerColumn.SWITCHPOWERLEFT, IntegerConverter.GET.toSql(row.getSwitchLeft()));
        }

        if(row.getJokerLeft() != defaultBean.getJokerLeft()) {
            query = query.eq(PlayerColumn.JOKERPOWERLEFT, IntegerConverter.GET.toSql(row.getJokerLeft()));
        }
        return query;
    }

    @Override
    public Query buildFilter(Query query, Object row) {
        return toFilter(query, (Lifelines)row);
    }

    @Override
    public void setId(Object row, long id) {
        // Delegates to the typed assignId so untyped callers reach Lifelines.setId.
        assignId((Lifelines) row, id);
    }

    public void assignId(Lifelines row, long id) {
        row.setId(id);
    }

    @Override
    public TableHelper.Column[] getColumns() {
        return PlayerTableHelper.PlayerColumn.values();
    }

    /**
     * Every column is put under its literal name, _id included. label goes to NAME, and the coin
     * counts go to COINSLEFT and COINSUSED.
     */
    public ContentValues toContentValues(Lifelines item) {
        ContentValues values = new ContentValues();
        values.put("_id", item.getId());
        values.put("NAME", item.getLabel());
        values.put("COINSLEFT", item.getRemaining());
        values.put("COINSUSED", item.getUsed());
        values.put("TIMEPOWERLEFT", item.getTimeLeft());
        values.put("SWITCHPOWERLEFT", item.getSwitchLeft());
        values.put("JOKERPOWERLEFT", item.getJokerLeft());
        return values;
    }

    @Override
    public String[] getDefaultValues() {
        // Slots follow PlayerColumn order. Each is filled from a fresh Lifelines through toSql and
        // then toString, the same conversion getRowValues applies to cursor data.
        String[] result = new String[getColumns().length];
        Lifelines defaultBean = new Lifelines();
        result[0] = LongConverter.GET.toString(LongConverter.GET.toSql(Long.valueOf(defaultBean.getId())));
        result[1] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultBean.getLabel()));
        result[2] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultBean.getRemaining()));
        result[3] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultBean.getUsed()));
        result[4] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultBean.getTimeLeft()));
        result[5] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultBean.getSwitchLeft()));
        result[6] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultBean.getJokerLeft()));
        return result;
    }

    @Override
    public String getTableName() {
        return "Player";
    }

    @Override
    public String createSql() {
        // Only NAME is nullable; a null bound into any count column by bindRowValues makes SQLite
        // reject the row.
        return "CREATE TABLE IF NOT EXISTS Player(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,NAME TEXT,COINSLEFT INTEGER NOT NULL,COINSUSED INTEGER NOT NULL,TIMEPOWERLEFT INTEGER NOT NULL,SWITCHPOWERLEFT INTEGER NOT NULL,JOKERPOWERLEFT INTEGER NOT NULL)";
    }

    @Override
    public String dropSql() {
        return "DROP TABLE IF EXISTS Player";
    }

    @Override
    public String upgradeSql(int oldVersion, int newVersion) {
        // Returns null for every version pair.
        return null;
    }

    @Override
    public String[] getRowValues(Cursor c) {
        String[] result = new String[this.getColumns().length];
        String[] defaultValues = this.getDefaultValues();
        int index = c.getColumnIndex("_id");
        result[0] = index < 0?defaultValues[0]:LongConverter.GET.toString(this.getLongOrNull(c, index));
        index = c.getColumnIndex("NAME");
        result[1] = index < 0?defaultValues[1]:StringConverter.GET.toString(this.getStringOrNull(c, index));
        index = c.getColumnIndex("COINSLEFT");
        result[2] = index < 0?defaultValues[2]:IntegerConverter.GET.toString(this.getIntOrNull(c, index));
        index = c.getColumnIndex("COINSUSED");
        result[3] = index < 0?defaultValues[3]:IntegerConverter.GET.toString(this.getIntOrNull(c, index));
        index = c.getColumnIndex("TIMEPOWERLEFT");
        result[4] = index < 0?defaultValues[4]:IntegerConverter.GET.toString(this.getIntOrNull(c, index));
        index = c.getColumnIndex("SWITCHPOWERLEFT");
        result[5] = index < 0?defaultValues[5]:IntegerConverter.GET.toString(this.getIntOrNull(c, index));
        index = c.getColumnIndex("JOKERPOWERLEFT");
        result[6] = index < 0?defaultValues[6]:IntegerConverter.GET.toString(this.getIntOrNull(c, index));
        return result;
    }

    @Override
    public void bindRowValues(DatabaseUtils.InsertHelper ih, String[] values) {
        if(values[0] == null) {
            ih.bindNull(1);
        } else {
            ih.bind(1, LongConverter.GET.fromString(values[0]).longValue());
        }

        if(values[1] == null) {
            ih.bindNull(2);
        } else {
            // NAME is bound as text after passing through StringConverter.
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
            ih.bind(5, IntegerConverter.GET.fromString(values[4]).intValue());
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

    }

    /**
     * The constant names are used verbatim as SQL column names, and their declaration order fixes
     * each column's index everywhere in this class.
     */
    public static enum PlayerColumn implements TableHelper.Column {
        _id,
        NAME,
        COINSLEFT,
        COINSUSED,
        TIMEPOWERLEFT,
        SWITCHPOWERLEFT,
        JOKERPOWERLEFT;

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
