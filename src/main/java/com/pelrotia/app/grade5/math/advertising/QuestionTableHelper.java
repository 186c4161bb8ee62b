/*
 * Maps the Item model to and from rows of a SQLite table named Question for the Storm library,
 * whose TableHelper base class declares the overridden methods. Reads go from a Cursor into an
 * Item by column position. Writes go from an Item into ContentValues keyed by column name. Bulk
 * inserts pass rows as String arrays built by getRowValues or getDefaultValues, which
 * bindRowValues then binds. Four things share one column order and must change together: the
 * QuestionColumn constants, the column list in createSql, the cursor positions read in fromCursor
 * and the bind indexes in bindRowValues.
 */
package com.pelrotia.app.grade5.math.advertising;

import static com.pelrotia.app.grade5.math.advertising.QuestionTableHelper.QuestionColumn.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.grade5.math.model.Item;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

/**
 * Declares no fields of its own; each method builds fresh objects, including a new Item whenever
 * default values are needed.
 */
public class QuestionTableHelper extends TableHelper {

	/**
	 * Column names as they appear in the Question table; each constant's ordinal is also its index
	 * in the String row arrays, so the declaration order is shared with getRowValues,
	 * getDefaultValues and bindRowValues.
	 */
	public enum QuestionColumn implements Column {
		_id, ORDERINEXERCICE, TYPE, KEYBOARD, LABEL, LABELT, IMAGEFILENAME, SOUNDFILENAME, ANSWER, CHOICE1, CHOICE2, CHOICE3, CHOICE4, CORRECTION, CORRECTIONIMAGEFILENAME, DIFFICULTYLEVEL, TIMETOANSWER, POINTS, CALCULATORALLOWED, ISFREETOUSE, IDEXERCICE, UNIQUEID, PARENTUNIQUEID;
		/**
		 * Builds an ORDER BY fragment from the constant name, so POINTS.asc() gives "POINTS ASC"
		 * and POINTS.desc() gives "POINTS DESC".
		 */
		public String asc() {
			return name() + " ASC";
		}
		public String desc() {
			return name() + " DESC";
		}
	}

	/**
	 * @return {@code Question} mapped entity from cursor's row 
	 */
	public Item fromCursor(Cursor cursor) {
		// Values are read by position 0 to 22, not by name, so the cursor must return all columns
		// in QuestionColumn order, as a SELECT * against the table made by createSql does; a
		// projection with fewer or reordered columns would feed the wrong setters or fail.
		Item question = new Item();
		question.setId(cursor.getLong(0));
		question.setOrder(cursor.getInt(1));
		// TYPE and KEYBOARD hold enum constant names; a NULL becomes a null field, while text that
		// matches no constant makes valueOf throw IllegalArgumentException and the row is not
		// mapped.
		question.setKind(cursor.isNull(2) ? null : Item.ItemKind.valueOf(cursor.getString(2)));
		question.setKeyboard(cursor.isNull(3) ? null : Item.KeyboardType.valueOf(cursor.getString(3)));
		// Column and setter names differ here: LABEL feeds setQuestion, LABELT setExpected,
		// IMAGEFILENAME setSubtitle and SOUNDFILENAME setPlaceholder, and every other method in
		// this class uses the same pairings.
		question.setQuestion(cursor.getString(4));
		question.setExpected(cursor.getString(5));
		question.setSubtitle(cursor.getString(6));
		question.setPlaceholder(cursor.getString(7));
		question.setAnswer(cursor.getString(8));
		question.setOption1(cursor.getString(9));
		question.setOption2(cursor.getString(10));
		question.setOption3(cursor.getString(11));
		question.setOption4(cursor.getString(12));
		question.setExplanation(cursor.getString(13));
		question.setNote(cursor.getString(14));
		// From here the integer columns feed setMaxLength, setTimeSeconds, setRank, setStepSize
		// and setRows in table order, and IDEXERCICE at position 20 is read as a long into
		// setSeed.
		question.setMaxLength(cursor.getInt(15));
		question.setTimeSeconds(cursor.getInt(16));
		question.setRank(cursor.getInt(17));
		question.setStepSize(cursor.getInt(18));
		question.setRows(cursor.getInt(19));
		question.setSeed(cursor.getLong(20));
		question.setTip(cursor.getString(21));
		question.setCaption(cursor.getString(22));
		return question;
	}

