/*
 * Horizontal bordered row that shows a power-up's name, its small icon and the current player's
 * remaining count for it. setPowerType loads those values. The row, its icon and its detail view
 * all open the same non-cancelable dialog with the power-up's name and description.
 */
package com.pelrotia.app.grade5.math.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.Application;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.dao.PlayerDao;
import com.pelrotia.app.grade5.math.model.Lifelines;
import com.pelrotia.app.grade5.math.util.SoundPlayer;
import com.pelrotia.app.grade5.math.util.ui.UiUtils;
import com.pelrotia.app.grade5.math.util.powerups.PowerUpController;

public class PowerDetailView extends LinearLayout implements View.OnClickListener{

	private PowerUpController.PowerUpType powerType;

	private TextView nameView;
	private TextView countView;
	private ImageViewColorFilter iconView;

	public PowerDetailView(Context context) {
		this(context, null);
	}

	public PowerDetailView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		// Views are looked up only after power_detail is inflated into this layout, and listeners
		// are bound only after the lookup, because bindListeners uses iconView.
		inflate(getContext(), R.layout.power_detail, this);

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundResource(R.drawable.power_detail_border);

		bindViews();
		bindListeners();
	}

	private void bindViews() {

		this.nameView = (TextView)findViewById(R.id.name);
		this.countView = (TextView)findViewById(R.id.powerCount);
		this.iconView = (ImageViewColorFilter)findViewById(R.id.power);
	}

	private void bindListeners() {

		this.setOnClickListener(this);
		this.iconView.setOnClickListener(this);

		View iconDetaiView = findViewById(R.id.detail);
		iconDetaiView.setOnClickListener(this);
	}

	/**
	 * Call this before the view is attached or clicked, since onAttachedToWindow and onClick read
	 * powerType.
	 */
	public void setPowerType(PowerUpController.PowerUpType powerType) {
		this.powerType = powerType;
		this.nameView.setText(PowerUpController.getName(getContext(), this.powerType));

		iconView.setImageResource(PowerUpController.getSmallIcon(powerType));

		Lifelines player = new PlayerDao(getContext()).getCurrentPlayer();
		int powerCount = 0;
		// Types other than TIME, SWITCH and JOKER show a count of 0. Example: three jokers left
		// shows x3, while none left shows x0 and the icon gets its default filter.
		switch (powerType) {
			case TIME:
				powerCount = player.getTimeLeft();
				break;
			case SWITCH:
				powerCount = player.getSwitchLeft();
				break;
			case JOKER:
				powerCount = player.getJokerLeft();
				break;
			default:
				break;
		}
		countView.setText("x" + powerCount);
		if (powerCount < 1) {
			iconView.applyDefaultFilter();
		}

		iconView.setFeedback(false);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The height comes from the powerDetailHeight dimension. Every type other than TIME,
		// including an unset one, is also pulled up by a -3 dp top margin, which requires
		// LinearLayout parameters from the parent.
		this.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.powerDetailHeight);
		if (powerType != PowerUpController.PowerUpType.TIME) {
			((LinearLayout.LayoutParams)this.getLayoutParams()).topMargin = -UiUtils.DisplayUtils.dpToPx(3);
		}

	}

	@Override
	public void onClick(View v) {
		// Ignored unless Application.canProceed() allows. The single yes button has no listener
		// and only closes the dialog, and the description is padded by a blank line above and
		// below.
		if (Application.canProceed()) {
			SoundPlayer.playSound(getContext(), R.raw.click);
			AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
			dialog.setTitle(PowerUpController.getName(getContext(), powerType));

			dialog.setMessage("\n" + PowerUpController.getDescription(getContext(), powerType) + "\n");
			dialog.setPositiveButton(R.string.yes, null);
			dialog.setCancelable(false);
			dialog.show();
		}
	}
}
