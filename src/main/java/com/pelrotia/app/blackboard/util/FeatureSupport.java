package com.pelrotia.app.blackboard.util;

import android.content.Context;

/**
 * What the drawing board offers on this device.
 */
public final class FeatureSupport {

    /** Smallest screen width, in dp, that leaves room for the chalk size slider. */
    private static final int CHALK_SIZE_MIN_WIDTH_DP = 600;

    private FeatureSupport() {
    }

    /**
     * The chalk size slider shows on large screens (tablets); elsewhere the board switches between
     * its default stroke and eraser widths.
     */
    public static boolean isChalkSizeSupported(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= CHALK_SIZE_MIN_WIDTH_DP;
    }
}
