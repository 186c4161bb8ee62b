/*
 * Plays a full-screen promotional ad: either an image or GIF interstitial, or a video.
 * startForResult opens it in startup mode with no listener, and the ad comes from BannerAdDao.
 * launch opens it in content mode with an AdListener, and the ad comes from ContentRotator.
 * onCreate loads the ad and its campaign PromoItem, then builds the image or video views. For
 * videos, a VideoProgressTask polls playback to drive the progress bar, the countdown and the
 * close button. Image ads can be closed at once; videos only when remainingTime reaches zero.
 * finish stops the task, marks the video dismissed and notifies the listener.
 */
package com.pelrotia.app.grade5.math;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelrotia.app.grade5.math.dao.BannerAdDao;
import com.pelrotia.app.grade5.math.dao.ContentRotator;
import com.pelrotia.app.grade5.math.dao.QuizDao;
import com.pelrotia.app.grade5.math.model.Ad;
import com.pelrotia.app.grade5.math.model.InterstitialAd2;
import com.pelrotia.app.grade5.math.model.PromoItem;
import com.pelrotia.app.grade5.math.model.StartupAd;
import com.pelrotia.app.grade5.math.util.AnalyticsTracker;
import com.pelrotia.app.grade5.math.util.FileUtils;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.ui.BitmapUtils;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;
import com.pelrotia.app.grade5.math.widget.GifWebView;
import com.google.android.gms.ads.AdListener;

