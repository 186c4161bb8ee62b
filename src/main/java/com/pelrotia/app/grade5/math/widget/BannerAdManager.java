/*
 * Wraps a Google AdView and a custom AdBannerView and picks one of them once, in the constructor.
 * The custom view wins when it reports an ad, and otherwise the AdView is used. Every later call
 * is routed by that fixed choice. The ad unit id and the resume, pause and destroy calls only
 * reach the AdView.
 */
package com.pelrotia.app.grade5.math.widget;

import android.content.Context;
import android.view.View;

import com.pelrotia.app.grade5.math.database.CampaignManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAdManager
{
	private final AdView adView;
	private final AdBannerView customAdView;
	/**
	 * Only the constructor assigns this, so the choice holds for the manager's whole lifetime.
	 */
	private boolean useCustomAd = false;

	public BannerAdManager(Context context)
	{
		adView = new AdView(context);
		customAdView = new AdBannerView(context);
		useCustomAd = customAdView.hasAd();
		if (useCustomAd)
			CampaignManager.hasDayChanged(context);
	}

	public View getView()
	{
		return useCustomAd ? customAdView : adView;
	}

	public void setAdListener(AdListener listener)
	{
		if (!useCustomAd)
			adView.setAdListener(listener);
		else
			customAdView.setAdListener(listener);
	}

	public void setAdSize(AdSize adSize)
	{
		if (useCustomAd)
			customAdView.setAdSize(adSize);
		else
			adView.setAdSize(adSize);
	}

	public void setAdUnitId(String adLargeBannerUnitId)
	{
		if (!useCustomAd)
			adView.setAdUnitId(adLargeBannerUnitId);
	}

	/**
	 * The AdView path returns true right after starting the load without waiting for its outcome.
	 * The custom path returns what AdBannerView.loadAd reports.
	 */
	public boolean requestAd(AdRequest request)
	{
		if (!useCustomAd)
		{
			adView.loadAd(request);
			return true;
		}
		else return customAdView.loadAd();
	}

	public void resume()
	{
		if (!useCustomAd)
			adView.resume();
	}

	public void pause()
	{
		if (!useCustomAd)
			adView.pause();
	}

	public void destroy()
	{
		if (!useCustomAd)
			adView.destroy();
	}
}
