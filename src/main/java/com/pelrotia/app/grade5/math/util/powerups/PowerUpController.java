/*
 * Draws power-ups at random from a fixed 100-slot deck, and applies, consumes and describes them
 * for the current player. The constructor fills the deck from the static powerUpOrder and
 * poolCounts tables. It also loads the Progress record for the current player and the current pack
 * item. drawRandom returns a type, apply adds it to the player's TIME, SWITCH or JOKER count
 * (capped at maxPerType) or to the Progress score, and consume removes one; each persists the
 * player, and apply also persists the Progress. The static helpers map a type to its string or
 * drawable resource.
 */
package com.pelrotia.app.grade5.math.util.powerups;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.dao.PlayerDao;
import com.pelrotia.app.grade5.math.dao.UserContentDao;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.model.Lifelines;
import com.pelrotia.app.grade5.math.model.Progress;
import com.pelrotia.app.grade5.math.util.AnalyticsTracker;
import com.pelrotia.app.grade5.math.util.NetworkUtils;

import java.util.Random;

public class PowerUpController
{
    public enum PowerUpType
    {
        /**
         * NONE is drawn from the deck like the other types, but apply changes nothing for it and
         * it has no name, description or icon.
         */
        TIME, SWITCH, JOKER, JACKPOT, POINTS_10, POINTS_50, POINTS_100, NONE
    }

    private final Context context;
    private final boolean enabled;

    /**
     * Each slot holds one type, so a type's count in poolCounts is its chance out of 100 on a
     * random draw.
     */
    private final PowerUpType[] deck = new PowerUpType[100];

    private final PackDao progressStore;
    private final PlayerDao playerStore;
    private final UserContentDao scratchStore;

    /**
     * Loaded once in the constructor and kept; every points power-up adds to this instance and
     * writes it back, so scores build on the value read at construction.
     */
    private final Progress pointsTracker;

    public PowerUpController(Context context)
    {
        // Runs before the fields are set; it reads only the static tables, which are initialised
        // when the class loads.
        fillDeck();
        this.context = context;
        // Connectivity is read once here, and it only decides whether a pending jackpot is
        // honoured in drawRandom.
        this.enabled = NetworkUtils.isConnected(context);
        this.playerStore = new PlayerDao(context);
        this.progressStore = new PackDao(context);
        ContentItem contentSelection = this.progressStore.findCurrent();

        this.scratchStore = new UserContentDao(context);
        // Needs findCurrent and getCurrentPlayer to return non-null values; the Progress is keyed
        // by player id and item uid.
        pointsTracker = this.scratchStore.getOrCreateProgress(new PlayerDao(this.context).getCurrentPlayer().getId(), contentSelection.getUid());
    }

    public static String getName(Context context, PowerUpType type)
    {
        // NONE matches no case and returns the empty string.
        String value = "";
        switch (type)
        {
            case TIME:
                value = context.getString(R.string.power_time);
                break;
            case SWITCH:
                value = context.getString(R.string.power_switch);
                break;
            case JOKER:
                value = context.getString(R.string.power_joker);
                break;
            case POINTS_10:
                value = context.getString(R.string.power_points_10);
                break;
            case POINTS_50:
                value = context.getString(R.string.power_points_50);
                break;
            case POINTS_100:
                value = context.getString(R.string.power_points_100);
                break;
            case JACKPOT:
                value = context.getString(R.string.power_jackpot);
                break;
        }
        return value;
    }

    public static String getDescription(Context context, PowerUpType type)
    {
        String value = "";
        switch (type)
        {
            case TIME:
                value = context.getString(R.string.power_time_desc);
                break;
            case SWITCH:
                value = context.getString(R.string.power_switch_desc);
                break;
            case JOKER:
                value = context.getString(R.string.power_joker_desc);
                break;
            // Points types reuse their name strings as their description; JACKPOT and NONE return
            // the empty string.
            case POINTS_10:
                value = context.getString(R.string.power_points_10);
                break;
            case POINTS_50:
                value = context.getString(R.string.power_points_50);
                break;
            case POINTS_100:
                value = context.getString(R.string.power_points_100);
                break;
            case JACKPOT:
                break;
        }
        return value;
    }

    private void fillDeck()
    {
        int idx = 0;
        for (int i = 0; i < poolCounts.length; i++)
        {
            int howMany = poolCounts[i];
            for (int j = 0; j < howMany; j++)
            {
                // Fills consecutive runs: slots 0-29 TIME, 30-47 SWITCH, 48-65 JOKER, 66-70
                // JACKPOT, 71-76 POINTS_10, 77-80 POINTS_50, 81-84 POINTS_100 and 85-99 NONE.
                deck[idx++] = powerUpOrder[i];
            }
        }
    }

    private static PowerUpType[] powerUpOrder = new PowerUpType[]{PowerUpType.TIME, PowerUpType.SWITCH,
            PowerUpType.JOKER, PowerUpType.JACKPOT, PowerUpType.POINTS_10, PowerUpType.POINTS_50,
            PowerUpType.POINTS_100, PowerUpType.NONE};

    /**
     * Matched to powerUpOrder by index, and the counts must sum to deck.length (100). A larger sum
     * overflows the array, and a smaller one leaves null slots that drawRandom can return.
     */
    private static int[] poolCounts = new int[]{30, 18, 18, 5, 6, 4, 4, 15};

