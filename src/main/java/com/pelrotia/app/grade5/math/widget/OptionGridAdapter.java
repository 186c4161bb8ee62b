/*
 * Grid adapter that shows one radio-button row per option string and tracks a single selected
 * option in the static selectedIndex, which each new adapter resets to -1. getView binds each
 * row's label, font, stripe colour and checked state, and registers the adapter as the row's click
 * listener. onClick unchecks every attached row, checks the tapped one and stores its position,
 * read back from the radio button's tag. Because the index is static, all instances share it.
 */
package com.pelrotia.app.grade5.math.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.ui.UiUtils;

	public class OptionGridAdapter extends BaseAdapter implements View.OnClickListener {
		public static int selectedIndex;

		private final LayoutInflater inflater;

		/**
		 * Set in the constructor from isTablet: true gives stripes in pairs of cells, false
		 * colours every other position.
		 */
		private boolean alternateRows = true;
		private final String[] options;

		public OptionGridAdapter(Context context, String[] options) {
			this.inflater = LayoutInflater.from(context);
			OptionGridAdapter.selectedIndex = -1;
			this.options = options;
			this.alternateRows = UiUtils.DisplayUtils.isTablet();
		}

		/**
		 * Example with alternateRows true: positions 0, 1, 4 and 5 get light_blue_popup, while 2,
		 * 3, 6 and 7 get 0; with it false, positions 0, 2 and 4 are coloured. A result of 0 gives
		 * a transparent background.
		 */
		private int getRowColor(View view, int position) {
			int color = 0;
			if (this.alternateRows && (position % 4 == 0 || (position - 1) % 4 == 0)
					|| !this.alternateRows && position % 2 == 0) {
				color = R.color.light_blue_popup;
			}
			return color > 0 ? view.getResources().getColor(color) : 0;
		}


		public String getOption(int position) {
			return this.options[position];
		}

		@Override
		public int getCount() {
			return this.options.length;
		}

		@Override
		public Object getItem(int position) {
			return this.getOption(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OptionViewHolder holder;
			// A recycled view keeps its holder in the tag; every value below is rebound each time,
			// because a recycled row may have shown another position.
			View view = convertView;
			if (view == null) {

				holder = new OptionViewHolder();
				view = this.inflater.inflate(R.layout.application, null);
				holder.label = (TextView) view.findViewById(R.id.name);
				holder.radio = (RadioButton) view.findViewById(R.id.radioButton);
				view.setTag(holder);

			} else {

				holder = (OptionViewHolder) view.getTag();

			}

			view.setBackgroundColor(this.getRowColor(view, position));
			holder.label.setText(this.getOption(position));
			holder.label.setTypeface(UiUtils.FontUtil.getTypeface());
			// onClick reads the position stored here to update selectedIndex.
			holder.radio.setTag(position);
			holder.radio.setChecked(OptionGridAdapter.selectedIndex == position);
			view.setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(View v) {

			// Assumes the tapped row's parent is the GridView. Only rows currently attached as
			// children are unchecked; rows bound later take their state from selectedIndex in
			// getView.
			GridView parent = (GridView)v.getParent();

			int childCount = parent.getChildCount();
			for (int i = 0 ; i < childCount; i++) {
				View child = parent.getChildAt(i);
				RadioButton radioBtn = (RadioButton)child.findViewById(R.id.radioButton);
				radioBtn.setChecked(false);
			}

			RadioButton radioBtn = (RadioButton)v.findViewById(R.id.radioButton);
			radioBtn.setChecked(true);
			OptionGridAdapter.selectedIndex = (Integer) radioBtn.getTag();
		}


		private static class OptionViewHolder {
			RadioButton radio;
			TextView label;
		}

	}
