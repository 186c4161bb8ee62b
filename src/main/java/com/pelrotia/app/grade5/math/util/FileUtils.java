/*
 * Builds every storage path from the internal files directory: content packs under one folder by
 * uid, ad campaigns under another by id. The path getters only join strings and never create
 * folders. Deletion and copying recurse through folders, and getPathFromUri turns a uri into a
 * file path. Some methods only forward to another: deleteFile(String) to delete, resolvePath to
 * getPathFromUri.
 */
package com.pelrotia.app.grade5.math.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelrotia.app.grade5.math.model.PromoItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Where the app keeps its files, and the file operations it needs. Content packs live in
 * files/contents/&lt;pack uid&gt;/ (images/, media/ and html/ inside), ad campaigns in
 * files/ads/&lt;campaign id&gt;/ (data.json, content/ and skinning/ inside).
 */
public class FileUtils {

    private static final String CONTENTS = "contents";
    private static final String ADS = "ads";

    public static String getInternalDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Null when the app has no external storage.
     */
    public static String getExternalDir(Context context) {
        // getExternalFilesDir gives null when shared storage is not available, which is passed on
        // as a null path.
        File dir = context.getExternalFilesDir(null);
        return dir == null ? null : dir.getAbsolutePath();
    }

    public static String getContentDirectory(Context context) {
        return getInternalDir(context) + File.separator + CONTENTS;
    }

    /**
     * Has no trailing separator: uid "abc" gives <files>/contents/abc, and getContentPath adds the
     * final "/".
     */
    public static String getProductDir(Context context, String uid) {
        return getContentDirectory(context) + File.separator + uid;
    }

    /**
     * The pack's folder, ending in "/".
     */
    public static String getContentPath(Context context, String contentId) {
        return getProductDir(context, contentId) + File.separator;
    }

    /**
     * A campaign's folder, ending in "/".
     */
    public static String getAdDirectory(Context context, String campaignId) {
        // Ends in a separator so callers can append names directly: campaign 7 with
        // getPromoDataPath gives <files>/ads/7/data.json.
        return getInternalDir(context) + File.separator + ADS + File.separator + campaignId + File.separator;
    }

    public static File getCampaignFile(Context context, PromoItem campaign) {
        return new File(getAdDirectory(context, String.valueOf(campaign.getPromoId())));
    }

    public static String getCampaignPath(Context context, PromoItem campaign) {
        return getAdDirectory(context, String.valueOf(campaign.getPromoId()));
    }

    public static String getPromoContentPath(Context context, PromoItem campaign) {
        return getCampaignPath(context, campaign) + "content";
    }

    public static String getPromoDataPath(Context context, PromoItem campaign) {
        return getCampaignPath(context, campaign) + "data.json";
    }

    /**
     * Goes through File, which drops the trailing separator, so this is the campaign folder's
     * absolute path without the final "/".
     */
    public static String getPromoSkinPath(Context context, PromoItem campaign) {
        return getCampaignFile(context, campaign).getAbsolutePath();
    }

    /**
     * Deletes a file or a whole folder. Null is ignored.
     */
    public static boolean delete(String path) {
        // False for null, for a path that does not exist, and when the final delete fails.
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(String path) {
        return delete(path);
    }

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles is null for a plain file. A folder's children are deleted first because
        // File.delete removes only empty folders. Child results are ignored, so a child that stays
        // makes the parent's delete return false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * Copies a file, or a folder with everything in it, to the target path.
     */
    public static boolean copyFile(String from, String to) {
        // Any IOException is logged and reported as false. Files copied before the failure stay at
        // the target.
        try {
            copy(new File(from), new File(to));
            return true;
        } catch (IOException e) {
            Logger.logException(FileUtils.class.getName(), "copyFile", e);
            return false;
        }
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            // The mkdirs result is not checked. If the folder cannot be made, the failure shows up
            // when a file inside cannot be opened.
            to.mkdirs();
            String[] names = from.list();
            if (names != null) {
                for (String name : names) {
                    copy(new File(from, name), new File(to, name));
                }
            }
        } else {
            // Also creates the parent when a single file is copied to a new location.
            File parent = to.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            FileInputStream in = new FileInputStream(from);
            FileOutputStream out;
            // If the target cannot be opened, the source stream is closed before rethrowing so it
            // is not left open.
            try {
                out = new FileOutputStream(to);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            StreamUtils.copy(in, out);
        }
    }

    /**
     * The file path behind a file:// or content:// uri (such as the system download manager's),
     * or null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri carries its path directly, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // For other schemes the resolver is asked for the DATA column and the first row's
            // value is returned. Any exception, such as a provider refusing the query, is logged
            // and gives null.
            cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.logException(FileUtils.class.getName(), "getPathFromUri", e);
        } finally {
            // Runs on every path, including the return from inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static String resolvePath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }
}
