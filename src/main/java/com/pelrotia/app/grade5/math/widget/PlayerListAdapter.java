/*
 * List adapter that shows one row per Lifelines entry, each with a name and an action icon, and
 * acts as the click listener for both views. A row whose label equals the add_new_player string
 * tags both views "ADD_PLAYER". Other rows tag the icon with the player id and the name with the
 * row position. onClick reads these tags to broadcast a name tap, open AddPlayerActivity or open
 * EditPlayerActivity.
 */
package com.pelrotia.app.grade5.math.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.AddPlayerActivity;
import com.pelrotia.app.grade5.math.EditPlayerActivity;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.model.Lifelines;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.SoundPlayer;
import com.pelrotia.app.grade5.math.util.ui.UiUtils;

import java.util.List;

public class PlayerListAdapter extends BaseAdapter implements View.OnClickListener {

	private final List<Lifelines> players;

	private final LayoutInflater inflater;
	private final Preferences preferences;

	public PlayerListAdapter(Context context, List<Lifelines> content) {

		this.inflater = LayoutInflater.from(context);
		players = content;
		preferences = Preferences.getInstance(context);
	}

	public Lifelines getPlayer(int position) {

		return this.players.get(position);
	}

	@Override
	public int getCount() {

		return this.players.size();
	}

	@Override
	public Object getItem(int position) {

		return this.getPlayer(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PlayerViewHolder holder;
		View v = convertView;
		// Listeners are attached only when a row is inflated and recycled rows keep them. Tags,
		// texts and colours are rebound every time, because a recycled row may switch between the
		// add row and a player row.
		if (convertView == null) {

			holder = new PlayerViewHolder();
			v = this.inflater.inflate(R.layout.player, null);
			holder.nameView = (TextView) v.findViewById(R.id.playerName);
			holder.actionView = (ImageView) v.findViewById(R.id.action);
			holder.actionView.setOnClickListener(this);
			holder.nameView.setOnClickListener(this);
			v.setTag(holder);

		} else {

			holder = (PlayerViewHolder) v.getTag();
		}

		String name = players.get(position).getLabel();


		holder.nameView.setText(name);
		holder.nameView.setTypeface(UiUtils.FontUtil.getTypeface());

		// The add row is recognised by comparing its label with the add_new_player string.
		if (name.equals(v.getResources().getString(R.string.add_new_player))) {
			holder.actionView.setImageResource(R.drawable.addnewplayer_popup_players);
			holder.nameView.setTextColor(v.getResources().getColor(R.color.light_grey));
			holder.actionView.setTag("ADD_PLAYER");
			holder.nameView.setTag("ADD_PLAYER");

		} else {

			holder.actionView.setImageResource(R.drawable.pencil_popup_players);
			String id = Long.toString(players.get(position).getId());

			// The player whose id matches the stored player_id preference is shown in white; the
			// others are light grey.
			if(players.get(position).getId() == preferences.getLong("player_id"))
				holder.nameView.setTextColor(v.getResources().getColor(R.color.white));
			else
				holder.nameView.setTextColor(v.getResources().getColor(R.color.light_grey));

			holder.actionView.setTag(id);
			// The name view carries the position, not the id; onClick turns it back into a list
			// index.
			holder.nameView.setTag(position);
		}

		return v;
	}

	private class PlayerViewHolder {
		TextView nameView;
		ImageView actionView;
	}

	@Override
	public void onClick(View v) {

		String tag = v.getTag().toString();
		// The rows' context must be an Activity, or this cast throws.
		final Activity context = (Activity)v.getContext();
		SoundPlayer.playSound(context, R.raw.click);
		// Name tap on a player row, where the tag is the position. Example: tapping the third row
		// sends position 2 and that player's id in a local broadcast with action "Player name
		// taped".
		if (v.getId() == R.id.playerName && !tag.equals("ADD_PLAYER")) {

			long position = Long.parseLong(tag);
			long id = players.get(Integer.parseInt(tag)).getId();
			Intent intent = new Intent("Player name taped");

			intent.putExtra("position", position);
			intent.putExtra("player_id", id);
			LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
		} else {

			// Here the tag is either ADD_PLAYER or, from an icon, the player id as text.
			if (tag.equals("ADD_PLAYER")) {
				context.startActivity(new Intent(context, AddPlayerActivity.class));

			} else {
				Intent intent = new Intent(context, EditPlayerActivity.class);
				intent.putExtra("player_id", Long.parseLong(tag));
				context.startActivity(intent);
			}
		}
		// Applied after every branch, including the broadcast branch, which starts no activity.
		context.overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
	}
}
