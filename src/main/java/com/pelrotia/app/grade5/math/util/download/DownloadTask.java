/*
 * Base for content pack downloads, persisted through PackDao by uid. create picks the
 * expansion-file variant or the raw-resource variant from LocaleUtil.useExpansionFile, and each
 * variant's prepare can open a prepackaged input stream. unzip extracts either the downloaded
 * archive or that stream. decrypt produces the cacheEntry that write imports, or merges for silent
 * updates. Failures send analytics events.
 */
package com.pelrotia.app.grade5.math.util.download;

import android.content.Context;
import android.os.Handler;

import com.pelrotia.app.grade5.math.database.ProductRepository;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.util.AnalyticsTracker;
import com.pelrotia.app.grade5.math.util.CacheLookup;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.content.FileHandle;
import com.pelrotia.app.grade5.math.util.loader.files.ExpansionFiles;

import java.io.File;

public abstract class DownloadTask extends DownloadItem {

    public static final String TAG = DownloadTask.class.getName();

    /**
     * Replaced by begin with the stored copy found by uid.
     */
    protected ContentItem course;
    /**
     * Set by decrypt and consumed by write.
     */
    private FileHandle cacheEntry;


    public static DownloadTask create(ContentItem prod, Handler handler) {
        if (LocaleUtil.useExpansionFile()) {
            return new ObbDownloadTask(prod, handler);
        }
        return new RawDownloadTask(prod, handler);
    }

    protected DownloadTask(ContentItem prod, Handler handler) {
        super(handler);
        course = prod;
    }

    private PackDao newDatabase(Context context) {
        return new PackDao(context);
    }


    /**
     * @see DownloadItem#getName()
     */

    @Override
    String getName() {
        return course.getName();
    }


    /**
     * @see DownloadItem#setDownloadId(long)
     */

    @Override
    void setDownloadId(long id) {
        course.setDownloadId(id);
    }


    /**
     * @see DownloadItem#canDownload(Context);
     */

    @Override
    boolean canDownload(Context context) {
        // Silent items never qualify. Others qualify when the pack is prepackaged, or when
        // prepackaged content is allowed and the preference, true by default, is enabled.
        return !silent && (course.isPrepackaged(context)
                || (LocaleUtil.allowsPrepackaged() && Preferences.getInstance(context).getBoolean(Preferences.PrefKey.PREPACKAGED_ENABLED, true)));
    }


    /**
     * @see DownloadItem#getRequestId()
     */

    @Override
    long getRequestId() {
        return course.getId();
    }


    /**
     * @see DownloadItem#validate(Context)
     */

    @Override
    void validate(Context context) {
        newDatabase(context).update(course);
    }


    /**
     * @see DownloadItem#getKey()
     */

    @Override
    String getKey() {
        return course.getUid();
    }


    /**
     * @see DownloadItem#begin(Context)
     */

    @Override
    void begin(Context context) {
        PackDao database = newDatabase(context);
        course = database.findByUniqueId(course.getUid());
    }


    /**
     * @see DownloadItem#isComplete()
     */

    @Override
    boolean isComplete() {
        // Silent items are not handed to DownloadManager2 by DownloadQueue; UpdateManager prepares
        // them itself.
        return !silent;
    }


    /**
     * @see DownloadItem#unzip(Context)
     */

    @Override
    boolean unzip(Context context) {
        // A downloaded archive at url takes priority. Otherwise the stream opened by prepare is
        // used, with the prepackaged time when canDownload holds and 0 otherwise.
        String newUrl = url != null ?
                CacheLookup.unzipArchive(context, url, course.getUid()) :
                canDownload(context) ?
                        CacheLookup.unzipStream(context, inputStream, course.getUid(), course.getPrepackagedTime()) :
                        CacheLookup.unzipStream(context, inputStream, course.getUid(), 0);

        return newUrl != null;
    }


    /**
     * @see DownloadItem#decrypt(Context)
     */

    @Override
    boolean decrypt(Context context) {
        cacheEntry = ExpansionFiles.decrypt(context, course.getUid());
        return cacheEntry != null;
    }


    /**
     * @see DownloadItem#write(Context)
     */

    @Override
    boolean write(Context context) {
        ProductRepository database = new ProductRepository(context);

        // A silent update merges into the existing entries, while a normal install imports; both
        // paths report success.
        if (silent) {
            database.mergeXmlEntry(cacheEntry);
        }
        else {
            database.importXmlEntry(cacheEntry);
        }

        return true;
    }


    /**
     * @see DownloadItem#finish(Context)
     */

    @Override
    void finish(Context context) {
        if (url != null) {
            PackDao database = new PackDao(context);
            // The archive is deleted for silent updates or when more than one pack is stored;
            // otherwise it is kept.
            if (silent || database.countPacks() > 1) {
                File outputFile = new File(url);
                if (outputFile.exists()) {
                    outputFile.delete();
                }
            }
        }
    }


    @Override
    public abstract void prepare(Context context);

    @Override
    void onFailed(Context context) {
        AnalyticsTracker.sendContentEvent(context, "Low storage", course);
    }


    @Override
    void onUnzipFailed(Context context) {
        AnalyticsTracker.sendContentEvent(context, "Unzip failed", course);
    }


    @Override
    void onDecryptFailed(Context context) {
        AnalyticsTracker.sendContentEvent(context, "Decrypt failed", course);
    }
}
