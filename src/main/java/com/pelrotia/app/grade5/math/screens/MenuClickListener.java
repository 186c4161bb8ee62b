/*
 * View click handler that shows or hides the result screen's share buttons by calling its
 * toggleShareButtons.
 */
package com.pelrotia.app.grade5.math.screens;

import android.view.View;

class MenuClickListener implements View.OnClickListener{
     final ResultFragment result;

     MenuClickListener(ResultFragment result) {
        this.result = result;
    }

    @Override
    public void onClick(View view) {
        this.result.toggleShareButtons();
    }
}