    /**
     * Upper bound for each of the time, switch and joker counts; it is also inserted into the
     * max-reached message.
     */
    public static int maxPerType = 3;
    public static int dailyLimit = 2;

    public static int getSmallIcon(PowerUpType type)
    {
        // JACKPOT and NONE have no small icon and yield 0.
        int value = 0;
        switch (type)
        {
            case TIME:
                value = R.drawable.power_time_small;
                break;
            case SWITCH:
                value = R.drawable.power_switch_small;
                break;
            case JOKER:
                value = R.drawable.power_joker_small;
                break;
            case POINTS_10:
            case POINTS_50:
            case POINTS_100:
                value = R.drawable.scratch_points;
                break;
        }
        return value;
    }

    /**
     * Static, so all controllers share it; it stays set until a controller that has a connection
     * draws it.
     */
    public static boolean jackpotPending = false;

    public PowerUpType drawRandom()
    {
        PowerUpType power = PowerUpType.NONE;
        if (enabled && jackpotPending)
        {
            power = PowerUpType.JACKPOT;
            jackpotPending = false;
        }
        else
        {
            // Uniform index from 0 to 99 into the deck, so JACKPOT can also come from its 5 slots.
            int i = new Random().nextInt(deck.length);

            power = deck[i];
        }
        return power;
    }

    public void apply(PowerUpType power)
    {
        Lifelines player = playerStore.getCurrentPlayer();

        boolean isJackpot = power == PowerUpType.JACKPOT;
        // The toast only warns; the increment below still runs, and min keeps the count at
        // maxPerType.
        if (!isJackpot && context instanceof Activity && player.isAtMaximum(power))
        {
            String message = context.getString(R.string.max_power_ups_reached, maxPerType);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        switch (power)
        {
            case TIME:
                player.setTimeLeft(Math.min(player.getTimeLeft() + 1, maxPerType));
                break;
            case SWITCH:
                player.setSwitchLeft(Math.min(player.getSwitchLeft() + 1, maxPerType));
                break;
            case JOKER:
                player.setJokerLeft(Math.min(player.getJokerLeft() + 1, maxPerType));
                break;
            case JACKPOT:
                // Jackpot sets all three counts to maxPerType whatever their previous values.
                player.setTimeLeft(maxPerType);
                player.setSwitchLeft(maxPerType);
                player.setJokerLeft(maxPerType);
                break;
            case POINTS_10:
                pointsTracker.setScore(pointsTracker.getScore() + 10);
                break;
            case POINTS_50:
                pointsTracker.setScore(pointsTracker.getScore() + 50);
                break;
            case POINTS_100:
                pointsTracker.setScore(pointsTracker.getScore() + 100);
                break;
        }
        if (isJackpot && context instanceof Activity && player.isAnyEnabled())
        {
            Toast.makeText(context, R.string.max_power_ups_reached_jackpot, Toast.LENGTH_SHORT).show();
        }

        // Both records are written on every call, also for NONE, where nothing changed.
        scratchStore.update(pointsTracker);
        playerStore.update(player);
    }

    public void consume(PowerUpType power)
    {
        Lifelines player = playerStore.getCurrentPlayer();
        if (power == PowerUpType.TIME)
        {
            // Floored at 0, but the analytics event is still sent when the count was already 0.
            player.setTimeLeft(Math.max(player.getTimeLeft() - 1, 0));
            AnalyticsTracker.sendPowerUpEvent(context, "Time used");
        }
        else if (power == PowerUpType.SWITCH)
        {
            player.setSwitchLeft(Math.max(player.getSwitchLeft() - 1, 0));
            AnalyticsTracker.sendPowerUpEvent(context, "Switch used");
        }
        else if (power == PowerUpType.JOKER)
        {
            player.setJokerLeft(Math.max(player.getJokerLeft() - 1, 0));
            AnalyticsTracker.sendPowerUpEvent(context, "Joker used");
        }
        // Only the three counted types change; any other type rewrites the unchanged player and
        // sends no analytics event.
        playerStore.update(player);
    }

    public String describe(PowerUpType power)
    {
        String value = "";
        switch (power)
        {
            // NONE yields an empty string. TIME, SWITCH and JOKER fall to default and get the
            // generic label, a newline and the name.
            case NONE:
                value = "";
                break;
            case JACKPOT:
            case POINTS_10:
            case POINTS_50:
            case POINTS_100:
                value = getName(context, power);
                break;
            default:
                value = context.getString(R.string.a_power_up) + "\n" + getName(context, power);
                break;
        }
        return value;
    }

    public int getIcon(PowerUpType type)
    {
        // Unlike getSmallIcon, JACKPOT has an icon here; NONE yields 0.
        int value = 0;
        switch (type)
        {
            case TIME:
                value = R.drawable.power_time;
                break;
            case SWITCH:
                value = R.drawable.power_switch;
                break;
            case JOKER:
                value = R.drawable.power_joker;
                break;
            case POINTS_10:
            case POINTS_50:
            case POINTS_100:
                value = R.drawable.scratch_points;
                break;
            case JACKPOT:
                value = R.drawable.power_jackpot;
                break;
        }
        return value;
    }
}
