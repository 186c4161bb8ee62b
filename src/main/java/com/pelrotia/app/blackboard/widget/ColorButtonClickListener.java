package com.pelrotia.app.blackboard.widget;

import android.view.View;

/**
 * A palette button of the colour picker: hands its colour to the listener and closes the dialog.
 */
class ColorButtonClickListener implements View.OnClickListener {
    final ColorPickerDialog picker;
    final ColorPickerDialog.ColorButton button;

    ColorButtonClickListener(ColorPickerDialog picker, ColorPickerDialog.ColorButton button) {
        this.picker = picker;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        picker.listener.setColor(button.color);
        picker.dialog.dismiss();
    }
}
