/*
 * Wraps the Android DownloadManager as a single shared queue. The tasks map holds each tracked
 * DownloadItem; callers and the watcher thread share it, and compound access locks on the map.
 * enqueueDownload starts a system download or reuses a running one, persists the id through the
 * item, tracks it and starts a DownloadWatcher. The watcher calls pollTasks every 500 ms, which
 * reads each download's progress and status, runs a storage check, reports the result with
 * sendStatus, hands finished complete items to DownloadManager2 and drops settled entries. The
 * watcher stops once the map is empty.
 */
package com.pelrotia.app.grade5.math.util.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.model.AdLoader;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.FileUtils;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.NetworkUtils;

import java.io.FileInputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class DownloadQueue {

    static final String TAG = DownloadQueue.class.getName();
    /**
     * Created on the first getInstance call with whatever context that call passes.
     */
    private static DownloadQueue instance;
    private DownloadManager downloadManager = null;
    /**
     * Keyed by the system download id for enqueued items but by the course id for items put back
     * by restoreTasks.
     */
    Hashtable<Long, DownloadItem> tasks = null;
    private Context context = null;
    private PackDao database = null;
    /**
     * True while a DownloadWatcher thread runs: startWatcher sets it and the watcher clears it on
     * exit.
     */
    volatile Boolean watching = false;

    private DownloadQueue(Context act) {

        downloadManager = (DownloadManager)act.getSystemService(Activity.DOWNLOAD_SERVICE);
        tasks = new Hashtable<Long, DownloadItem>();
        // An Activity is swapped for its application context, so the singleton does not hold on to
        // the activity.
        context = act instanceof Activity ? ((Activity) act).getApplicationContext() : act;
        database = new PackDao(context);
    }

    public static DownloadQueue getInstance(Context context) {
        if (instance == null)
            instance = new DownloadQueue(context);

        return instance;
    }

    /**
     * Updates the DownloadItem with the result of the cursors'
     * value
     *
     * @param cursor the download manager cursor
     * @param item the DownloadItem tha goes with the cursor
     * @return true if the item should leave the queue
     */
    private boolean updateFromCursor(Cursor cursor, DownloadItem item) {
        // True tells pollTasks to drop the item from the map.
        boolean value = true;
        // A cursor with no row is handled like a failed download.
        int state = DownloadManager.STATUS_FAILED;

        if (cursor.moveToFirst()) {
            item.totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            item.bytesDone = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            state = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        }

        // The storage check runs before the status is read, so an item that fails it is reported
        // as 475785 (silent) or 400 and dropped even while still downloading.
        if (!canDownload(item)) {
            item.status = item.silent ? 475785 : 400;
            state = item.status;
        }
        else {
            switch (state) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    // The content URI becomes a file path, and verified is reset so canDownload
                    // checks storage again, now with multiplier 2.
                    item.url = FileUtils.getPathFromUri(context, downloadManager.getUriForDownloadedFile(item.getRequestId()));
                    item.verified = false;

                    // Silent DownloadTasks return false here; UpdateManager.performUpdate
                    // processes those itself.
                    if (item.isComplete()) {
                        DownloadManager2.getInstance(context).addAsync(item);
                    }

                    state = 333;
                    break;
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                case DownloadManager.STATUS_PAUSED:
                    // Pending, running and paused downloads all report 111 and stay tracked.
                    item.status = 111;
                    state = item.status;
                    value = false;
                    break;
                case DownloadManager.STATUS_FAILED:
                    // A failure reports 8 for silent items and 776 otherwise, broadcasts the end
                    // event, starts a remote config fetch and drops the item.
                    item.status = item.silent ? 8 : 776;
                    Broadcasts.broadcastEvent(context, Broadcasts.EventBroadcast.ON_GOING_AD_CAMPAIGN_PROCESSING_END);
                    RemoteConfigUpdater.getInstance(context).fetchInBackground();
                    state = item.status;
                    break;
                default:
                    // Any other status keeps the item and reports nothing.
                    return false;
            }
        }

        item.sendStatus(state);
        return value;
    }

    final void pollTasks() {
        synchronized (tasks) {
            if (!tasks.isEmpty()) {
                Iterator<Map.Entry<Long, DownloadItem>> iterator = tasks.entrySet().iterator();
                ArrayList<Long> canceled = new ArrayList<Long>();

                while (iterator.hasNext()) {
                    Map.Entry<Long, DownloadItem> pairs = iterator.next();
                    DownloadItem item = pairs.getValue();
                    long key = pairs.getKey();

                    // Only items with a handler, or promo tasks, are queried; the rest stay in the
                    // map untouched.
                    if (item.handler != null || item instanceof CourseUpdateTask) {
                        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(pairs.getKey()));

                        if (cursor == null) {
                            canceled.add(key);
                        }
                        else {
                            if (updateFromCursor(cursor, item)) {
                                canceled.add(key);
                            }

                            cursor.close();
                        }
                    }
                }

                // Removal waits until iteration ends, because removing through the map during the
                // entrySet iteration would make the iterator throw
                // ConcurrentModificationException.
                for (Long id : canceled) {
                    tasks.remove(id);
                }
            }
        }
    }

    void restoreTasks() {
        // Each pending pack that has no downloaded file yet is tracked again with a null handler
        // and status 111.
        for (ContentItem course : database.listPending()) {
            if (!isDownloaded(course)) {
                DownloadItem item = DownloadTask.create(course, null);
                item.status = 111;
                tasks.put(course.getId(), item);
            }
        }

        startWatcher();
    }

    public long enqueueDownload(String url, DownloadItem item) {
        synchronized (tasks) {
            int state = DownloadManager.STATUS_FAILED;

            Logger.logDebug(TAG, "download : " + url);

            Uri uri = Uri.parse(url);
            long id = item.getRequestId();
            // The item's request id is used to look up an existing system download before a new
            // one is made.
            Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    state = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                }

                cursor.close();
            }

            // A pending or running download is reused instead of being enqueued twice.
            if (state == DownloadManager.STATUS_PENDING || state == DownloadManager.STATUS_RUNNING) {
                id = item.getRequestId();
            }
            else {
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // Whitespace becomes underscores and any other character outside letters, digits,
                // underscore and hyphen is dropped: "Math Quiz #1" gives "Math_Quiz_#1", then
                // "Math_Quiz_1".
                String name = item.getName().replaceAll("\\s+", "_").replaceAll("[^a-zA-Z0-9\\_\\-]", "");

                request.setDescription(context.getString(R.string.application_name));
                request.setTitle(item.getName());
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);

                id = downloadManager.enqueue(request);
            }

            // The download id goes through setDownloadId and is persisted by validate before the item
            // is tracked.
            item.setDownloadId(id);
            item.validate(context);
            tasks.put(id, item);

            // Starts a watcher only if none is running.
            startWatcher();
            return id;
        }
    }

    Uri getUriForId(long id) {
        return downloadManager.getUriForDownloadedFile(id);
    }

    DownloadItem findTask(String key) {
        synchronized (tasks) {
            for (DownloadItem item : tasks.values()) {
                // Returns the first tracked item whose key (title for promos, uid for packs)
                // matches.
                if (item.getKey().equals(key)) {
                    return item;
                }
            }

            return null;
        }
    }

    public boolean isDownloaded(AdLoader adLoader) {
        // A pack counts as downloaded when the system manager has a file URI for its id.
        return downloadManager.getUriForDownloadedFile(adLoader.getId()) != null;
    }

    boolean canDownload(DownloadItem item) {
        boolean bool = true;

        // Nothing is known about the size yet, so the check is deferred.
        if (item.url == null && item.totalSize < 1) {
            bool = true;
        }
        else if (item.verified) {
            bool = true;
        }
        else {
            long downloadsSizeLeft = 0;
            // Set before the check so it runs once per item until updateFromCursor resets the flag
            // on success.
            item.verified = true;

            synchronized (tasks) {
                // Sums the bytes still to come for every other tracked download, comparing by key.
                for (DownloadItem download : tasks.values()) {
                    if (!download.getKey().equals(item.getKey())) {
                        downloadsSizeLeft += (download.totalSize - download.bytesDone);
                    }
                }
            }

            downloadsSizeLeft = downloadsSizeLeft/1048576;

            long fileSize = item.totalSize;

            // After a successful download the size may still be unknown, so it is read from the
            // file at url and cached in totalSize.
            if (fileSize < 1 && item.status == 333) {
                try {
                    FileInputStream stream = new FileInputStream(item.url);
                    FileChannel channel = stream.getChannel();

                    fileSize = channel.size();

                    channel.close();
                    stream.close();

                    item.totalSize = fileSize;
                }
                catch (Exception exception) {
                    Logger.logException(TAG, "Error while getting file size", exception);
                }
            }

            // Room for three times the file is required before the download completes, and twice
            // after.
            int multiplier = item.status != 333 ? 3 : 2;
            long freeSize = NetworkUtils.getFreeSpace();

            // A negative free-space reading skips the check and allows the item.
            if (freeSize < 0) {
                bool = true;
            }
            else {
                long freeLeft = freeSize - downloadsSizeLeft;
                // Example: a 10485760-byte file not yet done gives (10485760/1048576)*3 = 30; with
                // freeSize 100 and 20 left on other downloads, freeLeft is 80 and the item passes.
                long required = (fileSize/1048576)*multiplier;

                Logger.logVerbose(TAG, "Free memory : " + freeSize);
                Logger.logVerbose(TAG, "Free memory - downloadsSizeLeft : " + freeLeft);
                Logger.logVerbose(TAG, "Memory required : " + required);

                bool = required < freeLeft;
            }
        }

        return bool;
    }

    void removeDownload(long downloadKey) {
        downloadManager.remove(downloadKey);
    }

    public boolean hasTasks() {
        return tasks.size() > 0;
    }

    boolean hasActiveTask() {
        synchronized (tasks) {
            for (DownloadItem download : tasks.values()) {
                // Any silent item counts as active; UpdateManager.performUpdate waits on this
                // until its silent update leaves the map.
                if (download.silent) {
                    return true;
                }
            }

            return false;
        }
    }

    void clearAll() {
        // 31 matches every download status, so every known download is removed
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterByStatus(31));

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    downloadManager.remove(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }
    }

    void startWatcher() {
        synchronized (tasks) {
            // The flag, checked and set under the lock, keeps a second watcher from starting while
            // one runs.
            if (tasks.size() > 0 && !watching) {
                watching = true;

                Logger.logVerbose(TAG, "startWatcher");
                new Thread(new DownloadWatcher(this)).start();
            }
        }
    }

    void clearTasks() {
        synchronized (tasks) {
            tasks.clear();
        }
    }
}
