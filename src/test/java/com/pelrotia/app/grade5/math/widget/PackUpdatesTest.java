/*
 * Checks a pack update from the library. serveUpdate publishes a version-2 archive edited from the
 * shipped one and imports a feed whose single delta points at it, and answerOffer taps the shipped
 * row and answers the update dialog with the given button. Accepting goes through the system
 * download, played by ContentPacksTest.playDownload, and keeps the library on screen. Declining
 * enqueues nothing and opens the theme list. Each test then checks the pack's version, update URL
 * and first theme title.
 */
package com.pelrotia.app.grade5.math.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;

import com.pelrotia.app.grade5.math.AppStartTest;
import com.pelrotia.app.grade5.math.NavigationActivity;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.RunningServers;
import com.pelrotia.app.grade5.math.UiSteps;
import com.pelrotia.app.grade5.math.dao.ContentDao;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.screens.ProductSelectionScreen;
import com.pelrotia.app.grade5.math.screens.ThemeListFragment;
import com.pelrotia.app.grade5.math.util.json.JsonContentImporter;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A pack's update: the library row offers it (yes / maybe later); yes downloads it in the background and
 * merges it into the installed pack.
 */
@RunWith(RobolectricTestRunner.class)
public class PackUpdatesTest {

	@Rule
	public final RunningServers servers = new RunningServers();

	/** Serves version 2 of the shipped pack (one theme renamed) and feeds the app its announcement. */
	private void serveUpdate(Context context) throws Exception {
		// Changing version="1" to "2" and renaming the Fractions theme lets the tests tell merged
		// content from shipped content.
		servers.get().publish("files/packs/math5-v2.zip", ContentPacksTest.shippedArchive(context, xml -> xml
				.replace("version=\"1\"", "version=\"2\"").replace("title=\"Fractions\"", "title=\"Fractions and ratios\"")));

		JSONObject feed = UiSteps.shippedFeed(context);
		String url = UiSteps.serverUrl("files/packs/math5-v2.zip");
		// Only the first feed entry changes: its version becomes 2 and it gets one delta, with id
		// 1, pointing at the served archive.
		feed.getJSONArray("contents").getJSONObject(0).put("version", 2)
				.put("deltas", new JSONArray().put(new JSONObject().put("id", 1).put("delta_url", url)));
		JsonContentImporter.importFromStream(new ByteArrayInputStream(feed.toString().getBytes(StandardCharsets.UTF_8)), context);
		// The import stores the delta's URL as the pack's update URL, checked here before any
		// screen is involved.
		assertEquals(url, new PackDao(context).findByUniqueId("math5").getUpdateUrl());
	}

	/** From the app's start: the update served, the library's row tapped, and the update offer answered with the button. */
	private ContentRow answerOffer(NavigationActivity activity, int button) throws Exception {
		serveUpdate(activity);
		ContentPacksTest.openLibrary(activity);
		ContentRow row = ContentPacksTest.row(activity, "math5");
		UiSteps.click(row);
		// Tapping a row whose pack has an update shows the update dialog; the chosen button is
		// pressed once it is showing.
		ContentPacksTest.awaitDialog(activity, R.string.udpate_available).getButton(button).performClick();
		return row;
	}

	@Test
	public void anAcceptedUpdateIsDownloadedAndMergedSilently() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		ContentRow row = answerOffer(activity, DialogInterface.BUTTON_POSITIVE);
		// Accepting enqueues a download for the existing pack, found by its unique id.
		DownloadManager.Request request = ContentPacksTest.awaitRequest(activity, "math5");
		// Nothing is checked mid-download, so the halfway step does nothing.
		ContentPacksTest.playDownload(request, () -> { });
		// After the merge the row settles on state 16, not the 777 a fresh install reaches in
		// ContentPacksTest.
		AppStartTest.runUntil(() -> row.state == 16, 30000);

		assertEquals(16, row.state);
		ContentItem pack = new PackDao(activity).findByUniqueId("math5");
		assertTrue(pack.isInstalled());
		// The version is compared as a float with no tolerance, since 2 is exact.
		assertEquals(2f, pack.getVersion(), 0f);
		// Once the update is merged, the pack no longer has an update URL.
		assertNull(pack.getUpdateUrl());
		assertEquals("Fractions and ratios", new ContentDao(activity).listForGroup(pack).get(0).getTitle());
		// The library stays: an update is applied in the background.
		assertTrue(activity.getCurrentFragment() instanceof ProductSelectionScreen);
	}

	@Test
	public void maybeLaterDownloadsNothingAndOpensThePack() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		answerOffer(activity, DialogInterface.BUTTON_NEGATIVE);
		// Declining leads straight to the theme list of the shipped pack.
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ThemeListFragment, 15000);

		assertTrue(activity.getCurrentFragment() instanceof ThemeListFragment);
		ContentItem pack = new PackDao(activity).findByUniqueId("math5");
		// Declining keeps version 1 yet still clears the update URL.
		assertEquals(1f, pack.getVersion(), 0f);
		assertNull(pack.getUpdateUrl());
		// No request was enqueued with the download manager at all.
		assertEquals(0, shadowOf(
				(DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
		// The first theme keeps its shipped title, so no content was merged.
		assertEquals("Fractions", new ContentDao(activity).listForGroup(pack).get(0).getTitle());
	}
}
