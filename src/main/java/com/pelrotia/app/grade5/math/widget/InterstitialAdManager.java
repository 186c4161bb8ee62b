/*
 * Picks between a Google interstitial and an in-app promotion once, in the constructor. The custom
 * path is chosen when QuizDao finds a ready PromoItem that is not premium. On the Google path, the
 * listener, unit id, load and show calls go to an InterstitialAd. On the custom path, the listener
 * is stored, and requestAd launches InterstitialAdActivity with it, but only if ContentRotator
 * listed at least one item for the promo.
 */
package com.pelrotia.app.grade5.math.widget;

import android.content.Context;

import com.pelrotia.app.grade5.math.InterstitialAdActivity;
import com.pelrotia.app.grade5.math.database.CampaignManager;
import com.pelrotia.app.grade5.math.dao.ContentRotator;
import com.pelrotia.app.grade5.math.dao.QuizDao;
import com.pelrotia.app.grade5.math.model.PromoItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdManager
{
	private final Context context;
	private final boolean useCustomAd;
	private boolean hasPendingAd = false;
	/**
	 * Stays null on the custom path, and every use of it is guarded by isCustomAd.
	 */
	private InterstitialAd interstitialAd;
	private AdListener pendingListener;

	public InterstitialAdManager(Context context)
	{
		this.context = context;
		PromoItem promo = new QuizDao(this.context).findReady();
		useCustomAd = promo != null && !promo.isPremium();

		if (!useCustomAd)
		{
			interstitialAd = new InterstitialAd(this.context);
		}
		else
		{
			CampaignManager.hasDayChanged(context);
			hasPendingAd = new ContentRotator(this.context).listForQuiz(promo).size() > 0;
		}
	}

	private boolean isCustomAd()
	{
		return useCustomAd;
	}

	/**
	 * Does nothing on the custom path, because there requestAd opens the ad screen itself.
	 */
	public void show()
	{
		if (!isCustomAd())
			interstitialAd.show();
	}

	public void setAdListener(AdListener listener)
	{
		// On the custom path, this must be called before requestAd for the listener to reach
		// InterstitialAdActivity.
		if (!isCustomAd())
			interstitialAd.setAdListener(listener);
		else pendingListener = listener;
	}

	public void requestAd(AdRequest request)
	{
		if (!isCustomAd())
		{
			interstitialAd.loadAd(request);
		}
		else if (hasPendingAd)
		{
			InterstitialAdActivity.launch(context, pendingListener);
		}
	}

	public void setAdUnitId(String unitId)
	{
		if (!isCustomAd())
			interstitialAd.setAdUnitId(unitId);
	}
}
