/*
 * A scratch-card image: the image named by android:src is copied into a mutable mask bitmap, and
 * finger strokes drawn on that mask with a clearing paint make the scratched pixels transparent.
 * Touch events run startPath, then extendPath on each move and endPath on release, building one
 * smoothed Path that onDraw burns into the mask every frame. While the finger moves over pixels
 * that are still visible, discoverTask is posted on the handler once per run of such moves, and
 * the registered OnDiscoverListener is told, at most every 250 ms, when a 10x10 grid of samples
 * shows at least 60% cleared. The insets set a rectangle that limits where coverage is sampled,
 * and a red guide outline of that rectangle is drawn only when the device is online.
 */
package com.pelrotia.app.grade5.math.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.ScratchSoundPlayer;
import com.pelrotia.app.grade5.math.util.ui.UiUtils;

/**
 * The scrape card ErasableImageView
 *
 */

public class ErasableImageView extends ImageView {

    /**
     * Callback fired from notifyDiscoverIfReady once enough of the card is cleared; it can fire
     * again on later checks while the card stays mostly cleared.
     */
    public interface OnDiscoverListener {
        public void onDiscover(ErasableImageView erasableImageView);
    }

    /**
     * The Constant TAG.
     */
    static final String TAG = ErasableImageView.class.getName();

    /**
     * The only image this view draws; every stroke clears pixels here, and sampling reads them
     * back with getPixel, where 0 means fully transparent.
     */
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private Path erasePath;
    private Paint erasePaint;

    private float lastX;
    private float lastY;
    /**
     * Insets are pixel margins that shrink the sampled area and place the guide lines; they are
     * set once in the constructor.
     */
    private int topInset;
    private int leftInset;
    private int rightInset;
    private int bottomInset;
    private OnDiscoverListener discoverListener;
    /**
     * Time of the last coverage check, used to throttle checks to one every 250 ms.
     */
    private long lastCheckTime;

    /**
     * Set on every move event, including moves too small to extend the path.
     */
    long lastMoveTime = 0;
    /**
     * True after discoverTask has been posted for the current run of moves over visible pixels; it
     * keeps the task from being posted again until the finger crosses cleared pixels, leaves the
     * bitmap or lifts.
     */
    boolean discoverPending = false;
    final ScratchSoundPlayer resourceHelper;
    final Handler handler = new Handler();

    /**
     * Requires attrs from XML inflation, since the source image id is read from it.
     */
    public ErasableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The paint must exist before drawGuides, which changes it and then rebuilds it.
        initPaint();

        int imageSourceResourceId;

