/*
 * Runs a content update check on an AsyncTask. The background step publishes progress to show a
 * confirm dialog on the UI thread. It then polls until a dialog button answers, and on acceptance
 * performUpdate enqueues a silent DownloadTask, waits for it to leave DownloadQueue and prepares
 * it through DownloadManager2. The static updateState is shared with the dialog listeners,
 * CancelUpdateListener and isBusy. When the task ends, the pack's update URL is cleared and the
 * handler gets a result code.
 */
package com.pelrotia.app.grade5.math.util.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.NetworkUtils;

public class UpdateManager {

    private static final String TAG = UpdateManager.class.getName();
    /**
     * The last task from startCheck; cancelTask cancels it and reset clears it.
     */
    private static UpdateCheckTask currentTask = null;
    // -1 idle, 258 update accepted, 89 update downloaded, 64 update declined
    static int updateState = -1;
    final Handler handler;
    Activity activity = null;

    public UpdateManager(Activity act, Handler han) {
        activity = act;
        handler = han;
    }

    public class UpdateCheckTask extends AsyncTask {

        private volatile boolean finished = false;
        private volatile boolean checking = false;
        private ContentItem course;

        /**
         * Shows the confirm update dialog box to the user
         */

        protected void showUpdatePrompt(Void... unused) {
            super.onProgressUpdate(unused);

            new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.update)
                    .setMessage(R.string.udpate_available)
                    .setPositiveButton(R.string.yes, new UpdateConfirmListener(this))
                    .setNegativeButton(R.string.maybe_later, new MaybeLaterListener(this))
                    .setCancelable(false)
                    .show();
        }

        /**
         * Marks the update as declined by the user
         */

        final void markIdle() {
            // finished false makes checkInBackground skip the download, and checking false ends
            // its wait loop.
            finished = false;
            checking = false;
            updateState = 64;
        }

        /**
         * Marks the update as accepted by the user
         */

        void markDownloading() {
            finished = true;
            checking = false;
            updateState = 258;
        }

        protected Boolean checkInBackground(ContentItem... product) {
            boolean immediate = false;

            course = product[0];

            if (course == null) {
                immediate = false;
            }
            else if (course.getUpdateUrl() == null) {
                immediate = false;
            }
            else {
                try {

                    checking = true;
                    // Makes onProgressUpdate show the prompt on the UI thread while this thread
                    // waits below.
                    publishProgress(new Void[0]);

                    // Ends only when a dialog button calls markIdle or markDownloading; the dialog
                    // cannot be dismissed otherwise.
                    while (checking) {
                        Thread.sleep(500);
                    }

                    if (finished) {
                        Message message = new Message();
                        message.setTarget(handler);
                        // Code 32 reaches the handler before the download starts.
                        message.what = 32;
                        message.sendToTarget();

                        immediate = performUpdate(this, course);
                    }
                }
                catch (Exception e) {
                    // Any exception here, including an interrupted sleep, shows the failure toast
                    // and leaves the result false.
                    showUpdateFailed();
                    Logger.logException(TAG, "An error occured while checking update", e);
                }
            }

            return immediate;
        }

        /**
         * Clears the update url of the item and
         * notifies the handler of the result
         */

        protected void onCheckResult(Boolean result) {
            if (result) {
                showUpdateSuccess();
            }

            PackDao database = new PackDao(activity);
            ContentItem product = database.findByUniqueId(course.getUid());
            // The update URL is cleared on success and failure alike, so canUpdate is false for
            // this pack afterwards.
            product.setUpdateUrl(null);
            database.update(product);

            // Success sends 16, a declined prompt (state 64) sends 64, and anything else sends 8.
            // The delay is 0 with more than one pack stored and 2000 ms otherwise.
            handler.sendEmptyMessageDelayed(result ? 16 : updateState != 64 ? 8 : 64, database.countPacks() > 1 ? 0 : 2000);
            reset();
        }