	/**
	 * Untyped entry point for building an entity from a row; it only forwards to fromCursor.
	 */
	@Override
	public Object newInstance(Cursor cursor) {
		return fromCursor(cursor);
	}

	/**
	 * The example object is cast to Item, so passing any other type throws ClassCastException.
	 */
	@Override
	public Query buildFilter(Query query, Object example) {
		return buildChangedFilter(query, (Item) example);
	}

	/**
	 * @return Query {@code query} with {@code eq} clauses based on changes from defaults in specified {@code instance}.  
	 */
	public Query buildChangedFilter(Query query, Item instance) {
		// A new Item supplies the baseline: only fields whose value differs from what a fresh Item
		// holds become eq clauses, so a field left at or set back to that value cannot be filtered
		// on. For example, an Item whose order is 3 and whose other fields match a fresh Item
		// yields only the ORDERINEXERCICE clause with the converted 3, and an Item matching a
		// fresh one in every field returns the query unchanged.
		Item protoype = new Item();
		// Each eq result is assigned back to query, so the next check builds on the query returned
		// by the previous one.
		if (instance.getId() != protoype.getId()) query = query.eq(_id, LongConverter.GET.toSql(Long.valueOf(instance.getId())));
		if (instance.getOrder() != protoype.getOrder()) query = query.eq(ORDERINEXERCICE, IntegerConverter.GET.toSql(Integer.valueOf(instance.getOrder())));
		// Enum fields are filtered by constant name; a null kind that differs from the prototype's
		// passes null as the value to eq.
		if (instance.getKind() != protoype.getKind()) query = query.eq(TYPE, instance.getKind() == null ? null : instance.getKind().name());
		if (instance.getKeyboard() != protoype.getKeyboard()) query = query.eq(KEYBOARD, instance.getKeyboard() == null ? null : instance.getKeyboard().name());
		if (instance.getQuestion() != protoype.getQuestion()) query = query.eq(LABEL, StringConverter.GET.toSql(instance.getQuestion()));
		if (instance.getExpected() != protoype.getExpected()) query = query.eq(LABELT, StringConverter.GET.toSql(instance.getExpected()));
		if (instance.getSubtitle() != protoype.getSubtitle()) query = query.eq(IMAGEFILENAME, StringConverter.GET.toSql(instance.getSubtitle()));
		if (instance.getPlaceholder() != protoype.getPlaceholder()) query = query.eq(SOUNDFILENAME, StringConverter.GET.toSql(instance.getPlaceholder()));
		if (instance.getAnswer() != protoype.getAnswer()) query = query.eq(ANSWER, StringConverter.GET.toSql(instance.getAnswer()));
		if (instance.getOption1() != protoype.getOption1()) query = query.eq(CHOICE1, StringConverter.GET.toSql(instance.getOption1()));
		if (instance.getOption2() != protoype.getOption2()) query = query.eq(CHOICE2, StringConverter.GET.toSql(instance.getOption2()));
		if (instance.getOption3() != protoype.getOption3()) query = query.eq(CHOICE3, StringConverter.GET.toSql(instance.getOption3()));
		if (instance.getOption4() != protoype.getOption4()) query = query.eq(CHOICE4, StringConverter.GET.toSql(instance.getOption4()));
		if (instance.getExplanation() != protoype.getExplanation()) query = query.eq(CORRECTION, StringConverter.GET.toSql(instance.getExplanation()));
		if (instance.getNote() != protoype.getNote()) query = query.eq(CORRECTIONIMAGEFILENAME, StringConverter.GET.toSql(instance.getNote()));
		if (instance.getMaxLength() != protoype.getMaxLength()) query = query.eq(DIFFICULTYLEVEL, IntegerConverter.GET.toSql(Integer.valueOf(instance.getMaxLength())));
		if (instance.getTimeSeconds() != protoype.getTimeSeconds()) query = query.eq(TIMETOANSWER, IntegerConverter.GET.toSql(Integer.valueOf(instance.getTimeSeconds())));
		if (instance.getRank() != protoype.getRank()) query = query.eq(POINTS, IntegerConverter.GET.toSql(Integer.valueOf(instance.getRank())));
		if (instance.getStepSize() != protoype.getStepSize()) query = query.eq(CALCULATORALLOWED, IntegerConverter.GET.toSql(Integer.valueOf(instance.getStepSize())));
		if (instance.getRows() != protoype.getRows()) query = query.eq(ISFREETOUSE, IntegerConverter.GET.toSql(Integer.valueOf(instance.getRows())));
		// IDEXERCICE is matched through LongConverter from getSeed, the only long field besides
		// _id.
		if (instance.getSeed() != protoype.getSeed()) query = query.eq(IDEXERCICE, LongConverter.GET.toSql(Long.valueOf(instance.getSeed())));
		if (instance.getTip() != protoype.getTip()) query = query.eq(UNIQUEID, StringConverter.GET.toSql(instance.getTip()));
		if (instance.getCaption() != protoype.getCaption()) query = query.eq(PARENTUNIQUEID, StringConverter.GET.toSql(instance.getCaption()));
		return query;
	}

