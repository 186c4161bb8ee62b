/*
 * Static schema-upgrade steps that AppDatabaseHelper.upgrade calls by version. Most steps wrap
 * each ALTER or CREATE in a try/catch on SQLException and only log, so a column or table that
 * already exists does not abort the upgrade and later steps still run. migrateContentColumns is
 * the largest step. It reads the first content id from a bundled JSON resource, stores it in
 * preferences, renames the single content folder to that id, adds columns, stamps the id onto
 * Content and Theme rows and rebuilds the score table around it. Two steps also reset the
 * OBB_VERSION preference to 0.
 */
package com.pelrotia.app.grade5.math.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.model.Progress;
import com.pelrotia.app.grade5.math.advertising.LegacyScoreTable;
import com.pelrotia.app.grade5.math.util.FileUtils;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.json.JsonContentImporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Various schema upgrades.
 */
public class SchemaMigrations {

  /**
   * The tag uses AppDatabaseHelper's class name, so messages from these steps are logged under the
   * same tag as the helper's.
   */
  private static final String logTag = AppDatabaseHelper.class.getName();

  public static void addLastFullSizeColumn(SQLiteDatabase db) {
    try {
      // SQLite requires a non-null default when ADD COLUMN declares NOT NULL, so the -1 default is
      // what lets existing rows take the column.
      db.execSQL("ALTER TABLE Content ADD COLUMN LASTFULLSIZE INTEGER NOT NULL DEFAULT -1;");
    } catch (SQLException e) {
      Logger.logException(logTag,"Error while adding colomn lastfullsize to content", e);
    }
  }

  public static void migrateContentColumns(SQLiteDatabase db, Context context) {
    final Preferences preferences = Preferences.getInstance(context);
    // If parsing fails, this keeps its initial value, and that value is still used for the folder
    // rename and the row updates below.
    String uniqueId = "";
    try {
      // Follows the path contents[0].id in the bundled JSON. A missing key or an empty array
      // throws JSONException and lands in the catch.
      uniqueId = JsonContentImporter.readJsonObject(context.getResources().openRawResource(R.raw.json))
          .getJSONArray("contents")
          .getJSONObject(0)
          .getString("id");
      // The preference is stored only when the whole chain succeeds.
      preferences.setContentUid(uniqueId);
    } catch (JSONException | NullPointerException e) {
      // readJsonObject gives null for an unreadable feed.
      Logger.logException(logTag,"Error while parsing json", e);
    }

    // rename the single content folder after the content's unique id
    final String dataDir = FileUtils.getContentDirectory(context);
    File folder = new File(dataDir);
    if (folder.isDirectory()) {
      String[] list = folder.list();
      // The folder is renamed only when the directory holds exactly one entry, and the rename's
      // boolean result is not checked.
      if (list.length == 1) new File(dataDir + File.separator + list[0]).renameTo(new File(dataDir + File.separator + uniqueId));
    }

    // Each column gets its own try, so a column that already exists skips only that ALTER and not
    // the ones after it.
    try {
      db.execSQL("ALTER TABLE Content ADD COLUMN DOWNLOADID INTEGER NOT NULL DEFAULT -1;");
    } catch (SQLException e) {
      Logger.logException(logTag,"Error while adding colomn downloadid to content", e);
    }
    try {
      db.execSQL("ALTER TABLE Content ADD COLUMN LASTFULL TEXT;");
    } catch (SQLException e) {
      Logger.logException(logTag,"Error while adding colomn lastfull to content", e);
    }
    try {
      db.execSQL("ALTER TABLE Content ADD COLUMN INSTALLED INTEGER NOT NULL DEFAULT 0;");
    } catch (SQLException e) {
      Logger.logException(logTag,"Error while adding colomn installed to content", e);
    }
    try {
      db.execSQL("ALTER TABLE Content ADD COLUMN UPDATEURL TEXT;");
    } catch (SQLException e) {
      Logger.logException(logTag,"Error while adding colomn updateurl to content", e);
    }
    try {
      db.execSQL("ALTER TABLE Content ADD COLUMN UNIQUEID TEXT;");
    } catch (SQLException e) {
      Logger.logException(logTag,"Error while adding colomn uniqueid to content", e);
    }
    try {
      db.execSQL("ALTER TABLE Content ADD COLUMN INAPPCODE TEXT;");
    } catch (SQLException e) {
      Logger.logException(logTag,"Error while adding colomn inappcode to content", e);
    }

    // This update is outside any try, so an SQLException here propagates out of upgrade. Every
    // Content row gets the same id and INSTALLED = 1.
    db.execSQL("UPDATE Content SET UNIQUEID = ?, INSTALLED = 1", new Object[] {uniqueId});

    try {
      db.execSQL("ALTER TABLE Theme ADD COLUMN CONTENTUID TEXT;");
    } catch (SQLException e) {
      Logger.logException(logTag,"Error while adding colomn contentuid to theme", e);
    }
    try {
      db.execSQL("ALTER TABLE Theme ADD COLUMN INAPPCODE TEXT;");
    } catch (SQLException e) {
      Logger.logException(logTag,"Error while adding colomn inappcode to theme", e);
    }

    // Every Theme row is tagged with the same content id. Like the Content update, it has no try
    // around it.
    db.execSQL("UPDATE Theme SET CONTENTUID = ?", new Object[] {uniqueId});

    try {
      final LegacyScoreTable legacyScoreTable = new LegacyScoreTable();
      final List<Progress> scores = new ArrayList<Progress>();
      // All rows are read into memory before the table is dropped, and columns are taken by
      // position, not by name.
      final Cursor c  = db.rawQuery("SELECT * FROM " + legacyScoreTable.getTableName(),null);

      if (c.moveToFirst()) {
        do {
          Progress score = new Progress();
          score.setName(uniqueId);
          // Positions 2, 3 and 4 go to level, score and elapsed. They are written back below as
          // LEVEL, POINTS and USERID.
          score.setLevel(c.getInt(2));
          score.setScore(c.getInt(3));
          score.setElapsed(c.getLong(4));
          scores.add(score);

        } while (c.moveToNext());
      }
      c.close();

      // recreate the score table and reinsert the saved scores
      db.execSQL(legacyScoreTable.dropSql());

      // The table is recreated from the helper's current schema, which is the one the INSERT below
      // targets.
      db.execSQL(legacyScoreTable.createSql());

      for (Progress score : scores) {
        // Each saved row is reinserted with CONTENTUID set to the id read above, so all old scores
        // attach to that one content.
        db.execSQL("INSERT INTO Score (CONTENTUID, LEVEL, POINTS, USERID) VALUES (?, ?, ?, ?)",
            new Object[] {uniqueId, score.getLevel(), score.getScore(), score.getElapsed()});
      }

    } catch (SQLException e) {
      // A failure anywhere in reading, rebuilding or reinserting is logged, and the upgrade
      // continues with the next step.
      Logger.logException(logTag,"Error while migrating score table", e);
    }
  }

