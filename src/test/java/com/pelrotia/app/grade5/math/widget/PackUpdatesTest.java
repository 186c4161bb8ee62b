package com.pelrotia.app.grade5.math.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;

import com.pelrotia.app.grade5.math.AppStartTest;
import com.pelrotia.app.grade5.math.FreshProcess;
import com.pelrotia.app.grade5.math.NavigationActivity;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.dao.ContentDao;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.screens.ProductSelectionScreen;
import com.pelrotia.app.grade5.math.screens.ThemeListFragment;
import com.pelrotia.app.grade5.math.util.json.JsonContentImporter;
import com.pelrotia.app.grade5.math.util.security.ApiKeys;
import com.pelrotia.stubs.server.AppServers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A pack's update: the library row offers it (yes / maybe later); yes downloads it in the background and
 * merges it into the installed pack.
 */
@RunWith(RobolectricTestRunner.class)
public class PackUpdatesTest {

	private final AppServers servers = new AppServers();

	@Before
	public void startServers() throws Exception {
		FreshProcess.reset();
		ContentPacksTest.resetClickThrottle();
		servers.start(AppServers.settingPort());
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	/** Serves version 2 of the shipped pack (one theme renamed) and feeds the app its announcement. */
	private void serveUpdate(Context context) throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipInputStream in = new ZipInputStream(context.getResources().openRawResource(R.raw.export_cours));
				ZipOutputStream out = new ZipOutputStream(zip)) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				byte[] bytes = in.readAllBytes();
				if (entry.getName().equals("content.xml")) {
					bytes = new String(bytes, StandardCharsets.UTF_8).replace("version=\"1\"", "version=\"2\"")
							.replace("title=\"Fractions\"", "title=\"Fractions and ratios\"").getBytes(StandardCharsets.UTF_8);
				}
				out.putNextEntry(new ZipEntry(entry.getName()));
				out.write(bytes);
				out.closeEntry();
			}
		}
		servers.publish("files/packs/math5-v2.zip", zip.toByteArray());

		JSONObject feed;
		try (InputStream in = context.getResources().openRawResource(R.raw.json)) {
			feed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		String url = URI.create(ApiKeys.PAPERBOY.baseUrl).resolve("/files/packs/math5-v2.zip").toString();
		feed.getJSONArray("contents").getJSONObject(0).put("version", 2)
				.put("deltas", new JSONArray().put(new JSONObject().put("id", 1).put("delta_url", url)));
		JsonContentImporter.importFromStream(new ByteArrayInputStream(feed.toString().getBytes(StandardCharsets.UTF_8)), context);
		assertEquals(url, new PackDao(context).findByUniqueId("math5").getUpdateUrl());
	}

	private AlertDialog tapAndAwaitOffer(NavigationActivity activity, ContentRow row) throws Exception {
		ContentPacksTest.click(row);
		return ContentPacksTest.awaitDialog(activity, R.string.udpate_available);
	}

	@Test
	public void anAcceptedUpdateIsDownloadedAndMergedSilently() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		serveUpdate(activity);
		ContentPacksTest.openLibrary(activity);
		ContentRow row = ContentPacksTest.row(activity, "math5");

		tapAndAwaitOffer(activity, row).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DownloadManager.Request request = ContentPacksTest.awaitRequest(activity, "math5");
		ContentPacksTest.playDownload(request, () -> { });
		AppStartTest.runUntil(() -> row.state == 16, 30000);

		assertEquals(16, row.state);
		ContentItem pack = new PackDao(activity).findByUniqueId("math5");
		assertTrue(pack.isInstalled());
		assertEquals(2f, pack.getVersion(), 0f);
		assertNull(pack.getUpdateUrl());
		assertEquals("Fractions and ratios", new ContentDao(activity).listForGroup(pack).get(0).getTitle());
		// The library stays: an update is applied in the background.
		assertTrue(activity.getCurrentFragment() instanceof ProductSelectionScreen);
	}

	@Test
	public void maybeLaterDownloadsNothingAndOpensThePack() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		serveUpdate(activity);
		ContentPacksTest.openLibrary(activity);
		ContentRow row = ContentPacksTest.row(activity, "math5");

		tapAndAwaitOffer(activity, row).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ThemeListFragment, 15000);

		assertTrue(activity.getCurrentFragment() instanceof ThemeListFragment);
		ContentItem pack = new PackDao(activity).findByUniqueId("math5");
		assertEquals(1f, pack.getVersion(), 0f);
		assertNull(pack.getUpdateUrl());
		assertEquals(0, shadowOf(
				(DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
		assertEquals("Fractions", new ContentDao(activity).listForGroup(pack).get(0).getTitle());
	}
}
