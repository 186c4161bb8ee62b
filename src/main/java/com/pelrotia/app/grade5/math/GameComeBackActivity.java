/*
 * Shows a titled screen with a close button and a message from the sorry_max_scrape string, with
 * 10 as its format argument.
 */
package com.pelrotia.app.grade5.math;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.widget.BaseActivity;

public class GameComeBackActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setScreenTitle(getString(R.string.come_back_activity));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_come_back);
        bindCloseButton();
        TextView txtCome = (TextView) findViewById(R.id.textView);
        txtCome.setText(getString(R.string.sorry_max_scrape, 10));
    }
}
