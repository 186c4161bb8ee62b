/*
 * Shows a point total and a five-state progress ticker for an exercise, with a take-the-test label
 * that replaces the ticker when the last step is reached. Child views are looked up after
 * inflation, so every other method must run after onFinishInflate. reset sets the ticker back to
 * its first state and chooses the on/off button image, and advanceChecker moves the ticker forward
 * or back after each answer and reports when the test is unlocked.
 */
package com.pelrotia.app.grade5.math.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.NetworkUtils;

/**
 * ExerciseInfoLayout
 *  Layout with the point and take test.
 */

public class ExerciseInfoLayout extends RelativeLayout {
    private ImageView tickerImage;
    private ImageView onOffImage;
    private TextView takeTestText;
    /**
     * Ticker position from 0 to 4; 5 appears only inside advanceChecker, which folds it back to 4.
     */
    private int checkerStep;
    private TextView pointText;
    private TextView nbPointsText;

    public ExerciseInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    private void bindViews() {
        takeTestText = (TextView) findViewById(R.id.takeTheTest);
        tickerImage = (ImageView) findViewById(R.id.imageViewTicker1);
        onOffImage = (ImageView) findViewById(R.id.imageViewOnOff);
        pointText = (TextView) findViewById(R.id.textViewPoint);
        nbPointsText = (AutoResizeTextView) findViewById(R.id.textViewNbPoints);
    }

    public void setPoints(int nPoints){
        // Removes the "%d " placeholder from the plural string so only the word is shown, while
        // the number is formatted separately.
        pointText.setText(getResources().getQuantityString(R.plurals.point, nPoints).replace("%d ", ""));
        nbPointsText.setText(NetworkUtils.formatNumber(nPoints));
    }

    /**
     * Passing true hides the ticker and point texts; the take-test label is hidden in both cases.
     */
    public void setInfoVisible(boolean hide) {
        int visibility = hide ? View.INVISIBLE : View.VISIBLE;
        tickerImage.setVisibility(visibility);
        pointText.setVisibility(visibility);
        nbPointsText.setVisibility(visibility);
        takeTestText.setVisibility(View.INVISIBLE);
    }

    public void reset(boolean isAlreadyOn) {
        checkerStep = 0;
        tickerImage.setImageResource(R.drawable.checker_all_gray);
        takeTestText.setVisibility(View.INVISIBLE);
        tickerImage.setVisibility(View.VISIBLE);
        onOffImage.setImageResource(isAlreadyOn ? R.drawable.button_test_on : R.drawable.button_test_off);
    }

    /**
     * Moves forward one step, capped at 5, or back one step from 1 to 3; from 4 or 5 a wrong
     * answer drops to 2. Reaching 4 shows the take-test label in place of the ticker and returns
     * true. For example, from 3 an advance gives 4 and returns true; another advance gives 5,
     * which is set back to 4 and returns false without changing any image.
     */
    public boolean advanceChecker(boolean advance) {
        boolean isPassed = false;

        if (advance) {
            if (checkerStep < 5)
                checkerStep += 1;
        } else {
            if (checkerStep > 0 && checkerStep < 4)
                checkerStep -= 1;
            else if (checkerStep == 4 || checkerStep == 5) {
                checkerStep = 2;
            }

        }

        switch (checkerStep) {
            case 0:
                tickerImage.setImageResource(R.drawable.checker_all_gray);
                break;
            case 1:
                tickerImage.setImageResource(R.drawable.checker_one_green);
                break;
            case 2:
                // Step 2 also undoes the take-test display, since falling back from step 4 lands
                // here.
                tickerImage.setImageResource(R.drawable.checker_two_green);
                takeTestText.setVisibility(View.INVISIBLE);
                tickerImage.setVisibility(View.VISIBLE);
                break;
            case 3:
                tickerImage.setImageResource(R.drawable.checker_three_green);
                break;
            case 4:
                takeTestText.setVisibility(View.VISIBLE);
                tickerImage.setVisibility(View.INVISIBLE);
                isPassed = true;
                break;
            case 5:
                checkerStep = 4;
                break;
        }

        return isPassed;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation finishes, so they are bound here.
        bindViews();
    }

}
