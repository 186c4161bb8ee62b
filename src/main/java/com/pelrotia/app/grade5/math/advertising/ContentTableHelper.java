/*
 * Maps ContentItem objects to and from rows of the SQLite table "Content" for the Storm
 * TableHelper base class. createSql defines the schema, readEntry and toContentValues convert rows
 * to items and back, and getRowValues, getDefaultValues and bindRowValues move whole rows as
 * string arrays. All of these depend on one fixed column order, the one declared in ContentColumn.
 * applyFilter turns an example item into equality conditions on a Query. The Object-typed
 * overrides cast their argument to ContentItem and delegate to the typed methods lower in the
 * class.
 */
package com.pelrotia.app.grade5.math.advertising;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.grade5.math.model.ContentItem;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.BooleanConverter;
import com.turbomanage.storm.types.FloatConverter;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class ContentTableHelper extends TableHelper {

	/**
	 * The declaration order of these constants is the schema order. values() feeds getColumns, and
	 * every array index and cursor position below assumes this order, so a new column must be
	 * added in the same place everywhere.
	 */
	public enum ContentColumn implements Column {
		_id, NAME, VERSION, LASTFULL, DOWNLOADID, INSTALLED, UPDATEURL, UNIQUEID, INAPPCODE,
		LASTFULLSIZE, FREECHAPTERS, PREPACKAGEDPOSITION, POSITION, LICENSEEXPIRATION, LICENSECODE;

		@Override
		public String asc() {
			// Sort terms use the constant's exact name, so ContentColumn.POSITION.asc() yields
			// "POSITION ASC".
			return name() + " ASC";
		}

		@Override
		public String desc() {
			return name() + " DESC";
		}
	}

	@Override
	public Column getIdCol() {
		// Storm uses this column as the primary key that getId and setId read and write.
		return ContentColumn._id;
	}

	@Override
	public Column[] getColumns() {
		// Its length, 15, sizes the string arrays built in getRowValues and getDefaultValues.
		return ContentColumn.values();
	}

	@Override
	public String getTableName() {
		return "Content";
	}

	@Override
	public String createSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(getTableName());
		sb.append("(");
		sb.append(ContentColumn._id);
		// AUTOINCREMENT lets SQLite assign _id, and assignId later stores that key back on the
		// entity.
		sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL");
		sb.append(",");
		sb.append(ContentColumn.NAME);
		sb.append(" TEXT");
		sb.append(",");
		sb.append(ContentColumn.VERSION);
		sb.append(" REAL NOT NULL");
		sb.append(",");
		sb.append(ContentColumn.LASTFULL);
		sb.append(" TEXT");
		sb.append(",");
		sb.append(ContentColumn.DOWNLOADID);
		sb.append(" INTEGER NOT NULL");
		sb.append(",");
		sb.append(ContentColumn.INSTALLED);
		sb.append(" INTEGER NOT NULL");
		sb.append(",");
		sb.append(ContentColumn.UPDATEURL);
		sb.append(" TEXT");
		sb.append(",");
		sb.append(ContentColumn.UNIQUEID);
		sb.append(" TEXT");
		sb.append(",");
		sb.append(ContentColumn.INAPPCODE);
		sb.append(" TEXT");
		sb.append(",");
		sb.append(ContentColumn.LASTFULLSIZE);
		sb.append(" INTEGER NOT NULL");
		sb.append(",");
		sb.append(ContentColumn.FREECHAPTERS);
		sb.append(" INTEGER NOT NULL");
		sb.append(",");
		sb.append(ContentColumn.PREPACKAGEDPOSITION);
		sb.append(" INTEGER NOT NULL");
		sb.append(",");
		sb.append(ContentColumn.POSITION);
		sb.append(" INTEGER NOT NULL");
		sb.append(",");
		sb.append(ContentColumn.LICENSEEXPIRATION);
		sb.append(" TEXT");
		sb.append(",");
		sb.append(ContentColumn.LICENSECODE);
		sb.append(" TEXT");
		sb.append(")");
		return sb.toString();
	}

	@Override
	public String dropSql() {
		// IF EXISTS keeps the drop from failing when the table was never created.
		return "DROP TABLE IF EXISTS " + getTableName();
	}

	@Override
	public String upgradeSql(int oldVersion, int newVersion) {
		// Returning null gives the base class no upgrade statement for any version pair.
		return null;
	}

	@Override
	public String[] getRowValues(Cursor c) {
		String[] rowValues = new String[getColumns().length];
		String[] defaultValues = getDefaultValues();
		int offset = c.getColumnIndex("_id");
		// Cursor.getColumnIndex returns -1 for a column that is not in the result, so that case
		// falls back to the default string.
		if (offset < 0) {
			rowValues[0] = defaultValues[0];
		} else {
			Long i__id = getLongOrNull(c, offset);
			rowValues[0] = LongConverter.GET.toString(i__id);
		}
		offset = c.getColumnIndex("NAME");
		if (offset < 0) {
			rowValues[1] = defaultValues[1];
		} else {
			String oNAME = getStringOrNull(c, offset);
			rowValues[1] = StringConverter.GET.toString(oNAME);
		}
		offset = c.getColumnIndex("VERSION");
		if (offset < 0) {
			rowValues[2] = defaultValues[2];
		} else {
			Float oVERSION = getFloatOrNull(c, offset);
			rowValues[2] = FloatConverter.GET.toString(oVERSION);
		}
		offset = c.getColumnIndex("LASTFULL");
		if (offset < 0) {
			rowValues[3] = defaultValues[3];
		} else {
			String oLASTFULL = getStringOrNull(c, offset);
			rowValues[3] = StringConverter.GET.toString(oLASTFULL);
		}
		offset = c.getColumnIndex("DOWNLOADID");
		if (offset < 0) {
			rowValues[4] = defaultValues[4];
		} else {
			Long i_DOWNLOADID = getLongOrNull(c, offset);
			rowValues[4] = LongConverter.GET.toString(i_DOWNLOADID);
		}
		offset = c.getColumnIndex("INSTALLED");
		if (offset < 0) {
			rowValues[5] = defaultValues[5];
		} else {
			// INSTALLED is stored as an integer but turned into text by BooleanConverter.
			// bindRowValues reverses this with BooleanConverter.fromString.
			Integer i_INSTALLED = getIntOrNull(c, offset);
			rowValues[5] = BooleanConverter.GET.toString(i_INSTALLED);
		}
		offset = c.getColumnIndex("UPDATEURL");
		if (offset < 0) {
			rowValues[6] = defaultValues[6];
		} else {
			String uUPDATEURL = getStringOrNull(c, offset);
			rowValues[6] = StringConverter.GET.toString(uUPDATEURL);
		}
		offset = c.getColumnIndex("UNIQUEID");
		if (offset < 0) {
			rowValues[7] = defaultValues[7];
		} else {
			String oUNIQUEID = getStringOrNull(c, offset);
			rowValues[7] = StringConverter.GET.toString(oUNIQUEID);
		}
		offset = c.getColumnIndex("INAPPCODE");
		if (offset < 0) {
			rowValues[8] = defaultValues[8];
		} else {
			String iINAPPCODE = getStringOrNull(c, offset);
			rowValues[8] = StringConverter.GET.toString(iINAPPCODE);
		}
		offset = c.getColumnIndex("LASTFULLSIZE");
		if (offset < 0) {
			rowValues[9] = defaultValues[9];
		} else {
			Long i_LASTFULLSIZE = getLongOrNull(c, offset);
			rowValues[9] = LongConverter.GET.toString(i_LASTFULLSIZE);
		}
		offset = c.getColumnIndex("FREECHAPTERS");
		if (offset < 0) {
			rowValues[10] = defaultValues[10];
		} else {
			Integer i_FREECHAPTERS = getIntOrNull(c, offset);
			rowValues[10] = IntegerConverter.GET.toString(i_FREECHAPTERS);
		}
		offset = c.getColumnIndex("PREPACKAGEDPOSITION");
		if (offset < 0) {
			rowValues[11] = defaultValues[11];
		} else {
			Long o_PREPACKAGEDPOSITION = getLongOrNull(c, offset);
			rowValues[11] = LongConverter.GET.toString(o_PREPACKAGEDPOSITION);
		}
		offset = c.getColumnIndex("POSITION");
		if (offset < 0) {
			rowValues[12] = defaultValues[12];
		} else {
			Long iPOSITION = getLongOrNull(c, offset);
			rowValues[12] = LongConverter.GET.toString(iPOSITION);
		}
		offset = c.getColumnIndex("LICENSEEXPIRATION");
		if (offset < 0) {
			rowValues[13] = defaultValues[13];
		} else {
			String iLICENSEEXPIRATION = getStringOrNull(c, offset);
			rowValues[13] = StringConverter.GET.toString(iLICENSEEXPIRATION);
		}
		offset = c.getColumnIndex("LICENSECODE");
		if (offset < 0) {
			rowValues[14] = defaultValues[14];
		} else {
			String iLICENSECODE = getStringOrNull(c, offset);
			rowValues[14] = StringConverter.GET.toString(iLICENSECODE);
		}

		return rowValues;
	}

	@Override
	public String[] getDefaultValues() {
		String[] defValues = new String[getColumns().length];
		ContentItem def = new ContentItem();
		defValues[0] = LongConverter.GET.toString(LongConverter.GET.toSql(def.getRowId()));
		defValues[1] = StringConverter.GET.toString(StringConverter.GET.toSql(def.getName()));
		defValues[2] = FloatConverter.GET.toString(FloatConverter.GET.toSql(def.getVersion()));
		defValues[3] = StringConverter.GET.toString(StringConverter.GET
				.toSql(def.getDownloadUrl()));
		defValues[4] = LongConverter.GET.toString(LongConverter.GET.toSql(def.getId()));
		defValues[5] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(def
				.isInstalled()));
		defValues[6] = StringConverter.GET.toString(StringConverter.GET.toSql(def.getUpdateUrl()));
		defValues[7] = StringConverter.GET.toString(StringConverter.GET.toSql(def.getUid()));
		defValues[8] = StringConverter.GET.toString(StringConverter.GET.toSql(def
				.getPackageName()));
		defValues[9] = LongConverter.GET.toString(LongConverter.GET.toSql(def
				.getPrepackagedSize()));
		defValues[10] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(def
				.getPriority()));
		defValues[11] = LongConverter.GET.toString(LongConverter.GET.toSql(def
				.getPrepackagedTime()));
		defValues[12] = LongConverter.GET
				.toString(LongConverter.GET.toSql(def.getCheckedAt()));
		defValues[13] = StringConverter.GET.toString(StringConverter.GET.toSql(def
				.getDecodedKeyA()));
		defValues[14] = StringConverter.GET.toString(StringConverter.GET.toSql(def
				.getDecodedKeyB()));
		return defValues;
	}

	@Override
	public void bindRowValues(DatabaseUtils.InsertHelper ih, String[] rowValues) {
		if (rowValues[0] == null) {
			ih.bindNull(1);
		} else {
			// A non-numeric string here would make fromString fail before longValue is reached;
			// the other numeric slots have the same dependency on getRowValues output.
			ih.bind(1, LongConverter.GET.fromString(rowValues[0]).longValue());
		}
		if (rowValues[1] == null) {
			ih.bindNull(2);
		} else {
			ih.bind(2, StringConverter.GET.fromString(rowValues[1]));
		}
		if (rowValues[2] == null) {
			ih.bindNull(3);
		} else {
			ih.bind(3, FloatConverter.GET.fromString(rowValues[2]).floatValue());
		}
		if (rowValues[3] == null) {
			ih.bindNull(4);
		} else {
			ih.bind(4, StringConverter.GET.fromString(rowValues[3]));
		}
		if (rowValues[4] == null) {
			ih.bindNull(5);
		} else {
			ih.bind(5, LongConverter.GET.fromString(rowValues[4]).longValue());
		}
		if (rowValues[5] == null) {
			ih.bindNull(6);
		} else {
			ih.bind(6, BooleanConverter.GET.fromString(rowValues[5]).intValue());
		}
		if (rowValues[6] == null) {
			ih.bindNull(7);
		} else {
			ih.bind(7, StringConverter.GET.fromString(rowValues[6]));
		}
		if (rowValues[7] == null) {
			ih.bindNull(8);
		} else {
			ih.bind(8, StringConverter.GET.fromString(rowValues[7]));
		}
		if (rowValues[8] == null) {
			ih.bindNull(9);
		} else {
			ih.bind(9, StringConverter.GET.fromString(rowValues[8]));
		}
		if (rowValues[9] == null) {
			ih.bindNull(10);
		} else {
			ih.bind(10, LongConverter.GET.fromString(rowValues[9]).longValue());
		}
		if (rowValues[10] == null) {
			ih.bindNull(11);
		} else {
			ih.bind(11, IntegerConverter.GET.fromString(rowValues[10]).intValue());
		}
		if (rowValues[11] == null) {
			ih.bindNull(12);
		} else {
			ih.bind(12, LongConverter.GET.fromString(rowValues[11]).longValue());
		}
		if (rowValues[12] == null) {
			ih.bindNull(13);
		} else {
			ih.bind(13, LongConverter.GET.fromString(rowValues[12]).longValue());
		}
		if (rowValues[13] == null) {
			ih.bindNull(14);
		} else {
			ih.bind(14, StringConverter.GET.fromString(rowValues[13]));
		}
		if (rowValues[14] == null) {
			ih.bindNull(15);
		} else {
			ih.bind(15, StringConverter.GET.fromString(rowValues[14]));
		}

	}

	// Adds an equality condition for every field that differs from a freshly created item.
	public Query applyFilter(Query q, ContentItem t) {
		ContentItem def = new ContentItem();
		if (t.getRowId() != def.getRowId()) {
			// Each eq returns a Query that replaces q, so the conditions build up in enum order.
			q = q.eq(ContentColumn._id, LongConverter.GET.toSql(t.getRowId()));
		}
		if (t.getName() != def.getName()) {
			q = q.eq(ContentColumn.NAME, StringConverter.GET.toSql(t.getName()));
		}
		if (t.getVersion() != def.getVersion()) {
			q = q.eq(ContentColumn.VERSION, FloatConverter.GET.toSql(t.getVersion()));
		}
		if (t.getDownloadUrl() != def.getDownloadUrl()) {
			q = q.eq(ContentColumn.LASTFULL, StringConverter.GET.toSql(t.getDownloadUrl()));
		}
		if (t.getId() != def.getId()) {
			q = q.eq(ContentColumn.DOWNLOADID, LongConverter.GET.toSql(t.getId()));
		}
		if (t.isInstalled() != def.isInstalled()) {
			q = q.eq(ContentColumn.INSTALLED, BooleanConverter.GET.toSql(t.isInstalled()));
		}
		if (t.getUpdateUrl() != def.getUpdateUrl()) {
			q = q.eq(ContentColumn.UPDATEURL, StringConverter.GET.toSql(t.getUpdateUrl()));
		}
		if (t.getUid() != def.getUid()) {
			q = q.eq(ContentColumn.UNIQUEID, StringConverter.GET.toSql(t.getUid()));
		}
		if (t.getPackageName() != def.getPackageName()) {
			q = q.eq(ContentColumn.INAPPCODE, StringConverter.GET.toSql(t.getPackageName()));
		}
		if (t.getPrepackagedSize() != def.getPrepackagedSize()) {
			q = q.eq(ContentColumn.LASTFULLSIZE,
					LongConverter.GET.toSql(t.getPrepackagedSize()));
		}
		if (t.getPriority() != def.getPriority()) {
			q = q.eq(ContentColumn.FREECHAPTERS,
					IntegerConverter.GET.toSql(t.getPriority()));
		}
		if (t.getPrepackagedTime() != def.getPrepackagedTime()) {
			q = q.eq(ContentColumn.PREPACKAGEDPOSITION,
					LongConverter.GET.toSql(t.getPrepackagedTime()));
		}
		if (t.getCheckedAt() != def.getCheckedAt()) {
			q = q.eq(ContentColumn.POSITION, LongConverter.GET.toSql(t.getCheckedAt()));
		}
		if (t.getDecodedKeyA() != def.getDecodedKeyA()) {
			q = q.eq(ContentColumn.LICENSEEXPIRATION,
					StringConverter.GET.toSql(t.getDecodedKeyA()));
		}
		if (t.getDecodedKeyB() != def.getDecodedKeyB()) {
			q = q.eq(ContentColumn.LICENSECODE, StringConverter.GET.toSql(t.getDecodedKeyB()));
		}
		return q;
	}

	@Override
	public long getId(Object entity) {
		// A ClassCastException results if entity is not a ContentItem; the three overrides below
		// cast their arguments the same way.
		return idOf((ContentItem) entity);
	}

	@Override
	public ContentValues getEditableValues(Object entity) {
		return toContentValues((ContentItem) entity);
	}

	@Override
	public void setId(Object entity, long id) {
		assignId((ContentItem) entity, id);
	}

	@Override
	public Object newInstance(Cursor c) {
		return readEntry(c);
	}

	@Override
	public Query buildFilter(Query q, Object filter) {
		return applyFilter(q, (ContentItem) filter);
	}

	/**
	 * Returns the value stored in the _id column, not getId, which toContentValues writes to
	 * DOWNLOADID.
	 */
	public long idOf(ContentItem entity) {
		return entity.getRowId();
	}

	public void assignId(ContentItem entity, long id) {
		entity.setRowId(id);
	}

	/**
	 * Reads by position 0 to 14, so the cursor must select every column in schema order, for
	 * example SELECT * on this table. getRowValues is the name-based path for other projections.
	 */
	public ContentItem readEntry(Cursor c) {
		ContentItem entity = new ContentItem();
		entity.setRowId(c.getLong(0));
		entity.setName(c.getString(1));
		entity.setVersion(c.getFloat(2));
		entity.setDownloadUrl(c.getString(3));
		entity.setDownloadId(c.getLong(4));
		// Any stored value other than 1 reads back as false; toContentValues writes only 1 or 0.
		entity.setInstalled(c.getInt(5) == 1 ? true : false);
		entity.setUpdateUrl(c.getString(6));
		entity.setUid(c.getString(7));
		entity.setPackageName(c.getString(8));
		entity.setPrepackagedSize(c.getLong(9));
		entity.setPriority(c.getInt(10));
		entity.setPrepackagedTime(c.getLong(11));
		entity.setCheckedAt(c.getLong(12));
		// Columns 13 and 14 are passed to setEncodedKeyA and setEncodedKeyB. toContentValues,
		// applyFilter and getDefaultValues use getDecodedKeyA and getDecodedKeyB for the same
		// columns.
		entity.setEncodedKeyA(c.getString(13));
		entity.setEncodedKeyB(c.getString(14));

		return entity;
	}

	/**
	 * Unlike readEntry, this addresses columns by name, so the put order does not matter. _id is
	 * included, so the values carry the entity's current row id along with the other fields.
	 */
	public ContentValues toContentValues(ContentItem entity) {
		ContentValues values = new ContentValues();
		values.put("_id", Long.valueOf(entity.getRowId()));
		values.put("NAME", entity.getName());
		values.put("VERSION", Float.valueOf(entity.getVersion()));
		values.put("LASTFULL", entity.getDownloadUrl());
		values.put("DOWNLOADID", Long.valueOf(entity.getId()));
		// The boolean is written as 1 or 0, the only encoding that readEntry reads back as true
		// when the value is 1.
		values.put("INSTALLED", Integer.valueOf(entity.isInstalled() ? 1 : 0));
		values.put("UPDATEURL", entity.getUpdateUrl());
		values.put("UNIQUEID", entity.getUid());
		values.put("INAPPCODE", entity.getPackageName());
		values.put("LASTFULLSIZE", Long.valueOf(entity.getPrepackagedSize()));
		values.put("FREECHAPTERS", Integer.valueOf(entity.getPriority()));
		values.put("PREPACKAGEDPOSITION", Long.valueOf(entity.getPrepackagedTime()));
		values.put("POSITION", Long.valueOf(entity.getCheckedAt()));
		values.put("LICENSEEXPIRATION", entity.getDecodedKeyA());
		values.put("LICENSECODE", entity.getDecodedKeyB());
		return values;
	}
}
