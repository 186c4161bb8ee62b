/*
 * Runnable that sets the result screen's belt image to the drawable BeltResources maps from the
 * fragment's level, read when the runnable runs.
 */
package com.pelrotia.app.grade5.math.screens;

import com.pelrotia.app.grade5.math.util.BeltResources;

 class IconUpdateRunnable  implements Runnable{
     final ResultFragment result;

     IconUpdateRunnable(ResultFragment result) {
        this.result = result;
    }

    @Override
    public void run() {
        result.beltImage.setImageResource(BeltResources.getBeltImageId(this.result.level));
    }
}
