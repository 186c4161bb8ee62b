/*
 * Shows one image file full screen with pinch zoom and pan from PhotoViewAttacher. start opens the
 * viewer only for files BitmapUtils reports as oversized on screen, and only when no viewer is
 * already open. onCreate reads the file name from the intent and decodes it on a LoadImageTask.
 * When decoding finishes, the spinner is hidden and a new ImageView holding the drawable is added
 * to the container and attached for zooming.
 */
package com.pelrotia.app.grade5.math;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelrotia.app.grade5.math.util.ui.BitmapUtils;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;
import com.pelrotia.app.grade5.math.widget.BaseActivity;

import java.lang.ref.WeakReference;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDisplayerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared across instances: it is false from a launch until that viewer's onDestroy, so
     * repeated start calls open only one viewer.
     */
    private static boolean canLaunch = true;
    private static String fileNameExtra = "filename";
    private ImageView imageView;

    private PhotoViewAttacher photoAttacher;

    /**
     * Does nothing for images that fit the screen or while a viewer is open. The zoom transition
     * is applied only when the context is an Activity.
     */
    public static void start(Context context, String fileName) {
        if (BitmapUtils.isOversizedOnScreen(fileName) && canLaunch) {
            canLaunch = false;
            Intent intent = new Intent(context, ImageDisplayerActivity.class);
            intent.putExtra(fileNameExtra, fileName);
            context.startActivity(intent);

            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setScreenTitle(getResources().getString(R.string.image_displayer_activity));
        setImmersiveMode(false);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_displayer);
        // start always stores the file name under this key.
        String fileName = getIntent().getExtras().getString(fileNameExtra);

        LoadImageTask imageTask = new LoadImageTask(this);
        imageTask.execute(fileName);

        bindCloseButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        imageView = null;
        canLaunch = true;
    }

    /**
     * Keeps the activity only through a weak reference. showImage does nothing if the activity has
     * already been collected.
     */
    class LoadImageTask extends AsyncTask<String, Void, Drawable> {

        private final WeakReference<ImageDisplayerActivity> activityRef;

        public LoadImageTask(ImageDisplayerActivity activity) {
            activityRef = new WeakReference<ImageDisplayerActivity>(activity);

        }

        /**
         * Decode the image file to a Drawable
         *
         * @param params Image full path and file name
         * @return Display ready image, scaled down when larger than twice the display size
         */
        @Override
        protected Drawable doInBackground(String... params) {
            String filename = params[0];
            Drawable d;
            Point displaySize = DisplayUtils.getDisplaySize(ImageDisplayerActivity.this);
            BitmapFactory.Options options = BitmapUtils.readBounds(filename);
            // The limit is twice the display in each axis. On a 1080x1920 display, a 4000x3000
            // file exceeds 2160 in width and is decoded scaled to fit 2160x3840. A 2000x3000 file
            // is loaded unscaled.
            if (options.outHeight > (displaySize.y * 2) || options.outWidth > (displaySize.x * 2)) {
                Bitmap bitmap = BitmapUtils.decodeScaled(filename, displaySize.x * 2, displaySize.y * 2);
                // The drawable is built with the system Resources rather than the activity's.
                d = new BitmapDrawable(Resources.getSystem(), bitmap);
            } else {
                d = Drawable.createFromPath(filename);
            }

            return d;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            showImage(drawable);
        }

        protected void showImage(Drawable drawable) {
            // A failed decode gives a null drawable, which leaves the spinner showing.
            if (activityRef != null && drawable != null) {
                ImageDisplayerActivity activity = activityRef.get();
                if (activity != null) {
                    ProgressBar pb = (ProgressBar) activity.findViewById(R.id.loadingSpinnerImageDisplayer);
                    pb.setVisibility(View.GONE);
                    activity.imageView = new ImageView(activity);

                    activity.imageView.setImageDrawable(drawable);
                    LinearLayout ll = (LinearLayout) activity.findViewById(R.id.linearLayoutImageContainer);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER;
                    imageView.setLayoutParams(params);
                    ll.addView(activity.imageView);
                    // The attacher is kept in a field, so it stays referenced while the image is
                    // shown.
                    activity.photoAttacher = new PhotoViewAttacher(activity.imageView);

                }
            }
        }
    }
}
