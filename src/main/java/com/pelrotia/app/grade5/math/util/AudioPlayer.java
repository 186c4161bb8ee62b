package com.pelrotia.app.grade5.math.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.webkit.WebView;

/**
 * Plays the media clips of the exercise page, one at a time. The page names a clip by its id,
 * "/name", and the file is the current content's media/name. When a clip ends, the page is told
 * through its audioEnded(id) function.
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener {

	private static final String TAG = AudioPlayer.class.getName();

	private final Context context;
	private final WebView webView;
	private MediaPlayer player;
	private String currentId;

	public AudioPlayer(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
	}

	/**
	 * Resumes the clip if it is the current one, otherwise starts it from the beginning.
	 */
	public void play(String id) {
		if (player == null || !id.equals(currentId)) {
			reset();
			String path = Preferences.getInstance(context).getContentPath() + "media" + id;
			try {
				player = new MediaPlayer();
				player.setDataSource(path);
				player.setOnCompletionListener(this);
				player.prepare();
				currentId = id;
			} catch (Exception e) {
				Logger.logException(TAG, "Cannot play " + path, e);
				reset();
				return;
			}
		}
		player.start();
	}

	public void pause(String id) {
		if (player != null && id.equals(currentId) && player.isPlaying()) {
			player.pause();
		}
	}

	/**
	 * Moves the clip to the position, in seconds; only the current clip can be moved.
	 */
	public void seek(String id, double position) {
		if (player != null && id.equals(currentId)) {
			player.seekTo((int) (position * 1000));
		}
	}

	/**
	 * Pauses the clip and rewinds it, so the next play starts over.
	 */
	public void stop() {
		if (player != null) {
			if (player.isPlaying()) {
				player.pause();
			}
			player.seekTo(0);
		}
	}

	/**
	 * Releases the clip; the next play opens it again.
	 */
	public void reset() {
		if (player != null) {
			player.release();
			player = null;
		}
		currentId = null;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (currentId != null) {
			webView.loadUrl("javascript:audioEnded(\"" + currentId + "\");");
		}
	}
}
