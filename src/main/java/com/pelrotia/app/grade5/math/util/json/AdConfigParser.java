/*
 * Parses one JSON document, given as text, into ad and campaign model objects. The constructor
 * parses the text once and keeps the root object, and each parse method reads its own top-level
 * key from that root, so the methods can be called in any order and each call builds new objects.
 * Optional fields are guarded with isNull, so a missing or JSON-null key leaves the model's
 * default in place, while an unguarded key that is missing throws JSONException. Banner and
 * interstitial image URLs are read from nested objects through getAdUrl.
 */
package com.pelrotia.app.grade5.math.util.json;

import com.pelrotia.app.grade5.math.model.Advertizer;
import com.pelrotia.app.grade5.math.model.BannerAd;
import com.pelrotia.app.grade5.math.model.InterstitialAd2;
import com.pelrotia.app.grade5.math.model.PromoItem;
import com.pelrotia.app.grade5.math.model.StartupAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigParser {

	/**
	 * Root object parsed once in the constructor; the parse methods only read from it.
	 */
	private final JSONObject json;

	/**
	 * Returns the "url" string from the nested object under tag, or null when the tag or its url
	 * is missing or null; e.g. {"image_small":{"url":"a.png"}} gives "a.png" and
	 * {"image_small":null} gives null.
	 */
	private String getAdUrl(JSONObject json, String tag) throws JSONException {
		String url = null;
		if (!json.isNull(tag)) {
			JSONObject image = json.getJSONObject(tag);
			if (!image.isNull("url")) {
				url = image.getString("url");
			}
		}
		return url;
	}

	/**
	 * Throws JSONException here when the text is not a JSON object, so every instance holds a
	 * parsed root.
	 */
	public AdConfigParser(String JSONData) throws JSONException {
		json = new JSONObject(JSONData);
	}

	/**
	 * Reads campaign fields from the root object itself; name, start_date, end_date and version
	 * are required and throw when missing, the other keys are optional.
	 */
	public PromoItem parseCampaign() throws JSONException {
		PromoItem c = new PromoItem();
		c.setTitle(json.getString("name"));
		c.setStartDate(json.getString("start_date"));
		c.setEndDate(json.getString("end_date"));
		if (!json.isNull("quiz"))
			c.setContentId(json.getString("quiz"));
		if (!json.isNull("contest_id"))
			c.setCapping(json.getInt("contest_id"));
		if (!json.isNull("contest_jackpot"))
			c.setDescription(json.getString("contest_jackpot"));
		if (!json.isNull("contest_image_url"))
			c.setThumbnailUrl(json.getString("contest_image_url"));
		if (!json.isNull("contest_term_of_service_url"))
			c.setFooterText(json.getString("contest_term_of_service_url"));
		if (!json.isNull("admob_on"))
			c.setPremium(json.getBoolean("admob_on"));
		c.setPriority(json.getInt("version"));
		return c;
	}

	/**
	 * Each element of banner_ads becomes one BannerAd, kept in array order; an empty array gives
	 * an empty list and a missing key throws.
	 */
	public List<BannerAd> parseBannerAds() throws JSONException {		
		List<BannerAd> result = new ArrayList<BannerAd>();
		JSONArray array = json.getJSONArray("banner_ads");
		for (int i = 0; i < array.length(); i++) {
			JSONObject adJSON = array.getJSONObject(i);
			BannerAd ad = new BannerAd();
			ad.setImageSmall(getAdUrl(adJSON, "image_small"));
			ad.setImageMedium(getAdUrl(adJSON, "image_medium"));
			ad.setImageLarge(getAdUrl(adJSON, "image_large"));
			if (!adJSON.isNull("image_density"))
				ad.setDensity(adJSON.getDouble("image_density"));
			if (!adJSON.isNull("capping")) {
				ad.setCapping(adJSON.getInt("capping"));
				// The remaining count starts equal to the capping, so a freshly parsed ad has its
				// full allowance left; without a capping key both stay at the model defaults.
				ad.setCappingLeft(ad.getCapping());
			}
			if (!adJSON.isNull("url"))
				ad.setUrl(adJSON.getString("url"));
			result.add(ad);
		}
		return result;
	}

	/**
	 * The advertizer object itself is required, but each of its fields is optional.
	 */
	public Advertizer parseAdvertizer() throws JSONException {
		Advertizer a = new Advertizer();
		JSONObject advertizer = json.getJSONObject("advertizer");
		if (!advertizer.isNull("name"))
			a.setName(advertizer.getString("name"));
		if (!advertizer.isNull("facebook_url"))
			a.setFacebookUrl(advertizer.getString("facebook_url"));
		if (!advertizer.isNull("googleplus_url"))
			a.setGooglePlusUrl(advertizer.getString("googleplus_url"));
		if (!advertizer.isNull("twitter_url"))
			a.setTwitterUrl(advertizer.getString("twitter_url"));
		return a;
	}

	/**
	 * Uses the same field mapping as parseBannerAds, applied to interstitial_image_ads and
	 * producing InterstitialAd2 items.
	 */
	public List<InterstitialAd2> parseInterstitialImageAds() throws JSONException {
		List<InterstitialAd2> result = new ArrayList<InterstitialAd2>();
		JSONArray array = json.getJSONArray("interstitial_image_ads");
		for (int i = 0; i < array.length(); i++) {
			JSONObject adJSON = array.getJSONObject(i);
			InterstitialAd2 ad = new InterstitialAd2();
			ad.setImageSmall(getAdUrl(adJSON, "image_small"));
			ad.setImageMedium(getAdUrl(adJSON, "image_medium"));
			ad.setImageLarge(getAdUrl(adJSON, "image_large"));
			if (!adJSON.isNull("image_density"))
				ad.setDensity(adJSON.getDouble("image_density"));
			if (!adJSON.isNull("url"))
				ad.setUrl(adJSON.getString("url"));
			if (!adJSON.isNull("capping")) {
				ad.setCapping(adJSON.getInt("capping"));
				ad.setCappingLeft(ad.getCapping());
			}
			result.add(ad);
		}
		return result;
	}

	/**
	 * The nested video object's url is stored as the medium image and video_link as the large
	 * image; capping is set here without setting a remaining count.
	 */
	public List<StartupAd> parseInterstitialVideoAds() throws JSONException {
		List<StartupAd> result = new ArrayList<StartupAd>();
		JSONArray array = json.getJSONArray("interstitial_video_ads");
		for (int i = 0; i < array.length(); i++) {
			JSONObject adJSON = array.getJSONObject(i);
			StartupAd ad = new StartupAd();
			ad.setImageMedium(getAdUrl(adJSON, "video"));
			if (!adJSON.isNull("minimum_playback"))
				ad.setMinimumPlayback(adJSON.getInt("minimum_playback"));		
			if (!adJSON.isNull("video_link"))
				ad.setImageLarge(adJSON.getString("video_link"));
			if (!adJSON.isNull("minimum_playback"))
				ad.setMinimumPlayback(adJSON.getInt("minimum_playback"));
			if (!adJSON.isNull("url"))
				ad.setUrl(adJSON.getString("url"));
			if (!adJSON.isNull("presentation"))
				ad.setPresentation(adJSON.getInt("presentation"));
			if (!adJSON.isNull("capping"))
				ad.setCapping(adJSON.getInt("capping"));
			result.add(ad);
		}
		return result;
	}

}
