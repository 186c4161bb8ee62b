package com.pelrotia.app.grade5.math.util.quiz;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pelrotia.app.grade5.math.ImageDisplayerActivity;
import com.pelrotia.app.grade5.math.ModalActivity;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.model.Category;
import com.pelrotia.app.grade5.math.model.Item;
import com.pelrotia.app.grade5.math.model.Question;
import com.pelrotia.app.grade5.math.util.AudioPlayer;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.SpeechSynthesizer;
import com.pelrotia.app.grade5.math.util.StreamUtils;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ExerciseWebViewClient extends WebViewClient {

    private static final String logTag = ExerciseWebViewClient.class.getName();
    /**
     * Current Question and Item pair, replaced by each showNextQuestion and null before the first
     * one. Answer checking, speech, joker, hint and solution handling all read it.
     */
    private Question exercise;
    private Item question;
    private AudioPlayer audioPlayer;

    /**
     * Optional. Every use is null-checked, so events are dropped while no listener is set.
     */
    private ExerciseCallback listener;

    private Fragment fragment;

    private QuestionPicker exerciseLoader;

    private SpeechSynthesizer textToSpeech;

    /**
     * Supplies the item list for QuestionPicker and the category passed to the hint and solution
     * dialogs.
     */
    private Category exerciseBook;

    /**
     * Native decimal keyboard. Its last focus time also drives isRecentClick.
     */
    private DecimalKeyboard keyboard;

    private final BroadcastReceiver ttsOffReceiver;

    private final BroadcastReceiver ttsButtonReceiver;

    private BroadcastReceiver fontSizeReceiver;

    private final BroadcastReceiver timeoutReceiver;

    /**
     * Package-private so EnterKeyListener and TtsOffReceiver can reach it. release() sets it to
     * null.
     */
    WebView webView;

    public ExerciseWebViewClient(Fragment fragment, WebView webView, Category exerciseBook) {
        this.fragment = fragment;
        this.webView = webView;
        this.exerciseBook = exerciseBook;
        exerciseLoader = new QuestionPicker(fragment.getActivity(), exerciseBook.listItemsForContext(fragment.getActivity()));
        keyboard = new DecimalKeyboard(fragment, R.id.keyboardview, R.id.decimalEditText, this);
        audioPlayer = new AudioPlayer(fragment.getActivity(), webView);
        textToSpeech = new SpeechSynthesizer(fragment.getActivity());
        ttsOffReceiver = new TtsOffReceiver(this);
        fontSizeReceiver = new FontSizeReceiver(this);
        ttsButtonReceiver = new TtsButtonReceiver(this);
        timeoutReceiver = new TimeoutReceiver(this);
        // Each receiver forwards to one method here: timer end to onTimeout, text size to
        // updateFontSize, speech on/off to refreshTtsButton, and end of speaking to the page's
        // TextToSpeech.allOff(). release() unregisters all four.
        Broadcasts.registerReceiver(fragment.getActivity(), Broadcasts.EventBroadcast.TIMER_DID_END, timeoutReceiver);
        Broadcasts.registerReceiver(fragment.getActivity(), Broadcasts.EventBroadcast.TEXT_SIZE_CHANGED, fontSizeReceiver);
        Broadcasts.registerReceiver(fragment.getActivity(), Broadcasts.EventBroadcast.SPEECH_SYNTHESIS_ON_CHANGED, ttsButtonReceiver);
        Broadcasts.registerReceiver(fragment.getActivity(), Broadcasts.EventBroadcast.SPEECH_SYNTHESIS_FINISHED_SPEAKING, ttsOffReceiver);
        this.webView.setOnKeyListener(new EnterKeyListener(this));
    }

    /**
     * Returns the text "true" or "false" so it can be spliced into a JavaScript call as a boolean
     * literal. Only HARDKEYBOARDHIDDEN_NO, meaning a hardware keyboard is exposed, gives "true".
     */
    private String hardKeyboardState(Configuration config) {
        if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            return "true";
        }
        return "false";
    }

    private void openImageZoom(String url) {
        // Ignores the tap when it falls too close to a keyboard focus change; otherwise it closes
        // the keyboard and stops speech before opening the zoom screen.
        if (!isRecentClick()) {
            closeKeyboard();
            stopTextToSpeech();
            ImageDisplayerActivity.start(fragment.getActivity(), url);
        }
    }

    /**
     * Reports the answer's correctness through onLoadingStateChanged, then stops speech and audio.
     */
    private void onAnswerResult(boolean result) {
        if (listener != null) {
            listener.onLoadingStateChanged(result);
        }
        stopTextToSpeech();
    }

    /**
     * Speaks the text behind a section name sent by the page. Text-selection items speak
     * getExpected(), matching the label ExerciseData shows for them, and choices get a letter
     * prefix. Unknown names are ignored.
     */
    private void speakSection(String section) {
        if (section.equals("question")) {
            textToSpeech.speak(question.isTextSelection() ? question.getExpected() : question.getQuestion());
        } else if (section.equals("exercice")) {
            textToSpeech.speak(exercise.getText());
        } else if (section.equals("selection")) {
            textToSpeech.speak(question.getSlug());
        } else if (section.equals("choice1")) {
            textToSpeech.speak("A __ " + question.getOption1());
        } else if (section.equals("choice2")) {
            textToSpeech.speak("B __ " + question.getOption2());
        } else if (section.equals("choice3")) {
            textToSpeech.speak("C __ " + question.getOption3());
        } else if (section.equals("choice4")) {
            textToSpeech.speak("D __ " + question.getOption4());
        }
    }

    private void checkFreeAnswer(String answer) {
        boolean good = false;
        // An empty answer counts as wrong without calling isAnswerCorrect.
        if (answer.length() > 0 && question.isAnswerCorrect(answer)) {
            webView.loadUrl("javascript:markFreeAnswer(true, \"\");");
            good = true;
        } else {
            Resources res = fragment.getResources();
            String solution = res.getString(R.string.good_answer_is);
            // The escaped quotes become \" inside the JavaScript string literal built below. For a
            // stored answer of 42, the page gets the good-answer text followed by <span
            // class=\"selected\">42</span>.
            String answerString = solution + " <span class=\\\"selected\\\">" + question.getAnswer() + "</span>";
            webView.loadUrl("javascript:markFreeAnswer(false, \"" + answerString + "\" );");
        }
        // The result is reported first, then the solution button is offered when the item has an
        // explanation or note.
        onAnswerResult(good);
        showSolutionButtonIfAny();
    }

    private void closeKeyboard() {
        if (keyboard != null) {
            keyboard.dismiss();
        }
        if (listener != null) {
            listener.onKeyboardHide();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void configureWebView() {
        webView.setBackgroundColor(0x01000000);
        webView.clearFormData();
        webView.setLayerType(DisplayUtils.WEBVIEW_LAYER_TYPE, null);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSaveFormData(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        String userAgent = webSettings.getUserAgentString();
        webSettings.setUserAgentString(userAgent + " " + fragment.getString(R.string.user_agent_suffix));
        // Reads the same preference that updateFontSize later reapplies when the text size
        // changes.
        webSettings.setDefaultFontSize(Preferences.getInstance(fragment.getActivity()).getTextSize());
    }

    /**
     * Copies every entry listed under the html/bin asset folder into filesDir/html/, which
     * initHtmlEngine then loads from, overwriting existing files. The first exception ends the
     * loop, so the remaining files are skipped, and it is only logged.
     */
    private void copyHtmlAssets() {
        AssetManager assets = fragment.getActivity().getAssets();
        String files[];
        try {
            files = assets.list("html/bin");
            for (String file : files) {
                InputStream in = fragment.getActivity().getAssets().open("html/bin/" + file);
                new File(fragment.getActivity().getFilesDir() + "/html/").mkdirs();
                File internalFile = new File(fragment.getActivity().getFilesDir() + "/html/" + file);
                OutputStream out = new FileOutputStream(internalFile);
                StreamUtils.copy(in, out);
            }
        } catch (Exception e) {
            Logger.logException(logTag, "void expandHtmlAssets()", e);
        }
    }

    /**
     * A call within 500 ms of the keyboard's last focus time, before or after it, counts as part
     * of that tap. With focus at 1000 ms and a zoom request at 1300 ms, the difference is 300, so
     * the zoom is ignored.
     */
    private boolean isRecentClick() {
        long currentTime = System.currentTimeMillis();
        long lastTime = keyboard.getLastFocusTime();
        long diff = Math.abs(lastTime - currentTime);
        return diff < 500;
    }

    /**
     * Advances the picker and stores the new pair in exercise and question before serializing, so
     * later page events refer to this item. The content path from preferences becomes the media
     * path prefix.
     */
    private String buildExerciseJson() throws IllegalAccessException {
        QuestionNavigator navigator = exerciseLoader.next();
        exercise = navigator.getCategory();
        question = navigator.getQuestion();
        ExerciseData data = new ExerciseData(exercise, question,
                Preferences.getInstance(fragment.getActivity()).getContentPath());
        return data.toJson();
    }

    class UrlInterceptClient extends WebViewClient {

        private String decodeUrlValue(String val) {
            String decoded;
            try {
                // '+' is turned into %2b first because URLDecoder would otherwise read it as a
                // space, so "1+2" stays "1+2" rather than "1 2". If the encoding is unsupported,
                // the raw value is returned.
                decoded = URLDecoder.decode(val.replace("+", "%2b"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.logException(logTag, "Error in decoding url value", e);
                decoded = val;
            }
            return decoded;
        }

        private String extractUrlValue(String url, String prefix) {
            String value = url.substring(prefix.length());
            value = decodeUrlValue(value);
            return value;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Once the page has loaded it learns the hardware-keyboard state. With speech on, it
            // also gets the orientation and a layout refresh.
            updateHardKeyboard(fragment.getResources().getConfiguration());
            if (textToSpeech.isEnabled()) {
                webView.loadUrl("javascript:setLandscape(" + DisplayUtils.isLandscape() + ");");
                webView.loadUrl("javascript:TextToSpeech.updateLayout();");
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(fragment.getActivity(), "Error: " + description, Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // After release() nulls webView, URLs are no longer intercepted. Otherwise the method
            // ends by returning true for every URL, recognised or not, so the WebView never
            // navigates on its own.
            if (webView == null) {
                return false;
            }
            if (url.startsWith("itooch://image/zoom/")) {
                openImageZoom(extractUrlValue(url, "itooch://image/zoom/"));
            } else if (url.startsWith("itooch://answer-field/")) {
                if (listener != null) {
                    // The final character of the URL is dropped before the field value is decoded.
                    String value = decodeUrlValue(url.substring("itooch://answer-field/".length(), url.length() - 1));
                    listener.onAnswerFieldChanged(value);
                }
            }
            // This if chain is separate from the one above. The prefixes handled there match none
            // of the branches below, so each URL is handled once.
            if (url.startsWith("itooch://question/answer/")) {
                // Answering is disabled in the page before the result is processed. The exact
                // endings "true" and "false" mean the page graded the answer itself. Any other
                // ending is a free-text answer, which has its last character dropped, is decoded
                // and is checked natively.
                webView.loadUrl("javascript:disableAnswer();");
                if (url.equals("itooch://question/answer/true")) {
                    onAnswerResult(true);
                    showSolutionButtonIfAny();
                } else if (url.equals("itooch://question/answer/false")) {
                    onAnswerResult(false);
                    showSolutionButtonIfAny();
                } else {
                    String answerWithIndex = url.substring(
                            "itooch://question/answer/".length(), url.length() - 1);
                    answerWithIndex = decodeUrlValue(answerWithIndex);
                    checkFreeAnswer(answerWithIndex);
                }
            } else if (url.equals("itooch://keyboard/numeric/show")) {
                // Opens the native decimal keyboard, whereas the plain keyboard/show request only
                // notifies the listener.
                keyboard.show(true);
                if (listener != null) {
                    listener.onNumericKeyboardShow();
                }
            } else if (url.equals("itooch://keyboard/show")) {
                if (listener != null) {
                    listener.onKeyboardShow();
                }
            } else if (url.equals("itooch://keyboard/hide")) {
                closeKeyboard();
            } else if (url.equals("itooch://loadExercice/finished")) {
                // The WebView may be hidden while the first exercise loads. It is shown once
                // loading finishes, and then the listener receives the stored pair.
                if (webView.getVisibility() == View.INVISIBLE) {
                    webView.setVisibility(View.VISIBLE);
                }
                if (listener != null) {
                    listener.onExerciseLoaded(exercise, question);
                }
                refreshTtsButton();
            } else if (url.startsWith("itooch://question/solution")) {
                stopTextToSpeech();
                // The solution dialog reads the item's explanation and note, while the hint below
                // reads the question's answer and hint. Speech is stopped before either opens.
                ModalActivity.showSolution(fragment.getActivity(), exerciseBook.getCategory(),
                        question.getExplanation(), question.getNote());
            } else if (url.startsWith("itooch://question/hint")) {
                stopTextToSpeech();
                ModalActivity.showHint(fragment.getActivity(), exerciseBook.getCategory(),
                        exercise.getAnswer(), exercise.getHint());
            } else if (url.startsWith("itooch://audio/play")) {
                // The prefix has no trailing slash, so the id is everything after "play" (or
                // "pause" below), decoded.
                String id = extractUrlValue(url, "itooch://audio/play");
                audioPlayer.play(id);
            } else if (url.startsWith("itooch://audio/pause")) {
                String id = extractUrlValue(url, "itooch://audio/pause");
                audioPlayer.pause(id);
            } else if (url.startsWith("itooch://audio/seek/")) {
                try {
                    String value = extractUrlValue(url, "itooch://audio/seek/");
                    // The value is "position|id", so "12.5|clip" seeks clip to 12.5. A non-numeric
                    // position is logged and ignored.
                    int pipeIdx = value.indexOf("|");
                    String id = value.substring(pipeIdx + 1);
                    String positionString = value.substring(0, pipeIdx);
                    double position = Double.parseDouble(positionString);
                    audioPlayer.seek(id, position);
                } catch (NumberFormatException e) {
                    Logger.logException(logTag, "Error while parsing position", e);
                }
            } else if (url.startsWith("itooch://text-to-speech/stop")) {
                stopTextToSpeech();
            } else if (url.startsWith("itooch://text-to-speech/")) {
                String element = url.substring("itooch://text-to-speech/".length());
                speakSection(element);
            }
            return true;
        }
    }

    private void showSolutionButtonIfAny() {
        // && binds tighter than ||, so the button shows when either the explanation or the note is
        // non-empty.
        if (question.getExplanation() != null && !question.getExplanation().isEmpty() ||
                (question.getNote() != null && !question.getNote().isEmpty())) {
            String lang = LocaleUtil.getLanguage();
            webView.loadUrl("javascript:showSolutionButton(\"" + lang + "\");");
        }
    }

    /**
     * Reapplies the preferred size, then redraws the speech button, since the page layout changes
     * with the font.
     */
    final void updateFontSize() {
        int textSize = Preferences.getInstance(fragment.getActivity()).getTextSize();
        webView.getSettings().setDefaultFontSize(textSize);
        refreshTtsButton();
    }

    final void refreshTtsButton() {
        // Does nothing once release() has nulled the WebView or the synthesizer, for example on a
        // late broadcast.
        if (webView != null && textToSpeech != null) {
            if (textToSpeech.isEnabled()) {
                webView.loadUrl("javascript:TextToSpeech.displayButton();");
            } else {
                webView.loadUrl("javascript:TextToSpeech.remove()");
            }
        }
    }

    public void submitAnswer() {
        webView.loadUrl("javascript:submitFreeAnswer();");
    }

    public void scrollUpAndFocus(int keyboardHeight) {
        scrollUpToAnswerField(keyboardHeight, true);
    }

    public void scrollUpToAnswerField(int keyboardHeight, boolean focus) {
        // The measured height is 0 before the WebView has been laid out. The page receives the
        // direction, the keyboard height and this height to work out the scroll.
        int h = webView.getMeasuredHeight();
        String scrollString = "javascript:scrollToFreeAnswerField('up', " + keyboardHeight + ", " + h + ");";
        webView.loadUrl(scrollString);
        if (focus) {
            webView.requestFocus();
        }
    }

    public void updateHardKeyboard(Configuration newConfig) {
        if (webView != null) {
            webView.loadUrl("javascript:setHardkeyboard(" + hardKeyboardState(newConfig) + ");");
        }
    }

    public void setListener(ExerciseCallback cb) {
        this.listener = cb;
    }

    public void setAnswerText(String answerText) {
        // answerText goes into a double-quoted JavaScript string as it stands, so it must not
        // contain unescaped double quotes or backslashes.
        webView.loadUrl("javascript:setFreeAnswerFieldValue(\"" + answerText + "\");");
    }

    public void setExerciseLoading(boolean loading) {
        if (webView != null) {
            // The boolean becomes a JavaScript true or false literal. The null check lets this run
            // safely after release().
            webView.loadUrl("javascript:waitExerciceFinishLoading(" + String.valueOf(loading) + ");");
        }
    }

    public void onTimeout() {
        webView.loadUrl("javascript:timeout();");
    }

    public void scrollDownToAnswerField(int keyboardHeight) {
        int h = webView.getMeasuredHeight();
        String scrollString = "javascript:scrollToFreeAnswerField('down', " + keyboardHeight + ", " + h + ");";
        webView.loadUrl(scrollString);
    }

    public void requestAnswerValue() {
        webView.loadUrl("javascript:getAnswerFieldValue();");
    }

    public void useJoker() {
        // Only text-selection and multiple-choice items have a joker, and for other items nothing
        // is sent. A question must already be loaded.
        String str = "";
        if (question.isTextSelection()) {
            str = "javascript:jokerTextSelection();";
        } else if (question.isMultipleChoice()) {
            str = "javascript:jokerMultipleChoice();";
        }
        if (!str.isEmpty()) {
            webView.loadUrl(str);
        }
    }

    public void stopExerciseLoader() {
        exerciseLoader.resetCurrent();
    }

    /**
     * showNextQuestion calls page functions, so this must run first. It copies the page files,
     * installs UrlInterceptClient, applies the settings and loads index.html from internal
     * storage, replacing the AudioPlayer built in the constructor. Any exception is only logged.
     */
    public void initHtmlEngine() {
        try {
            copyHtmlAssets();
            WebViewClient client = new UrlInterceptClient();
            configureWebView();
            audioPlayer = new AudioPlayer(fragment.getActivity(), webView);
            webView.setWebViewClient(client);
            webView.loadUrl("file://" + fragment.getActivity().getFilesDir() + "/html/index.html");
        } catch (Exception ex) {
            Logger.logException(logTag, "error while initializing html engine", ex);
        }
    }

    public void showNextQuestion() {
        try {
            // The JSON is built first, so if building it throws, nothing is sent and the loading
            // state is left unchanged. The JSON object is passed directly as the argument literal
            // of loadExercice.
            String json = buildExerciseJson();
            setExerciseLoading(true);
            webView.loadUrl("javascript:loadExercice(" + json + ");");
            audioPlayer.reset();
            stopTextToSpeech();
        } catch (IllegalAccessException e) {
            Logger.logException(logTag, "void showNextQuestion()", e);
        }
    }

    /**
     * Must be the last call. Afterwards the helpers and webView are null, so methods that use them
     * without a null check throw NullPointerException. Call it while the fragment still has its
     * activity, because unregistering uses getActivity(). The key listener is cleared before the
     * WebView reference is dropped.
     */
    public void release() {
        audioPlayer.reset();
        audioPlayer = null;
        exerciseLoader.release();
        exerciseLoader = null;
        webView.setOnKeyListener(null);
        webView = null;
        textToSpeech.release();
        textToSpeech = null;
        keyboard.release();
        keyboard = null;
        Broadcasts.unregisterReceiver(fragment.getActivity(), ttsOffReceiver);
        Broadcasts.unregisterReceiver(fragment.getActivity(), ttsButtonReceiver);
        Broadcasts.unregisterReceiver(fragment.getActivity(), fontSizeReceiver);
        Broadcasts.unregisterReceiver(fragment.getActivity(), timeoutReceiver);
    }

    public Item getQuestion() {
        return question;
    }

    /**
     * Resets the page's speech state and stops both the synthesizer and any audio clip. It runs
     * before dialogs, zoom and new exercises, and after each answer.
     */
    public void stopTextToSpeech() {
        webView.loadUrl("javascript:TextToSpeech.allOff();");
        textToSpeech.stop();
        audioPlayer.stop();
    }

}
