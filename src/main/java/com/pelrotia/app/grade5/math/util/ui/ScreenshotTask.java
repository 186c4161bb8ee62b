/*
 * Captures a view as a bitmap and saves it as a JPEG in the pictures directory. doInBackground
 * takes the view as its first argument, has the main thread copy its drawing cache, waits for that
 * copy, then writes it through BitmapUtils at quality 70 with no media scan. onResult shows an
 * error toast when no path came back, then passes the path, possibly null, to the callback.
 * onCancelled deletes a file that was already written.
 */
package com.pelrotia.app.grade5.math.util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.FileUtils;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.ProgressTask;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class ScreenshotTask extends ProgressTask
{

    private static final String TAG = ScreenshotTask.class.getName();

    private Callback callback;

    public ScreenshotTask(final Context context, final Callback callback)
    {
        super(context, context.getResources().getString(R.string.taking_screen_shot), false);
        this.callback  = callback;
    }

    @Override
    protected void onBeforeRun() {}

    @Override
    protected void onResult(final Object result)
    {
        if(result == null)
            Toast.makeText(this.context, R.string.err_screenshot, Toast.LENGTH_SHORT).show();

        callback.onScreenshotSaved((String)result);
    }

    @Override
    protected Object doInBackground(final Object... screenshot)
    {
        Object toReturn = null;

        final View view = (View)screenshot[0];

        try
        {
            final FutureTask<Bitmap> capture = new FutureTask<Bitmap>(new Callable<Bitmap>()
            {
                @Override
                public Bitmap call()
                {
                    view.setDrawingCacheEnabled(true);
                    final Bitmap cache = view.getDrawingCache();
                    // The cache is copied because disabling the drawing cache on the next line
                    // releases it, while the copy stays valid for saving.
                    final Bitmap copy = (cache != null && !cache.isRecycled()) ? cache.copy(cache.getConfig(), false) : null;
                    view.setDrawingCacheEnabled(false);
                    return copy;
                }
            });
            // The drawing cache is read on the main thread, and get() blocks until that posted
            // capture has run, so this method must be called off the main thread.
            new Handler(Looper.getMainLooper()).post(capture);

            final Bitmap bitmap = capture.get();

            if(bitmap != null && !bitmap.isRecycled())
            {
                // Return the screen shot file name
                toReturn = BitmapUtils.saveJpegWithQuality(context, "screenshot_iTooch", bitmap, 70, false);

                // The copied cache bitmap is recycled only after it has been written.
                bitmap.recycle();
                System.gc();
            } //if(bitmap != null && !bitmap.isRecycled())
        }
        catch(Throwable t)
        {
            Logger.logException(TAG, "screenshot process error", t);
        } //try-catch

        return toReturn;
    } //doInBackground(final Object... screenshot)

    @Override
    protected void onCancelled(final Object result)
    {
        super.onCancelled(result);

        if(result instanceof String) FileUtils.deleteFile((String)result);
    } //onCancelled(final Object result)

    public interface Callback
    {
        /**
         * Receives the saved JPEG path, or null when capturing or saving failed; this task ignores
         * the returned String.
         */
        String onScreenshotSaved(final String picturePath);
    } //interface


} // class
