/*
 * View click handler that moves the result screen on by calling its navigateNext.
 */
package com.pelrotia.app.grade5.math.screens;

import android.view.View;

 class RetryClickListener implements View.OnClickListener{
     final ResultFragment result;

    RetryClickListener(ResultFragment result) {
        this.result = result;
    }

    @Override
    public void onClick(View view) {
        this.result.navigateNext();
    }
}
