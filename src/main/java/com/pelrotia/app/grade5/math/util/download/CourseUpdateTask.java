/*
 * Turns a downloaded promo campaign into stored data: unzip extracts the archive under the promo
 * id and, for promos with content, copies the promo content file into the content path. decrypt
 * then reads the campaign data into fileContents and, for content promos, decrypts the content
 * into pendingFile. write imports fileContents, reloads the promo and replaces products from
 * pendingFile. finish deletes the downloaded file, and process runs the base processing before it
 * loads the skin and broadcasts the end event.
 */
package com.pelrotia.app.grade5.math.util.download;

import android.content.Context;
import android.os.Handler;

import com.pelrotia.app.grade5.math.database.CampaignManager;
import com.pelrotia.app.grade5.math.database.ProductRepository;
import com.pelrotia.app.grade5.math.dao.QuizDao;
import com.pelrotia.app.grade5.math.model.PromoItem;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.CacheLookup;
import com.pelrotia.app.grade5.math.util.FileUtils;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.StreamUtils;
import com.pelrotia.app.grade5.math.util.ads.SkinManager;
import com.pelrotia.app.grade5.math.util.content.FileHandle;
import com.pelrotia.app.grade5.math.util.loader.files.ExpansionFiles;

import java.io.File;
import java.io.FileInputStream;

public class CourseUpdateTask extends DownloadItem {

    private static final String TAG = CourseUpdateTask.class.getName();

    /**
     * Replaced by begin with the copy stored under the same title, so later steps work on the
     * stored state rather than the object passed to create.
     */
    private PromoItem course;
    /**
     * Set by decrypt and read by write, so write depends on a successful decrypt in the same task.
     */
    private String fileContents;
    private FileHandle pendingFile;

    public static CourseUpdateTask create(PromoItem prod, Handler handler) {
        if (LocaleUtil.useExpansionFile()) {
            return new CourseUpdateTask(prod, handler);
        }
        return new CourseUpdateTask(prod, handler);
    }

    private CourseUpdateTask(PromoItem prod, Handler handler) {
        super(handler);
        course = prod;
    }

    private QuizDao newDatabase(Context context) {
        return new QuizDao(context);
    }


    @Override
    String getName() {
        return course.getTitle();
    }


    @Override
    void setDownloadId(long id) {
        course.setTimestamp(id);
    }


    @Override
    boolean canDownload(Context context) {
        // A silent item is never downloadable here, whatever isAvailable returns.
        return course.isAvailable(context) && !silent;
    }


    @Override
    long getRequestId() {
        // The promo id doubles as the request id that DownloadQueue queries the system download
        // manager with.
        return course.getId();
    }


    @Override
    void validate(Context context) {
        newDatabase(context).update(course);
    }


    @Override
    String getKey() {
        // The title is the key, so DownloadQueue.findTask and its storage check match promo tasks
        // by title.
        return getName();
    }


    @Override
    void begin(Context context) {
        QuizDao database = newDatabase(context);
        course = database.findByName(course.getTitle());
    }


    @Override
    boolean isComplete() {
        // Always true, so DownloadQueue hands every successfully downloaded promo to
        // DownloadManager2.addAsync.
        return true;
    }


    @Override
    boolean unzip(Context context) {
        boolean bool = false;

        if (url != null) {
            // With content, the returned path is not used and the result rests only on the copy
            // below.
            String newUrl = CacheLookup.unzipFile(context, url, String.valueOf(course.getPromoId()));
            if (course.hasContent()) {
                String path = FileUtils.getPromoContentPath(context, course);
                // A missing promo content file leaves bool false, so unzip fails even when
                // extraction worked.
                if (new File(path).exists()) {
                    bool = FileUtils.copyFile(path, FileUtils.getContentPath(context, course.getContentId()));
                }
            }
            else {
                bool = newUrl != null;
            }

        }

        return bool;
    }


    @Override
    boolean decrypt(Context context) {
        try {
            String filePath = FileUtils.getPromoDataPath(context, course);
            fileContents = StreamUtils.readString(new FileInputStream(filePath));
            boolean bool = fileContents != null;

            // Without content, the result depends only on reading the data file, and pendingFile
            // stays unset.
            if (!course.hasContent()) {
                return bool;
            }

            pendingFile = ExpansionFiles.decrypt(context, course.getContentId());
            bool = pendingFile != null;

            return bool;
        }
        catch (Exception e) {
            return false;
        }
    }


    @Override
    boolean write(Context context) {
        CampaignManager database = new CampaignManager(context);
        boolean bool = database.importCampaign(fileContents);

        // Reloads course after the import so the flags below reflect the stored promo.
        begin(context);

        // A silent run clears the icon URL and persists the reloaded promo.
        if (silent) {
            course.setIconUrl(null);
            validate(context);
        }

        if (course.hasContent()) {
            ProductRepository productDatabase = new ProductRepository(context);
            productDatabase.replaceAll(pendingFile);
        }

        // Only the campaign import result is returned, and the product replacement does not affect
        // it.
        return bool;
    }


    @Override
    void finish(Context context) {
        if (url != null) {
            File outputFile = new File(url);
            if (outputFile.exists()) {
                outputFile.delete();
            }
        }
    }


    @Override
    DownloadItem process(Context context) {
        DownloadItem packageState = super.process(context);

        // The skin is loaded only for a promo that is both current and visible, but the end event
        // goes out for every current promo.
        if (course.isCurrent()) {
            if (course.isVisible()) {
                SkinManager.loadSkin(FileUtils.getPromoSkinPath(context, course), true);
            }

            Broadcasts.broadcastEvent(context, Broadcasts.EventBroadcast.ON_GOING_AD_CAMPAIGN_PROCESSING_END);
        }

        return packageState;
    }


    @Override
    public void prepare(Context context) {
        return;
    }


    @Override
    void onFailed(Context context) {
    }


    @Override
    void onUnzipFailed(Context context) {
    }


    @Override
    void onDecryptFailed(Context context) {
    }
}