        @Override protected void onCancelled() {
            // A cancelled AsyncTask skips onPostExecute, so the URL is not cleared and only code 8
            // is sent.
            handler.sendEmptyMessage(8);
        }
        @Override protected Object doInBackground(Object[] params) {
            return checkInBackground((ContentItem[])params);
        }

        @Override protected void onPostExecute(Object result) {
            onCheckResult((Boolean) result);
        }

        @Override protected void onProgressUpdate(Object[] params) {
            showUpdatePrompt((Void[])params);
        }


    }

    /**
     * Check for update, download if required and process the downloaded files
     *
     * @param updater  the task whose cancellation stops the wait, may be null
     * @param provider The contentItem that need to be updated
     * @return True if the processed download ended with the success status
     */

    private Boolean performUpdate(UpdateCheckTask updater, ContentItem provider) {
        boolean value = false;

        try {

            DownloadTask task = DownloadTask.create(provider, handler);
            // Silent keeps hasActiveTask true while the item is tracked and stops DownloadQueue
            // from passing it to DownloadManager2.
            task.silent = true;

            DownloadQueue.getInstance(activity).enqueueDownload(provider.getUpdateUrl(), task);
            // Polls every 250 ms until no silent item is tracked; cancelling the task ends the
            // wait with false.
            while (DownloadQueue.getInstance(activity).hasActiveTask()) {
                Thread.sleep(250);

                if (updater != null) {
                    if (updater.isCancelled()) {
                        return false;
                    }
                }
            }

            // Set once the item leaves the queue, whether the download succeeded or not.
            updateState = 89;

            // url is set only when DownloadQueue saw a successful download; prepareItem then
            // processes the item, and status 777 counts as success.
            if (task.url != null) {
                DownloadManager2 manager = DownloadManager2.getInstance(activity);
                task = (DownloadTask) manager.prepareItem(task);
                value = task.status == 777;
            }
        }
        catch (Exception e) {
            Logger.logException(TAG, "An error occured while updating database", e);
        }

        return value;
    }

    final boolean cancelTask() {
        boolean value = false;

        if (currentTask != null) {
            // cancel(false) does not interrupt the thread; the flag is seen by the polling loop in
            // performUpdate.
            value = currentTask.cancel(false);
        }

        return value;
    }

    final void reset() {
        updateState = -1;
        currentTask = null;
    }

    private void showUpdateFailed() {
        if (activity != null) {
            activity.runOnUiThread(new UpdateFailedToast(this));
        }
    }

    private void showUpdateSuccess() {
        if (activity != null) {
            activity.runOnUiThread(new UpdateSuccessToast(this));
        }
    }

    public boolean isBusy() {
        return updateState == 258 || updateState == 89;
    }

    public boolean canUpdate(ContentItem contentItem) {
        return contentItem.getUpdateUrl() != null
                && !isBusy()
                && NetworkUtils.isConnected(activity)
                && !DownloadQueue.getInstance(activity).hasTasks()
                && !DownloadManager2.getInstance(activity).isBusy();
    }

    public void showCancelDialog() {
        // When state is 258, the dialog offers a negative button wired to CancelUpdateListener;
        // otherwise it has only a positive button with no listener.
        boolean isOnGoingContent = updateState == 258;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(isOnGoingContent ? R.string.one_minute_please : R.string.download_in_progress)
                .setMessage(isOnGoingContent ? R.string.wait_update : R.string.cant_stop_install)
                .setPositiveButton(isOnGoingContent ? R.string.wait : R.string.yes, null)
                .setCancelable(false);

        if (isOnGoingContent) {
            builder.setNegativeButton(R.string.ignore_continue, new CancelUpdateListener(this));
        }


        builder.show();
    }

    public void startCheck(ContentItem product) {
        // Replaces any earlier reference, so cancelTask acts only on this newest task.
        currentTask = new UpdateCheckTask();
        currentTask.execute(new ContentItem[]{product});
    }
}
