/*
 * Prepares a pack from the app's expansion file. When canDownload holds and hasSource() is false,
 * it takes the prepackaged size as totalSize and opens the located expansion file as inputStream
 * for unzip.
 */
package com.pelrotia.app.grade5.math.util.download;

import android.content.Context;
import android.os.Handler;

import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.expansion.ObbLocator;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ObbDownloadTask extends DownloadTask {

    public static final String TAG5 = ObbDownloadTask.class.getName();

    protected ObbDownloadTask(ContentItem prod, Handler handler) {
        super(prod, handler);
    }

    @Override
    public void prepare(Context context) {
        if (canDownload(context) && !hasSource()) {
            totalSize = course.getPrepackagedSize();

            try {
                inputStream = new FileInputStream(ObbLocator.getObbFile(context));
            }
            catch (FileNotFoundException exception) {
                Logger.logInfo(getClass().getName(), "Can't find obb");
                // A missing expansion file is logged and the item is marked with status 776
                // instead of throwing.
                status = 776;
            }
        }
    }
}
