package com.pelrotia.app.grade5.math;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.SpeechSynthesizer;
import com.pelrotia.app.grade5.math.util.ui.BitmapUtils;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;
import com.pelrotia.app.grade5.math.widget.BaseActivity;
import com.pelrotia.app.grade5.math.widget.ButtonColorFilter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public class ModalActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = ModalActivity.class.getName();
    private static String modalTextKey = "MODAL_TEXT";
    private static String modalImageKey = "MODAL_IMAGE";
    private static String modalTypeKey = "MODAL_TYPE";
    private static String chapterIdKey = "CHAPTER_ID";
    /**
     * Shared by all instances: it is false from onStart to onStop, so startModal drops any request
     * made while a popup is on screen.
     */
    public static boolean isStopped = true;
    private String modalText;
    /**
     * Holds the bare image name from the intent until onCreate prefixes it with the content path;
     * the zoom handler then passes on this full path.
     */
    private String imageUrl;
    private SpeechSynthesizer textToSpeech;
    /**
     * Stays null if writing modal.html fails, because it is looked up only after the write
     * succeeds; onStop checks for that.
     */
    WebView webView;
    private BroadcastReceiver speechFinishedReceiver;
    private ButtonColorFilter courseButton;

    /**
     * The stylesheet and script references are relative, so they resolve against the folder the
     * page is loaded from, the html directory under getFilesDir().
     */
    private String buildHtmlPage(String html) {
        return "<html><head><meta charset=\"utf-8\"><link rel=\"stylesheet\" href=\"itooch.css\"><script src=\"jquery-1.7.2.min.js\"></script><script src=\"script.js\"></script><script src=\"text-to-speech.js\"></script><style type=\"text/css\">" +
                "body { color: white; } " +
                "img { max-width:100%; max-height:500px } * { -webkit-tap-highlight-color: rgba(0,0,0,0);" +
                "-webkit-touch-callout: none; } </style></head><body style='margin:0;'>" + html + "</body></html>";
    }

    public static void showHint(Context context, String chapterId, String message,
                                String imageUrl) {
        startModal(context, chapterId, message, imageUrl, "Hint");
    }

    /**
     * Returns without doing anything while isStopped is false, so calls made while a popup is
     * shown are dropped. The transition override applies only when the caller is an Activity.
     */
    private static void startModal(Context context, String chapterId, String message,
                                   String imageUrl, String modalType) {
        if(!isStopped){
            return;
        }

        Intent i = new Intent(context, ModalActivity.class);
        i.putExtra(modalTextKey, message);
        i.putExtra(modalImageKey, imageUrl);
        i.putExtra(modalTypeKey, modalType);
        i.putExtra(chapterIdKey, chapterId);
        context.startActivity(i);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
        }
    }

    public static void showSolution(Context context, String chapterId, String message,
                                    String imageUrl) {
        startModal(context, chapterId, message, imageUrl, "Solution");
    }

    @Override
    protected void bindCloseButton() {
        super.bindCloseButton();
        // Adds the course button, whose click is handled in onSingleClick, on top of whatever the
        // base class binds.
        courseButton = (ButtonColorFilter) findViewById(R.id.imageViewCourse);
        courseButton.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        textToSpeech = new SpeechSynthesizer(getApplicationContext());
        setContentView(R.layout.activity_modal);

        Bundle b = getIntent().getExtras();
        // Only "Hint" and "Solution" set a title; any other type leaves the title image as the
        // layout defines it.
        String modalType = b.getString(modalTypeKey);

        ImageView title = (ImageView) findViewById(R.id.imageViewModalTitle);
        if (modalType.equals("Solution")) {
            setScreenTitle("Solution");
            title.setImageResource(R.drawable.text_popup_solution);
        } else if (modalType.equals("Hint")) {
            setScreenTitle("Hint");
            title.setImageResource(R.drawable.text_popup_hint);
        }


        bindCloseButton();
        modalText = getIntent().getExtras().getString(modalTextKey);
        imageUrl = getIntent().getExtras().getString(modalImageKey);
        String html = "";

        if (imageUrl != null) {
            String prefixImageUrl = Preferences.getInstance(this).getContentPath() + "images/";
            imageUrl = prefixImageUrl + imageUrl;

            String onClickMethod = BitmapUtils.isOversizedOnScreen(imageUrl) ?
                    "onClick=\"javascript:window.location = 'itooch://image/zoom';\"" : "";

            html = "<center><img src=\"" + imageUrl + "\"" + onClickMethod + " /></center>";
        }

        // Blank or whitespace-only text adds no paragraph, so a popup with neither an image nor
        // text renders an empty body.
        if (modalText != null && !modalText.trim().equals("")) {
            html += "<p>" + modalText + "</p>";
        }

        try {
            // The page is rewritten on every onCreate, so each popup overwrites the previous
            // popup's file.
            String outputFile = getFilesDir() + "/html/modal.html";

            File file = new File(outputFile);
            BufferedWriter out = new BufferedWriter(new FileWriter(file));
            try {
                out.write(buildHtmlPage(html));
                out.flush();
            } finally {
                out.close();
            }

            webView = (WebView) findViewById(R.id.webViewModal);

            final WebSettings settings = webView.getSettings();
            settings.setTextZoom(DisplayUtils.isTablet() ? 110 : 125);

            webView.setBackgroundColor(getResources().getColor(R.color.blue_popup));
            settings.setJavaScriptEnabled(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setDefaultTextEncodingName("utf-8");
            webView.setWebViewClient(new ModalWebViewClient());
            // Loading through a file URL is what lets the relative css and script links in
            // buildHtmlPage resolve.
            webView.loadUrl("file://" + outputFile);

            webView.setVisibility(View.VISIBLE);
            webView.setHorizontalScrollBarEnabled(false);

            // Devices other than phones use the stored font size; phones are fixed at 16.
            if (!DisplayUtils.isPhone()) {
                Preferences preferences = Preferences.getInstance(this);
                settings.setDefaultFontSize(preferences.getFontSize());
            } else {
                settings.setDefaultFontSize(16);
            }

            // When speech is enabled, the left margin is halved on tablets and removed elsewhere;
            // for example, 40 becomes 20 on a tablet and 0 on a phone.
            if (textToSpeech.isEnabled()) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
                marginLayoutParams.setMargins(DisplayUtils.isTablet() ? marginLayoutParams.leftMargin / 2 : 0,
                        marginLayoutParams.topMargin,
                        marginLayoutParams.rightMargin,
                        marginLayoutParams.bottomMargin);
                webView.setLayoutParams(marginLayoutParams);
            }
        } catch (FileNotFoundException e2) {
            Logger.logInfo(logTag, "Could not find the modal.html");
        } catch (IOException e1) {
            Logger.logInfo(logTag, "Error while writing / closing modal.html");
        }

        // Created here but registered only in onStart, so it already exists by the first
        // registration.
        speechFinishedReceiver = new TtsStopReceiver(this);
    }

    @Override
    public void onSingleClick(View v) {
        super.onSingleClick(v);

        switch (v.getId()) {
            case R.id.imageViewCourse:
                Broadcasts.broadcastEvent(this, Broadcasts.EventBroadcast.LESSON_ASKED);
                finish();
                break;
        }
    }


    class ModalWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            if (textToSpeech.isEnabled()) {
                runOnUiThread(new HintButtonRunnable(this, view));
            }
        }

        // itooch:// links are commands sent by the page scripts
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.equals("itooch://image/zoom")) {
                ImageDisplayerActivity.start(ModalActivity.this, imageUrl);
            } else if (url.equals("itooch://text-to-speech/stop")) {
                textToSpeech.stop();
            } else if (url.startsWith("itooch://text-to-speech/")) {
                textToSpeech.speak(modalText);
            }

            return true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        isStopped = false;

        // Paired with the unregister in onStop, so the receiver is active only while the popup is
        // visible.
        Broadcasts.registerReceiver(this,
                Broadcasts.EventBroadcast.SPEECH_SYNTHESIS_FINISHED_SPEAKING,
                speechFinishedReceiver);
    }

    @Override
    protected void onStop() {

        // Stops speech and resets the page's speech controls through its TextToSpeech.allOff
        // script, so nothing keeps talking once the popup leaves the screen.
        if (textToSpeech != null) {
            textToSpeech.stop();
            if (webView != null) {
                webView.loadUrl("javascript:TextToSpeech.allOff();");
            }
        }

        isStopped = true;

        Broadcasts.unregisterReceiver(this, speechFinishedReceiver);
        super.onStop();
    }
}
