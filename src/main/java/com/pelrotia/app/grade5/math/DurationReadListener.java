/*
 * Once the media player is prepared, copies the video view's duration into the owning progress
 * task's videoDuration field.
 */
package com.pelrotia.app.grade5.math;

import android.media.MediaPlayer;

class DurationReadListener implements MediaPlayer.OnPreparedListener {
	final InterstitialAdActivity.VideoProgressTask owner;

	DurationReadListener(InterstitialAdActivity.VideoProgressTask owner) {
		this.owner = owner;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Read here because a video's duration is only known after preparation completes.
		owner.videoDuration = this.owner.activity.videoView.getDuration();
	}
}
