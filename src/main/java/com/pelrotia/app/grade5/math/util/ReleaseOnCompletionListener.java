/*
 * Frees a finished player and clears SoundPlayer's shared current player, so releasePlayer does
 * not touch a released player.
 */
package com.pelrotia.app.grade5.math.util;

import android.media.MediaPlayer;

final class ReleaseOnCompletionListener implements MediaPlayer.OnCompletionListener {

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.release();
		SoundPlayer.currentPlayer = null;
	}

}