	/**
	 * Must match the table named in createSql and dropSql.
	 */
	@Override
	public String getTableName() {
		return "Question";
	}

	/**
	 * Returns every constant in declaration order; its length sizes the row arrays in getRowValues
	 * and getDefaultValues.
	 */
	@Override
	public Column[] getColumns() {
		return QuestionColumn.values();
	}
 
	/**
	 * IF NOT EXISTS lets the statement run on a database that already has the table. The integer
	 * columns are NOT NULL, and toContentValues fills them from primitive getters, so an Item
	 * always supplies a value for them; the text columns accept NULL.
	 */
	public String createSql() {
		return "CREATE TABLE IF NOT EXISTS Question(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,ORDERINEXERCICE INTEGER NOT NULL,TYPE TEXT,KEYBOARD TEXT,LABEL TEXT,LABELT TEXT,IMAGEFILENAME TEXT,SOUNDFILENAME TEXT,ANSWER TEXT,CHOICE1 TEXT,CHOICE2 TEXT,CHOICE3 TEXT,CHOICE4 TEXT,CORRECTION TEXT,CORRECTIONIMAGEFILENAME TEXT,DIFFICULTYLEVEL INTEGER NOT NULL,TIMETOANSWER INTEGER NOT NULL,POINTS INTEGER NOT NULL,CALCULATORALLOWED INTEGER NOT NULL,ISFREETOUSE INTEGER NOT NULL,IDEXERCICE INTEGER NOT NULL,UNIQUEID TEXT,PARENTUNIQUEID TEXT)";
	}

	/**
	 * IF EXISTS lets the drop run even when the table was never created.
	 */
	public String dropSql() {
		return "DROP TABLE IF EXISTS Question";
	}

	/**
	 * Builds the column-name-to-value map for inserts and updates; _id is included, so the
	 * instance's current id goes into the row as well.
	 */
	public ContentValues toContentValues(Item instance) {
		ContentValues values = new ContentValues();
		// Keys come from toString, which for these constants returns name() because the enum does
		// not override it, so they match the SQL column names.
		values.put(_id.toString(), Long.valueOf(instance.getId()));
		values.put(ORDERINEXERCICE.toString(), Integer.valueOf(instance.getOrder()));
		// Enums are stored by name(), mirroring the valueOf read in fromCursor; renaming a
		// constant in Item would make fromCursor throw on rows stored under the old name.
		values.put(TYPE.toString(), instance.getKind() == null ? null : instance.getKind().name());
		values.put(KEYBOARD.toString(), instance.getKeyboard() == null ? null : instance.getKeyboard().name());
		values.put(LABEL.toString(), instance.getQuestion());
		values.put(LABELT.toString(), instance.getExpected());
		values.put(IMAGEFILENAME.toString(), instance.getSubtitle());
		values.put(SOUNDFILENAME.toString(), instance.getPlaceholder());
		values.put(ANSWER.toString(), instance.getAnswer());
		values.put(CHOICE1.toString(), instance.getOption1());
		values.put(CHOICE2.toString(), instance.getOption2());
		values.put(CHOICE3.toString(), instance.getOption3());
		values.put(CHOICE4.toString(), instance.getOption4());
		values.put(CORRECTION.toString(), instance.getExplanation());
		values.put(CORRECTIONIMAGEFILENAME.toString(), instance.getNote());
		values.put(DIFFICULTYLEVEL.toString(), Integer.valueOf(instance.getMaxLength()));
		values.put(TIMETOANSWER.toString(), Integer.valueOf(instance.getTimeSeconds()));
		values.put(POINTS.toString(), Integer.valueOf(instance.getRank()));
		values.put(CALCULATORALLOWED.toString(), Integer.valueOf(instance.getStepSize()));
		values.put(ISFREETOUSE.toString(), Integer.valueOf(instance.getRows()));
		values.put(IDEXERCICE.toString(), Long.valueOf(instance.getSeed()));
		values.put(UNIQUEID.toString(), instance.getTip());
		values.put(PARENTUNIQUEID.toString(), instance.getCaption());
		return values;
	}

