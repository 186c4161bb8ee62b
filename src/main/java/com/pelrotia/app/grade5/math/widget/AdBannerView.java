/*
 * Shows one in-house banner image from a ready, non-premium promo campaign, and moves to the next
 * banner of that campaign on each loadAd call. The constructor picks the campaign once. setAdSize
 * must be called before loadAd. loadAd picks the next banner, checks that its image file exists,
 * lowers and saves its capping count, and shows it in either a GIF view or a scaled ImageView. A
 * click on the shown view opens the banner's URL and reports a click event. Each successful load
 * reports a print event and calls the optional AdListener.
 */
package com.pelrotia.app.grade5.math.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrotia.app.grade5.math.dao.AdCampaignItemDao;
import com.pelrotia.app.grade5.math.dao.QuizDao;
import com.pelrotia.app.grade5.math.model.BannerAd;
import com.pelrotia.app.grade5.math.model.PromoItem;
import com.pelrotia.app.grade5.math.util.AnalyticsTracker;
import com.pelrotia.app.grade5.math.util.FileUtils;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.ui.BitmapUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.util.List;

public class AdBannerView extends RelativeLayout implements View.OnClickListener {
	private static final String TAG = AdBannerView.class.getSimpleName();

	private final QuizDao database;
	private final Context context;

	private final ImageView imageView;
	private final GifWebView gifView;

	private AdSize adSize;
	/**
	 * Static, so the rotation position is shared by every AdBannerView and carries over when a new
	 * one is created.
	 */
	private static int currentIndex = 0;
	private final PromoItem campaign;
	private AdListener adListener;
	private BannerAd currentAd;

	public AdBannerView(Context context) {
		super(context);
		this.context = context;

		database = new QuizDao(context);
		PromoItem campaign = database.findReady();

		// A null campaign makes hasAd return false and every loadAd call return false.
		this.campaign = campaign == null || campaign.isPremium() ? null : campaign;

		imageView = new ImageView(context);
		gifView = new GifWebView(context);
	}

	private void openAdUrl() {
		Uri url = Uri.parse(currentAd.getUrl());
		Intent intent = new Intent(Intent.ACTION_VIEW, url);

		context.startActivity(intent);
		AnalyticsTracker.sendCampaignEvent(context, campaign, "Banner clicks");
	}

	private ExpandableBannerLinearLayout getBannerLayout() {
		return (ExpandableBannerLinearLayout) this.getParent();
	}

	@SuppressLint("ClickableViewAccessibility")
	public boolean loadAd() {
		// Both views are detached first so that only one banner shows. addView throws if the child
		// already has a parent, so the next load can only re-add a view after this removal.
		removeView(gifView);
		removeView(imageView);

		if (campaign != null && adSize != null) {
			AdCampaignItemDao banners = new AdCampaignItemDao(context);
			List<BannerAd> ads = banners.listForQuiz(campaign);
			if (ads.size() == 0) {
				return false;
			}

			// The index is incremented before the modulo is taken. With three banners the first
			// load shows index 1, then 2, then 0. The modulo also keeps a large stored index in
			// range if the list has shrunk.
			currentIndex = ++currentIndex % ads.size();
			currentAd = ads.get(currentIndex);

			String fileName = FileUtils.getCampaignPath(context, campaign) + currentAd.getImageForSize(adSize);
			if (!new File(fileName).exists()) {
				Logger.logInfo(TAG, "File " + fileName + " not found");
				return false;
			}

			// Capping is lowered only for a banner whose image file exists, and the change is
			// saved before the banner is shown.
			if (currentAd.isCapped()) {
				currentAd.setCappingLeft(currentAd.getCappingLeft() - 1);
				banners.update(currentAd);
			}

			Bitmap bitmap = BitmapFactory.decodeFile(fileName);
			Point size = BitmapUtils.scaledSize(bitmap, currentAd.getDensity());

			// GIF files go to gifView by path and are centred at the scaled size. In this branch
			// the decoded bitmap is used only for its size.
			if (fileName.endsWith(".gif")) {
				RelativeLayout.LayoutParams params = new LayoutParams(size.x, size.y);
				params.addRule(CENTER_IN_PARENT);

				addView(gifView);
				gifView.setFilePath(fileName);
				gifView.setLayoutParams(params);
				gifView.setOnClickListener(this);
			}
			else {
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageBitmap(bitmap);
				addView(imageView, size.x, size.y);
				imageView.setOnClickListener(this);
			}

			// Only the success path notifies the listener; the paths that return false do not.
			if (adListener != null) {
				adListener.onAdLoaded();
			}

			AnalyticsTracker.sendCampaignEvent(context, campaign, "Banner prints");

			return true;
		}

		return false;
	}

	public boolean hasAd() {
		return campaign != null;
	}

	@Override
	public void onClick(View v) {
		if (v == this.imageView || v == this.gifView) {
			openAdUrl();
		}
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}
}
