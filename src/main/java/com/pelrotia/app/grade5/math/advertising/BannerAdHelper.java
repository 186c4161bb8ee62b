/*
 * Maps BannerAd objects to and from a SQLite table named BannerAd through the Storm table-helper
 * overrides. The column enum fixes one order that the DDL, the positional binds and cursor reads,
 * and the string row arrays all follow, so adding or moving a column means changing every one of
 * them together. Rows travel as objects through toContentValues and fromCursor, or as string
 * arrays through getRowValues, getDefaultValues and bindRowValues. Per-type converters turn each
 * field into its SQL and text forms, and buildFilter turns an example object into equality
 * filters.
 */
package com.pelrotia.app.grade5.math.advertising;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.grade5.math.model.BannerAd;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.DoubleConverter;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class BannerAdHelper extends TableHelper {

	/**
	 * Constant order is the column order: values() feeds getColumns, whose length sizes the string
	 * arrays, and position k here matches array index k, cursor index k and bind position k+1.
	 */
	public static enum BannerAdColumn implements Column {
		_id,
		ADCAMPAIGNID,
		IMAGESMALL,
		IMAGEMEDIUM,
		IMAGELARGE,
		URL,
		CAPPING,
		DENSITY,
		CAPPINGLEFT;

		/**
		 * Builds ORDER BY fragments from the constant name, which equals the column name in
		 * createSql, so CAPPING.asc() gives "CAPPING ASC".
		 */
		public String asc() { return name() + " ASC"; }
		public String desc() { return name() + " DESC"; }
	}

	// Adds an equality filter for every field that differs from a freshly constructed instance.
	public Query addNonDefaultFilters(Query query, BannerAd example) {
		// A fresh BannerAd is the baseline, so an unmodified example returns the query unchanged,
		// and an example whose only non-default field is capping gains a single eq on CAPPING;
		// each eq result is reassigned so the filters chain into the returned query.
		final BannerAd defaultValues = new BannerAd();
		if (example.getId() != defaultValues.getId()) {
			query = query.eq(BannerAdColumn._id, LongConverter.GET.toSql(example.getId()));
		}
		if (example.getAdCampaignId() != defaultValues.getAdCampaignId()) {
			query = query.eq(BannerAdColumn.ADCAMPAIGNID, LongConverter.GET.toSql(example.getAdCampaignId()));
		}
		if (example.getImageSmall() != defaultValues.getImageSmall()) {
			query = query.eq(BannerAdColumn.IMAGESMALL, StringConverter.GET.toSql(example.getImageSmall()));
		}
		if (example.getImageMedium() != defaultValues.getImageMedium()) {
			query = query.eq(BannerAdColumn.IMAGEMEDIUM, StringConverter.GET.toSql(example.getImageMedium()));
		}
		if (example.getImageLarge() != defaultValues.getImageLarge()) {
			query = query.eq(BannerAdColumn.IMAGELARGE, StringConverter.GET.toSql(example.getImageLarge()));
		}
		if (example.getUrl() != defaultValues.getUrl()) {
			query = query.eq(BannerAdColumn.URL, StringConverter.GET.toSql(example.getUrl()));
		}
		if (example.getCapping() != defaultValues.getCapping()) {
			query = query.eq(BannerAdColumn.CAPPING, IntegerConverter.GET.toSql(example.getCapping()));
		}
		if (example.getDensity() != defaultValues.getDensity()) {
			query = query.eq(BannerAdColumn.DENSITY, DoubleConverter.GET.toSql(example.getDensity()));
		}
		if (example.getCappingLeft() != defaultValues.getCappingLeft()) {
			query = query.eq(BannerAdColumn.CAPPINGLEFT, IntegerConverter.GET.toSql(example.getCappingLeft()));
		}
		return query;
	}

	/**
	 * Bind positions run one ahead of array indices, so rowValue[0] goes to position 1 (_id) and
	 * rowValue[8] to position 9 (CAPPINGLEFT); the array needs nine entries in column order, and a
	 * null entry binds SQL NULL instead of being parsed.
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
			insertHelper.bind(2, LongConverter.GET.fromString(rowValue[1]).longValue());
		}
		if (rowValue[2] == null) {
			insertHelper.bindNull(3);
		} else {
			insertHelper.bind(3, StringConverter.GET.fromString(rowValue[2]));
		}
		if (rowValue[3] == null) {
			insertHelper.bindNull(4);
		} else {
			insertHelper.bind(4, StringConverter.GET.fromString(rowValue[3]));
		}
		if (rowValue[4] == null) {
			insertHelper.bindNull(5);
		} else {
			insertHelper.bind(5, StringConverter.GET.fromString(rowValue[4]));
		}
		if (rowValue[5] == null) {
			insertHelper.bindNull(6);
		} else {
			insertHelper.bind(6, StringConverter.GET.fromString(rowValue[5]));
		}
		if (rowValue[6] == null) {
			insertHelper.bindNull(7);
		} else {
			insertHelper.bind(7, IntegerConverter.GET.fromString(rowValue[6]).intValue());
		}
		if (rowValue[7] == null) {
			insertHelper.bindNull(8);
		} else {
			// DENSITY is the only REAL column and is bound as a double.
			insertHelper.bind(8, DoubleConverter.GET.fromString(rowValue[7]).doubleValue());
		}
		if (rowValue[8] == null) {
			insertHelper.bindNull(9);
		} else {
			insertHelper.bind(9, IntegerConverter.GET.fromString(rowValue[8]).intValue());
		}
	}

	/**
	 * Storm passes the example as Object, so anything other than a BannerAd fails at this cast
	 * with a ClassCastException.
	 */
	@Override
	public Query buildFilter(Query query, Object example) {
		return addNonDefaultFilters(query, (BannerAd) example);
	}

	/**
	 * ADCAMPAIGNID, CAPPING, DENSITY and CAPPINGLEFT are NOT NULL while the four text columns
	 * accept NULL, so a null that bindRowValues binds to one of those four breaks the constraint
	 * for that insert.
	 */
	@Override
	public String createSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS BannerAd(");
		sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
		sb.append("ADCAMPAIGNID INTEGER NOT NULL,");
		sb.append("IMAGESMALL TEXT,");
		sb.append("IMAGEMEDIUM TEXT,");
		sb.append("IMAGELARGE TEXT,");
		sb.append("URL TEXT,");
		sb.append("CAPPING INTEGER NOT NULL,");
		sb.append("DENSITY REAL NOT NULL,");
		sb.append("CAPPINGLEFT INTEGER NOT NULL)");
		return sb.toString();
	}

	@Override
	public String dropSql() { return "DROP TABLE IF EXISTS BannerAd"; }

	@Override
	public Column[] getColumns() { return BannerAdColumn.values(); }

	/**
	 * Builds the fallback row for getRowValues by passing each field of a fresh BannerAd through
	 * toSql and then toString, the same converter toString that getRowValues applies to stored
	 * values; a new array is built on each call.
	 */
	@Override
	public String[] getDefaultValues() {
		String[] values = new String[getColumns().length];
		final BannerAd defaultValues = new BannerAd();
		values[0] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultValues.getId()));
		values[1] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultValues.getAdCampaignId()));
		values[2] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultValues.getImageSmall()));
		values[3] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultValues.getImageMedium()));
		values[4] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultValues.getImageLarge()));
		values[5] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultValues.getUrl()));
		values[6] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultValues.getCapping()));
		values[7] = DoubleConverter.GET.toString(DoubleConverter.GET.toSql(defaultValues.getDensity()));
		values[8] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultValues.getCappingLeft()));
		return values;
	}

	@Override
	public ContentValues getEditableValues(Object o) { return toContentValues((BannerAd) o); }

	@Override
	public String upgradeSql(int arg0, int arg1) { return null; }

	public long extractId(BannerAd bannerAd) { return bannerAd.getId(); }

	/**
	 * Reads by position, not by name, so the cursor must return all nine columns in enum order, as
	 * SELECT * over this table does; a projection in another order would fill the wrong fields.
	 */
	public BannerAd fromCursor(Cursor ret) {
		BannerAd bannerAd = new BannerAd();
		bannerAd.setId(ret.getLong(0));
		bannerAd.setAdCampaignId(ret.getLong(1));
		bannerAd.setImageSmall(ret.getString(2));
		bannerAd.setImageMedium(ret.getString(3));
		bannerAd.setImageLarge(ret.getString(4));
		bannerAd.setUrl(ret.getString(5));
		bannerAd.setCapping(ret.getInt(6));
		bannerAd.setDensity(ret.getDouble(7));
		bannerAd.setCappingLeft(ret.getInt(8));
		return bannerAd;
	}

	public void assignId(BannerAd bannerAd, long id) { bannerAd.setId(id); }

	@Override
	public Column getIdCol() { return BannerAdColumn._id; }

	/**
	 * getId and setId are the Object-typed hooks; they cast and delegate to extractId and
	 * assignId.
	 */
	@Override
	public long getId(Object o) { return extractId((BannerAd) o); }

	@Override
	public void setId(Object pojo, long id) { assignId((BannerAd) pojo, id); }

	/**
	 * Looks each column up by name, so cursors may omit or reorder columns; a missing one (index
	 * below zero) takes its entry from getDefaultValues, so a cursor without CAPPINGLEFT yields
	 * values[8] equal to defaultValues[8].
	 */
	@Override
	public String[] getRowValues(Cursor c) {
		String[] values = new String[getColumns().length];
		final String[] defaultValues = getDefaultValues();
		int index = c.getColumnIndex("_id");
		values[0] = index < 0 ? defaultValues[0] : LongConverter.GET.toString(getLongOrNull(c, index));
		index = c.getColumnIndex("ADCAMPAIGNID");
		values[1] = index < 0 ? defaultValues[1] : LongConverter.GET.toString(getLongOrNull(c, index));
		index = c.getColumnIndex("IMAGESMALL");
		values[2] = index < 0 ? defaultValues[2] : StringConverter.GET.toString(getStringOrNull(c, index));
		index = c.getColumnIndex("IMAGEMEDIUM");
		values[3] = index < 0 ? defaultValues[3] : StringConverter.GET.toString(getStringOrNull(c, index));
		index = c.getColumnIndex("IMAGELARGE");
		values[4] = index < 0 ? defaultValues[4] : StringConverter.GET.toString(getStringOrNull(c, index));
		index = c.getColumnIndex("URL");
		values[5] = index < 0 ? defaultValues[5] : StringConverter.GET.toString(getStringOrNull(c, index));
		index = c.getColumnIndex("CAPPING");
		values[6] = index < 0 ? defaultValues[6] : IntegerConverter.GET.toString(getIntOrNull(c, index));
		index = c.getColumnIndex("DENSITY");
		values[7] = index < 0 ? defaultValues[7] : DoubleConverter.GET.toString(getDoubleOrNull(c, index));
		index = c.getColumnIndex("CAPPINGLEFT");
		values[8] = index < 0 ? defaultValues[8] : IntegerConverter.GET.toString(getIntOrNull(c, index));
		return values;
	}

	@Override
	public String getTableName() { return "BannerAd"; }

	@Override
	public Object newInstance(Cursor c) { return fromCursor(c); }

	/**
	 * Keys are the enum names, matching the column names in createSql, and _id is included, so the
	 * object's current id goes with the values.
	 */
	public ContentValues toContentValues(final BannerAd bannerAd) {
		ContentValues values = new ContentValues();
		values.put(BannerAdColumn._id.name(), bannerAd.getId());
		values.put(BannerAdColumn.ADCAMPAIGNID.name(), bannerAd.getAdCampaignId());
		values.put(BannerAdColumn.IMAGESMALL.name(), bannerAd.getImageSmall());
		values.put(BannerAdColumn.IMAGEMEDIUM.name(), bannerAd.getImageMedium());
		values.put(BannerAdColumn.IMAGELARGE.name(), bannerAd.getImageLarge());
		values.put(BannerAdColumn.URL.name(), bannerAd.getUrl());
		values.put(BannerAdColumn.CAPPING.name(), bannerAd.getCapping());
		values.put(BannerAdColumn.DENSITY.name(), bannerAd.getDensity());
		values.put(BannerAdColumn.CAPPINGLEFT.name(), bannerAd.getCappingLeft());
		return values;
	}
}
