/*
 * Plays one short effect at a time through a static MediaPlayer shared with
 * ReleaseOnCompletionListener, following the stored sound switch and effects volume.
 */
package com.pelrotia.app.grade5.math.util;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {

	private static final String logTag = SoundPlayer.class.getName();
	static MediaPlayer currentPlayer;
	
	/**
	 * Returns the started player, or null when sound is disabled or the resource could not be
	 * loaded; the previous player is released first, so a new effect cuts off a playing one.
	 */
	public static MediaPlayer playSound(Context context, int resourceId) {
		MediaPlayer mp = null;
		if (isSoundEnabled(context)) {
			releasePlayer();
			currentPlayer = MediaPlayer.create(context, resourceId);
			if (currentPlayer != null) {
				mp = currentPlayer;

				currentPlayer.setOnCompletionListener(
						new ReleaseOnCompletionListener());
				
				float volume = getEffectsVolume(context);
				currentPlayer.setVolume(volume, volume);
				
				currentPlayer.start();
			}
		}
		return mp;
	}
	
	protected static boolean isSoundEnabled(Context context) {
		// Sound counts as enabled when the preference was never set.
		return Preferences.getInstance(context).getBoolean(Preferences.PrefKey.SOUND_ENABLED, true);
	}

	protected static float getEffectsVolume(Context context) {
		// The stored level is divided by ten; for example, a stored 7 gives 0.7 for
		// MediaPlayer.setVolume. Unset, it is 10, the level the settings screen shows.
		return (float)(Preferences.getInstance(context).getInt("level_volume_effects", 10) / 10.0);
	}

	public static void releasePlayer() {
		try {
			if (currentPlayer != null) {
				if(currentPlayer.isPlaying()) {
					currentPlayer.stop();
					currentPlayer.release();
				}
			}
		} catch (Exception e) {
			Logger.logException(logTag, "Unexpected error occurred: ", e);
		}
	}
	
}
