/*
 * Extends storm's DatabaseHelper so that schema changes are applied in place. getUpgradeStrategy
 * selects UPGRADE, and upgrade runs, in ascending order, every SchemaMigrations step whose
 * threshold is above the stored old version. A database at version 1 therefore passes through
 * every step up to 9. removeDuplicateRows is the first of those steps. createTables is separate
 * from the upgrade path: it drops and recreates the content, player and ad tables.
 */
package com.pelrotia.app.grade5.math.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrotia.app.grade5.math.advertising.AdCampaignHelper;
import com.pelrotia.app.grade5.math.advertising.AdvertizerHelper;
import com.pelrotia.app.grade5.math.advertising.BannerAdHelper;
import com.pelrotia.app.grade5.math.advertising.ChapterHelper;
import com.pelrotia.app.grade5.math.advertising.ContentTableHelper;
import com.pelrotia.app.grade5.math.advertising.ExerciseTableHelper;
import com.pelrotia.app.grade5.math.advertising.InterstitialImageAdTableHelper;
import com.pelrotia.app.grade5.math.advertising.InterstitialVideoAdTableHelper;
import com.pelrotia.app.grade5.math.advertising.PlayerTable;
import com.pelrotia.app.grade5.math.advertising.QuestionTableHelper;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.api.DatabaseFactory;

/**
 * App-specific subclass of {@link DatabaseHelper} that upgrades the schema version by version.
 */
public class AppDatabaseHelper extends DatabaseHelper {

  private static final String logTag = AppDatabaseHelper.class.getName();

  /**
   * For each of the four tables, the query returns one row per UNIQUEID that occurs more than
   * once, carrying one _id from that group. The delete then removes every other row with that
   * UNIQUEID. Example: rows with _id 3, 7 and 9 all share UNIQUEID "a"; if the query reports _id
   * 3, rows 7 and 9 are deleted. Unique values are never touched.
   */
  public static void removeDuplicateRows(SQLiteDatabase db) {
    final String[] tables = new String[] {"Chapter", "Exercice", "Question", "Theme"};

    for (String table : tables) {
      final Cursor c  = db.rawQuery("SELECT _id, UNIQUEID FROM "+table+" GROUP BY UNIQUEID HAVING COUNT(*) > 1",null);
      if (c.moveToFirst()) {
        do {
          db.delete(table,"_id <> ? AND UNIQUEID = ?",new String[] {String.valueOf(c.getInt(0)),c.getString(1)});
        }
        while (c.moveToNext());
      }
      // The cursor is closed per table, before the next table's query opens a new one.
      c.close();
    }
  }

  private final Context context;

  public AppDatabaseHelper(Context context, DatabaseFactory factory) {
    super(context, factory);
    // The context is kept because some upgrade steps read resources and preferences through it.
    this.context = context;
  }

  /**
   * Each table is dropped before it is created again, so every existing row in these ten tables is
   * discarded, including player data.
   */
  public void createTables() {
    ContentTableHelper contentTH = new ContentTableHelper();
    PlayerTable playerTH = new PlayerTable();
    ChapterHelper chapterTH = new ChapterHelper();
    ExerciseTableHelper exerciceTH = new ExerciseTableHelper();
    QuestionTableHelper questionTH = new QuestionTableHelper();

    getWritableDatabase().execSQL(contentTH.dropSql());
    getWritableDatabase().execSQL(contentTH.createSql());
    getWritableDatabase().execSQL(playerTH.dropSql());
    getWritableDatabase().execSQL(playerTH.createSql());
    getWritableDatabase().execSQL(chapterTH.dropSql());
    getWritableDatabase().execSQL(chapterTH.createSql());
    getWritableDatabase().execSQL(exerciceTH.dropSql());
    getWritableDatabase().execSQL(exerciceTH.createSql());
    getWritableDatabase().execSQL(questionTH.dropSql());
    getWritableDatabase().execSQL(questionTH.createSql());

    AdCampaignHelper adTH = new AdCampaignHelper();
    BannerAdHelper bannerTH = new BannerAdHelper();
    InterstitialImageAdTableHelper imageTH = new InterstitialImageAdTableHelper();
    InterstitialVideoAdTableHelper videoTH = new InterstitialVideoAdTableHelper();
    AdvertizerHelper advertizerTH = new AdvertizerHelper();

    getWritableDatabase().execSQL(adTH.dropSql());
    getWritableDatabase().execSQL(adTH.createSql());
    getWritableDatabase().execSQL(bannerTH.dropSql());
    getWritableDatabase().execSQL(bannerTH.createSql());
    getWritableDatabase().execSQL(imageTH.dropSql());
    getWritableDatabase().execSQL(imageTH.createSql());
    getWritableDatabase().execSQL(videoTH.dropSql());
    getWritableDatabase().execSQL(videoTH.createSql());
    getWritableDatabase().execSQL(advertizerTH.dropSql());
    getWritableDatabase().execSQL(advertizerTH.createSql());
  }

  @Override
  public UpgradeStrategy getUpgradeStrategy() {
    // Selecting UPGRADE sends version changes to the upgrade method below.
    return UpgradeStrategy.UPGRADE;
  }

  /**
   * The blocks are independent ifs, not else-ifs, so they run cumulatively. For example,
   * oldVersion 5 runs the < 6, < 7, < 8 and < 9 blocks in that order. newVersion is never
   * consulted.
   */
  @Override
  public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    // fix dups
    if (oldVersion < 2) {
      removeDuplicateRows(db);
    }

    if (oldVersion < 3) {
      // This step needs the context because it reads a bundled raw resource and writes
      // preferences.
      SchemaMigrations.migrateContentColumns(db, context);
    }

    if (oldVersion < 4) {
      SchemaMigrations.addLastFullSizeColumn(db);
      SchemaMigrations.addFreeChaptersColumn(db);
    }

    if (oldVersion < 5) {
      SchemaMigrations.addPrepackagedPositionColumn(db, context);
    }

    if (oldVersion < 6) {
      SchemaMigrations.addPositionColumn(db, context);
      // The purchase reset runs in the same step, right after the POSITION column is added.
      SchemaMigrations.resetChapterPurchased(db);
    }

    if (oldVersion < 7) {
      // The ad tables must exist before step 8 adds the ADMOBENABLED column to AdCampaign, and the
      // ascending order of the blocks guarantees that.
      SchemaMigrations.createAdTables(db);
      SchemaMigrations.addPlayerPowerColumns(db);
    }

    if (oldVersion < 8) {
      SchemaMigrations.addAdmobEnabledColumn(db);
      SchemaMigrations.addThemeDateColumns(db);
    }

    if (oldVersion < 9) {
      // Step 9 is the last one, matching the version that AppDatabaseFactory reports.
      SchemaMigrations.addLicenseColumns(db);
    }
  }
}
