/*
 * Imports a content catalogue from JSON into the local database and preferences. importFromStream
 * reads the stream into a JSONObject, then importJson, synchronized on the class so imports do not
 * overlap, checks json_version and runs three steps in this order: contents together with their
 * themes, ad campaigns, then settings. Contents and lessons are created or updated by unique id,
 * and stored contents that the feed no longer lists are either renumbered or have their product
 * data deleted. Campaigns are created or updated by name, and CampaignManager compares the old
 * list with the new one. readJsonObject and readColorMap can also be called on their own.
 */
package com.pelrotia.app.grade5.math.util.json;

import android.content.Context;
import android.graphics.Color;

import com.pelrotia.app.grade5.math.dao.ContentDao;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.dao.QuizDao;
import com.pelrotia.app.grade5.math.database.CampaignManager;
import com.pelrotia.app.grade5.math.database.ProductRepository;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.model.PromoItem;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.Preferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonContentImporter {

	private static final String logTag = JsonContentImporter.class.getName();

	// Status codes: 1 = imported, 2 = failure, 3 = json version too new
	public static int importFromStream(InputStream stream, Context context) {
		int status;
		try {
			// readJsonObject returns null on read or parse errors, and importJson turns a null
			// root into status 2, so a bad stream gives a status code instead of an exception.
			status = importJson(readJsonObject(stream), context);
		} catch (JSONException e) {
			Logger.logException(logTag, "Error while parsing json", e);
			status = 2;
		}
		return status;
	}

	private synchronized static int importJson(JSONObject json, Context context)
			throws JSONException {
		// Status starts as failure, so a null root or an exception in any step returns 2; contents
		// may already have been written when a later step fails.
		int status = 2;
		try {
			if (json != null) {
				int jsonVersion = json.getInt("json_version");
				// Only json_version 1 or lower is imported; e.g. version 2 returns 3 without
				// touching the database.
				if (jsonVersion > 1) {
					status = 3;
				} else {
					JSONArray contents = json.getJSONArray("contents");
					importContents(contents, context);
					importAdCampaigns(json, context);
					importSettings(json, context);
					status = 1;
				}
			}
		} catch (Exception e) {
			Logger.logException(logTag, "Error while parsing json", e);
		}
		return status;
	}

	/**
	 * Compares row ids only, not object identity, so two separately loaded objects for the same
	 * row match.
	 */
	private static ContentItem findEquivalent(ContentItem content,
			List<ContentItem> contentPuzzles) {
		ContentItem equivalent = null;
		// The first match by row id wins. Returns null when none matches.
		for (ContentItem p : contentPuzzles) {
			if (p.getRowId() == content.getRowId()) {
				equivalent = p;
				break;
			}
		}
		return equivalent;
	}

	/**
	 * Inserts a new item holding only its uid when none is stored, so every id in the feed has a
	 * row before its fields are filled in and updated.
	 */
	private static ContentItem getOrCreateContent(String uid, Context context) {
		PackDao dao = new PackDao(context);
		ContentItem puzzle = dao.findByUniqueId(uid);
		if (puzzle == null) {
			puzzle = new ContentItem();
			puzzle.setUid(uid);
			dao.insert(puzzle);
		}
		return puzzle;
	}

	/**
	 * Returns null when the stored version is 0 or already the latest; otherwise returns the first
	 * delta whose id is at least the version gap, or the full download URL when none is. E.g.
	 * stored 3 and latest 5 give a gap of 2, so deltas with ids [1,2,4] yield id 2's delta_url,
	 * and ids [1] alone yield the full URL.
	 */
	private static String findDeltaUrl(JSONArray deltas,
			ContentItem currentContent, int latestVersion) throws JSONException {
		int currentVersion = (int) currentContent.getVersion();
		int delta = latestVersion - currentVersion;
		if (currentVersion == 0 || delta == 0) {
			return null;
		} else {
			for (int i = 0; i < deltas.length(); i++) {
				JSONObject json = deltas.getJSONObject(i);
				int deltaId = json.getInt("id");
				if (deltaId >= delta) {
					return json.getString("delta_url");
				}
			}
			return currentContent.getDownloadUrl();
		}
	}

	/**
	 * Maps each key of a flat JSON object to Color.parseColor of its value, e.g. {"bg":"#FF0000"}
	 * maps "bg" to opaque red; an unreadable file gives an empty map, and a value parseColor
	 * rejects throws IllegalArgumentException.
	 */
	public static HashMap<String, Integer> readColorMap(File jsonFile)
			throws FileNotFoundException, JSONException {
		InputStream is = new FileInputStream(jsonFile);
		JSONObject json = readJsonObject(is);
		HashMap<String, Integer> colorMap = new HashMap<String, Integer>();
		if (json == null) {
			return colorMap;
		}
		@SuppressWarnings("unchecked")
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String key = it.next();
			colorMap.put(key, Color.parseColor(json.getString(key)));
		}
		return colorMap;
	}

	public static JSONObject readJsonObject(InputStream stream) {
		try {
			String line;
			StringBuffer buffer = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					stream));
			while ((line = reader.readLine()) != null) {
				// Each line is trimmed and joined with no separator, so line breaks and
				// indentation are dropped before parsing.
				buffer.append(line.trim());
			}
			reader.close();
			return new JSONObject(buffer.toString());
		} catch (IOException e) {
			Logger.logException(logTag,
					"Error while reading or closing json", e);
		} catch (JSONException e) {
			Logger.logException(logTag, "Error while parsing json", e);
		} finally {
			try {
				// Closes the caller's stream on every path, so the stream cannot be reused
				// afterwards.
				stream.close();
			} catch (IOException e) {
				Logger.logException(logTag,
						"Error while reading or closing json", e);
			}
		}
		return null;
	}

	private static void updateChangedContents(Context context, PackDao dao,
			List<ContentItem> downloaded, List<ContentItem> contentPuzzles) {
		// Installed items missing from the feed are numbered after the feed's indices: with 3
		// downloaded items the first such item gets 3 and the next gets 4.
		long uncheckedIndex = downloaded.size();
		ProductRepository repository = new ProductRepository(context);
		for (ContentItem c : contentPuzzles) {
			if (findEquivalent(c, downloaded) == null) {
				if (c.isInstalled()) {
					c.setCheckedAt(uncheckedIndex);
					dao.update(c);
					uncheckedIndex++;
				} else {
					// Uninstalled items missing from the feed lose their product data and product,
					// and their checked index is reset.
					repository.deleteProductData(c, true);
					repository.deleteProduct(c);
					c.resetCheckedAt();
					dao.update(c);
				}
			}
		}
		Broadcasts.broadcastEvent(context,
				Broadcasts.EventBroadcast.JSON_PARSED);
	}

	private static void importContents(JSONArray array, Context context)
			throws JSONException {
		PackDao dao = new PackDao(context);
		String lastContentId = "";
		// This snapshot is taken before the loop inserts rows, so the cleanup only looks at items
		// that existed before this import.
		List<ContentItem> contentPuzzles = dao.listAll();
		List<ContentItem> downloaded = new ArrayList<ContentItem>();
		try {
			// The lock is held across every upsert and the cleanup, and it is released in finally
			// even when a JSONException stops the loop.
			dao.acquireLock();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				lastContentId = json.getString("id");
				ContentItem content = getOrCreateContent(lastContentId, context);
				downloaded.add(content);
				String name = json.getString("name");
				content.setName(name);
				// The loop index becomes the checked index, so the stored order follows the feed
				// order.
				content.setCheckedAt((long) i);
				Integer latestVersion = json.getInt("version");
				String latestPackageName = json.getString("in_app_android");
				content.setPackageName(latestPackageName);
				String downloadUrl = json.getString("latest_full");
				content.setDownloadUrl(downloadUrl);
				if (!json.isNull("free_chapters")) {
					content.setPriority(json.getInt("free_chapters"));
				}
				// Only installed items get a new update URL, and only for them is the deltas array
				// required.
				if (content.isInstalled()) {
					String deltaUrl = findDeltaUrl(json.getJSONArray("deltas"),
							content, latestVersion);
					content.setUpdateUrl(deltaUrl);
				}
				if (!json.isNull("last_full_size")) {
					content.setPrepackagedSize(json.getLong("last_full_size"));
				}
				if (!json.isNull("prepackaged_position")) {
					content.setPrepackagedTime(json
							.getLong("prepackaged_position"));
				}
				dao.update(content);
				// Themes are required for each content; each lesson stores the content's uid as
				// its URL, which links it back to the content.
				importThemes(json.getJSONArray("themes"), context, content);
			}
			updateChangedContents(context, dao, downloaded, contentPuzzles);
		} catch (InterruptedException e) {
		} finally {
			dao.releaseLock();
		}
		// The last id is saved only when the feed holds exactly one content.
		if (array.length() == 1) {
			Preferences.getInstance(context).setLastUpdatedId(lastContentId);
		}
	}

	private static void importThemes(JSONArray array, Context context,
			ContentItem content) throws JSONException {
		ContentDao dao = new ContentDao(context);
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			Lesson lesson = getOrCreateProduct(json.getString("id"), context);
			String tag = json.getString("in_app_code");
			lesson.setTag(tag);
			String puzzleId = content.getUid();
			lesson.setUrl(puzzleId);
			if (!json.isNull("start")) {
				String startDateText = json.getString("start");
				lesson.setStartDateText(startDateText);
			}
			if (!json.isNull("end")) {
				String endDateText = json.getString("end");
				lesson.setEndDateText(endDateText);
			}
			dao.update(lesson);
		}
	}

	/**
	 * Creates a lesson whose subtitle holds the id when no lesson with that unique id is stored.
	 */
	private static Lesson getOrCreateProduct(String uid, Context context) {
		ContentDao dao = new ContentDao(context);
		Lesson lesson = dao.findByUniqueId(uid);
		if (lesson == null) {
			lesson = new Lesson();
			lesson.setSubtitle(uid);
			dao.insert(lesson);
		}
		return lesson;
	}

	/**
	 * Each optional integer setting is copied into preferences under a fixed key; absent or null
	 * keys leave the stored value unchanged.
	 */
	private static void importSettings(JSONObject json, Context context)
			throws JSONException {
		Preferences preferences = Preferences.getInstance(context);
		if (!json.isNull("interstitial_occurrence")) {
			int interstitialOccurrence = json
					.getInt("interstitial_occurrence");
			preferences.putInt("gfsoe75fdszeRrf",
					interstitialOccurrence);
		}
		if (!json.isNull("banner_duration")) {
			int bannerDisplayDuration = json.getInt("banner_duration");
			preferences.putInt("a0rhzuiFZrzhuo",
					bannerDisplayDuration);
		}
		if (!json.isNull("banner_timelaps")) {
			int bannerDisplayTimeLaps = json.getInt("banner_timelaps");
			preferences.putInt("&p7654vd",
					bannerDisplayTimeLaps);
		}
	}

	private static void importAdCampaigns(JSONObject json, Context context)
			throws JSONException {
		QuizDao dao = new QuizDao(context);
		// Stored campaigns are listed before any update; when ad_campaigns is missing, current
		// stays empty and CampaignManager gets only the old list to compare.
		List<PromoItem> old = dao.listAll();
		List<PromoItem> current = new ArrayList<PromoItem>();
		if (!json.isNull("ad_campaigns")) {
			JSONArray jsonArray = json.getJSONArray("ad_campaigns");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject _json = jsonArray.getJSONObject(i);
				PromoItem c = dao.getOrCreate(_json.getString("name"));
				c.setStartDate(_json.getString("start"));
				c.setEndDate(_json.getString("end"));
				int remoteVersion = _json.getInt("version");
				// Only visible campaigns whose remote version exceeds the stored priority get the
				// new icon URL and a broadcast; e.g. stored 2 and remote 3 broadcast, while remote
				// 2 does not.
				if (c.isVisible() && remoteVersion > c.getPriority()) {
					c.setIconUrl(_json.getString("data"));
					Broadcasts
							.broadcastEvent(context,
									Broadcasts.EventBroadcast.ON_GOING_CAMPAIGN_UPDATE_AVAILABLE);
				}
				c.setContentId(_json.getString("quiz"));
				// The data value is stored as the link URL on every campaign, whatever the version
				// check decided.
				c.setLinkUrl(_json.getString("data"));

				dao.update(c);
				current.add(c);
			}
		}
		CampaignManager m = new CampaignManager(context);
		m.removeMissing(current, old);
	}

}
