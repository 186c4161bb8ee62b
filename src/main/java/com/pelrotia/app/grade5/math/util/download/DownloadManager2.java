/*
 * Singleton that turns download requests into DownloadItems on worker threads and processes queued
 * items one at a time on a runner thread. Items enter the in-memory queue through addAsync.
 * startRunner launches a QueueRunner only when none is running. processNext prepares the head
 * item, sends its final status and then removes it. Every access to the queue in this file locks
 * on the list itself, and current holds the item in progress so that isBusy and suspend can see
 * it.
 */
package com.pelrotia.app.grade5.math.util.download;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.model.AdLoader;
import com.pelrotia.app.grade5.math.util.Logger;

import java.util.LinkedList;

public class DownloadManager2 {
    protected static final String TAG = DownloadManager2.class.getName();

    protected static DownloadManager2 instance = null;

    // download manager wrapper
    protected DownloadQueue cache = null;

    protected LinkedList<DownloadItem> queue = null;
    protected Context context = null;
    protected PackDao store = null;
    protected DownloadItem current = null;
    protected volatile Boolean running = false;

    protected DownloadManager2(Context ctx) {
        cache = DownloadQueue.getInstance(ctx);
        queue = new LinkedList<DownloadItem>();
        // An Activity is swapped for its application context, so the long-lived singleton keeps no
        // Activity.
        context = (ctx instanceof Activity) ? ((Activity) ctx).getApplicationContext() : ctx;

        store = new PackDao(context);
    }

    /**
     * The first call's context builds the instance, and later contexts are ignored.
     */
    public static DownloadManager2 getInstance(Context ctx) {
        return (instance == null)
            ? (instance = new DownloadManager2(ctx))
            : instance
        ;
    }

    private void enqueueRequest(AdLoader request, Handler handler, boolean force) {
        new Thread(new EnqueueTask(this, request, handler, force)).start();
    }

    /**
     * Sets status 333 before prepare. An item with no source ends at 776, and any other item is
     * replaced by what process returns.
     */
    public DownloadItem prepareItem(DownloadItem item) {
        item.status = 333;
        item.prepare(context);

        if (!item.hasSource())
            item.status = 776;
        else
            item = item.process(context);

        return item;
    }

    /**
     * Checks the DownloadQueue first, then the in-memory queue, returning the first item whose key
     * equals questionKey, or null.
     */
    public DownloadItem findByKey(String questionKey) {
        DownloadItem result = cache.findTask(questionKey);

        if (result == null) {
            synchronized (queue) {
                for (DownloadItem item : queue) {
                    if (item.getKey().equals(questionKey)) {
                        result = item;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Empties both queues, restores the DownloadQueue's tasks, re-adds the in-flight item to the
     * in-memory queue and then starts the DownloadQueue's watcher.
     */
    public void suspend() {
        clear();

        cache.restoreTasks();

        DownloadItem inFlight = current;
        if (inFlight != null) {
            synchronized (queue) {
                queue.add(inFlight);
            }
        }

        cache.startWatcher();
    }


    public void enqueue(AdLoader request, Handler handler) {
        enqueueRequest(request, handler, false);
    }

    public void enqueueForced(AdLoader request, Handler handler) {
        enqueueRequest(request, handler, true);
    }

    void addAsync(DownloadItem dItem) {
        new Thread(new QueueTask(this, dItem)).start();
    }

    public boolean isBusy() {
        return current != null;
    }

    /**
     * The head is read under the lock but removed only after processing, so findByKey can still
     * find it while it is being prepared. An empty queue returns with no effect.
     */
    protected void processNext() {
        DownloadItem dItem = null;

        synchronized(queue) {
            Logger.logVerbose(TAG, "processing.size " + queue.size());

            if (queue.isEmpty())
                return;

            dItem = queue.getFirst();
        }

        current = dItem;

        dItem = prepareItem(dItem);
        current = null;

        dItem.sendStatus(dItem.status);

        synchronized (queue) {
            if (queue.size() > 0)
                queue.removeFirst();
        }
    }

    public void clear() {
        cache.clearTasks();

        synchronized(queue) {
            queue.clear();
        }
    }

    /**
     * The size check and the setting of running happen together under the queue lock. QueueRunner
     * sets running back to false after draining the queue.
     */
    protected void startRunner() {
        synchronized (queue) {
            if (queue.size() > 0 && !running) {
                running = true;
                Logger.logVerbose(TAG, "startRunner");
                new Thread(new QueueRunner(this)).start();
            }
        }
    }
}
