/*
 * Holds a fixed set of six preset colours and offers them in a dialog with one button per colour.
 * The constructor inflates the picker layout, wraps it in an AlertDialog and wires each colour
 * button to the ColorListener passed in. The static colour values are shared with other classes,
 * such as the paint controls that start in yellow. Callers construct the dialog and then call
 * show(), which also sizes its window.
 */
package com.pelrotia.app.blackboard.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;

public class ColorPickerDialog {

    /**
     * Public, static and not final, so these ARGB values are shared across instances and can be
     * reassigned at runtime; the buttons read them when the dialog is built.
     */
    public static int colorRed    = 0xFFFC0E1B;
    public static int colorBlue   = 0xFF0F24FC;
    public static int colorBlack  = 0xFF5D5A5A;
    public static int colorYellow = 0xFFE4E400;
    public static int colorGreen  = 0xFF35F236;
    public static int colorWhite  = 0xFFFFFFFF;


    final ColorListener listener;
    private final View colorPicker;
    final AlertDialog dialog;

    /**
     * Builds the whole dialog at once, so the dialog is ready to show when the constructor
     * returns. The listener is kept so that colour clicks can report back to the caller.
     */
    protected ColorPickerDialog(Context ctx, ColorListener listener) {
        this.listener = listener;

        LayoutInflater inflater = LayoutInflater.from(ctx);
        colorPicker = inflater.inflate(R.layout.color_picker, null);

        // The only button is a positive button labelled with the platform cancel text, so closing
        // the dialog without a choice goes through CancelClickListener.
        dialog = new AlertDialog.Builder(ctx)
                .setTitle(R.string.title_dialog_color_picker)
                .setPositiveButton(android.R.string.cancel, new CancelClickListener(this))
                .setView(colorPicker)
                .create();

        // Runs after the view is inflated, because it looks up the buttons inside colorPicker.
        bindColorButtons();
    }

    /**
     * Pairs each image button id in the layout with its colour and gives each button a click
     * listener that carries that pairing. All six ids must exist in R.layout.color_picker, or
     * findViewById returns null and the setOnClickListener call fails.
     */
    private void bindColorButtons() {
        ColorButton[] colorButtons = new ColorButton[] {
                new ColorButton(R.id.imageButtonRed, colorRed),
                new ColorButton(R.id.imageButtonBlue, colorBlue),
                new ColorButton(R.id.imageButtonBlack, colorBlack),
                new ColorButton(R.id.imageButtonYellow, colorYellow),
                new ColorButton(R.id.imageButtonGreen, colorGreen),
                new ColorButton(R.id.imageButtonWhite, colorWhite)
        };
        for (ColorButton button : colorButtons) {
            ImageButton colorButton = (ImageButton) colorPicker.findViewById(button.buttonId);
            colorButton.setOnClickListener(new ColorButtonClickListener(this, button));
        }
    }

    /**
     * The window size is set after dialog.show(), so the 300 by 300 dp size is applied to the
     * window the dialog is now showing in.
     */
    public void show() {
        dialog.show();
        dialog.getWindow().setLayout(DisplayUtils.dpToPx(300), DisplayUtils.dpToPx(300));
    }

    /**
     * Callback through which a picked colour reaches the owner of the dialog as an ARGB int.
     */
    public interface ColorListener {
        void setColor(int color);
    }

    /**
     * Binds one layout button id to the colour it stands for. It is an inner, non-static class, so
     * each instance holds a reference to its dialog.
     */
    class ColorButton {
        public final int color;
        public final int buttonId;

        public ColorButton(int controlId, int color) {
            this.color = color;
            this.buttonId = controlId;
        }
    }
}
