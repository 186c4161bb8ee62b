/*
 * Hosts a store screen whose behaviour lives in a StoreController. A RemoveAdsStore is used when
 * the launch intent carries NO_ADS set to true, and otherwise the controller comes from
 * StoreController.create. The activity forwards its lifecycle calls and activity results to that
 * controller. A static flag stops launch from opening a second store while one is up.
 */
package com.pelrotia.app.grade5.math;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelrotia.app.grade5.math.screens.RemoveAdsStore;
import com.pelrotia.app.grade5.math.screens.StoreController;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.Broadcasts.EventBroadcast;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.widget.BaseActivity;

public class StoreActivity extends BaseActivity {
	/**
	 * Assigned in onCreate. onResume, onActivityResult and onDestroy all call it without a null
	 * check, so they depend on onCreate having run.
	 */
	private StoreController controller;
	// Cleared while a store screen is open so that it is not launched twice.
	private static boolean canLaunch = true;

	public static void launch(Context context) {
		launch(context, false);
	}

	/**
	 * Returns silently while a store is open. The zoom transition is applied only when the context
	 * is an Activity.
	 */
	public static void launch(final Context context, boolean noAds) {
		if (!canLaunch)
			return;
		Intent intent = new Intent(context, StoreActivity.class);
		intent.putExtra("NO_ADS", noAds);
		context.startActivity(intent);

		if (context instanceof Activity)
			((Activity) context).overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
	}

	/**
	 * Debug builds show the product ids being bought.
	 */
	public boolean isDebugMode() {
		return NetworkUtils.isDebugBuild(this);
	}

	@Override
	public void finish() {
		// Reset before super.finish so that launch works again immediately. STORE_CLOSED is
		// broadcast on every close, including back presses routed through onBackPressed.
		canLaunch = true;
		Broadcasts.broadcastEvent(this, EventBroadcast.STORE_CLOSED);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		controller.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		setScreenTitle(getResources().getString(R.string.store_activity));
		canLaunch = false;
		super.onCreate(bundle);

		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("NO_ADS"))
			controller = new RemoveAdsStore();
		else
			controller = StoreController.create();
		controller.init(this);
	}

	@Override
	public void onDestroy() {
		controller.release();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		controller.onResume();
	}
}
