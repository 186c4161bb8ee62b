/*
 * Shows a store screen that sends the user to a market page instead of buying in-app. init sets
 * the layout, then finds views and attaches listeners itself without calling the base init, so
 * here no billing helper is created, no start runnable is posted and no restore receiver is
 * registered. onResume applies the default typeface. The accept button opens a market URI, and any
 * other click goes back.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.StoreActivity;
import com.pelrotia.app.grade5.math.util.ui.FontUtil;
import com.pelrotia.app.grade5.math.widget.ButtonColorFilter;

public class FullVersionStore extends StoreController {

	private static final String TAG3 = FullVersionStore.class.getName();

	TextView headerText;
	ButtonColorFilter denyButton, acceptButton;

	@Override
	public void init(StoreActivity activity) {
		this.activity = activity;
		activity.setContentView(R.layout.activity_get_full_version);
		findViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		super.findViews();
		headerText = (TextView) activity.findViewById(R.id.textViewStoreHeader);
		denyButton = (ButtonColorFilter) activity.findViewById(R.id.deny);
		acceptButton = (ButtonColorFilter) activity.findViewById(R.id.accept);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		acceptButton.setOnClickListener(this);
		denyButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		headerText.setTypeface(FontUtil.getDefaultTypeface());
		denyButton.setTypeface(FontUtil.getDefaultTypeface());
		acceptButton.setTypeface(FontUtil.getDefaultTypeface());
	}

	/**
	 * Left empty because this screen buys nothing in-app, and its own init never starts the base
	 * flow that would call it.
	 */
	@Override
	protected void purchase() {
		// no IAP handling here
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.accept) {
			// The market URI joins two string resources: the market prefix followed by the
			// full-version id.
			Uri uri = Uri.parse(activity.getString(R.string.uri_app_market)
					+ activity.getString(R.string.full_version));
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} else {
			// Both deny and the base close button land here, because super.onClick is not called,
			// so no click sound plays either.
			activity.onBackPressed();
		}

	}

}