public class InterstitialAdActivity extends Activity implements MediaPlayer.OnCompletionListener,
        View.OnClickListener, View.OnTouchListener {
    /**
     * Static, so it is shared between launches. launch sets it; startForResult and finish clear
     * it, so only the latest launcher gets callbacks.
     */
    private static AdListener adListener = null;
    private String basePath = null;
    private ImageView adImage;
    VideoView videoView;
    private ProgressBar progressBar;
    private TextView timeLeftText;
    private ImageButton volumeButton;
    private View closeView;
    private ImageButton closeOrWaitButton;
    private boolean videoCompleted = false;
    private VideoProgressTask videoTask;
    private AudioManager audioManager;

    private PromoItem promoItem;
    private Ad ad;
    private boolean isStartup;

    private static Intent createIntent(Context context, boolean isStartup) {
        Intent i = new Intent(context, InterstitialAdActivity.class);
        i.putExtra("IS_STARTUP", isStartup);
        return i;
    }

    /**
     * isStartup comes from the intent extra and stays false when the extras are missing.
     */
    private Ad createAdItem() {
        if (isStartup) {
            return new BannerAdDao(this).findNextAvailable();
        } else {
            return new ContentRotator(this).nextItem();
        }
    }

    public static void startForResult(Fragment fragment, int requestCode) {
        adListener = null;
        fragment.startActivityForResult(createIntent(fragment.getActivity(), true), requestCode);
        fragment.getActivity().overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
    }

    public static void launch(Context context, AdListener listener) {
        adListener = listener;
        context.startActivity(createIntent(context, false));

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
        }
    }

    private void setMuteState(boolean mute) {
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
        if (!mute) {
            // The integer division happens before Math.round. A maximum of 15 gives 5, and a
            // maximum of 10 gives 3 because the fraction is already dropped.
            int middleVolume = Math.round(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, middleVolume, 0);
        }
        // The icon follows the stream volume read back, not the mute argument.
        updateVolumeIcon();
    }

    private void setupVideoViews() {
        adImage.setVisibility(View.GONE);
        closeOrWaitButton = (ImageButton) findViewById(R.id.btnVideoWaitOrClose);
        volumeButton = (ImageButton) findViewById(R.id.btnVideoAdVolume);
        timeLeftText = (TextView) findViewById(R.id.txtTimeLeft);

        closeOrWaitButton.setOnClickListener(this);
        closeView.setVisibility(View.GONE);

        volumeButton.setOnClickListener(this);
        setMuteState(false); // start unmuted, at a third of the maximum volume

        // Every ad that is not an InterstitialAd2 reaches this method and is cast to StartupAd.
        StartupAd videoAdItem = (StartupAd) ad;

        String videoPath = basePath + videoAdItem.getImageMedium();
        videoView.setOnCompletionListener(this);
        videoTask = new VideoProgressTask();
        videoView.setOnPreparedListener(new DurationReadListener(videoTask));
        // The completion and prepared listeners are set before the path, so preparation events
        // reach them. The task starts at once and publishes only once the position is above zero.
        videoView.setVideoPath(videoPath);
        videoTask.execute();

        AnalyticsTracker.sendCampaignEvent(this, promoItem, "Video prints");
    }

    private void setupInterstitialImage() {
        findViewById(R.id.videoAd).setVisibility(View.GONE);
        closeView.setVisibility(View.VISIBLE);
        closeView.setOnClickListener(this);

        InterstitialAd2 imageAdItem = (InterstitialAd2) ad;


        // The bitmap is decoded even for GIFs, because it is needed to compute the display size
        // from the ad's density.
        String path = basePath + imageAdItem.pickImage();
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Point p = BitmapUtils.scaledSize(bitmap, imageAdItem.getDensity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(p.x, p.y);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (path.endsWith(".gif")) {
            GifWebView gifView = new GifWebView(this);
            // This fixed id is what lets onClick recognise the GIF view through the matching case
            // label.
            gifView.setId(-5132809);
            ViewGroup parent = (ViewGroup) findViewById(R.id.RelativeLayout1);
            parent.addView(gifView);

            gifView.setFilePath(path);
            gifView.setLayoutParams(layoutParams);
            gifView.setOnClickListener(this);
        } else {
            adImage.setLayoutParams(layoutParams);
            adImage.setScaleType(ImageView.ScaleType.FIT_XY);
            adImage.setImageBitmap(bitmap);
            adImage.setOnClickListener(this);
        }
        AnalyticsTracker.sendCampaignEvent(this, promoItem, "Interstitial prints");
    }

    private void onAdClicked() {
        Uri address = Uri.parse(ad.getUrl());
        Intent openlink = new Intent(Intent.ACTION_VIEW, address);
        startActivity(openlink);

        // The analytics label depends on the ad type: anything that is not an InterstitialAd2
        // counts as a video click.
        String action = (ad instanceof InterstitialAd2) ? "Interstitial clicks" : "Video clicks";
        AnalyticsTracker.sendCampaignEvent(this, promoItem, action);
    }

    private boolean canClose() {
        // Always true for image ads. For a StartupAd, true only when remainingTime is 0.
        return !(ad instanceof StartupAd) || remainingTime() == 0;
    }

    /**
     * For a rewardable video, the result is duration minus position until onCompletion sets
     * videoCompleted, then 0. For other videos it is the minimum playback converted to
     * milliseconds minus the position, clamped at 0. For example, a 5-second minimum at 3200 ms
     * gives 1800, and at 6000 ms gives 0. Image ads always get 0.
     */
    private int remainingTime() {
        int millisUntilFinished = 0;
        if (ad instanceof StartupAd) {
            StartupAd startupAd = (StartupAd) ad;
            if (startupAd.isRewardable()) {
                if (!videoCompleted) {
                    // remaining time until video is complete
                    millisUntilFinished = videoView.getDuration() - videoView.getCurrentPosition();
                }
            } else {
                millisUntilFinished = startupAd.getMinimumPlayback() * 1000 - videoView.getCurrentPosition();
                if (millisUntilFinished <= 0) {
                    // can skip video
                    millisUntilFinished = 0;
                }
            }
        }
        return millisUntilFinished;
    }

    private void updateVolumeIcon() {
        boolean mute = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
        volumeButton.setImageResource((mute) ? R.drawable.button_sound_off : R.drawable.button_sound_on);
    }

    @Override
    public void finish() {
        super.finish();
        // videoTask exists only for video ads. Stopping it also records the dismissal and unmutes
        // the music stream.
        if (videoTask != null) {
            videoTask.skipVideo();
        }

        if (adListener != null) {
            adListener.onAdClosed();
        }
        adListener = null;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a video still has to play.
        if (canClose()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCloseImageInterstitial:
            case R.id.btnVideoWaitOrClose:
                if (canClose()) {
                    finish();
                }
                break;
            case R.id.btnVideoAdVolume:
                // Toggles the sound: a nonzero volume mutes it, and zero unmutes it at a third of
                // the maximum.
                setMuteState(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0);
                break;
            case R.id.videoView:
            case R.id.imageView:
            case -5132809: // gifView
                onAdClicked();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Setting videoCompleted makes remainingTime return 0 for rewardable videos, so they can
        // be closed.
        videoCompleted = true;
        progressBar.setProgress(100);
        AnalyticsTracker.sendCampaignEvent(this, promoItem, "Video full view");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NetworkUtils.checkConnectivity(this);

        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            isStartup = getIntent().getExtras().getBoolean("IS_STARTUP");
        }

        this.ad = createAdItem();
        // An ad must be available here. Its campaign id keys both the PromoItem lookup and the
        // asset directory below.
        this.promoItem = new QuizDao(this).get(this.ad.getCampaignId());

        DisplayUtils.setFullscreen(this, true, ad instanceof InterstitialAd2);

        setContentView(R.layout.activity_full_screen_ad);

        basePath = FileUtils.getAdDirectory(this, String.valueOf(ad.getCampaignId()));
        closeView = findViewById(R.id.btnCloseImageInterstitial);

        adImage = (ImageView) findViewById(R.id.imageView);
        adImage.setOnClickListener(this);
        videoView = (VideoView) findViewById(R.id.videoView);
        // The video view uses a touch listener instead of a click listener. onTouch forwards each
        // ACTION_UP to onClick, which opens the ad link.
        videoView.setOnTouchListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progressBarVideo);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (ad instanceof InterstitialAd2) {
            setupInterstitialImage();
        } else {
            setupVideoViews();
        }

        // onAdLoaded fires only after the image or video views are set up.
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only video ads have a task, so image ads skip pausing and resuming.
        if (videoTask != null) {
            videoTask.pauseVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoTask != null) {
            videoTask.resumeVideo();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onClick(v);
        }
        // Returning false leaves the touch event to the view's own handling.
        return false;
    }

    /**
     * Runs a background loop that polls the video position. While paused, it sleeps in one-second
     * steps. Otherwise it publishes a percentage each pass, and stops when the bar reaches 100 or
     * a skip is requested.
     */
    class VideoProgressTask extends AsyncTask<Void, Integer, Void> {

        final InterstitialAdActivity activity = InterstitialAdActivity.this;

        private boolean paused = false;
        private boolean skipRequested = false;
        int videoDuration = 0;
        int currentPosition = 0;
        private final String logTag = VideoProgressTask.class.getSimpleName();

        private void resetControls() {
            closeOrWaitButton.setImageResource(R.drawable.button_cross);
            timeLeftText.setText("");
        }

        @Override
        protected Void doInBackground(Void... params) {
            videoView.seekTo(currentPosition);
            videoView.start();
            while(true) {
                if (paused) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Logger.logInfo(logTag, "Can't sleep " + e.getMessage());
                    }
                } else {

                    currentPosition = videoView.getCurrentPosition();
                    if (currentPosition > 0) {
                        try {
                            // Converts the position to a percentage: 4500 ms into a 15000 ms video
                            // gives 30.
                            int perc = currentPosition * 100 / videoDuration;
                            publishProgress(perc);
                            // Stops once the bar shows 100, which onCompletion also sets.
                            if (progressBar.getProgress() >= 100) {
                                return null;
                            }
                        } catch (Exception e) {
                            Logger.logInfo(logTag, "Error publishing progress " + e.getMessage());
                        }
                    }
                    if (progressBar.getProgress() > 100 || skipRequested) {
                        break;
                    }
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs only when the loop ends without cancellation. After skipVideo calls
            // cancel(true), AsyncTask calls onCancelled instead.
            progressBar.setProgress(100);
            resetControls();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressBar.setProgress(values[0]);
            if (remainingTime() == 0) {
                resetControls();
            } else {
                // Whole seconds plus one: 2300 ms and 2000 ms both show 3.
                timeLeftText.setText(Integer.toString(Math.round((remainingTime() / 1000) + 1)));
            }
        }

        protected void pauseVideo() {
            if (videoView.canPause()) {
                videoView.pause();
            }
            paused = true;
        }

        protected void resumeVideo() {
            // Restarts from the position last recorded by the polling loop.
            videoView.seekTo(currentPosition);
            videoView.start();
            paused = false;
        }

        protected void skipVideo() {
            // A skip is counted only below 51 percent: progress 50 counts, 51 does not.
            if (progressBar.getProgress() < 51) {
                // Interaction statistics
                AnalyticsTracker.sendCampaignEvent(InterstitialAdActivity.this, promoItem, "Video skips");
            }
            // we have finished or skipped playing this ad
            StartupAd vi = (StartupAd) ad;
            vi.setDismissed(true);
            new BannerAdDao(InterstitialAdActivity.this).update(vi);
            // Music-stream mute is device-wide, so it is released here to avoid leaving the device
            // muted after the ad.
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);

            // Clearing paused makes the loop leave its sleep branch and reach the skipRequested
            // check.
            paused = false;
            skipRequested = true;
            cancel(true);
        }
    }


}