	/**
	 * Unlike fromCursor, columns are looked up by name, so the cursor may carry a subset in any
	 * order, and a column the cursor lacks takes its value from getDefaultValues. Each slot is
	 * indexed by the constant's ordinal, giving an array in QuestionColumn order that
	 * bindRowValues binds by position.
	 */
	@Override
	public String[] getRowValues(Cursor cursor) {
		String[] values = new String[getColumns().length];
		// Fetched once per call rather than per column, since getDefaultValues builds a new Item
		// and a full array each time.
		String[] defaults = getDefaultValues();
		// getColumnIndex returns -1 for a column the cursor does not have, which selects the
		// default branch.
		int idx = cursor.getColumnIndex("_id");
		// Numeric cells are read through the base class's null-aware getters and turned into
		// strings by the converter matching the column's width.
		values[_id.ordinal()] = idx < 0 ? defaults[_id.ordinal()] : LongConverter.GET.toString(getLongOrNull(cursor, idx));
		idx = cursor.getColumnIndex("ORDERINEXERCICE");
		values[ORDERINEXERCICE.ordinal()] = idx < 0 ? defaults[ORDERINEXERCICE.ordinal()] : IntegerConverter.GET.toString(getIntOrNull(cursor, idx));
		idx = cursor.getColumnIndex("TYPE");
		// TYPE and KEYBOARD already hold the enum names as text, so they are copied without a
		// converter.
		values[TYPE.ordinal()] = idx < 0 ? defaults[TYPE.ordinal()] : getStringOrNull(cursor, idx);
		idx = cursor.getColumnIndex("KEYBOARD");
		values[KEYBOARD.ordinal()] = idx < 0 ? defaults[KEYBOARD.ordinal()] : getStringOrNull(cursor, idx);
		idx = cursor.getColumnIndex("LABEL");
		values[LABEL.ordinal()] = idx < 0 ? defaults[LABEL.ordinal()] : StringConverter.GET.toString(getStringOrNull(cursor, idx));
		idx = cursor.getColumnIndex("LABELT");
		values[LABELT.ordinal()] = idx < 0 ? defaults[LABELT.ordinal()] : StringConverter.GET.toString(getStringOrNull(cursor, idx));
		idx = cursor.getColumnIndex("IMAGEFILENAME");
		values[IMAGEFILENAME.ordinal()] = idx < 0 ? defaults[IMAGEFILENAME.ordinal()] : StringConverter.GET.toString(getStringOrNull(cursor, idx));
		idx = cursor.getColumnIndex("SOUNDFILENAME");
		values[SOUNDFILENAME.ordinal()] = idx < 0 ? defaults[SOUNDFILENAME.ordinal()] : StringConverter.GET.toString(getStringOrNull(cursor, idx));
		idx = cursor.getColumnIndex("ANSWER");
		values[ANSWER.ordinal()] = idx < 0 ? defaults[ANSWER.ordinal()] : StringConverter.GET.toString(getStringOrNull(cursor, idx));
		idx = cursor.getColumnIndex("CHOICE1");
		values[CHOICE1.ordinal()] = idx < 0 ? defaults[CHOICE1.ordinal()] : StringConverter.GET.toString(getStringOrNull(cursor, idx));
		idx = cursor.getColumnIndex("CHOICE2");
		values[CHOICE2.ordinal()] = idx < 0 ? defaults[CHOICE2.ordinal()] : StringConverter.GET.toString(getStringOrNull(cursor, idx));
		idx = cursor.getColumnIndex("CHOICE3");
		values[CHOICE3.ordinal()] = idx < 0 ? defaults[CHOICE3.ordinal()] : StringConverter.GET.toString(getStringOrNull(cursor, idx));
		idx = cursor.getColumnIndex("CHOICE4");
		values[CHOICE4.ordinal()] = idx < 0 ? defaults[CHOICE4.ordinal()] : StringConverter.GET.toString(getStringOrNull(cursor, idx));
		idx = cursor.getColumnIndex("CORRECTION");
		values[CORRECTION.ordinal()] = idx < 0 ? defaults[CORRECTION.ordinal()] : StringConverter.GET.toString(getStringOrNull(cursor, idx));
		idx = cursor.getColumnIndex("CORRECTIONIMAGEFILENAME");
		values[CORRECTIONIMAGEFILENAME.ordinal()] = idx < 0 ? defaults[CORRECTIONIMAGEFILENAME.ordinal()] : StringConverter.GET.toString(getStringOrNull(cursor, idx));
		idx = cursor.getColumnIndex("DIFFICULTYLEVEL");
		values[DIFFICULTYLEVEL.ordinal()] = idx < 0 ? defaults[DIFFICULTYLEVEL.ordinal()] : IntegerConverter.GET.toString(getIntOrNull(cursor, idx));
		idx = cursor.getColumnIndex("TIMETOANSWER");
		values[TIMETOANSWER.ordinal()] = idx < 0 ? defaults[TIMETOANSWER.ordinal()] : IntegerConverter.GET.toString(getIntOrNull(cursor, idx));
		idx = cursor.getColumnIndex("POINTS");
		values[POINTS.ordinal()] = idx < 0 ? defaults[POINTS.ordinal()] : IntegerConverter.GET.toString(getIntOrNull(cursor, idx));
		idx = cursor.getColumnIndex("CALCULATORALLOWED");
		values[CALCULATORALLOWED.ordinal()] = idx < 0 ? defaults[CALCULATORALLOWED.ordinal()] : IntegerConverter.GET.toString(getIntOrNull(cursor, idx));
		idx = cursor.getColumnIndex("ISFREETOUSE");
		values[ISFREETOUSE.ordinal()] = idx < 0 ? defaults[ISFREETOUSE.ordinal()] : IntegerConverter.GET.toString(getIntOrNull(cursor, idx));
		idx = cursor.getColumnIndex("IDEXERCICE");
		values[IDEXERCICE.ordinal()] = idx < 0 ? defaults[IDEXERCICE.ordinal()] : LongConverter.GET.toString(getLongOrNull(cursor, idx));
		idx = cursor.getColumnIndex("UNIQUEID");
		values[UNIQUEID.ordinal()] = idx < 0 ? defaults[UNIQUEID.ordinal()] : StringConverter.GET.toString(getStringOrNull(cursor, idx));
		idx = cursor.getColumnIndex("PARENTUNIQUEID");
		values[PARENTUNIQUEID.ordinal()] = idx < 0 ? defaults[PARENTUNIQUEID.ordinal()] : StringConverter.GET.toString(getStringOrNull(cursor, idx));
		return values;
	}