  public static void addFreeChaptersColumn(SQLiteDatabase db) {
    try {
      db.execSQL("ALTER TABLE Content ADD COLUMN FREECHAPTERS INTEGER NOT NULL DEFAULT 0;");
    } catch (SQLException e) {
      Logger.logException(logTag,"Error while adding colomn freechapters to content", e);
    }
  }

  public static void addPrepackagedPositionColumn(SQLiteDatabase db, Context context) {
    final Preferences preferences = Preferences.getInstance(context);
    // The preference is reset before the ALTER and regardless of whether the ALTER succeeds.
    preferences.putInt("OBB_VERSION", 0);
    try {
      db.execSQL("ALTER TABLE Content ADD COLUMN PREPACKAGEDPOSITION INTEGER NOT NULL DEFAULT -1;");
    } catch (SQLException e) {
      Logger.logException(logTag,"Error while adding colomn prepackagedPosition to content", e);
    }
  }

  public static void resetChapterPurchased(SQLiteDatabase db) {
    try {
      // Clears the flag on every chapter. ContentAccess.markInstalled and markInstalledByUniqueId
      // can set it to true again later.
      db.execSQL("UPDATE Chapter SET PURCHASED = '0'");
    } catch (SQLException e) {
      Logger.logException(logTag,"Error while reseting purchased column of chapter", e);
    }
  }

  public static void addPositionColumn(SQLiteDatabase db, Context context) {
    final Preferences preferences = Preferences.getInstance(context);
    // Same OBB_VERSION reset as in addPrepackagedPositionColumn, again done even if the column
    // already exists.
    preferences.putInt("OBB_VERSION", 0);
    try {
      db.execSQL("ALTER TABLE Content ADD COLUMN POSITION INTEGER NOT NULL DEFAULT 0;");
    } catch (SQLException e) {
      Logger.logException(logTag,"Error while adding colomn position to content", e);
    }
  }

