/*
 * Base for one queued download. Subclasses supply the source (url or inputStream) and the work for
 * each stage, while process drives a fixed unzip, decrypt, write pipeline once the download queue
 * allows it. Each stage change sets status and posts it, with the byte counts, to the caller's
 * handler through sendStatus. A failing stage ends the pipeline there and calls the matching
 * failure hook.
 */
package com.pelrotia.app.grade5.math.util.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelrotia.app.grade5.math.util.Logger;

import java.io.InputStream;

public abstract class DownloadItem {
    public String url = null;
    public InputStream inputStream = null;
    public boolean silent = false;
    public boolean verified = false;

    public int status;
    public long bytesDone;
    public long totalSize;

    public Handler handler = null;

    protected DownloadItem(Handler handler) {
        this.handler = handler;
    }

    /**
     * prepareItem sets status 776 and skips process when this is false.
     */
    boolean hasSource() {
        return (url != null || inputStream != null);
    }

    abstract long getRequestId();

    abstract String getName();

    abstract String getKey();

    abstract void begin(Context ctx);

    abstract void prepare(Context ctx);

    abstract void validate(Context ctx);

    abstract boolean canDownload(Context ctx);

    abstract boolean isComplete();

    abstract boolean unzip(Context ctx);

    abstract boolean decrypt(Context ctx);

    abstract boolean write(Context ctx);

    abstract void finish(Context ctx);

    abstract void onFailed(Context ctx);

    abstract void onUnzipFailed(Context ctx);

    abstract void onDecryptFailed(Context ctx);

    protected String getLogTag() {
        return getClass().getName();
    }

    /**
     * Posts nothing when no handler was given. The status argument, not the field, goes under
     * STATUS, with bytesDone and totalSize under SIZE_R and SIZE_T.
     */
    public void sendStatus(int status) {
        if (this.handler != null) {
            Bundle b = new Bundle();
            Message m = new Message();
            m.what = 9876;

            b.putLong("SIZE_R", this.bytesDone);
            b.putLong("SIZE_T", this.totalSize);
            b.putInt("STATUS", status);

            m.setData(b);
            m.setTarget(this.handler);
            m.sendToTarget();
        }
    }

    abstract void setDownloadId(long id);

    /**
     * Each stage runs only if the previous one returned true, and any failure sets 776. finish and
     * removal from the DownloadQueue run on every path once the queue has allowed the item. The
     * final status is set here but not sent; processNext sends it. When the queue refuses, silent
     * items get 475785 and others get 400, and only onFailed runs.
     */
    DownloadItem process(Context ctx) {
        // gate through queue
        if (DownloadQueue.getInstance(ctx).canDownload(this)) {
            // unzipping
            status = 444;
            sendStatus(status);

            Logger.logVerbose(getLogTag(), "unzipping");

            if (unzip(ctx)) {
                // decrypting
                status = 555;
                sendStatus(status);

                Logger.logVerbose(getLogTag(), "decrypting");

                if (decrypt(ctx)) {
                    // writing
                    status = 666;
                    sendStatus(status);

                    Logger.logVerbose(getLogTag(), "writing");

                    if (write(ctx)) {
                        // done
                        status = 777;
                    }
                    else {
                        status = 776;
                    }
                }
                else {
                    status = 776;

                    onDecryptFailed(ctx);
                }
            }
            else {
                status = 776;

                onUnzipFailed(ctx);
            }

            finish(ctx);

            DownloadQueue.getInstance(ctx).removeDownload(getRequestId());
        }
        else {
            status = silent ? 475785 : 400;

            onFailed(ctx);
        }

        return this;
    }
}
