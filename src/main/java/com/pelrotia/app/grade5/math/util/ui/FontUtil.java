package com.pelrotia.app.grade5.math.util.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * The app's typefaces. No font file ships with the app, so these are the system's: the app's
 * text face is bold sans serif, titles are bold serif, and plain text uses the default face.
 */
public class FontUtil
{
    private static Typeface typeface = Typeface.DEFAULT_BOLD;
    private static Typeface titleTypeface = Typeface.DEFAULT_BOLD;
    private static final Typeface defaultTypeface = Typeface.DEFAULT;

    private final List<View> views;

    /**
     * @param views the views that apply() gives the app's typeface; only text views take it
     */
    public FontUtil(final List<View> views)
    {
        this.views = views;
    }

    /**
     * Creates the typefaces once, when the application starts.
     */
    public static void init(final Context context)
    {
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        titleTypeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);
    }

    public static Typeface getTypeface()
    {
        return typeface;
    }

    public static Typeface getTitleTypeface()
    {
        return titleTypeface;
    }

    public static Typeface getDefaultTypeface()
    {
        return defaultTypeface;
    }

    /**
     * Sets the app's typeface on every text view of the list; null entries and other views are
     * skipped.
     */
    public void apply()
    {
        for (final View view : views)
        {
            if (view instanceof TextView)
                ((TextView) view).setTypeface(typeface);
        }
    }
} // class FontUtil
