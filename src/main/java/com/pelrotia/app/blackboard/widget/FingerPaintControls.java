/*
 * Builds the toolbar that sits around a finger-paint canvas and sends each control's action to
 * that FingerPaintView. The class inflates its layout into itself, looks up every control, and
 * then acts as the single click, toggle, slider, reset and colour listener for all of them. State
 * flows one way, from the controls to the view, except that the view can ask for effects to be
 * reset, which clears the eraser toggle. The chalk-size slider and its min/max buttons exist only
 * when FeatureSupport allows them; otherwise the stroke width switches between the view's default
 * stroke and eraser widths.
 */
package com.pelrotia.app.blackboard.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelrotia.app.blackboard.util.FeatureSupport;
import com.pelrotia.app.blackboard.util.RepeatTouchListener;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;

public class FingerPaintControls extends LinearLayout  implements View.OnClickListener,
                                CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
                                FingerPaintView.OnEffectsResetListener, ColorPickerDialog.ColorListener {
    private final ToggleButton alphaToggle;
    final FingerPaintView paintView;
    private final ImageButton colorEditButton;
    private final ImageButton undoButton;
    private final ImageButton redoButton;
    private final ImageButton trashButton;
    private final ImageButton saveButton;
    private final ToggleButton eraserToggle;
    private final ImageButton closeButton;
    private final SeekBar chalkSizeSlider;
    private View sizeMinView;
    private View sizeMaxView;
    private final View palette;
    private final View paletteColor;
    private final MultiDirectionSlidingDrawer slidingDrawer;
    /**
     * Slider position kept while the eraser is on, so that turning the eraser off gives back the
     * size the user had chosen.
     */
    private int savedProgress = 0;

    public FingerPaintControls(Context context) {
        super(context, null);

        // Passing this as the root adds the inflated layout to this LinearLayout. The later
        // lookups find the controls inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.finger_paint, this);
        paletteColor = view.findViewById(R.id.feedback_palette_color);
        palette = view.findViewById(R.id.feedback_palette);
        colorEditButton = (ImageButton) view.findViewById(R.id.ib_finger_paint_color_edit);
        undoButton = (ImageButton) view.findViewById(R.id.ib_finger_paint_undo);
        redoButton = (ImageButton) view.findViewById(R.id.ib_finger_paint_redo);
        trashButton = (ImageButton) view.findViewById(R.id.ib_finger_paint_trash);
        saveButton = (ImageButton) view.findViewById(R.id.ib_finger_paint_save);
        eraserToggle = (ToggleButton) view.findViewById(R.id.tb_finger_paint_eraser);
        alphaToggle = (ToggleButton) view.findViewById(R.id.tb_finger_paint_alpha);
        closeButton = (ImageButton) view.findViewById(R.id.button_close_blackboard);
        slidingDrawer = (MultiDirectionSlidingDrawer)view.findViewById(R.id.slidingDrawer_finger_paint);
        paintView = (FingerPaintView) view.findViewById(R.id.finger_paint_view_finger_paint);

        // When chalk size is not supported, chalkSizeSlider is null and sizeMinView and
        // sizeMaxView stay null. Every later use of them checks chalkSizeSlider first.
        if (FeatureSupport.isChalkSizeSupported(getContext())) {
            chalkSizeSlider = (SeekBar) view.findViewById(R.id.sb_finger_paint_view_slider_chalk_size);
            sizeMinView = findViewById(R.id.iv_finger_paint_chalk_size_min);
            sizeMaxView = findViewById(R.id.iv_finger_paint_chalk_size_max);
        } else {
            chalkSizeSlider = null;
        }

        // Listeners are bound before the initial state is set. Because of this, the
        // setChecked(true) call below reaches onCheckedChanged when it changes the toggle's state,
        // and so applies the transparency.
        bindListeners();

        if (DisplayUtils.isTablet()) {
            slidingDrawer.open();
        }

        alphaToggle.setChecked(true);
        // Sets the starting colour on both the canvas and the palette swatch.
        setColor(ColorPickerDialog.colorYellow);
    }

    private void applyTransparency(boolean checked) {
        // Checked means the canvas is drawn at 75% opacity; unchecked means fully opaque.
        paintView.setAlpha(checked ? 0.75f : 1f);
    }

    private void bindListeners() {
        paintView.setOnResetEffectsListener(this);
        colorEditButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        trashButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        eraserToggle.setOnCheckedChangeListener(this);
        alphaToggle.setOnCheckedChangeListener(this);
        closeButton.setOnClickListener(this);

        if (chalkSizeSlider != null) {
            chalkSizeSlider.setOnSeekBarChangeListener(this);

            // This object is handed to the touch listener along with 500 and 100, so that listener
            // reports back through this class. Touches on the min and max views end up in onClick,
            // which moves the slider by 10.
            RepeatTouchListener touchListener = new RepeatTouchListener(
                    500, 100, this);

            sizeMinView.setOnTouchListener(touchListener);
            sizeMaxView.setOnTouchListener(touchListener);
        }
    }

    /**
     * Calling eraserToggle.setChecked with the state it already has does not call onCheckedChanged
     * again. In erase mode the palette is hidden, and the slider is disabled and moved to its
     * maximum. Each setProgress call goes through onProgressChanged to paintView.setSize. For
     * example, with progress at 20, turning the eraser on stores 20 and jumps to max; turning it
     * off sets the slider back to 20.
     */
    private void setEraserMode(boolean checked) {
        paintView.setErasing(checked);
        eraserToggle.setChecked(checked);
        palette.setVisibility(checked ? INVISIBLE : VISIBLE);

        if (chalkSizeSlider != null) {
            chalkSizeSlider.setEnabled(!checked);

            if (checked) {
                savedProgress = chalkSizeSlider.getProgress();
                chalkSizeSlider.setProgress(chalkSizeSlider.getMax());
            } else {
                chalkSizeSlider.setProgress(savedProgress);
            }
        } else {
            paintView.setSize(checked
                    ? paintView.getDefaultEraserWidth()
                    : paintView.getDefaultStrokeWidth());
        }
    }

    /**
     * Each call builds a new dialog, with this class as its ColorListener.
     */
    private void openColorPicker() {
        new ColorPickerDialog(getContext(), this).show();
    }

    /**
     * paintView.redo() returns false when there is nothing to redo, and a short toast then tells
     * the user.
     */
    private void redo() {
        if (!paintView.redo()) {
            Toast.makeText(
                    getContext(),
                    getContext().getString(R.string.info_redo_cancel),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void undo() {
        if (!paintView.undo()) {
            Toast.makeText(
                    getContext(),
                    getContext().getString(R.string.info_undo_cancel),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The drawing is only cleared through the confirm dialog. Both of its buttons get listeners
     * that hold this object.
     */
    private void confirmTrash() {
        new AlertDialog.Builder(getContext())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.title_warning_drawing_trash)
                .setMessage(R.string.text_warning_drawing_trash)
                .setPositiveButton(android.R.string.ok, new TrashConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, new TrashCancelListener(this))
                .show();
    }

    /**
     * Unchecking the toggle goes through onCheckedChanged. If the eraser was on,
     * setEraserMode(false) then also restores the palette and the slider.
     */
    @Override
    public void onResetEffects() {
        eraserToggle.setChecked(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == alphaToggle) {
            applyTransparency(isChecked);
        } else if (buttonView == eraserToggle) {
            setEraserMode(isChecked);
        }
    }

    /**
     * Finds the source by comparing view identities against the stored controls. sizeMinView and
     * sizeMaxView are null when chalk size is unsupported, so those branches cannot match then.
     */
    @Override
    public void onClick(View v) {
        if (v == colorEditButton) {
            openColorPicker();
        } else if (v == undoButton) {
            undo();
        } else if (v == redoButton) {
            redo();
        } else if (v == trashButton) {
            confirmTrash();
        } else if (v == saveButton) {
            // A new task is made for each save, because an AsyncTask instance can run only once.
            // paintView must be assigned before execute(), since the task reads it from its
            // background method.
            SaveDrawingTask task = new SaveDrawingTask();
            task.paintView = paintView;
            task.execute();
        } else if (v == closeButton) {
            Broadcasts.broadcastEvent(getContext(), Broadcasts.EventBroadcast.BLACKBOARD_ASKED);
        } else if (v == sizeMinView) {
            // SeekBar clamps the value to its range. For example, progress 5 minus 10 becomes 0,
            // and max minus 10 plus 20 stops at max.
            chalkSizeSlider.setProgress(chalkSizeSlider.getProgress() - 10);
        } else if (v == sizeMaxView) {
            chalkSizeSlider.setProgress(chalkSizeSlider.getProgress() + 10);
        }
    }

    /**
     * Every progress change sets the stroke size, including changes made in code by setEraserMode
     * and by the min/max buttons, not only drags.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        paintView.setSize(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }

    /**
     * Called both by the colour dialog and by the constructor. It keeps the canvas colour and the
     * palette swatch the same.
     */
    @Override
    public void setColor(int color) {
        paintView.setColor(color);
        paletteColor.setBackgroundColor(color);
    }
}
