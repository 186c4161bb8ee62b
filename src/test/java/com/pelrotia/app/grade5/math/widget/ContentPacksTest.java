/*
 * Drives the content library from the app's start under Robolectric. serveSecondPack publishes an
 * edited copy of the shipped archive on the test servers and imports a feed that names it.
 * openLibrary and row find the library's ContentRow views, and awaitRequest waits for the request
 * the app hands to the system DownloadManager. playDownload fetches the served file and moves the
 * request's shadow through running and successful, and DownloadsProvider answers the app's query
 * for the finished file's path. The tests compare each row's state field as raw numbers and check
 * the pack records through PackDao and ContentDao; PackUpdatesTest and ExpansionFileTest reuse
 * several of these static helpers.
 */
package com.pelrotia.app.grade5.math.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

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
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.download.DownloadManager2;
import com.pelrotia.app.grade5.math.util.json.JsonContentImporter;
import com.pelrotia.stubs.server.AppServers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.UnaryOperator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The content library from the app's start: it lists the packs with their state; a pack the servers serve
 * downloads through the system download manager, installs, then plays and opens the theme list.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentPacksTest {

	/**
	 * The second pack's unique id; it also replaces math5 in the archive's content.xml and in the
	 * feed's theme ids, so the extra pack's ids differ from the shipped pack's.
	 */
	static final String EXTRA = "extra5";

	@Rule
	public final RunningServers servers = new RunningServers();

	/**
	 * The shipped feed plus a second pack, not prepackaged, whose archive the servers' stand-in serves (the
	 * shipped archive with its ids and theme titles changed), fed through the app's own importer.
	 */
	static void serveSecondPack(Context context, AppServers servers) throws Exception {
		// Only values that begin with math5 right after a quote are renamed, so an attribute value
		// "math5…" becomes "extra5…" while other text that mentions math5 stays.
		servers.publish("files/packs/" + EXTRA + ".zip", shippedArchive(context, xml -> xml.replace("\"math5", "\"" + EXTRA)
				.replace("title=\"Fractions\"", "title=\"More fractions\"")));

		JSONObject feed = UiSteps.shippedFeed(context);
		// Copies the first feed entry through its JSON text, so the edits below leave the shipped
		// entry in the feed untouched.
		JSONObject pack = new JSONObject(feed.getJSONArray("contents").getJSONObject(0).toString());
		// Without prepackaged_position the entry is not prepackaged, so the archive at latest_full
		// below is its only source.
		pack.put("id", EXTRA).put("name", "More Math").remove("prepackaged_position");
		pack.put("latest_full", UiSteps.serverUrl("files/packs/" + EXTRA + ".zip"));
		JSONArray themes = pack.getJSONArray("themes");
		for (int i = 0; i < themes.length(); i++) {
			JSONObject theme = themes.getJSONObject(i);
			// Theme ids get the same math5 to extra5 renaming as the archive's content.xml, so
			// feed and archive name the same themes.
			theme.put("id", theme.getString("id").replace("math5", EXTRA));
		}
		// The whole feed, shipped entry included, is imported, with the new pack appended after
		// it.
		feed.getJSONArray("contents").put(pack);
		JsonContentImporter.importFromStream(new ByteArrayInputStream(feed.toString().getBytes(StandardCharsets.UTF_8)), context);
		UiSteps.idle(0);
	}

	/** The shipped pack archive (res/raw/export_cours) with its content.xml edited. */
	static byte[] shippedArchive(Context context, UnaryOperator<String> contentXml) throws Exception {
		// Each entry is copied under its own name into a new zip held in memory; only content.xml
		// is decoded, edited and re-encoded as UTF-8.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipInputStream in = new ZipInputStream(context.getResources().openRawResource(R.raw.export_cours));
				ZipOutputStream out = new ZipOutputStream(zip)) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				// readAllBytes stops at the end of the current entry, because ZipInputStream
				// reports end of stream at each entry boundary.
				byte[] bytes = in.readAllBytes();
				if (entry.getName().equals("content.xml")) {
					bytes = contentXml.apply(new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
				}
				// A fresh ZipEntry carrying only the name is used because an entry copied from the
				// input could hold sizes that no longer match the edited bytes.
				out.putNextEntry(new ZipEntry(entry.getName()));
				out.write(bytes);
				out.closeEntry();
			}
		}
		// Read only after the try block has closed the ZipOutputStream, which writes the central
		// directory; reading earlier would give an incomplete archive.
		return zip.toByteArray();
	}

	/** Waits for the dialog with the given message to show, and returns it. */
	static AlertDialog awaitDialog(Context context, int message) throws InterruptedException {
		String text = context.getString(message);
		// The latest dialog must be showing and carry the expected message; an older dialog with
		// another message keeps the wait going, for up to 15000 ms.
		AppStartTest.runUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && text.equals(String.valueOf(shadowOf(dialog).getMessage()));
		}, 15000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// If the wait ends without a match, this assertion reports the expected and the shown
		// message.
		assertEquals(text, String.valueOf(shadowOf(dialog).getMessage()));
		return dialog;
	}

	/** Opens the library from the theme list's library button. */
	static ProductSelectionScreen openLibrary(NavigationActivity activity) throws Exception {
		UiSteps.click(activity.findViewById(R.id.libraryButton));
		// The screen switch happens asynchronously, so the current fragment is polled for up to
		// 10000 ms.
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ProductSelectionScreen, 10000);
		return (ProductSelectionScreen) activity.getCurrentFragment();
	}

	static ContentRow row(NavigationActivity activity, String uid) {
		// Walks every ContentRow under the window's decor view and returns the first one whose
		// content has this unique id; null when none is shown.
		for (ContentRow row : UiSteps.findAll(activity.getWindow().getDecorView(), ContentRow.class)) {
			if (row.content.getUid().equals(uid)) {
				return row;
			}
		}
		return null;
	}

	/** The system download request that the app enqueued for the pack (its id is kept in the pack's row). */
	static DownloadManager.Request awaitRequest(Context context, String uid) throws Exception {
		ShadowDownloadManager manager = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
		AppStartTest.runUntil(() -> {
			// Each poll re-reads the pack record because its id changes while the app enqueues;
			// ids of 0 or less are never looked up.
			ContentItem pack = new PackDao(context).findByUniqueId(uid);
			return pack.getId() > 0 && manager.getRequest(pack.getId()) != null;
		}, 20000);
		// Looks the request up once more after the wait ends.
		return manager.getRequest(new PackDao(context).findByUniqueId(uid).getId());
	}

	/**
	 * Plays the system download manager, which Robolectric does not run: reports the request running with
	 * half of the file, then fetches the file from its address into its destination and reports it done.
	 */
	static void playDownload(DownloadManager.Request request, Runnable halfway) throws Exception {
		// Registers DownloadsProvider under the authority "downloads", so the app's query for a
		// finished download's path gets an answer.
		Robolectric.setupContentProvider(DownloadsProvider.class, "downloads");
		byte[] body;
		// Reads the whole body from the request's URI, which points at the test servers, so the
		// sizes reported below are the real length.
		try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
			body = in.readAllBytes();
		}
		shadowOf(request).setTotalSize(body.length);
		// Integer division gives half the body, e.g. 500 of 1001 bytes, so progress is above zero
		// while running.
		shadowOf(request).setBytesSoFar(body.length / 2);
		shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
		// halfway runs while the request reports running with half the bytes and before the file
		// exists, so a caller can check the in-progress display.
		halfway.run();
		File file = new File(shadowOf(request).getDestination().getPath());
		// The destination's folders may not exist yet, so they are created before the body is
		// written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body);
		shadowOf(request).setBytesSoFar(body.length);
		// Success is set only after the whole file is written, so anything that reacts to it finds
		// the complete archive.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
	}

	/** The system's downloads provider: the path of a finished download (what FileUtils.getPathFromUri asks). */
	public static class DownloadsProvider extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			DownloadManager manager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
			// ContentUris.parseId takes the last path segment of the queried URI as the download
			// id.
			DownloadManager.Request request = shadowOf(manager).getRequest(ContentUris.parseId(uri));
			MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
			// An unknown id gives an empty cursor that has only the _data column.
			if (request != null) {
				cursor.addRow(new Object[] {shadowOf(request).getDestination().getPath()});
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Nothing needs setting up; true reports the provider as loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void libraryDownloadsInstallsAndOpensAServedPack() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		// Served after launch, so the library lists a pack that is not installed next to the
		// shipped one.
		serveSecondPack(activity, servers.get());

		openLibrary(activity);
		assertTrue(AppStartTest.shownTexts(activity).contains("More Math"));
		// The shipped pack's row and the served pack's row start in different states, compared as
		// raw numbers.
		assertEquals(234, row(activity, "math5").state);
		ContentRow extra = row(activity, EXTRA);
		assertEquals(73, extra.state);
		// The served pack's row already has a background image, although its archive has not been
		// fetched.
		assertNotNull(((ImageView) extra.findViewById(R.id.rowBackground)).getDrawable());

		UiSteps.click(extra);
		// Tapping the row first shows the download-started dialog, then enqueues the request.
		awaitDialog(activity, R.string.dialog_download_started);
		DownloadManager.Request request = awaitRequest(activity, EXTRA);
		// At the halfway point the row must reach state 111 and show the progress wheel with
		// progress above zero; the wait's InterruptedException is rethrown unchecked because a
		// Runnable cannot throw it.
		playDownload(request, () -> {
			try {
				AppStartTest.runUntil(() -> extra.state == 111, 10000);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			ProgressWheel wheel = (ProgressWheel) extra.findViewById(R.id.progressWheel);
			assertEquals(View.VISIBLE, wheel.getVisibility());
			assertTrue(wheel.getProgress() > 0);
		});
		// After success the app still has to install the fetched archive, hence the wait of up to
		// 30000 ms.
		AppStartTest.runUntil(() -> extra.state == 777, 30000);
		assertEquals(777, extra.state);
		ContentItem pack = new PackDao(activity).findByUniqueId(EXTRA);
		assertTrue(pack.isInstalled());
		// The archive edited from the shipped one installs three content items under the new pack.
		assertEquals(3, new ContentDao(activity).listForGroup(pack).size());

		// A second tap on the now installed row opens it: the theme list shows, the pack becomes
		// current, and its renamed theme title is on screen.
		UiSteps.click(extra);
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ThemeListFragment, 10000);
		assertTrue(activity.getCurrentFragment() instanceof ThemeListFragment);
		assertEquals(EXTRA, new PackDao(activity).findCurrent().getUid());
		assertTrue(AppStartTest.shownTexts(activity).contains("More fractions"));
	}

	@Test
	public void goingOfflineDuringADownloadPausesItAndSaysSoOnce() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		serveSecondPack(activity, servers.get());
		openLibrary(activity);
		ContentRow extra = row(activity, EXTRA);
		UiSteps.click(extra);
		awaitDialog(activity, R.string.dialog_download_started).dismiss();
		DownloadManager.Request request = awaitRequest(activity, EXTRA);
		// Before going offline, the paused preference is false.
		assertFalse(Preferences.getInstance(activity).get(Preferences.PrefKey.DL_PAUSED));

		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network plus a paused request, then the connectivity broadcast, produce the
		// network-unavailable notice.
		shadowOf(network).setActiveNetworkInfo(null);
		shadowOf(request).setStatus(DownloadManager.STATUS_PAUSED);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AlertDialog paused = awaitDialog(activity, R.string.state_paused_network_unavailable);
		// The pause is recorded in DL_PAUSED alongside the dialog.
		assertTrue(Preferences.getInstance(activity).get(Preferences.PrefKey.DL_PAUSED));
		paused.dismiss();

		// Said once: a second broadcast while still offline shows nothing more; the download stays queued.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppStartTest.runUntil(() -> extra.state == 111, 5000);
		// The latest dialog is still the dismissed pause notice, so it not showing means no new
		// dialog appeared.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(111, extra.state);
		assertFalse(new PackDao(activity).findByUniqueId(EXTRA).isInstalled());
		// Leaving the library clears the queued download (its watcher thread ends).
		DownloadManager2.getInstance(activity).clear();
		// The condition is never true, so this only runs the app for 1000 ms after the clear.
		AppStartTest.runUntil(() -> false, 1000);
	}

	@Test
	public void longPressDeletesAPackOnlyOnceConfirmed() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		openLibrary(activity);
		ContentRow shipped = row(activity, "math5");
		assertEquals(234, shipped.state);

		shipped.performLongClick();
		// The expected message is the resource format filled in with the shipped pack's name.
		String question = String.format(activity.getString(R.string.content_delete_message), "Math Grade 5");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, String.valueOf(shadowOf(dialog).getMessage()));
		// The negative button leaves the pack installed and the row's state unchanged.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		UiSteps.idle(0);
		assertTrue(new PackDao(activity).findByUniqueId("math5").isInstalled());
		assertEquals(234, shipped.state);

		shipped.performLongClick();
		// Idling lets the second confirmation dialog show before its positive button is pressed.
		UiSteps.idle(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion runs asynchronously; once the row reaches state 15, the pack record is no
		// longer installed.
		AppStartTest.runUntil(() -> shipped.state == 15, 10000);
		assertEquals(15, shipped.state);
		assertFalse(new PackDao(activity).findByUniqueId("math5").isInstalled());
	}
}