	/**
	 * Produces the row a fresh Item would have, as strings in QuestionColumn order. Each value
	 * goes through toSql and then toString, so defaults use the same string form as the values
	 * getRowValues reads from a cursor.
	 */
	@Override
	public String[] getDefaultValues() {
		String[] values = new String[getColumns().length];
		// A new Item is built on each call, so the defaults follow whatever Item's constructor and
		// field initialisers set.
		Item prototype = new Item();
		values[_id.ordinal()] = LongConverter.GET.toString(LongConverter.GET.toSql(Long.valueOf(prototype.getId())));
		values[ORDERINEXERCICE.ordinal()] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(Integer.valueOf(prototype.getOrder())));
		// A null enum default stays null rather than becoming a string.
		values[TYPE.ordinal()] = prototype.getKind() == null ? null : prototype.getKind().name();
		values[KEYBOARD.ordinal()] = prototype.getKeyboard() == null ? null : prototype.getKeyboard().name();
		values[LABEL.ordinal()] = StringConverter.GET.toString(StringConverter.GET.toSql(prototype.getQuestion()));
		values[LABELT.ordinal()] = StringConverter.GET.toString(StringConverter.GET.toSql(prototype.getExpected()));
		values[IMAGEFILENAME.ordinal()] = StringConverter.GET.toString(StringConverter.GET.toSql(prototype.getSubtitle()));
		values[SOUNDFILENAME.ordinal()] = StringConverter.GET.toString(StringConverter.GET.toSql(prototype.getPlaceholder()));
		values[ANSWER.ordinal()] = StringConverter.GET.toString(StringConverter.GET.toSql(prototype.getAnswer()));
		values[CHOICE1.ordinal()] = StringConverter.GET.toString(StringConverter.GET.toSql(prototype.getOption1()));
		values[CHOICE2.ordinal()] = StringConverter.GET.toString(StringConverter.GET.toSql(prototype.getOption2()));
		values[CHOICE3.ordinal()] = StringConverter.GET.toString(StringConverter.GET.toSql(prototype.getOption3()));
		values[CHOICE4.ordinal()] = StringConverter.GET.toString(StringConverter.GET.toSql(prototype.getOption4()));
		values[CORRECTION.ordinal()] = StringConverter.GET.toString(StringConverter.GET.toSql(prototype.getExplanation()));
		values[CORRECTIONIMAGEFILENAME.ordinal()] = StringConverter.GET.toString(StringConverter.GET.toSql(prototype.getNote()));
		values[DIFFICULTYLEVEL.ordinal()] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(Integer.valueOf(prototype.getMaxLength())));
		values[TIMETOANSWER.ordinal()] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(Integer.valueOf(prototype.getTimeSeconds())));
		values[POINTS.ordinal()] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(Integer.valueOf(prototype.getRank())));
		values[CALCULATORALLOWED.ordinal()] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(Integer.valueOf(prototype.getStepSize())));
		values[ISFREETOUSE.ordinal()] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(Integer.valueOf(prototype.getRows())));
		values[IDEXERCICE.ordinal()] = LongConverter.GET.toString(LongConverter.GET.toSql(Long.valueOf(prototype.getSeed())));
		values[UNIQUEID.ordinal()] = StringConverter.GET.toString(StringConverter.GET.toSql(prototype.getTip()));
		values[PARENTUNIQUEID.ordinal()] = StringConverter.GET.toString(StringConverter.GET.toSql(prototype.getCaption()));
		return values;
	}

	/**
	 * Ignores both version numbers and returns null for every pair, so this table supplies no
	 * statement for a schema change.
	 */
	public String upgradeSql(int oldVersion, int newVersion) {
		return null;
	}
	/**
	 * _id is the INTEGER PRIMARY KEY AUTOINCREMENT column declared in createSql.
	 */
	@Override
	public Column getIdCol() {
		return _id;
	}
	/**
	 * The untyped getId and setId cast to Item and delegate to the typed keyOf and assignId, so a
	 * non-Item argument throws ClassCastException.
	 */
	@Override
	public long getId(Object instance) {
		return keyOf((Item) instance);
	}

	public long keyOf(Item instance) {
		return instance.getId();
	}

	/**
	 * Writes the given id into the instance through setId; no other field is touched.
	 */
	@Override
	public void setId(Object instance, long id) {
		assignId((Item) instance, id);
	}

	public void assignId(Item instance, long id) {
		instance.setId(id);
	}

	/**
	 * Same map as toContentValues, reached through the untyped base-class signature.
	 */
	@Override
	public ContentValues getEditableValues(Object instance) {
		return toContentValues((Item) instance);
	}
	/**
	 * Binds values in specified row to the specified {@link DatabaseUtils.InsertHelper}.
	 * @param rowValues values corresponding to the row to be inserted
	 */
	@Override
	public void bindRowValues(DatabaseUtils.InsertHelper insertHelper, String[] rowValues) {
		// rowValues[i] is bound to insert-helper index i + 1, so slot 0 (_id) goes to 1 and slot
		// 22 (PARENTUNIQUEID) to 23. This matches only while the helper's column indexes follow
		// the createSql order, which the QuestionColumn ordinals also follow. A null slot binds
		// SQL NULL for any column.
		if (rowValues[0] == null) {
			insertHelper.bindNull(1);
		} else {
			// The string is parsed back by the same converter type that produced it in
			// getRowValues, so "42" in the _id slot is bound as the long 42.
			insertHelper.bind(1, LongConverter.GET.fromString(rowValues[0]));
		}
		if (rowValues[1] == null) {
			insertHelper.bindNull(2);
		} else {
			insertHelper.bind(2, IntegerConverter.GET.fromString(rowValues[1]));
		}
		if (rowValues[2] == null) {
			insertHelper.bindNull(3);
		} else {
			// TYPE and KEYBOARD are bound as raw strings, matching getRowValues, which copied them
			// without a converter.
			insertHelper.bind(3, rowValues[2]);
		}
		if (rowValues[3] == null) {
			insertHelper.bindNull(4);
		} else {
			insertHelper.bind(4, rowValues[3]);
		}
		if (rowValues[4] == null) {
			insertHelper.bindNull(5);
		} else {
			// Text columns pass through StringConverter.fromString to undo the
			// StringConverter.toString applied when the row array was built.
			insertHelper.bind(5, StringConverter.GET.fromString(rowValues[4]));
		}
		if (rowValues[5] == null) {
			insertHelper.bindNull(6);
		} else {
			insertHelper.bind(6, StringConverter.GET.fromString(rowValues[5]));
		}
		if (rowValues[6] == null) {
			insertHelper.bindNull(7);
		} else {
			insertHelper.bind(7, StringConverter.GET.fromString(rowValues[6]));
		}
		if (rowValues[7] == null) {
			insertHelper.bindNull(8);
		} else {
			insertHelper.bind(8, StringConverter.GET.fromString(rowValues[7]));
		}
		if (rowValues[8] == null) {
			insertHelper.bindNull(9);
		} else {
			insertHelper.bind(9, StringConverter.GET.fromString(rowValues[8]));
		}
		if (rowValues[9] == null) {
			insertHelper.bindNull(10);
		} else {
			insertHelper.bind(10, StringConverter.GET.fromString(rowValues[9]));
		}
		if (rowValues[10] == null) {
			insertHelper.bindNull(11);
		} else {
			insertHelper.bind(11, StringConverter.GET.fromString(rowValues[10]));
		}
		if (rowValues[11] == null) {
			insertHelper.bindNull(12);
		} else {
			insertHelper.bind(12, StringConverter.GET.fromString(rowValues[11]));
		}
		if (rowValues[12] == null) {
			insertHelper.bindNull(13);
		} else {
			insertHelper.bind(13, StringConverter.GET.fromString(rowValues[12]));
		}
		if (rowValues[13] == null) {
			insertHelper.bindNull(14);
		} else {
			insertHelper.bind(14, StringConverter.GET.fromString(rowValues[13]));
		}
		if (rowValues[14] == null) {
			insertHelper.bindNull(15);
		} else {
			insertHelper.bind(15, StringConverter.GET.fromString(rowValues[14]));
		}
		if (rowValues[15] == null) {
			insertHelper.bindNull(16);
		} else {
			insertHelper.bind(16, IntegerConverter.GET.fromString(rowValues[15]));
		}
		if (rowValues[16] == null) {
			insertHelper.bindNull(17);
		} else {
			insertHelper.bind(17, IntegerConverter.GET.fromString(rowValues[16]));
		}
		if (rowValues[17] == null) {
			insertHelper.bindNull(18);
		} else {
			insertHelper.bind(18, IntegerConverter.GET.fromString(rowValues[17]));
		}
		if (rowValues[18] == null) {
			insertHelper.bindNull(19);
		} else {
			insertHelper.bind(19, IntegerConverter.GET.fromString(rowValues[18]));
		}
		if (rowValues[19] == null) {
			insertHelper.bindNull(20);
		} else {
			// ISFREETOUSE in slot 19 is parsed as an Integer and IDEXERCICE in slot 20 as a Long,
			// matching the converters getRowValues used to write them.
			insertHelper.bind(20, IntegerConverter.GET.fromString(rowValues[19]));
		}
		if (rowValues[20] == null) {
			insertHelper.bindNull(21);
		} else {
			insertHelper.bind(21, LongConverter.GET.fromString(rowValues[20]));
		}
		if (rowValues[21] == null) {
			insertHelper.bindNull(22);
		} else {
			insertHelper.bind(22, StringConverter.GET.fromString(rowValues[21]));
		}
		if (rowValues[22] == null) {
			insertHelper.bindNull(23);
		} else {
			insertHelper.bind(23, StringConverter.GET.fromString(rowValues[22]));
		}
	}

}
