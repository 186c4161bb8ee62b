/*
 * Supplies the storm DatabaseFactory settings (database name, schema version and the list of table
 * helpers) and holds the one shared AppDatabaseHelper built from them. getInstance creates that
 * helper lazily with double-checked locking on a volatile field, so concurrent first callers still
 * end up sharing a single helper. It passes the application context rather than the caller's
 * context. The version returned here is what AppDatabaseHelper.upgrade compares the stored
 * oldVersion against.
 */
package com.pelrotia.app.grade5.math.database;

import android.content.Context;

import com.pelrotia.app.grade5.math.advertising.AdCampaignHelper;
import com.pelrotia.app.grade5.math.advertising.AdvertizerHelper;
import com.pelrotia.app.grade5.math.advertising.BannerAdHelper;
import com.pelrotia.app.grade5.math.advertising.ChapterHelper;
import com.pelrotia.app.grade5.math.advertising.ChapterNoteHelper;
import com.pelrotia.app.grade5.math.advertising.ContentTableHelper;
import com.pelrotia.app.grade5.math.advertising.ExerciseTableHelper;
import com.pelrotia.app.grade5.math.advertising.InterstitialImageAdTableHelper;
import com.pelrotia.app.grade5.math.advertising.InterstitialVideoAdTableHelper;
import com.pelrotia.app.grade5.math.advertising.LegacyScoreTable;
import com.pelrotia.app.grade5.math.advertising.PlayerTable;
import com.pelrotia.app.grade5.math.advertising.PlayerTableHelper;
import com.pelrotia.app.grade5.math.advertising.QuestionTableHelper;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.api.DatabaseFactory;

/**
 * Database factory and registry for {@link TableHelper}s.
 */
public class AppDatabaseFactory implements DatabaseFactory {

  /**
   * One static array serves every getTableHelpers call, so all callers see the same helper
   * objects.
   */
  private static final TableHelper[] TABLES = new TableHelper[] {
    new ContentTableHelper(),
    new PlayerTableHelper(),
    new ExerciseTableHelper(),
    new AdCampaignHelper(),
    new AdvertizerHelper(),
    new ChapterNoteHelper(),
    new PlayerTable(),
    new QuestionTableHelper(),
    new LegacyScoreTable(),
    new BannerAdHelper(),
    new InterstitialVideoAdTableHelper(),
    new InterstitialImageAdTableHelper(),
    new ChapterHelper()
  };

  /**
   * volatile makes a thread that reads a non-null value also see the fully constructed helper.
   */
  private static volatile DatabaseHelper instance;

  private AppDatabaseFactory() {
    // private constructor
  }

  /**
   * Returns the shared database helper, creating it on first use.
   */
  public static DatabaseHelper getInstance(Context context) {
    if (instance == null) {
      synchronized (AppDatabaseFactory.class) {
        // Checked again inside the lock because another thread may have created the helper while
        // this one waited.
        if (instance == null) {
          instance = new AppDatabaseHelper(context.getApplicationContext(), new AppDatabaseFactory());
        }
      }
    }
    return instance;
  }

  @Override
  public String getName() {
    return "IToochDb";
  }

  @Override
  public TableHelper[] getTableHelpers() {
    return TABLES;
  }

  @Override
  public int getVersion() {
    // upgrade has steps only up to oldVersion < 9, so raising this number without adding a
    // matching step there leaves nothing to run for the new version.
    return 9;
  }
}
