/*
 * Checks first-start setup under Robolectric. The database helper must have created a table for
 * each of its table helpers, and importing the raw feed must store the prepackaged "math5" pack. A
 * DownloadTask, run through begin, prepare and process in that order, then installs the pack's
 * archive, and the themes, chapters, exercises and questions are read back through the DAOs. Two
 * smaller tests cover CacheLookup.unzipStream starting at a byte offset and ExpansionFiles.decrypt
 * on a name with no pack file.
 */
package com.pelrotia.app.grade5.math.util.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.pelrotia.app.grade5.math.FreshProcess;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.dao.ContentDao;
import com.pelrotia.app.grade5.math.dao.LessonDao;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.dao.UniqueIdDao;
import com.pelrotia.app.grade5.math.database.AppDatabaseFactory;
import com.pelrotia.app.grade5.math.model.Category;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.model.Item;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.model.Question;
import com.pelrotia.app.grade5.math.util.CacheLookup;
import com.pelrotia.app.grade5.math.util.FileUtils;
import com.pelrotia.app.grade5.math.util.json.JsonContentImporter;
import com.pelrotia.app.grade5.math.util.loader.files.ExpansionFiles;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.TableHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * First start: the database is created, the bundled feed (raw/json) stores the pack and its
 * themes, and the prepackaged archive (raw/export_cours) is installed the way a RawDownloadTask
 * does it (unzip, load, ProductRepository.importXmlEntry).
 */
@RunWith(RobolectricTestRunner.class)
public class PrepackagedPackTest {

	/**
	 * The Robolectric application, shared by all three tests for resources, storage and the DAOs.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void freshProcess() {
		// JUnit runs this before each test method, so every test here begins after
		// FreshProcess.reset.
		FreshProcess.reset();
	}

	@Test
	public void firstStartInstallsThePrepackagedPack() throws Exception {
		DatabaseHelper helper = AppDatabaseFactory.getInstance(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Set<String> tables = new HashSet<>();
		// sqlite_master rows of type 'table' give the name of every table in the opened database
		// file; the set is then checked against the helpers' names.
		try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
			while (c.moveToNext()) {
				tables.add(c.getString(0));
			}
		}
		for (TableHelper<?> table : helper.getDbFactory().getTableHelpers()) {
			// The table name doubles as the failure message, so a failing run names the table that
			// was not created.
			assertTrue(table.getTableName(), tables.contains(table.getTableName()));
		}

		// The test expects importFromStream to return 1 for the bundled feed.
		assertEquals(1, JsonContentImporter.importFromStream(
				context.getResources().openRawResource(R.raw.json), context));
		ContentItem pack = new PackDao(context).findByUniqueId("math5");
		assertNotNull(pack);
		assertTrue(pack.isPrepackaged(context));
		// Before any download, the feed alone has to give the pack as prepackaged, with 3 entries
		// listed when listForGroup is called with true.
		assertEquals(3, new ContentDao(context).listForGroup(pack, true).size());

		// The emulated device's storage reports free space (Robolectric's StatFs reports none).
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// The steps run in the order the download flow uses. The test expects 777 as the final
		// status, which CampaignDownloads' own comment gives as done.
		DownloadTask task = DownloadTask.create(pack, null);
		task.begin(context);
		task.prepare(context);
		task.process(context);
		assertEquals(777, task.status);

		// Looked up again so the installed state is read from storage, not from the instance
		// fetched before the task ran.
		pack = new PackDao(context).findByUniqueId("math5");
		assertTrue(pack.isInstalled());
		List<Lesson> themes = new ContentDao(context).listForGroup(pack);
		assertEquals(3, themes.size());
		assertEquals("Fractions", themes.get(0).getTitle());
		// The feed's in-app code survives the pack import.
		assertEquals("fractions", themes.get(0).getTag());

		List<Category> chapters = new LessonDao(context).listByTheme(themes.get(0));
		assertEquals(2, chapters.size());
		Category chapter = chapters.get(0);
		assertEquals("Equivalent fractions", chapter.getName());
		// The chapter's image URL is resolved under the pack's content path plus "html/", so the
		// archive's html files must have been unzipped there.
		assertTrue(new File(FileUtils.getContentPath(context, "math5") + "html/" + chapter.getImageUrl()).isFile());

		List<Question> exercises = chapter.listItemsForContext(context);
		assertEquals(3, exercises.size());
		Question exercise = null;
		// The loop keeps the exercise whose getImage value equals the dotted id; with several
		// matches, the last one wins.
		for (Question e : exercises) {
			if ("math5.fractions.c1.e3".equals(e.getImage())) {
				exercise = e;
			}
		}
		assertEquals("Compare the fractions.", exercise.getText());

		UniqueIdDao questions = new UniqueIdDao(context);
		// 45 counts the question rows across the whole pack, not just this exercise.
		assertEquals(45, questions.listAll().size());
		Item search = new Item();
		// A search by example matches on the fields that are set; here only the tip, holding the
		// question's full dotted id.
		search.setTip("math5.fractions.c1.e3.q1");
		Item question = questions.getByExample(search);
		assertTrue(question.isMultipleChoice());
		assertEquals("Which fraction is the largest?", question.getQuestion());
		// getAnswerIndex picks the correct entry from the option list, so this checks the stored
		// answer and not just the option text.
		assertEquals("3/4", question.getOptions().get(question.getAnswerIndex()));
	}

	@Test
	public void unzipStreamStartsAtTheGivenOffset() throws Exception {
		ByteArrayOutputStream bundle = new ByteArrayOutputStream();
		// Seven junk bytes go in front of the archive. With offset 7, unzipStream skips exactly
		// them and unpacks content.xml under "offset"; with offset 0, it reads the junk as the
		// start of the archive and returns null.
		bundle.write(new byte[] {1, 2, 3, 4, 5, 6, 7});
		try (InputStream in = context.getResources().openRawResource(R.raw.export_cours)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				bundle.write(buffer, 0, n);
			}
		}
		assertNotNull(CacheLookup.unzipStream(context,
				new ByteArrayInputStream(bundle.toByteArray()), "offset", 7));
		assertTrue(new File(FileUtils.getContentPath(context, "offset") + "content.xml").isFile());
		assertNull(CacheLookup.unzipStream(context,
				new ByteArrayInputStream(bundle.toByteArray()), "nooffset", 0));
	}

	@Test
	public void missingPackFileLoadsNothing() {
		// decrypt returns null when no pack file exists for the name.
		assertNull(ExpansionFiles.decrypt(context, "absent"));
	}
}
