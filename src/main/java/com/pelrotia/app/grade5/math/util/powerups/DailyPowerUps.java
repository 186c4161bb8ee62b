/*
 * Keeps each player's coin count in step with calendar days and with gameplay events, all gated by
 * the POWER_UPS_ENABLED feature flag. grantDailyPowerUps compares today with the day and year
 * saved in Preferences. It tops up every stored player by the days elapsed, to at most 2, and then
 * saves today so the next call measures from it. awardCoin and spendCoin change only the current
 * player, persist through PlayerDao and broadcast COINS_UPDATED.
 */
package com.pelrotia.app.grade5.math.util.powerups;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.dao.PlayerDao;
import com.pelrotia.app.grade5.math.model.Lifelines;
import com.pelrotia.app.grade5.math.util.AnalyticsTracker;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Preferences;

import java.util.Calendar;
import java.util.List;

/**
 * Maintains the starting coin pool with a day-based refill cycle,
 * and provides helpers to win / spend coins during gameplay.
 */
public class DailyPowerUps
{
    /**
     * Distributes the daily bonus of fresh coins if a new day started
     * and remembers the current day.
     */
    public static void grantDailyPowerUps(Context context)
    {
        // When the flag is off the saved day is not updated either, so the next call made with the
        // flag on counts from the last day saved.
        if (!LocaleUtil.isEnabled(context, LocaleUtil.FeatureFlag.POWER_UPS_ENABLED))
        {
            return;
        }

        PlayerDao playerDao = new PlayerDao(context);
        int daysPassed = daysSinceLastVisit(context);

        if (daysPassed > 0)
        {
            List<Lifelines> allPlayers = playerDao.listAll();

            for (Lifelines player : allPlayers)
            {
                // Only players below 2 are topped up, so a player with 5 coins keeps 5. Example: 1
                // coin after 3 days gives min(1 + 3, 2) = 2.
                if (player.getRemaining() < 2)
                {
                    int amount = Math.min(player.getRemaining() + daysPassed, 2);
                    player.setRemaining(amount);
                }
                // reset() and the update run for every player on a new day, including those that
                // got no coins.
                player.reset();
                playerDao.update(player);
            }
        }
        // Saved on every call, also when daysPassed is 0, so repeated calls on the same day grant
        // nothing more.
        loadDayVisit(context);
    }

    /**
     * Grants a single coin, up to 99.
     */
    public static void awardCoin(Context context)
    {
        if (!LocaleUtil.isEnabled(context, LocaleUtil.FeatureFlag.POWER_UPS_ENABLED))
        {
            return;
        }

        PlayerDao playerDao = new PlayerDao(context);
        Lifelines player = playerDao.getCurrentPlayer();
        // Capped at 99; at 99 the count stays 99 and the toast shows the max message.
        int amount = Math.min(player.getRemaining() + 1, 99);

        player.setRemaining(amount);
        playerDao.update(player);

        // The toast appears only for an Activity, but the broadcast below is sent for any context.
        if (context instanceof Activity)
        {
            Toast.makeText(context, amount == 99 ? R.string.max_coins_reached : R.string.coin_winned, Toast.LENGTH_SHORT).show();
        }
        Broadcasts.broadcastEvent(context, Broadcasts.EventBroadcast.COINS_UPDATED);
    }

    /**
     * Deducts one coin and counts it as used.
     */
    public static void spendCoin(Context context)
    {
        if (!LocaleUtil.isEnabled(context, LocaleUtil.FeatureFlag.POWER_UPS_ENABLED))
        {
            return;
        }

        PlayerDao playerDao = new PlayerDao(context);
        Lifelines player = playerDao.getCurrentPlayer();
        // Floored at 0, while used is incremented even if the count was already 0.
        int amount = Math.max(player.getRemaining() - 1, 0);

        player.setRemaining(amount);
        player.setUsed(player.getUsed() + 1);
        playerDao.update(player);

        AnalyticsTracker.sendCardEvent(context, "Scratched");
        Broadcasts.broadcastEvent(context, Broadcasts.EventBroadcast.COINS_UPDATED);
    }

    // --- Day tracking helpers ---

    private static int daysSinceLastVisit(Context context)
    {
        Preferences prefs = Preferences.getInstance(context);
        Calendar today = Calendar.getInstance();
        int currentDay   = today.get(Calendar.DAY_OF_YEAR);
        int currentYear  = today.get(Calendar.YEAR);
        // With no saved day the default is today, and with no saved year it is 0, so a first visit
        // returns 0.
        int savedDay     = prefs.getInt("lIOP6IkY7YMH9X3m", currentDay);
        int savedYear    = prefs.getInt("B#9jH8q6eaHBsvRe", 0);

        // Days elapsed within the same year; otherwise fall back to 2
        if ((savedDay == currentDay || savedYear != 0) && (currentYear == savedYear || savedYear == 0))
        {
            // Example: saved day 40 and today 43 in the same year returns 3; after a year change
            // the check fails and 2 is returned.
            return currentDay - savedDay;
        }
        return 2;
    }

    private static void loadDayVisit(Context context)
    {
        Calendar today = Calendar.getInstance();
        Preferences prefs = Preferences.getInstance(context);

        prefs.putInt("lIOP6IkY7YMH9X3m", today.get(Calendar.DAY_OF_YEAR));
        prefs.putInt("B#9jH8q6eaHBsvRe", today.get(Calendar.YEAR));
    }
}
