/*
 * Lists the stored players in a ListView and lets the user pick the active one, whose id is saved
 * in the "player_id" preference. onResume() loads players through PlayerDao and makes sure at
 * least a guest exists and the saved id points at a real player. It then appends a placeholder row
 * with id -1 for adding a player and registers a local broadcast receiver for the "Player name
 * taped" action. The receiver is unregistered in onPause() and finish(), so it is active only
 * while the screen is in front.
 */
package com.pelrotia.app.grade5.math;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.dao.PlayerDao;
import com.pelrotia.app.grade5.math.model.Lifelines;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.widget.BaseActivity;
import com.pelrotia.app.grade5.math.widget.PlayerListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PlayerListActivity extends BaseActivity implements View.OnClickListener {
    private ListView playerList;
    private final BroadcastReceiver playerReceiver = new PlayerSelectReceiver(this);

    private void highlightSelected(long pos) {
        int count = playerList.getChildCount() - 1;

        for (int i = 0; i < count; i++) {
            TextView view = (TextView) playerList.getChildAt(i).findViewById(R.id.playerName);

            view.setTextColor(getResources().getColor(i == pos ? R.color.white : R.color.light_grey));
        }
    }

    /**
     * Colours the chosen row, saves its id as the current player and closes the screen. It is
     * package-visible and final so code outside this class can call it.
     */
    final void selectPlayer(long playerPosition, long playerID) {
        highlightSelected(playerPosition);
        Preferences.getInstance(this).putLong("player_id", playerID);
        finish();
    }

    /**
     * The receiver is unregistered here and in onPause, and onBackPressed routes through this method too.
     */
    @Override
    public void finish() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerReceiver);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerReceiver);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setScreenTitle(getResources().getString(R.string.player_list_activity));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_list);

        bindCloseButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayerDao playerDao = new PlayerDao(this);
        List<Lifelines> players = playerDao.listAll();
        Preferences preferences = Preferences.getInstance(this);

        // When the DAO gives null or an empty list, a guest with id 1 is inserted and selected.
        // The list then always has at least one real player before the placeholder is added.
        if ((players == null) || players.isEmpty()) {
            if (players == null) {
                players = new ArrayList<Lifelines>();
            }

            long guestId = 1L;
            Lifelines guest = new Lifelines();
            guest.setId(guestId);
            guest.setLabel(getResources().getString(R.string.guest));
            playerDao.insert(guest);
            players.add(guest);
            preferences.putLong("player_id", guestId);
        } else {
            //Make sure currently selected player exists
            int selectedIndex = 0;
            // Linear search for the saved id. For example, with ids [3, 5] and a saved id of 7,
            // the index reaches 2, which equals the size, so the selection falls back to id 3.
            while (selectedIndex < players.size() && players.get(selectedIndex).getId() != preferences.getLong("player_id")) {
                selectedIndex++;
            }
            if (selectedIndex == players.size()) {
                preferences.putLong("player_id", players.get(0).getId());
            }
        }

        //Add fake player, used to add new players
        Lifelines addPlayer = new Lifelines();
        // Id -1 marks the placeholder row for adding a player; it is added only to the in-memory
        // list and is never stored.
        addPlayer.setId(-1L);
        addPlayer.setLabel(getResources().getString(R.string.add_new_player));
        players.add(addPlayer);

        PlayerListAdapter adapter = new PlayerListAdapter(this, players);
        playerList = (ListView) findViewById(R.id.listViewPlayers);
        playerList.setAdapter(adapter);
        playerList.setSelector(android.R.color.transparent);

        // Registered on each resume and paired with the unregister in onPause(), so each time the
        // screen is in front exactly one registration is active.
        LocalBroadcastManager.getInstance(this).registerReceiver(playerReceiver, new IntentFilter("Player name taped"));
    }
}
