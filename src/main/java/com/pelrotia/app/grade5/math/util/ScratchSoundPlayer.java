/*
 * Plays a scratch effect from three clips, a start, a looping middle and an end, all at the
 * effects volume from SoundPlayer. The three players are created together and used only as a set.
 * If any one fails to load, all are released, and every later play or stop call does nothing.
 */
package com.pelrotia.app.grade5.math.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.pelrotia.app.grade5.math.R;

public class ScratchSoundPlayer extends SoundPlayer {

	MediaPlayer startSound;
	MediaPlayer endSound;
	MediaPlayer loopSound;
	Context context;
	
	public ScratchSoundPlayer(Context context) {
		this.context = context;
		
		startSound = MediaPlayer.create(context, R.raw.scratch_start);
		endSound =  MediaPlayer.create(context, R.raw.scratch_end);
		loopSound= MediaPlayer.create(context, R.raw.scratch_loop);
		if (startSound != null 
			&& endSound != null 
			&& loopSound != null) {
			
			float volume = SoundPlayer.getEffectsVolume(context);
			startSound.setVolume(volume, volume);
			endSound.setVolume(volume, volume);
			loopSound.setVolume(volume, volume);
			loopSound.setLooping(true);
		} else {
			// Releasing the players that did load leaves null fields, so canPlay stays false for
			// this instance.
			release();
		}
	}
	
	public void release() {
		if (startSound != null) {
			startSound.release();
			startSound = null;
		}
		if (endSound != null) {
			endSound.release();
			endSound = null;
		}
		if (loopSound != null) {
			loopSound.release();
			loopSound = null;
		}
	}
	
	private boolean canPlay() {
		return startSound != null 
				&& endSound != null
				&& loopSound != null
				&& isSoundEnabled(context);
	}
	
	public void playStart() {
		if (canPlay()) {
			startSound.start();
		}
	}
	
	public void playLoop() {
		if (canPlay()) {
			if (!loopSound.isPlaying()) {
				loopSound.start();
			}
		}
	}
	
	public void stopSounds() {
		if (canPlay()) {
			if (loopSound.isPlaying()) {
				loopSound.pause();
				// Rewinding after the pause makes the next start begin from the beginning of the
				// clip.
				loopSound.seekTo(0);
			}
			
			if (startSound.isPlaying()) {
				startSound.pause();
				startSound.seekTo(0);
			}
		}
	}
	
}