  public static void createAdTables(SQLiteDatabase db) {
    try {
      // IF NOT EXISTS leaves an existing table untouched instead of throwing, so a partly upgraded
      // database still gets the tables it lacks.
      db.execSQL("CREATE TABLE IF NOT EXISTS AdCampaign(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,ADVERTIZERID INTEGER NOT NULL,NAME TEXT,STARTDATE TEXT,ENDDATE TEXT,DATAURL TEXT,UPDATEURL TEXT,VERSION INTEGER,INSTALLED INTEGER NOT NULL,DOWNLOADID INTEGER NOT NULL,QUIZ TEXT,CONTESTID INTEGER NOT NULL DEFAULT -1,CONTESTJACKPOT TEXT,CONTESTIMAGEURL TEXT,CONTESTTERMOFSERVICEURL TEXT)");
    } catch (SQLException e) {
      Logger.logException(logTag,"Error while creating AdCampaign table", e);
    }
    try {
      db.execSQL("CREATE TABLE IF NOT EXISTS Advertizer(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,NAME TEXT,FACEBOOKURL TEXT,GOOGLEPLUSURL TEXT,TWITTERURL TEXT)");
    } catch (SQLException e) {
      Logger.logException(logTag,"Error while creating Advertizer table", e);
    }
    try {
      db.execSQL("CREATE TABLE IF NOT EXISTS BannerAd(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,ADCAMPAIGNID INTEGER NOT NULL,IMAGESMALL TEXT,IMAGEMEDIUM TEXT,IMAGELARGE TEXT,URL TEXT,CAPPING INTEGER NOT NULL,DENSITY REAL NOT NULL,CAPPINGLEFT INTEGER NOT NULL)");
    } catch (SQLException e) {
      Logger.logException(logTag,"Error while creating BannerAd table", e);
    }
    try {
      db.execSQL("CREATE TABLE IF NOT EXISTS InterstitialImageAd(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,ADCAMPAIGNID INTEGER NOT NULL,IMAGESMALL TEXT,IMAGEMEDIUM TEXT,IMAGELARGE TEXT,URL TEXT,DENSITY REAL NOT NULL,CAPPING INTEGER NOT NULL,CAPPINGLEFT INTEGER NOT NULL)");
    } catch (SQLException e) {
      Logger.logException(logTag,"Error while creating InterstitialImageAd table", e);
    }
    try {
      db.execSQL("CREATE TABLE IF NOT EXISTS InterstitialVideoAd(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,ADCAMPAIGNID INTEGER NOT NULL,URL TEXT,VIDEO TEXT,VIDEOURL TEXT,MINIMUMPLAYBACK INTEGER NOT NULL,PRESENTATION INTEGER NOT NULL,CAPPING INTEGER NOT NULL,CAPPINGLEFT INTEGER NOT NULL,PLAYED INTEGER NOT NULL)");
    } catch (SQLException e) {
      Logger.logException(logTag,"Error while creating InterstitialVideoAd table", e);
    }
    try {
      // Both ALTERs share one try, so if the first one fails the second is skipped.
      db.execSQL("ALTER TABLE Player ADD COINSLEFT INTEGER NOT NULL DEFAULT 1;");
      db.execSQL("ALTER TABLE Player ADD COINSUSED INTEGER NOT NULL DEFAULT 0;");
    } catch (SQLException e) {
      Logger.logException(logTag,"Error while adding colomns to player", e);
    }
  }

  public static void addPlayerPowerColumns(SQLiteDatabase db) {
    try {
      // The three columns share one try: if TIMEPOWERLEFT fails, for example because it already
      // exists, the other two are not added.
      db.execSQL("ALTER TABLE Player ADD TIMEPOWERLEFT INTEGER NOT NULL DEFAULT 1;");
      db.execSQL("ALTER TABLE Player ADD SWITCHPOWERLEFT INTEGER NOT NULL DEFAULT 0;");
      db.execSQL("ALTER TABLE Player ADD JOKERPOWERLEFT INTEGER NOT NULL DEFAULT 0;");
    } catch (SQLException e) {
      Logger.logException(logTag,"Error while adding colomns to player", e);
    }
  }

  public static void addAdmobEnabledColumn(SQLiteDatabase db) {
    try {
      // Requires the AdCampaign table, which createAdTables creates in the version 7 step.
      db.execSQL("ALTER TABLE AdCampaign ADD ADMOBENABLED INTEGER NOT NULL DEFAULT 0;");
    } catch (SQLException e) {
      Logger.logException(logTag,"Error while adding colomns to campaign", e);
    }
  }

  public static void addThemeDateColumns(SQLiteDatabase db) {
    try {
      // If ENDDATE already exists, the exception skips STARTDATE as well.
      db.execSQL("ALTER TABLE Theme ADD ENDDATE TEXT;");
      db.execSQL("ALTER TABLE Theme ADD STARTDATE TEXT;");
    } catch (SQLException e) {
      Logger.logException(logTag,"Error while adding colomns to theme", e);
    }
  }

  public static void addLicenseColumns(SQLiteDatabase db) {
    try {
      // As with the other grouped ALTERs, a failure on LICENSEEXPIRATION leaves LICENSECODE
      // unadded.
      db.execSQL("ALTER TABLE Content ADD LICENSEEXPIRATION TEXT;");
      db.execSQL("ALTER TABLE Content ADD LICENSECODE TEXT;");
    } catch (SQLException e) {
      Logger.logException(logTag,"Error while adding colomns to content", e);
    }
  }
}
