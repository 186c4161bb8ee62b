/*
 * Renames an existing player whose id arrives as the "player_id" extra, and prefills the name
 * field from the stored player on each resume. Saving trims the input and rejects an empty name or
 * one PlayerDao already has. Otherwise it renames the player, records its id under "player_id" in
 * Preferences and closes. The delete button asks for confirmation and passes a yes to
 * DeletePlayerClickListener.
 */
package com.pelrotia.app.grade5.math;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.dao.PlayerDao;
import com.pelrotia.app.grade5.math.model.Lifelines;
import com.pelrotia.app.grade5.math.util.KeyboardUtils;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.ui.UiUtils;
import com.pelrotia.app.grade5.math.widget.ButtonColorFilter;
import com.pelrotia.app.grade5.math.widget.BaseActivity;

public class EditPlayerActivity extends BaseActivity implements View.OnClickListener {

	private EditText nameInput;
	private Preferences preferences;
	private ButtonColorFilter saveButton;
	private ButtonColorFilter deleteButton;
	/**
	 * Stays 0 when the activity is started without extras, because getLong falls back to 0.
	 */
	long playerId;

	/**
	 * Reports the clash inline, in red text in the extraText view, rather than in a dialog.
	 */
	private void showDuplicateError(String playerName) {
		TextView extraText = (TextView) findViewById(R.id.extraText);
		extraText.setText(getString(R.string.player_already_exist));
		extraText.setTextColor(getResources().getColor(R.color.holo_red_light));
	}

	private void savePlayer() {

		PlayerDao playerDao = new PlayerDao(this);

		// Trimming means a name made only of spaces counts as empty and never reaches the
		// duplicate check.
		String nameInputValue = nameInput.getText().toString().trim();
		if (nameInputValue.equals("")) {
			UiUtils.Dialogs.showEmptyNameError(this);

		} else if (playerDao.existsByName(nameInputValue)) {

			this.showDuplicateError(nameInputValue);
		} else {

			playerDao.renameById(this.playerId, nameInputValue);
			// Storing the id here makes the renamed player the one saved under "player_id" before
			// the screen closes.
			preferences.putLong("player_id", this.playerId);
			this.finish();
		}

	}

	@Override
	protected void bindCloseButton() {
		super.bindCloseButton();

		saveButton = (ButtonColorFilter) findViewById(R.id.imageButtonSave);
		deleteButton = (ButtonColorFilter) findViewById(R.id.imageButtonDelete);

		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	/**
	 * Hides the soft keyboard before closing; onBackPressed goes through here, so the back key
	 * hides it too.
	 */
	@Override
	public void finish() {

		KeyboardUtils.hideKeyboard(this, nameInput);

		super.finish();
	}

	@Override
	public void onBackPressed() {

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setScreenTitle(getResources().getString(R.string.edit_player_activity));

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_player);

		bindCloseButton();

		preferences = Preferences.getInstance(this);

		if (this.getIntent().getExtras() != null) {

			this.playerId = this.getIntent().getExtras().getLong("player_id");
		}

		nameInput = (EditText) findViewById(R.id.editTextPlayerName);
		// ORs the flag into the layout's input type, so existing flags are kept and only
		// suggestions are turned off.
		nameInput.setInputType(nameInput.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		((TextView) findViewById(R.id.textViewEnterYourName)).setTypeface(UiUtils.FontUtil.getDefaultTypeface());

		// Looks the player up by an example holding only its id; since this runs on every resume,
		// text typed before the activity was paused is replaced by the stored name.
		PlayerDao playerDao = new PlayerDao(this);
		Lifelines playerExample = new Lifelines();
		playerExample.setId(this.playerId);
		playerExample = playerDao.getByExample(playerExample);

		if (playerExample != null) {
			if (nameInput != null)
				nameInput.setText(playerExample.getLabel());
		}
	}

	@Override
	public void onSingleClick(View view) {
		super.onSingleClick(view);
		if (view.getId() == R.id.imageButtonSave) {

			savePlayer();

		}

		// Deletion is handed off only when the user picks yes; picking no has no listener and just
		// dismisses the dialog.
		if (view.getId() == R.id.imageButtonDelete) {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.settings)
					.setMessage(R.string.confirm_delete_user)
					.setPositiveButton(R.string.yes, new DeletePlayerClickListener(this))
					.setNegativeButton(R.string.no, null).show();
		}
	}
}
