/*
 * Keeps every stroke as a Path with its own Paint in strokes and draws it into an off-screen
 * Bitmap as the finger moves; onDraw only copies that Bitmap to the screen. undo and redo move
 * strokes between strokes and undone, then redraw rebuilds the Bitmap by replaying strokes in
 * order. The Bitmap exists only after onSizeChanged gets a positive size; until then touches are
 * refused and saveDrawing returns false. Colour, size and eraser mode are read only when a stroke
 * begins.
 */
package com.pelrotia.app.blackboard.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finger painting on a Bitmap of the view's size. Each touch draws one stroke in the current
 * colour and size, or erases along its path in eraser mode. Strokes can be undone and redone, the
 * board cleared and the Bitmap saved as a PNG file.
 */
public class FingerPaintView extends View {

    /** Told when clear() turns the effects (eraser) off. */
    public interface OnEffectsResetListener {
        void onResetEffects();
    }

    /**
     * The Paint is fixed when the stroke starts, so later setColor, setSize or setErasing calls
     * leave strokes that redraw replays unchanged.
     */
    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    final Context context;

    /**
     * Order matters on replay: an eraser stroke clears only what earlier strokes drew.
     */
    private final List<Stroke> strokes = new ArrayList<Stroke>();
    /**
     * Used as a stack by undo and redo; a new stroke or clear() empties it.
     */
    private final List<Stroke> undone = new ArrayList<Stroke>();
    private final Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    /**
     * The stroke being drawn, or null between gestures, so MOVE or UP without a DOWN is ignored.
     */
    private Stroke stroke;
    /**
     * lastX and lastY hold the previous touch point, which is the control point of the next curve
     * segment.
     */
    private float lastX;
    private float lastY;
    private int color = Color.WHITE;
    private int size;
    private boolean erasing;
    private OnEffectsResetListener resetListener;

    public FingerPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        size = getDefaultStrokeWidth();
    }

    public void setOnResetEffectsListener(OnEffectsResetListener listener) {
        resetListener = listener;
    }

    public int getDefaultStrokeWidth() {
        return DisplayUtils.dpToPx(6);
    }

    public int getDefaultEraserWidth() {
        return DisplayUtils.dpToPx(30);
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Width of the next strokes, in pixels. */
    public void setSize(int size) {
        this.size = size;
    }

    public void setErasing(boolean erasing) {
        this.erasing = erasing;
    }

    /**
     * Removes the last stroke; false when there is none.
     */
    public boolean undo() {
        if (strokes.isEmpty()) {
            return false;
        }
        // The last stroke drawn is the first undone, and redo takes back the last undone, so
        // repeated calls walk the history in order.
        undone.add(strokes.remove(strokes.size() - 1));
        redraw();
        return true;
    }

    /**
     * Puts back the last undone stroke; false when there is none.
     */
    public boolean redo() {
        if (undone.isEmpty()) {
            return false;
        }
        strokes.add(undone.remove(undone.size() - 1));
        redraw();
        return true;
    }

    /**
     * Wipes the board and the undo history, and leaves eraser mode.
     */
    public void clear() {
        strokes.clear();
        undone.clear();
        redraw();
        // The listener runs after erasing is already false, so it sees the reset state.
        erasing = false;
        if (resetListener != null) {
            resetListener.onResetEffects();
        }
    }

    /**
     * Writes the drawing as a PNG file in the app's pictures folder. May run off the UI thread.
     */
    public boolean saveDrawing() {
        if (bitmap == null) {
            return false;
        }
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable, and the internal
        // files folder is used instead.
        if (folder == null) {
            folder = context.getFilesDir();
        }
        final File file = new File(folder, "drawing_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect; the result is compress's own
            // success flag.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // the result is already decided
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size keeps the old Bitmap; otherwise a new one replaces it and strokes are
        // replayed onto it, clipped to w by h.
        if (w > 0 && h > 0) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
            redraw();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before layout means the view does not take the gesture.
        if (bitmap == null) {
            return false;
        }
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stroke = new Stroke(newPaint());
                stroke.path.moveTo(x, y);
                // A tap leaves a dot.
                stroke.path.lineTo(x, y);
                strokes.add(stroke);
                // Starting a stroke drops the redo history.
                undone.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (stroke == null) {
                    return false;
                }
                // Curves toward the midpoint of the last two points, using the previous point as
                // the control point. From (10,10) to (20,30) the segment ends at (15,20), which
                // smooths the corners; lineTo on UP adds the final half segment.
                stroke.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (stroke == null) {
                    return false;
                }
                stroke.path.lineTo(x, y);
                break;
            default:
                // Other actions draw nothing and leave lastX and lastY as they were.
                return true;
        }
        // The whole growing path is drawn again on each event, not just the new segment.
        bitmapCanvas.drawPath(stroke.path, stroke.paint);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            stroke = null;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private Paint newPaint() {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Floors the width at 1, so a size of 0 or less still draws a 1-pixel line rather than a
        // hairline.
        paint.setStrokeWidth(Math.max(1, size));
        if (erasing) {
            // CLEAR makes the path's pixels transparent, so the view's background shows through;
            // colour is unused.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(color);
        }
        return paint;
    }

    /**
     * Draws the Bitmap again from the kept strokes.
     */
    private void redraw() {
        if (bitmap != null) {
            // Wipes every pixel before the replay, so undone strokes disappear.
            bitmap.eraseColor(Color.TRANSPARENT);
            for (Stroke kept : strokes) {
                bitmapCanvas.drawPath(kept.path, kept.paint);
            }
        }
        invalidate();
    }
}