        // Falls back to the card_back drawable when no android:src is set.
        imageSourceResourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
                "src", R.drawable.card_back);

        Bitmap drawableBitmap = BitmapFactory.decodeResource(getContext().getResources(), imageSourceResourceId);
        // Drawing into the image needs a mutable ARGB_8888 bitmap with alpha, so the decoded image
        // is copied onto one of the same size.
        maskBitmap = Bitmap.createBitmap(drawableBitmap.getWidth(), drawableBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas();
        maskCanvas.setBitmap(maskBitmap);
        maskCanvas.drawBitmap(drawableBitmap, 0, 0, null);

        resourceHelper = new ScratchSoundPlayer(context);

        // Devices that are not phones get about twice the top inset and larger side and bottom
        // insets; the right inset always mirrors the left.
        boolean isTablet = UiUtils.DisplayUtils.isPhone() ? false : true;
        topInset = UiUtils.DisplayUtils.dpToPx(isTablet ? 100 : 50);
        leftInset = UiUtils.DisplayUtils.dpToPx(isTablet ? 40 : 25);
        rightInset = leftInset;
        bottomInset = UiUtils.DisplayUtils.dpToPx(isTablet ? 40 : 20);

        drawGuides();
    }

    /**
     * Returns the fraction of grid samples inside the inset rectangle that are fully transparent.
     * The sample area is split into sampleRate steps per axis and samples start half a step in.
     * For example, a 400x300 bitmap with left and right insets of 20, top 40 and bottom 20 gives a
     * 360x240 area with steps of 36 and 24, x from 38 to 362 and y from 52 to 268, which is 10 by
     * 10 samples divided by 100. sampleRate must not exceed the sample width or height, so that
     * both steps stay above zero.
     */
    private float erasedRatio(int sampleRate) {

        //Calculate step each grid sample.
        int sampleWidth = maskBitmap.getWidth() - leftInset - rightInset;
        int sampleHeight = maskBitmap.getHeight() - topInset - bottomInset;
        int stepX = sampleWidth / sampleRate;
        int stepY = sampleHeight / sampleRate;

        int startX = stepX / 2;
        int startY = stepY / 2;
        int endX = sampleWidth - stepX / 2;
        int endY = sampleHeight - stepY / 2;

        startX += this.leftInset;
        startY += this.topInset;
        endX += this.leftInset;
        endY += this.topInset;

        int sampleTransparent = 0;

        for (int x = startX; x <= endX; x += stepX) {
            for (int y = startY; y <= endY; y += stepY) {
                if (maskBitmap.getPixel(x, y) == 0) {
                    sampleTransparent++;
                }
            }
        }

        return (float) sampleTransparent / (float) (sampleRate * sampleRate);
    }

    /**
     * Starts a new path at the touch point; each touch-down replaces the previous path, whose
     * clearing is already in the mask.
     */
    private void startPath(float x, float y) {
        erasePath = new Path();
        erasePath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * Draws a 1 dp red outline of the sample rectangle into the mask while online, using
     * erasePaint with its transfer mode removed so the lines stay opaque; initPaint then restores
     * the clearing paint.
     */
    private void drawGuides() {
        if (NetworkUtils.isOnline(getContext())) {
            erasePaint.setStrokeWidth(UiUtils.DisplayUtils.dpToPx(1));
            erasePaint.setXfermode(null);
            erasePaint.setColor(getContext().getResources().getColor(R.color.red));
            maskCanvas.drawLine(leftInset, topInset, maskBitmap.getWidth() - rightInset, topInset, erasePaint);
            maskCanvas.drawLine(leftInset, topInset, leftInset, maskBitmap.getHeight() - bottomInset, erasePaint);
            maskCanvas.drawLine(maskBitmap.getWidth() - rightInset, topInset, maskBitmap.getWidth() - rightInset, maskBitmap.getHeight() - bottomInset, erasePaint);
            maskCanvas.drawLine(leftInset, maskBitmap.getHeight() - bottomInset, maskBitmap.getWidth() - rightInset, maskBitmap.getHeight() - bottomInset, erasePaint);
            initPaint();
        }
    }

    /**
     * Moves of less than 4 px on both axes are ignored and lastX/lastY stay put, so small moves
     * add up until one axis reaches 4. For example, going from (10,10) to (12,13) does nothing,
     * but a later move to (13,14) extends the path.
     */
    private void extendPath(float newX, float newY) {
        float dx = Math.abs(newX - lastX);
        float dy = Math.abs(newY - lastY);
        if (dx >= 4 || dy >= 4) {

            // The finger is over uncleared pixels when a visible pixel lies within a third of the
            // stroke width.
            boolean visiblePixel = hitsVisiblePixel(newX, newY);

            if (isInsideBitmap(newX, newY) && visiblePixel) {
                if (!discoverPending) {
                    discoverPending = true;
                    // Drops any queued callbacks before posting, so at most one discoverTask is
                    // waiting.
                    handler.removeCallbacksAndMessages(null);
                    handler.post(discoverTask);
                }
            } else {
                discoverPending = false;
            }

            // A quadratic curve through the previous point to the midpoint smooths the stroke
            // between sampled touch positions.
            erasePath.quadTo(lastX, lastY, (newX + lastX) / 2, (newY + lastY) / 2);
            lastX = newX;
            lastY = newY;
            notifyDiscoverIfReady();
            invalidate();
        }

        lastMoveTime = System.currentTimeMillis();
    }


    private final Runnable discoverTask = new ScratchRunnable(this);

    /**
     * SRC_OUT keeps the source only where the destination has no alpha, and the source alpha here
     * is 0, so each stroke leaves transparent pixels. Round joins and caps give a brush-like
     * stroke of the gameScrapeWidth size.
     */
    private void initPaint() {
        erasePaint = new Paint();
        erasePaint.setAlpha(0x0);
        erasePaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_OUT));
        erasePaint.setAntiAlias(true);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.gameScrapeWidth));

    }

    /**
     * Rounds to the nearest pixel, and the strict checks treat row 0 and column 0 as outside as
     * well as anything at or past the width or height.
     */
    private boolean isInsideBitmap(float X, float Y) {
        int x = Math.round(X);
        int y = Math.round(Y);
        return x > 0 && x < maskBitmap.getWidth() && y > 0 && y < maskBitmap.getHeight();
    }

    /**
     * Closes the stroke at the last accepted point and burns it into the mask; the next touch-down
     * replaces the path.
     */
    private void endPath() {
        discoverPending = false;
        erasePath.lineTo(lastX, lastY);
        maskCanvas.drawPath(erasePath, erasePaint);
        invalidate();
    }

    /**
     * Walks outward from the truncated touch point in eight directions, from offset 0 to
     * strokeWidth/3, and stops at the first non-transparent pixel. For example, a 30 px stroke
     * checks offsets 0 to 10 on each of the eight rays. Any exception is logged and counted as a
     * hit.
     */
    private boolean hitsVisiblePixel(float X, float Y) {
        boolean hit = false;
        if (isInsideBitmap(X, Y)) {
            int x = (int) X;
            int y = (int) Y;
            try {
                int max = (int) (erasePaint.getStrokeWidth() / 3);
                for (int i = 0; i <= max; i++) {
                    //right
                    if (isInsideBitmap(x + i, y) && maskBitmap.getPixel(x + i, y) != 0) {
                        hit = true;
                        break;
                    } else
                    //down right
                    if (isInsideBitmap(x + i, y + i) && maskBitmap.getPixel(x + i, y + i) != 0) {
                        hit = true;
                        break;
                    } else
                    //down
                    if (isInsideBitmap(x, y + i) && maskBitmap.getPixel(x, y + i) != 0) {
                        hit = true;
                        break;
                    } else
                    //down left
                    if (isInsideBitmap(x - i, y + i) && maskBitmap.getPixel(x - i, y + i) != 0) {
                        hit = true;
                        break;
                    } else
                    //left
                    if (isInsideBitmap(x - i, y) && maskBitmap.getPixel(x - i, y) != 0) {
                        hit = true;
                        break;
                    } else
                    //up left
                    if (isInsideBitmap(x - i, y - i) && maskBitmap.getPixel(x - i, y - i) != 0) {
                        hit = true;
                        break;
                    } else
                    //up
                    if (isInsideBitmap(x, y - i) && maskBitmap.getPixel(x, y - i) != 0) {
                        hit = true;
                        break;
                    } else
                    //up right
                    if (isInsideBitmap(x + i, y - i) && maskBitmap.getPixel(x + i, y - i) != 0) {
                        hit = true;
                        break;
                    }
                }

            } catch (Exception e) {
                Logger.logException(TAG, "", e);
                hit = true;
            }
        }

        return hit;
    }

    /**
     * Samples a 10x10 grid and treats the card as mostly cleared at 60% transparent samples or
     * more.
     */
    private boolean isMostlyErased() {
        float erasedRatio = erasedRatio(10);
        return erasedRatio >= 0.60f;
    }

    /**
     * Does nothing without a listener; otherwise checks coverage at most once every 250 ms, so a
     * fast run of moves costs one sampling pass.
     */
    private void notifyDiscoverIfReady() {
        if (discoverListener != null) {
            long currentCheckTime = System.currentTimeMillis();

            if (currentCheckTime - lastCheckTime >= 250) {
                lastCheckTime = currentCheckTime;
                if (isMostlyErased()) discoverListener.onDiscover(this);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The current path is drawn into the mask on every frame, so strokes in progress clear
        // pixels before the finger lifts.
        if (erasePath != null) {
            maskCanvas.drawPath(erasePath, erasePaint);
        }
        canvas.drawBitmap(maskBitmap, 0, 0, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // MOVE and UP both rely on erasePath, which is created on DOWN.
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startPath(x, y);
                break;
            case MotionEvent.ACTION_UP:
                endPath();
                break;
            case MotionEvent.ACTION_MOVE:
                extendPath(x, y);
        }


        // Always consumes the event so later MOVE and UP events in the same gesture reach this
        // view.
        return true;
    }

    public void setOnDiscoverListener(OnDiscoverListener discoverListener) {
        this.discoverListener = discoverListener;
    }
}
