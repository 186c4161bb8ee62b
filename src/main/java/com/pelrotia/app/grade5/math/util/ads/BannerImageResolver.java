/*
 * Picks the best-fitting file for one skin image from candidate paths gathered from drawable
 * folders, much as Android picks resources. SkinManager adds one candidate for each file with this
 * name. resolve then searches the locale, smallest-width and density qualifiers outward from the
 * device's current configuration. It caches the chosen path and records the density scale of the
 * folder the file came from.
 */
package com.pelrotia.app.grade5.math.util.ads;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelrotia.app.grade5.math.util.LocaleUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

public class BannerImageResolver {
    /**
     * These arrays line up with the get*Index methods, and DENSITY_SCALES[i] belongs to
     * DENSITY_SUFFIXES[i]; for example, -xhdpi at index 2 scales by 2.
     */
    private static final String[] LOCALE_SUFFIXES = { "", "-fr-rFR" };
    private static final String[] SCREEN_SUFFIXES = { "", "-sw600dp", "-sw800dp" };
    private static final String[] DENSITY_SUFFIXES = { "", "-hdpi", "-xhdpi", "-xxhdpi", "-xxxhdpi" };
    private static final double[] DENSITY_SCALES = { 1, 1.5, 2, 3, 4 };

    String name; // name of the image file
    String path; // full path to resolved candidate (default or some language/screen/etc)
    /**
     * Absolute paths of every file with this image name; a HashSet, so iteration order is
     * unspecified.
     */
    HashSet<String> candidates = new HashSet<>();
    double scale;

    BannerImageResolver(String name) {
        this.name = name;
    }

    /**
     * For each locale from the current one down to the default, and each screen from the current
     * one down, densities run from the current one down to baseline, then from the current one up
     * to xxxhdpi. Example: an English 600dp tablet at 320 dpi tries drawable-sw600dp-xhdpi, -hdpi
     * and plain, then -xhdpi, -xxhdpi and -xxxhdpi, then the same densities without -sw600dp.
     */
    String resolve() {
        if (path == null) {
            // search outwards from the current configuration
            for (int locale = getLocaleIndex(); locale >= 0; --locale) {
                for (int screen = getScreenIndex(); screen >= 0; --screen) {
                    for (int dpi = getDensityIndex(); dpi >= 0; --dpi) {
                        path = findCandidate(LOCALE_SUFFIXES[locale], SCREEN_SUFFIXES[screen], DENSITY_SUFFIXES[dpi]);
                        if (path != null) {
                            // exists() calls resolve(), which returns the path just assigned
                            // because it is no longer null, so this tests that candidate's file.
                            if (exists()) {
                                scale = DENSITY_SCALES[dpi];
                                return path;
                            }
                        }
                    }

                    for (int dpi = getDensityIndex(); dpi < DENSITY_SUFFIXES.length; ++dpi) {
                        path = findCandidate(LOCALE_SUFFIXES[locale], SCREEN_SUFFIXES[screen], DENSITY_SUFFIXES[dpi]);
                        if (path != null) {
                            if (exists()) {
                                scale = DENSITY_SCALES[dpi];
                                return path;
                            }
                        }
                    }
                }
            }

            return null;
        }

        return path;
    }

    /**
     * Matches when the parent folder ends with "drawable" plus the three suffixes, so all-empty
     * suffixes match a plain drawable folder; the first match in set order wins.
     */
    String findCandidate(String locale, String screen, String density) {
        String result = null;

        for (String path : candidates) {
            File candidate = new File(path);
            String parentName = candidate.getParent();

            if (parentName.endsWith("drawable" + locale + screen + density)) {
                result = path;
                break;
            }
        }

        return result;
    }

    void addCandidate(String path) {
        candidates.add(path);
    }

    boolean exists() {
        return new File(resolve()).exists();
    }

    public double getScale() { return scale; }

    public Bitmap getBitmap() { return BitmapFactory.decodeFile(resolve()); }

    /**
     * Only Locale.FRANCE, compared by reference, selects index 1 (-fr-rFR); every other locale
     * uses 0.
     */
    int getLocaleIndex() {
        int result = 0;

        Locale l = LocaleUtil.getLocale();
        if (l == Locale.FRANCE) {
            result = 1;
        }

        return result;
    }

    /**
     * A smallest width below 600dp gives 0, 600 to 799 gives 1, and 800 or more gives 2.
     */
    int getScreenIndex() {
        int result = 0;

        int widthDp = Resources.getSystem().getConfiguration().smallestScreenWidthDp;
        if (widthDp < 600) {
            result = 0;
        } else {
            if (widthDp >= 800) {
                result = 2;
            } else {
                result = 1;
            }
        }

        return result;
    }

    int getDensityIndex() {
        int result = 0;

        int dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
        // Any densityDpi not listed, such as 280 or 560, keeps index 0.
        switch (dpi) {
            case 120:
                result = 0;
                break;

            case 160:
                result = 0;
                break;

            case 213:
            case 240:
                result = 1;
                break;

            case 320:
                result = 2;
                break;

            case 400:
            case 480:
                result = 3;
                break;

            case 640:
                result = 4;
                break;
        }

        return result;
    }

}
