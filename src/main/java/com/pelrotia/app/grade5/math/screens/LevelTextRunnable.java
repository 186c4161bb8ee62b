/*
 * Runnable that refreshes the level display on the result screen. It builds the upper-cased,
 * localized level label and the level number on two lines, writes it to the text view, then
 * redraws the bottom belt view for that level.
 */
package com.pelrotia.app.grade5.math.screens;

import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.ui.UiUtils;

 class LevelTextRunnable implements Runnable{
     final ResultFragment result;


    LevelTextRunnable(ResultFragment result) {
        this.result = result;
    }

    @Override
    public void run() {
        String levelValue = this.result.getResources().getString( com.pelrotia.app.grade5.math.R.string.level).toUpperCase(LocaleUtil.getLocale()) + System.getProperty("line.separator") + this.result.level;
        // On tablets the text view is left untouched and only the belt view below is redrawn.
        if (!UiUtils.DisplayUtils.isTablet()) {
            result.levelText.setText(levelValue);
        }
        this.result.beltBottomView.resetImage();
        this.result.beltBottomView.showBelt(this.result.level,true);
    }

}
