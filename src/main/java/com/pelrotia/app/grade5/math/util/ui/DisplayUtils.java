package com.pelrotia.app.grade5.math.util.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * All values come from the system Resources, meaning the whole display and not an activity's
 * window or configuration.
 */
public class DisplayUtils
{


    /**
     * The scale factor depending on the OS version:
     * 1 up to API level 21, 2 above it
     */
    public static final int SCALE_FACTOR = Build.VERSION.SDK_INT <= 21 ? 1 : 2;


    /**
     * Layer type of the exercise web view: software, so its transparent background draws.
     */
    public static final int WEBVIEW_LAYER_TYPE = View.LAYER_TYPE_SOFTWARE;


    /**
     * Converts density independent pixels to pixels
     *
     * @param dp    The value in density independent pixels
     * @return value in pixels
     */
    public static int dpToPx(final int dp)
    {
        // The result is truncated. Example: 3 dp at density 1.5 is 4.5, which becomes 4 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    } //dpToPx(final int dp)


    /**
     * @param scaledWidth   The desired width
     * @param scaledHeight  The desired height
     * @return The fit screen point on which the canvas will be resided
     */
    public static Point fitToScreen(final int scaledWidth, final int scaledHeight)
    {
        double resizeFactor;

        final DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();

        // Taking the smaller ratio keeps the aspect ratio and makes both sides fit. Example:
        // 2000x1000 on a 1080x1920 screen gives min(0.54, 1.92) = 0.54, so the result is 1080x540.
        // Sizes that already fit are never enlarged.
        resizeFactor = Math.min((double) dm.widthPixels / scaledWidth, (double) dm.heightPixels / scaledHeight);

        return (resizeFactor >= 1) ? new Point(scaledWidth, scaledHeight) : new Point((int) (scaledWidth * resizeFactor), (int) (scaledHeight * resizeFactor));
    } //fitToScreen(final int scaledWidth, final int scaledHeight)


    /**
     * Gets the device physical resolution
     *
     * @param hostActivity A reference to the activity in context
     *
     * @return Point
     */
    public static Point getDisplaySize(final Activity hostActivity)
    {
        Display display = hostActivity.getWindowManager().getDefaultDisplay();
        Point sizePoint = new Point();

        display.getSize(sizePoint);

        return sizePoint;
    } //getDisplaySize(final Activity hostActivity)


    /**
     * Enables and disables the full scree mode for the specified activity
     *
     * @param activity      A reference to the host activity to become full screen
     * @param on            Indicates whether to enable of disable the full screen mode
     * @param forcePortrait Locks the orientation: landscape on tablets, portrait otherwise
     */
    public static void setFullscreen(final Activity activity, final boolean on, final boolean forcePortrait)
    {
        // Hide the title bar
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The opposite flag is cleared first so the two flags are never set together. The
        // requestWindowFeature call above must run before the content view is set, or Android
        // throws.
        activity.getWindow().clearFlags  (on ? WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN : WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags    (on ? WindowManager.LayoutParams.FLAG_FULLSCREEN : WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // Set landscape only on tablets
        if(forcePortrait)
            activity.setRequestedOrientation(isTablet() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } //setFullscreen(final Activity rootView, final boolean on, final boolean forcePortrait)


    /**
     * Determines whether the current device is a tablet
     *
     * @return boolean
     */
    public static boolean isTablet()
    {
        // The 800 dp threshold here and the 600 dp threshold in isPhone leave devices from 600 to
        // 799 dp as neither tablet nor phone.
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 800;
    } //isTablet()


    /**
     * Converts pixels to density independent pixels
     *
     * @param px    The value to be converted in pixels
     *
     * @return value in device independent px
     */
    public static int pxToDp(final int px)
    {
        // Truncates, so 5 px at density 3 gives 1 dp.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    } //pxToDp(final int px)


    /**
     * Determines whether the current device is a phone
     *
     * @return boolean
     */
    public static boolean isPhone()
    {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp < 600;
    } //isPhone()


    /**
     * Determines whether the display is in landscape orientation
     *
     * @return boolean
     */
    public static boolean isLandscape()
    {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    } //isLandscape()


} //class DisplayUtils
