/*
 * Prepares a pack from the bundled raw resource. When canDownload holds and hasSource() is false,
 * it sets totalSize to the prepackaged size and opens that resource as inputStream for unzip.
 */
package com.pelrotia.app.grade5.math.util.download;

import android.content.Context;
import android.os.Handler;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.model.ContentItem;

public class RawDownloadTask extends DownloadTask {

    public static final String TAG6 = RawDownloadTask.class.getName();

    protected RawDownloadTask(ContentItem prod, Handler handler) {
        super(prod, handler);
    }

    @Override
    public void prepare(Context context) {
        if (canDownload(context) && !hasSource()) {
            totalSize = course.getPrepackagedSize();
            inputStream = context.getResources().openRawResource(R.raw.export_cours);
        }
    }
}
