package com.pelrotia.app.grade5.math.util.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Generates toasts and choses whether to show them directly in the UI thread or to
 * perform a UI thread switch once the process is triggered from another thread
 */
public class ToastUtils
{

    /**
     * Shows the toast notification with the resource id of the message
     *
     * @param context   A reference to the application context from which the system will attempt to load the resource.
     * @param resId     The resource identifier of the desired res_string
     * @param length    How long to display the message.
     */
    public static void showToastResource(final Context context, final int resId, final int length)
    {
        // A Toast needs a Looper thread. Calls from other threads are posted to the main looper
        // and shown later.
        if(Looper.getMainLooper().getThread() == Thread.currentThread())
        {
            showResourceToastNow(context, resId, length);
        }
        else
        {
            // We need to switch to the UI thread to display the toast notification
            new Handler(Looper.getMainLooper()).post(new ToastResourceRunnable(context, resId, length));
        } //if(Looper.getMainLooper().getThread() == Thread.currentThread())
    } //showToastResource(final Context context, final int resId, final int length)


    /**
     * Shows the toast notification with the specified text message
     *
     * @param context   A reference to the application context from which the system will attempt to load the resource.
     * @param message   The text string that must be displayed
     * @param length    How long to display the message.
     */
    public static void showToast(final Context context, final String message, final int length)
    {
        if(Looper.getMainLooper().getThread() == Thread.currentThread())
        {
            showTextToastNow(context, message, length);
        }
        else
        {
            // We need to switch to the UI thread to display the toast notification
            new Handler(Looper.getMainLooper()).post(new ToastTextRunnable(context, message, length));
        } //if(Looper.getMainLooper().getThread() == Thread.currentThread())
    } //showToast(final Context context, final String message, final int length)


    /**
     * Displays the toast immediately
     *
     * @param context   A reference to the application context from which the system will attempt to load the resource.
     * @param resId     The resource identifier of the desired res_string
     * @param length    How long to display the message.
     */
    static void showResourceToastNow(final Context context, final int resId, final int length)
    {
        showTextToastNow(context, context.getResources().getString(resId), length);
    }


    /**
     * Displays the toast immediately and keeps it shown for the specified length
     *
     * @param context   A reference to the application context
     * @param message   The text string that must be displayed
     * @param length    How long to display the message, in milliseconds.
     */
    static void showTextToastNow(final Context context, final String message, final int length)
    {
        // A null context is silently ignored.
        if(context != null)
        {
            // LENGTH_SHORT is only the base. ToastTimer re-shows the toast every second and
            // cancels it after length milliseconds. Passing Toast.LENGTH_LONG (1) as length
            // therefore cancels it almost at once.
            final Toast t = Toast.makeText(context, message, Toast.LENGTH_SHORT);

            // Shows the toast
            t.show();

            (new ToastTimer(length, 1000, t)).start();
        } //if(context != null)
    }

} //class ToastUtils
