/*
 * Activity whose starting fragment is the product selection screen; the navigation itself is in
 * NavigationActivity.
 */
package com.pelrotia.app.grade5.math;

import com.pelrotia.app.grade5.math.screens.ProductSelectionScreen;
import com.pelrotia.app.grade5.math.widget.BaseFragment;

public class ContentListActivity extends NavigationActivity {

    @Override
    protected BaseFragment createDefaultFragment() {
        return ProductSelectionScreen.newInstance();
    }

}
