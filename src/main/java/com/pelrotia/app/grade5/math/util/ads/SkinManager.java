/*
 * Indexes an optional skin folder and serves replacement images, strings and colors, keyed by
 * resource entry name. loadSkin scans <fullPath>/skinning once, or again when reset is true,
 * filling static maps from colors.json, strings.json, strings-fr.json and png files in drawable
 * folders. The lookup methods turn an Android resource id into its entry name and return the
 * override, or null when there is none. The maps are static and shared, and every lookup made
 * before a skin is loaded returns null.
 */
package com.pelrotia.app.grade5.math.util.ads;

import android.content.Context;

import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.json.JsonContentImporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class SkinManager {
    private static final String TAG = SkinManager.class.toString();

    /**
     * Null until the first loadSkin; its state also decides whether loadSkin scans again.
     */
    private static HashMap<String, BannerImageResolver> images = null;
    private static HashMap<String, LocalizedString> strings = null;
    /**
     * Stays null when no colors.json is found or it fails to parse.
     */
    private static HashMap<String, Integer> colors = null;

    /**
     * Any failure, including no color map being loaded, gives null.
     */
    public static Integer lookupColor(Context ctx, int id) {
        Integer result = null;
        try {
            String colorName = ctx.getResources().getResourceEntryName(id);
            result = colors.get(colorName);
        } catch (Exception e) {
            // something went wrong by trying to get the color; we hope this never happens
        }

        return result;
    }

    /**
     * Every file whose name ends in "png" becomes a candidate of the resolver for that file name,
     * so same-named images in different drawable folders share one resolver.
     */
    private static void scanImages(File directory) {
        File[] files = directory.listFiles();
        for (int i = 0; i < files.length; ++i) {
            if (files[i].getName().endsWith("png")) {
                addImage(files[i]);
            }
        }
    }

    /**
     * A parse failure is logged and ends this file; keys already read are kept.
     */
    private static void loadStrings(File file, String locale) {
        try {
            // readJsonObject closes the stream.
            InputStream stream = new FileInputStream(file);
            JSONObject json = JsonContentImporter.readJsonObject(stream);

            for (Iterator iter = json.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                String value = json.getString(key);

                putString(key, value, locale);
            }
        } catch (Exception e) {
            Logger.logException(TAG, "", e);
        }
    }
    /**
     * Initialize the skin manager by scanning the given fullPath. This will generate an index
     * of available resources (color, images, etc).
     * @param fullPath Search path.
     */
    public static void init(String fullPath) {
        // Does nothing when a skin is already loaded.
        loadSkin(fullPath, false);
    }

    private static void putString(String name, String value, String locale) {
        LocalizedString result = strings.get(name);
        if (result == null) {
            result = new LocalizedString();
            strings.put(name, result);
        }

        result.put(locale, value);
    }

    /**
     * Scans only when nothing is loaded yet or reset is true; a reset discards the old maps,
     * colors included, before scanning.
     */
    public static void loadSkin(String fullPath, boolean reset) {
        if (images == null || reset) {
            images = new HashMap<>();
            strings = new HashMap<>();
            colors = null;

            String directoryPath = fullPath + File.separatorChar + "skinning";
            scanDirectory(directoryPath);
        }
    }

    public static BannerImageResolver getImageResolver(Context ctx, int id) {
        BannerImageResolver result = null;
        try {
            String imageName = ctx.getResources().getResourceEntryName(id);
            result = findImage(imageName);
        } catch (Exception e) {
            // something went wrong by trying to get the image; we hope this never happens
        }

        return result;
    }

    public static Integer getColor(String name) {
        Integer result = null;

        if (colors != null)
            result = colors.get(name);

        return result;
    }

    private static void addImage(File file) {
        String imageName = file.getName();
        BannerImageResolver resolver = images.get(imageName);
        if (resolver == null) {
            resolver = new BannerImageResolver(imageName);
            images.put(imageName, resolver);
        }

        resolver.addCandidate(file.getAbsolutePath());
    }

    public static String getString(Context ctx, int id) {
        String result = null;
        try {
            String stringName = ctx.getResources().getResourceEntryName(id);
            LocalizedString stringResolver = strings.get(stringName);
            if (stringResolver != null) {
                // Null when the skin lacks the current language.
                result = stringResolver.get();
            }
        } catch (Exception e) {
            // something went wrong by trying to get the string; we hope this never happens
        }

        return result;
    }

    /**
     * A missing skinning folder leaves the maps empty, so every lookup returns null.
     */
    private static void scanDirectory(String directoryPath) {
        File directory = new File(directoryPath);
        if (directory.exists()) {
            File[] files = directory.listFiles();

            for (int i = 0; i < files.length; ++i) {
                File f = files[i];
                // The names are tested in this order, and each file is handled by the first test
                // it passes.
                if (f.getName().endsWith("colors.json")) {
                    try {
                        colors = JsonContentImporter.readColorMap(f);
                    } catch (Exception e) {
                        Logger.logInfo(TAG, e.toString());
                    }
                } else if (f.getName().endsWith("strings.json")) {
                    loadStrings(f, "en");
                } else if (f.getName().endsWith("strings-fr.json")) {
                    loadStrings(f, "fr");
                } else if (f.getName().startsWith("drawable")) {
                    scanImages(f);
                }
            }
        }
    }

    private static BannerImageResolver findImage(String imageName) {
        BannerImageResolver result;

        // Entry names have no extension, so ".png" is added: entry name x looks up x.png.
        result = images.get(imageName + ".png");
        if (result != null) {
            // exists() runs the resolver's search, so a resolver whose candidates are all missing
            // on disk is not returned.
            if (!result.exists()) {
                // invalid image png file
                result = null;
            }
        }

        return result;
    }
}
