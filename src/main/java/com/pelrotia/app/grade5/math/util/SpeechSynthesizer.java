/*
 * Speaks text through Android's TextToSpeech and announces the end of speech with a
 * SPEECH_SYNTHESIS_FINISHED_SPEAKING local broadcast. The engine is built only when the speech
 * feature is on and the locale is not the default. Text is split at spaced hyphens into chunks,
 * with a recorded pause between them. Opening the drawer stops speech. release must be called to
 * shut the engine down and unregister both receivers.
 */
package com.pelrotia.app.grade5.math.util;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.speech.tts.TextToSpeech;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.Broadcasts.EventBroadcast;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;

public class SpeechSynthesizer implements TextToSpeech.OnInitListener {

	private static final String logTag = SpeechSynthesizer.class.getName();
	/**
	 * Static, so the install prompt appears at most once per process, across all instances.
	 */
	private static boolean installPromptShown = false;

	private final Context context;
	private final Locale locale;
	private final BroadcastReceiver drawerReceiver;
	private final BroadcastReceiver foregroundReceiver;
	private TextToSpeech tts = null;
	private int utteranceCounter = 0;
	private boolean hasGoogleEngine = false;

	public SpeechSynthesizer(Context context) {
		this.context = context;
		this.locale = new Locale(context.getString(R.string.speech_synthesis_language));

		initTts();
		drawerReceiver = new StopSpeechReceiver(this);
		foregroundReceiver = new ForegroundSpeechReceiver(this);
		
		Broadcasts.registerReceiver(context, EventBroadcast.DRAWER_OPENING, drawerReceiver);
		Broadcasts.registerReceiver(this.context, EventBroadcast.APPLICATION_ENTERED_FOREGROUND, foregroundReceiver);
	}
	
	/**
	 * Copies the raw pause sound to a fixed file in the public alarms directory and registers it
	 * with the engine under a fixed token, so speaking that token plays the pause; any failure is
	 * only logged.
	 */
	private void installPauseFile(Context context) {
		try {
			String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getAbsolutePath();  
			String pauseFilePath = dir + File.separator + "F7C6qrzji0Ry";
			Logger.logVerbose(logTag, pauseFilePath);
			
			new File(dir).mkdirs();
			File file1 = new File(pauseFilePath);
			FileOutputStream out1 = new FileOutputStream(file1);
			StreamUtils.copyStream(context.getResources().openRawResource(R.raw.tts_pause), out1);
			tts.addSpeech("F7C6qrzji0Ry", pauseFilePath);
		}
		catch (Exception e) {
			Logger.logException(logTag, "", e);
		}
	}

	final void onUtteranceDone(String utteranceId) {
		// Ids are the counter values from nextUtteranceParams, and only the latest one broadcasts:
		// after two speak calls the counter reads 2, so the completion of id 1 is ignored.
		if (Integer.parseInt(utteranceId) == utteranceCounter) {
			Broadcasts.broadcastEvent(context, EventBroadcast.SPEECH_SYNTHESIS_FINISHED_SPEAKING);
		}
	}
	
	private HashMap<String, String> nextUtteranceParams() {
		utteranceCounter++;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + utteranceCounter);
		return map;
	}

	final void initTts() {
		if (LocaleUtil.isFeatureOn(context, LocaleUtil.FeatureFlag.SPEECH_SYNTHESIS_ON)) {
			if(!LocaleUtil.isDefaultLocale()){
				// isLanguageAvailable is true while tts is null, so the first call builds the
				// engine because hasGoogleEngine starts false; later calls rebuild only while the
				// language or the Google engine is missing.
				if (!isLanguageAvailable() || !hasGoogleEngine) {
					if (tts != null) {
						tts.shutdown();
					}
					//"com.google.android.tts" is requested explicitly as the speech engine
					this.tts = new TextToSpeech(context, this, "com.google.android.tts");
					for (TextToSpeech.EngineInfo engineInfo : tts.getEngines()) {
						hasGoogleEngine |= engineInfo.name.equals("com.google.android.tts");
					}				
					installPauseFile(context);
				}
			}
		}
	}

	private boolean checkTtsReady() {
		boolean canTalk = false;
		// The first call without the Google engine shows the install prompt and refuses to speak;
		// later calls skip the prompt and go on to the remaining checks.
		if (!hasGoogleEngine && !installPromptShown) {
			installPromptShown = true;
			Dialogs.showInstallPrompt(context);
		}
		else if (tts == null || tts.getEngines().isEmpty()) {
			//no speakers
		}
		else if (!isLanguageAvailable()) {
			Dialogs.showLanguagePrompt(context);
		}
		else {
			canTalk = true;
		}
		return canTalk;
	}

	private boolean isLanguageAvailable() {
		return tts == null || tts.isLanguageAvailable(locale) >= 0;
	}

	public void speak(String text) {
		if (isEnabled() && checkTtsReady()) {
			String normalizedText = normalizeText(text);			
			String[] splitedText = normalizedText.split("(_)+");
			for (int i = 0; i < splitedText.length - 1; i++) {
				// Example: "3 - 4" becomes "3__4" and splits into "3" and "4", which are queued as
				// "3" (flushing earlier speech), the pause token, then "4".
				tts.speak(splitedText[i], ((i==0) ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD), null);
				tts.speak("F7C6qrzji0Ry", TextToSpeech.QUEUE_ADD, null);
			}
			// Only this last chunk gets an utterance id, so completion is reported once the whole
			// text is spoken; with a single chunk the loop is skipped, and the text is queued
			// behind any speech already playing.
			tts.speak(splitedText[splitedText.length - 1], TextToSpeech.QUEUE_ADD, nextUtteranceParams());
		}
		else {
			// The end is still broadcast when nothing can be spoken, so listeners waiting for it
			// are told.
			Broadcasts.broadcastEvent(context, EventBroadcast.SPEECH_SYNTHESIS_FINISHED_SPEAKING);
		}
	}

	public boolean isEnabled() {
		return tts != null && Preferences.getInstance(context).isSpeechEnabled();
	}
	
	public String normalizeText(String inputText) {
		String normalizedText = inputText.replaceAll("\\s+-\\s+", "__");
		return normalizedText;
	}

	public void stop() {
		if (tts != null) {
			tts.stop();
			Broadcasts.broadcastEvent(context, EventBroadcast.SPEECH_SYNTHESIS_FINISHED_SPEAKING);
		}
	}
	
	public void release() {
		if (tts != null) {
			stop();				
			tts.shutdown();
		}
		
		if (drawerReceiver != null) {
			Broadcasts.unregisterReceiver(context, drawerReceiver);
		}
		
		if (foregroundReceiver != null) {
			Broadcasts.unregisterReceiver(context, foregroundReceiver);
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public void onInit(int status) {
		if (tts != null) {
			// These settings are applied only after the engine reports it is ready; the listener
			// type depends on the platform level because the progress listener needs
			// ICE_CREAM_SANDWICH_MR1.
			tts.setSpeechRate(.8f);
			tts.setLanguage(this.locale);

	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
	            tts.setOnUtteranceProgressListener(new SpeechProgressListener(this));
	        } else {
	            @SuppressWarnings("deprecation")
				final TextToSpeech.OnUtteranceCompletedListener listenerImpl = new LegacyUtteranceListener(this);
	            tts.setOnUtteranceCompletedListener(listenerImpl);
	        }
		}
    }
}
