/*
 * First card in the game modal sequence: it shows the start-up image with a button labelled play.
 * submitForm always returns true, and createNext always returns a new ContestEmailFragment as the
 * following card.
 */
package com.pelrotia.app.grade5.math.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrotia.app.grade5.math.R;

public class StartUpCardFragment extends GameModalFragment {
	private ImageView startUpImage;

	public StartUpCardFragment() {
	}


	@Override
	public GameModalFragment createNext() {

		return new ContestEmailFragment();
	}


	@Override
	public boolean submitForm() {

		return true;
	}

	@Override 
	public String getButtonLabel() {
		return getString(R.string.play);
	}

	@Override
	public int getGravity() {
		return 1;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.game_startup,  container, false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The screen name is assigned before super.onViewCreated, so it is already set for any use
		// during the base class setup.
		screenName = "Card Start up"; 
		super.onViewCreated(view, savedInstanceState);
		startUpImage = (ImageView) view.findViewById(R.id.startUp);
	}

}
