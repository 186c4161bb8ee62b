/*
 * Manages the Lifelines rows used as players, keyed by numeric id and looked up by name.
 * getCurrentPlayer ties the table to the player_id value in Preferences. It falls back to row 1 as
 * the guest and creates that row if it is missing. The other lookup helpers either report whether
 * a row exists or insert a new row when none matches.
 */
package com.pelrotia.app.grade5.math.dao;

import android.content.Context;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.database.AppDatabaseFactory;
import com.pelrotia.app.grade5.math.model.Lifelines;
import com.pelrotia.app.grade5.math.advertising.PlayerTableHelper;
import com.pelrotia.app.grade5.math.advertising.PlayerTableHelper.PlayerColumn;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.List;

public class PlayerDao extends SQLiteDao<Lifelines> {

    private final Context context;

    public PlayerDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns the result of update, not the player id.
     */
    public long renameById(long playerId, String newName) {
        Lifelines player = get(playerId);
        player.setLabel(newName);
        return update(player);
    }

    /**
     * The example carries both id and label, so a row matches only when both agree; otherwise the
     * result of insert is returned.
     */
    public long findOrInsert(String playerName, long id) {
        // Find by example by id and name
        Lifelines player = new Lifelines();
        player.setId(id);
        player.setLabel(playerName);
        Lifelines existing = getByExample(player);
        if (existing == null) {
            // Not found
            return insert(player);
        }
        return existing.getId();
    }

    /**
     * Returns the player having the id saved in app shared preferences or guest
     *
     * @return a Lifelines instance
     */
    public Lifelines getCurrentPlayer() {
        // Any id below 1, for example 0 or -5, is treated as the guest id 1.
        long playerId = Preferences.getInstance(context).getLong("player_id");
        if (playerId < 1) playerId = 1;
        Lifelines player = get(playerId);
        // A saved id whose row no longer exists falls back to the existing guest row.
        if (player == null && playerId != 1) player = get(1L);
        // Reached only when row 1 is missing as well; the guest row is recreated with id 1 and the
        // localized guest string as its label.
        if (player == null) {
            player = new Lifelines();
            player.setId(1);
            player.setLabel(context.getResources().getString(R.string.guest));
            insert(player);
        }
        return player;
    }

    public boolean existsById(long id) {
        return (get(id) != null);
    }

    public boolean existsByName(String name) {
        List<Lifelines> list = load()
                .eq(PlayerColumn.NAME, name)
                .list();
        return (!list.isEmpty());
    }

    public long idForName(String name) {
        // Takes the first row with that name; if there is none, a row with only its label set is
        // inserted and the result of insert is returned.
        Lifelines player = load()
                .eq(PlayerColumn.NAME, name)
                .get();
        if (player != null) {
            return player.getId();
        } else {
            player = new Lifelines();
            player.setLabel(name);
            return insert(player);
        }
    }

    @Override
    public DatabaseHelper getDbHelper(Context context) {
        return AppDatabaseFactory.getInstance(context);
    }

    @Override
    public TableHelper<Lifelines> getTableHelper() {
        return new PlayerTableHelper();
    }
}
