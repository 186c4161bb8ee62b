package com.pelrotia.app.grade5.math.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.ui.UiUtils;
import com.pelrotia.app.grade5.math.util.ads.BannerImageResolver;
import com.pelrotia.app.grade5.math.util.ads.SkinManager;

/**
 * An ImageView that checks for branded banner images and applies them when available.
 */
public class SkinnedImageView extends ImageView {


    /** The resource ID of the image assigned to the view, or -1 if none was assigned by resource.
     */
    int imageResId = -1;

    /** The preferred banner skin for the given view in its current state. {@code null} if no banner is available. */
    BannerImageResolver skin;

    /** The width of the applied banner in the currently available resolution. */
    int skinWidth;

    /** The height of the applied banner in the currently available resolution. */
    int skinHeight;

    /**
     * A simple value that should be impossible for the calling code to use to designate "no value assigned".
     * Note that -2 is already used by the layout system for {@code WRAP_CONTENT}.
     */
    private static int NO_VALUE = -1234;

    /** The layout height to restore once no skin is applied. */
    int savedHeight = NO_VALUE;

    /** The layout width to restore once no skin is applied. */
    int savedWidth = NO_VALUE;

    /**
     * Create a new SkinnedImageView.
     * @param context the context
     * @param attrs an optional AttributeSet
     */
    public SkinnedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Handle the android:src attribute if valid
        if (attrs != null) {
            // Shadows the field; setImageResource stores the id. 0 means no resource was given.
            int imageResId = attrs.getAttributeResourceValue(
                    "http://schemas.android.com/apk/res/android",
                    "src", 0);

            // Routes android:src through setImageResource, so images set in XML also get the skin
            // lookup.
            if (imageResId != 0) {
                setImageResource(imageResId);
            }
        }
    }

    /** A receiver for campaign deletion events */
    BroadcastReceiver campaignReceiver = new SkinnedImageReceiver(this );


    /**
     * While a skin is applied, only WRAP_CONTENT dimensions are replaced by the skin size, and
     * WRAP_CONTENT is remembered. Without a skin, saved values are restored once and reset to
     * NO_VALUE. Fixed and MATCH_PARENT sizes are left alone.
     */
    private void applySkinSize() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Params can be null before the view has a parent; onMeasure repeats this later.
        if (layoutParams == null) {
            return;
        }

        if (skin != null) {
            // Reassign scaled-out layout bounds
            if (savedWidth == ViewGroup.LayoutParams.WRAP_CONTENT && layoutParams.width != skinWidth
                    || layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                savedWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = skinWidth;
            }

            if (savedHeight == ViewGroup.LayoutParams.WRAP_CONTENT && layoutParams.height != skinHeight
                    || layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                savedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = skinHeight;
            }

        } else {

            // Restore scaled-out layout bounds
            if (savedHeight != NO_VALUE) {
                layoutParams.height = savedHeight;
                savedHeight = NO_VALUE;
            }
            if (savedWidth != NO_VALUE) {
                layoutParams.width = savedWidth;
                savedWidth = NO_VALUE;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Broadcasts.registerReceiver(getContext(), Broadcasts.EventBroadcast.ON_GOING_CAMPAIGN_DELETED, campaignReceiver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Broadcasts.unregisterReceiver(getContext(), campaignReceiver);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs on every measure so the skin size is applied once layout params exist.
        applySkinSize();
    }

    @Override
    public void setImageResource(int resId) {
        imageResId = resId;
        // Null when no banner exists for this resource.
        skin = SkinManager.getImageResolver(getContext(), resId);
        if (skin != null) {
            // Use the banner bitmap, sized by its scale
            Bitmap bitmap = skin.getBitmap();
            Point scaledSize = UiUtils.BitmapUtils.scaledSize(bitmap, skin.getScale());
            skinWidth = scaledSize.x;
            skinHeight = scaledSize.y;
            setImageBitmap(bitmap);
        } else {
            // No skin: fall back to the plain resource
            super.setImageResource(resId);
        }
        applySkinSize();
    }
}
