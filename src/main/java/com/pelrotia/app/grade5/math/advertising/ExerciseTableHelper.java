/*
 * Maps rows of the SQLite table Exercice to Question objects and back for the storm TableHelper
 * framework. The nested enum fixes the column order. createSql, readExercise, getDefaultValues,
 * getRowValues and bindRowValues all rely on that same order by position. Typed helpers
 * (readExercise, applyFilter, toContentValues, assignId, extractId) do the work, and the
 * Object-typed overrides at the end cast their argument to Question and delegate to them. Rows can
 * also travel as String arrays: getRowValues reads a cursor by column name into strings, falling
 * back to getDefaultValues, and bindRowValues binds such an array into an InsertHelper.
 */
package com.pelrotia.app.grade5.math.advertising;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.grade5.math.model.Question;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class ExerciseTableHelper extends TableHelper {

    /**
     * The declaration order of these constants matters. values() gives _id at index 0 through
     * PARENTUNIQUEID at index 10, and that index is used as the cursor position in readExercise
     * and as the array slot in the String-array methods. Each name() is also the exact SQL column
     * name.
     */
    public enum ExerciseColumn implements Column {
        _id,
        ORDERINCHAPTER,
        LABEL,
        TYPE,
        HINT,
        HINTIMAGEFILENAME,
        IMAGEFILENAME,
        SOUNDFILENAME,
        IDCHAPTER,
        UNIQUEID,
        PARENTUNIQUEID;

        /**
         * Builds an ORDER BY fragment from the constant name, so LABEL.asc() yields "LABEL ASC".
         */
        @Override
        public String asc() {
            return name() + " ASC";
        }

        @Override
        public String desc() {
            return name() + " DESC";
        }
    }

    @Override
    public String dropSql() {
        return "DROP TABLE IF EXISTS Exercice";
    }

    @Override
    public String createSql() {
        // Column order here matches the enum, which readExercise depends on when it reads cursor
        // columns by position. ORDERINCHAPTER and IDCHAPTER are NOT NULL, so an insert that leaves
        // either of them empty fails.
        return "CREATE TABLE IF NOT EXISTS Exercice("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "ORDERINCHAPTER INTEGER NOT NULL,"
                + "LABEL TEXT,"
                + "TYPE TEXT,"
                + "HINT TEXT,"
                + "HINTIMAGEFILENAME TEXT,"
                + "IMAGEFILENAME TEXT,"
                + "SOUNDFILENAME TEXT,"
                + "IDCHAPTER INTEGER NOT NULL,"
                + "UNIQUEID TEXT,"
                + "PARENTUNIQUEID TEXT)";
    }

    @Override
    public String upgradeSql(int oldVersion, int newVersion) {
        // Returns no upgrade statement for any pair of versions.
        return null;
    }

    @Override
    public Column[] getColumns() {
        return ExerciseColumn.values();
    }

    @Override
    public Column getIdCol() {
        return ExerciseColumn._id;
    }

    @Override
    public String getTableName() {
        return "Exercice";
    }

    public long extractId(Question exercise) {
        return exercise.getId();
    }

    /**
     * Reads by fixed position, so the cursor must be on a row and project all eleven columns in
     * enum order; a query selecting fewer or reordered columns would fill the wrong setters.
     * Position 5 (HINTIMAGEFILENAME) goes to setAnswer, 6 to setNote, 7 to setTitle, 8 (IDCHAPTER)
     * to setTimestamp, 9 to setImage and 10 to setThumbnail, mirroring the key-to-getter pairing
     * in toContentValues.
     */
    public Question readExercise(Cursor c) {
        Question exercise = new Question();
        exercise.setId(c.getLong(0));
        exercise.setLevel(c.getInt(1));
        exercise.setText(c.getString(2));
        // A NULL TYPE stays null. Otherwise the stored text must equal a QuestionType constant
        // name, as written by toContentValues via name(), or valueOf throws
        // IllegalArgumentException.
        exercise.setType(c.isNull(3) ? null : Question.QuestionType.valueOf(c.getString(3)));
        exercise.setHint(c.getString(4));
        exercise.setAnswer(c.getString(5));
        exercise.setNote(c.getString(6));
        exercise.setTitle(c.getString(7));
        exercise.setTimestamp(c.getLong(8));
        exercise.setImage(c.getString(9));
        exercise.setThumbnail(c.getString(10));
        return exercise;
    }

    // Adds an equality condition for every field that differs from a fresh instance.
    public Query applyFilter(Query query, Question exercise) {
        // A fresh Question is the baseline, so a field deliberately set to its default value can
        // never become a condition. For example, a filter object changed only in getLevel() adds a
        // single equality on ORDERINCHAPTER and nothing else.
        Question f = new Question();
        if (exercise.getId() != f.getId()) {
            query = query.eq(ExerciseColumn._id, LongConverter.GET.toSql(exercise.getId()));
        }
        if (exercise.getLevel() != f.getLevel()) {
            query = query.eq(ExerciseColumn.ORDERINCHAPTER, IntegerConverter.GET.toSql(exercise.getLevel()));
        }
        if (exercise.getText() != f.getText()) {
            query = query.eq(ExerciseColumn.LABEL, StringConverter.GET.toSql(exercise.getText()));
        }
        if (exercise.getType() != f.getType()) {
            // The enum is matched as its constant name, the same form toContentValues stores.
            query = query.eq(ExerciseColumn.TYPE, exercise.getType() == null ? null : exercise.getType().name());
        }
        if (exercise.getHint() != f.getHint()) {
            query = query.eq(ExerciseColumn.HINT, StringConverter.GET.toSql(exercise.getHint()));
        }
        if (exercise.getAnswer() != f.getAnswer()) {
            query = query.eq(ExerciseColumn.HINTIMAGEFILENAME, StringConverter.GET.toSql(exercise.getAnswer()));
        }
        if (exercise.getNote() != f.getNote()) {
            query = query.eq(ExerciseColumn.IMAGEFILENAME, StringConverter.GET.toSql(exercise.getNote()));
        }
        if (exercise.getTitle() != f.getTitle()) {
            query = query.eq(ExerciseColumn.SOUNDFILENAME, StringConverter.GET.toSql(exercise.getTitle()));
        }
        if (exercise.getTimestamp() != f.getTimestamp()) {
            query = query.eq(ExerciseColumn.IDCHAPTER, LongConverter.GET.toSql(exercise.getTimestamp()));
        }
        if (exercise.getImage() != f.getImage()) {
            query = query.eq(ExerciseColumn.UNIQUEID, StringConverter.GET.toSql(exercise.getImage()));
        }
        if (exercise.getThumbnail() != f.getThumbnail()) {
            query = query.eq(ExerciseColumn.PARENTUNIQUEID, StringConverter.GET.toSql(exercise.getThumbnail()));
        }
        return query;
    }

    public void assignId(Question exercise, long rowId) {
        exercise.setId(rowId);
    }

    /**
     * Produces the values used for insert and update, including _id, so the caller's current id is
     * written as well.
     */
    public ContentValues toContentValues(Question exercise) {
        ContentValues cv = new ContentValues();
        cv.put("_id", exercise.getId());
        cv.put("ORDERINCHAPTER", exercise.getLevel());
        cv.put("LABEL", exercise.getText());
        cv.put("TYPE", exercise.getType() == null ? null : exercise.getType().name());
        cv.put("HINT", exercise.getHint());
        cv.put("HINTIMAGEFILENAME", exercise.getAnswer());
        cv.put("IMAGEFILENAME", exercise.getNote());
        cv.put("SOUNDFILENAME", exercise.getTitle());
        cv.put("IDCHAPTER", exercise.getTimestamp());
        cv.put("UNIQUEID", exercise.getImage());
        cv.put("PARENTUNIQUEID", exercise.getThumbnail());
        return cv;
    }

    @Override
    public String[] getDefaultValues() {
        // Each slot holds the fresh Question's field converted through the same converter that
        // getRowValues uses for that column. A column missing from a cursor therefore reads as the
        // default in identical string form.
        String[] defaults = new String[getColumns().length];
        Question f = new Question();
        defaults[0] = LongConverter.GET.toString(LongConverter.GET.toSql(f.getId()));
        defaults[1] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(f.getLevel()));
        defaults[2] = StringConverter.GET.toString(StringConverter.GET.toSql(f.getText()));
        // TYPE has no converter, so its default is the enum name or null.
        defaults[3] = f.getType() == null ? null : f.getType().name();
        defaults[4] = StringConverter.GET.toString(StringConverter.GET.toSql(f.getHint()));
        defaults[5] = StringConverter.GET.toString(StringConverter.GET.toSql(f.getAnswer()));
        defaults[6] = StringConverter.GET.toString(StringConverter.GET.toSql(f.getNote()));
        defaults[7] = StringConverter.GET.toString(StringConverter.GET.toSql(f.getTitle()));
        defaults[8] = LongConverter.GET.toString(LongConverter.GET.toSql(f.getTimestamp()));
        defaults[9] = StringConverter.GET.toString(StringConverter.GET.toSql(f.getImage()));
        defaults[10] = StringConverter.GET.toString(StringConverter.GET.toSql(f.getThumbnail()));
        return defaults;
    }

    @Override
    public String[] getRowValues(Cursor c) {
        // Unlike readExercise, columns are found by name, so the cursor may hold any subset in any
        // order. getColumnIndex returns -1 for an absent column, which selects the default from
        // the matching slot; for example, a cursor without HINT gets defaults[4] in rowValues[4].
        String[] rowValues = new String[getColumns().length];
        String[] defaults = getDefaultValues();
        int index = c.getColumnIndex("_id");
        rowValues[0] = index < 0 ? defaults[0] : LongConverter.GET.toString(getLongOrNull(c, index));
        index = c.getColumnIndex("ORDERINCHAPTER");
        rowValues[1] = index < 0 ? defaults[1] : IntegerConverter.GET.toString(getIntOrNull(c, index));
        index = c.getColumnIndex("LABEL");
        rowValues[2] = index < 0 ? defaults[2] : StringConverter.GET.toString(getStringOrNull(c, index));
        index = c.getColumnIndex("TYPE");
        // TYPE is kept as its raw stored text, matching the enum-name form in getDefaultValues.
        rowValues[3] = index < 0 ? defaults[3] : getStringOrNull(c, index);
        index = c.getColumnIndex("HINT");
        rowValues[4] = index < 0 ? defaults[4] : StringConverter.GET.toString(getStringOrNull(c, index));
        index = c.getColumnIndex("HINTIMAGEFILENAME");
        rowValues[5] = index < 0 ? defaults[5] : StringConverter.GET.toString(getStringOrNull(c, index));
        index = c.getColumnIndex("IMAGEFILENAME");
        rowValues[6] = index < 0 ? defaults[6] : StringConverter.GET.toString(getStringOrNull(c, index));
        index = c.getColumnIndex("SOUNDFILENAME");
        rowValues[7] = index < 0 ? defaults[7] : StringConverter.GET.toString(getStringOrNull(c, index));
        index = c.getColumnIndex("IDCHAPTER");
        rowValues[8] = index < 0 ? defaults[8] : LongConverter.GET.toString(getLongOrNull(c, index));
        index = c.getColumnIndex("UNIQUEID");
        rowValues[9] = index < 0 ? defaults[9] : StringConverter.GET.toString(getStringOrNull(c, index));
        index = c.getColumnIndex("PARENTUNIQUEID");
        rowValues[10] = index < 0 ? defaults[10] : StringConverter.GET.toString(getStringOrNull(c, index));
        return rowValues;
    }

    @Override
    public void bindRowValues(DatabaseUtils.InsertHelper ih, String[] values) {
        // InsertHelper parameters are 1-based, so array slot i binds to parameter i+1; for
        // example, values[8] (IDCHAPTER) binds to parameter 9. This only lines up if the insert's
        // columns follow the enum order. A null slot binds SQL NULL instead of going through a
        // converter.
        if (values[0] == null) {
            ih.bindNull(1);
        } else {
            ih.bind(1, LongConverter.GET.fromString(values[0]));
        }
        if (values[1] == null) {
            ih.bindNull(2);
        } else {
            ih.bind(2, IntegerConverter.GET.fromString(values[1]));
        }
        if (values[2] == null) {
            ih.bindNull(3);
        } else {
            ih.bind(3, StringConverter.GET.fromString(values[2]));
        }
        if (values[3] == null) {
            ih.bindNull(4);
        } else {
            // TYPE text is bound as is, with no conversion.
            ih.bind(4, values[3]);
        }
        if (values[4] == null) {
            ih.bindNull(5);
        } else {
            ih.bind(5, StringConverter.GET.fromString(values[4]));
        }
        if (values[5] == null) {
            ih.bindNull(6);
        } else {
            ih.bind(6, StringConverter.GET.fromString(values[5]));
        }
        if (values[6] == null) {
            ih.bindNull(7);
        } else {
            ih.bind(7, StringConverter.GET.fromString(values[6]));
        }
        if (values[7] == null) {
            ih.bindNull(8);
        } else {
            ih.bind(8, StringConverter.GET.fromString(values[7]));
        }
        if (values[8] == null) {
            ih.bindNull(9);
        } else {
            ih.bind(9, LongConverter.GET.fromString(values[8]));
        }
        if (values[9] == null) {
            ih.bindNull(10);
        } else {
            ih.bind(10, StringConverter.GET.fromString(values[9]));
        }
        if (values[10] == null) {
            ih.bindNull(11);
        } else {
            ih.bind(11, StringConverter.GET.fromString(values[10]));
        }
    }

    @Override
    public Object newInstance(Cursor c) {
        // Each Object-typed override below casts to Question, so passing any other type throws
        // ClassCastException.
        return readExercise(c);
    }

    @Override
    public void setId(Object entity, long rowId) {
        assignId((Question) entity, rowId);
    }

    @Override
    public long getId(Object entity) {
        return extractId((Question) entity);
    }

    @Override
    public Query buildFilter(Query query, Object filter) {
        return applyFilter(query, (Question) filter);
    }

    @Override
    public ContentValues getEditableValues(Object entity) {
        return toContentValues((Question) entity);
    }
}
