/*
 * Shows a "ready" popup before play and reports the choice to the caller through the activity
 * result. The start button sets RESULT_OK; Back sets RESULT_CANCELED, and any other click finishes
 * without setting a result.
 */
package com.pelrotia.app.grade5.math;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;
import com.pelrotia.app.grade5.math.util.ui.FontUtil;
import com.pelrotia.app.grade5.math.widget.ButtonColorFilter;
import com.pelrotia.app.grade5.math.widget.BaseActivity;

public class ReadyPopupActivity extends BaseActivity implements View.OnClickListener {

    private ButtonColorFilter startButton;

    @Override
    protected void bindCloseButton() {
        super.bindCloseButton();
        // The start button is looked up here, not in onCreate(), because bindCloseButton() is
        // where this class wires its click listeners.
        startButton = (ButtonColorFilter) findViewById(R.id.imageViewLetsGo);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setScreenTitle(getResources().getString(R.string.ready_popup_activity));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_ready);

        bindCloseButton();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The custom typeface is applied on tablets only; phones keep the layout's font.
        if (DisplayUtils.isTablet()) {
            ((TextView) findViewById(R.id.readyText)).setTypeface(FontUtil.getTypeface());
        }
    }

    @Override
    public void onSingleClick(View v) {
        super.onSingleClick(v);

        // Other clicks, such as the close button, finish with no result set, which Android reports
        // as RESULT_CANCELED.
        if (v.getId() == R.id.imageViewLetsGo) {
            setResult(Activity.RESULT_OK);
        }

        finish();
    }
}
