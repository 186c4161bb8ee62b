package com.pelrotia.app.grade5.math.util.ui;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Facade over the util.ui classes, for callers that name them as UiUtils.Dialogs,
 * UiUtils.DisplayUtils, UiUtils.FontUtil and so on. Each nested class is the util.ui class of the
 * same name, so static members and nested types are reached through it.
 */
public class UiUtils
{
    public static class Dialogs extends com.pelrotia.app.grade5.math.util.ui.Dialogs
    {
    }

    public static class DisplayUtils extends com.pelrotia.app.grade5.math.util.ui.DisplayUtils
    {
    }

    public static class BitmapUtils extends com.pelrotia.app.grade5.math.util.ui.BitmapUtils
    {
    }

    public static class FontUtil extends com.pelrotia.app.grade5.math.util.ui.FontUtil
    {
        public FontUtil(final List<View> views)
        {
            super(views);
        }
    }

    public static class SwipeTouchListener extends com.pelrotia.app.grade5.math.util.ui.SwipeTouchListener
    {
    }

    public static class ScreenshotTask extends com.pelrotia.app.grade5.math.util.ui.ScreenshotTask
    {
        public ScreenshotTask(final Context context, final Callback callback)
        {
            super(context, callback);
        }
    }
} // class UiUtils
