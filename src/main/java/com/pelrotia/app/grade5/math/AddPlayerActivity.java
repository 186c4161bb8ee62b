/*
 * Screen for entering a new player's name. A name that is free is saved as the current player.
 * onSubmit trims the text field, rejects an empty name, refuses a name that already exists, and
 * otherwise stores the id that PlayerDao gives for the name under "player_id" before returning
 * true.
 */
package com.pelrotia.app.grade5.math;

import android.os.Bundle;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.dao.PlayerDao;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;
import com.pelrotia.app.grade5.math.widget.TextFieldPopupActivity;

public class AddPlayerActivity  extends TextFieldPopupActivity {

	@Override
	protected void setupContent() {
	}

	@Override
	protected boolean onSubmit(String text) {
		TextView summaryView = (TextView) findViewById(R.id.summary);
		summaryView.setText(getString(R.string.enter_your_name));
		summaryView.setTextColor(getResources().getColor(R.color.white));
		String playerName = textField.getText().toString().trim();
		// The name is trimmed first, so a name of only spaces counts as empty.
		if (playerName.equals("")) {
			Dialogs.showEmptyNameError(this);
		} else {
			PlayerDao playerDao = new PlayerDao(this);
			if (playerDao.existsByName(playerName)) {
				showPlayerExists(playerName);
			} else {
				// The success path is the only one that returns true; every rejected name falls
				// through to false.
				Preferences.getInstance(this).putLong("player_id", playerDao.idForName(playerName));
				return true;
			}
		}

		return false;
	}

	/**
	 * Shows the "already exists" text in red in the extraText view. The name argument is not used
	 * in the message.
	 */
	private void showPlayerExists(final String playerName) {
		TextView playerExistsView = (TextView) findViewById(R.id.extraText);
		playerExistsView.setText(getString(R.string.player_already_exist));
		playerExistsView.setTextColor(getResources().getColor(R.color.holo_red_light));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setScreenTitle(getResources().getString(R.string.add_player_activity));
		super.onCreate(savedInstanceState);
	}

}
