/*
 * Maps Attempt objects to and from a SQLite table named ChapterNote through the Storm table-helper
 * overrides. One column order, given by the enum, governs the DDL, the positional binds and reads,
 * and the string row arrays. Attempt's title, subtitle, count and time are stored in UNIQUEID,
 * THEMEUID, NOTE and USERID in that order. Every method uses this same pairing, so a change to it
 * must be made in each method.
 */
package com.pelrotia.app.grade5.math.advertising;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.grade5.math.model.Attempt;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class ChapterNoteHelper extends TableHelper {

	/**
	 * Constant order is the column order: index k here is array index k, cursor index k and bind
	 * position k+1.
	 */
	public static enum ChapterNoteColumn implements Column {
		_id,
		UNIQUEID,
		THEMEUID,
		NOTE,
		USERID;

		public String asc() { return name() + " ASC"; }
		public String desc() { return name() + " DESC"; }
	}

	// Adds an equality filter for every field that differs from a freshly constructed instance.
	public Query addNonDefaultFilters(Query query, Attempt example) {
		// Fields equal to a fresh Attempt add no filter, so an example whose only non-default
		// field is count gains a single eq on NOTE carrying that count; a non-default time becomes
		// a filter on USERID.
		final Attempt defaultValues = new Attempt();
		if (example.getId() != defaultValues.getId()) {
			query = query.eq(ChapterNoteColumn._id, LongConverter.GET.toSql(example.getId()));
		}
		if (example.getTitle() != defaultValues.getTitle()) {
			query = query.eq(ChapterNoteColumn.UNIQUEID, StringConverter.GET.toSql(example.getTitle()));
		}
		if (example.getSubtitle() != defaultValues.getSubtitle()) {
			query = query.eq(ChapterNoteColumn.THEMEUID, StringConverter.GET.toSql(example.getSubtitle()));
		}
		if (example.getCount() != defaultValues.getCount()) {
			query = query.eq(ChapterNoteColumn.NOTE, IntegerConverter.GET.toSql(example.getCount()));
		}
		if (example.getTime() != defaultValues.getTime()) {
			query = query.eq(ChapterNoteColumn.USERID, LongConverter.GET.toSql(example.getTime()));
		}
		return query;
	}

	/**
	 * rowValue[k] binds at position k+1, so rowValue[3] is parsed as an int and bound at position
	 * 4 (NOTE); a null entry binds SQL NULL, which the NOT NULL columns NOTE and USERID reject.
	 */
	@Override
	public void bindRowValues(DatabaseUtils.InsertHelper insertHelper, String[] rowValue) {
		if (rowValue[0] == null) {
			insertHelper.bindNull(1);
		} else {
			insertHelper.bind(1, LongConverter.GET.fromString(rowValue[0]).longValue());
		}
		if (rowValue[1] == null) {
			insertHelper.bindNull(2);
		} else {
			insertHelper.bind(2, StringConverter.GET.fromString(rowValue[1]));
		}
		if (rowValue[2] == null) {
			insertHelper.bindNull(3);
		} else {
			insertHelper.bind(3, StringConverter.GET.fromString(rowValue[2]));
		}
		if (rowValue[3] == null) {
			insertHelper.bindNull(4);
		} else {
			insertHelper.bind(4, IntegerConverter.GET.fromString(rowValue[3]).intValue());
		}
		if (rowValue[4] == null) {
			insertHelper.bindNull(5);
		} else {
			insertHelper.bind(5, LongConverter.GET.fromString(rowValue[4]).longValue());
		}
	}

	/**
	 * Anything other than an Attempt fails at this cast with a ClassCastException.
	 */
	@Override
	public Query buildFilter(Query query, Object example) {
		return addNonDefaultFilters(query, (Attempt) example);
	}

	/**
	 * UNIQUEID and THEMEUID accept NULL text; NOTE and USERID are NOT NULL integers filled from
	 * count and time.
	 */
	@Override
	public String createSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ChapterNote(");
		sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
		sb.append("UNIQUEID TEXT,");
		sb.append("THEMEUID TEXT,");
		sb.append("NOTE INTEGER NOT NULL,");
		sb.append("USERID INTEGER NOT NULL)");
		return sb.toString();
	}

	@Override
	public String dropSql() { return "DROP TABLE IF EXISTS ChapterNote"; }

	@Override
	public Column[] getColumns() { return ChapterNoteColumn.values(); }

	/**
	 * Each field of a fresh Attempt passes through toSql and then toString, giving the fallback
	 * entries that getRowValues uses for absent columns.
	 */
	@Override
	public String[] getDefaultValues() {
		String[] values = new String[getColumns().length];
		final Attempt defaultValues = new Attempt();
		values[0] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultValues.getId()));
		values[1] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultValues.getTitle()));
		values[2] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultValues.getSubtitle()));
		values[3] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultValues.getCount()));
		values[4] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultValues.getTime()));
		return values;
	}

	@Override
	public ContentValues getEditableValues(Object o) { return toContentValues((Attempt) o); }

	@Override
	public String upgradeSql(int arg0, int arg1) { return null; }

	public long extractId(Attempt attempt) { return attempt.getId(); }

	/**
	 * Reads by position, so the cursor must return the five columns in enum order; count is read
	 * as an int and time as a long.
	 */
	public Attempt fromCursor(Cursor ret) {
		Attempt attempt = new Attempt();
		attempt.setId(ret.getLong(0));
		attempt.setTitle(ret.getString(1));
		attempt.setSubtitle(ret.getString(2));
		attempt.setCount(ret.getInt(3));
		attempt.setTime(ret.getLong(4));
		return attempt;
	}

	public void assignId(Attempt attempt, long id) { attempt.setId(id); }

	@Override
	public Column getIdCol() { return ChapterNoteColumn._id; }

	@Override
	public long getId(Object o) { return extractId((Attempt) o); }

	@Override
	public void setId(Object pojo, long id) { assignId((Attempt) pojo, id); }

	/**
	 * Looks columns up by name and falls back to defaults for any the cursor lacks, so a cursor
	 * holding only _id and NOTE gets default entries at indices 1, 2 and 4.
	 */
	@Override
	public String[] getRowValues(Cursor c) {
		String[] values = new String[getColumns().length];
		final String[] defaultValues = getDefaultValues();
		int index = c.getColumnIndex("_id");
		values[0] = index < 0 ? defaultValues[0] : LongConverter.GET.toString(getLongOrNull(c, index));
		index = c.getColumnIndex("UNIQUEID");
		values[1] = index < 0 ? defaultValues[1] : StringConverter.GET.toString(getStringOrNull(c, index));
		index = c.getColumnIndex("THEMEUID");
		values[2] = index < 0 ? defaultValues[2] : StringConverter.GET.toString(getStringOrNull(c, index));
		index = c.getColumnIndex("NOTE");
		values[3] = index < 0 ? defaultValues[3] : IntegerConverter.GET.toString(getIntOrNull(c, index));
		index = c.getColumnIndex("USERID");
		values[4] = index < 0 ? defaultValues[4] : LongConverter.GET.toString(getLongOrNull(c, index));
		return values;
	}

	@Override
	public String getTableName() { return "ChapterNote"; }

	@Override
	public Object newInstance(Cursor c) { return fromCursor(c); }

	/**
	 * Keys are the enum names, and _id is included, so the object's current id goes with the
	 * values that getEditableValues returns.
	 */
	public ContentValues toContentValues(final Attempt attempt) {
		ContentValues values = new ContentValues();
		values.put(ChapterNoteColumn._id.name(), attempt.getId());
		values.put(ChapterNoteColumn.UNIQUEID.name(), attempt.getTitle());
		values.put(ChapterNoteColumn.THEMEUID.name(), attempt.getSubtitle());
		values.put(ChapterNoteColumn.NOTE.name(), attempt.getCount());
		values.put(ChapterNoteColumn.USERID.name(), attempt.getTime());
		return values;
	}
}
