/*
 * Theme list variant that replaces the current content with the product selection screen, both
 * when the library button is clicked and on refresh.
 */
package com.pelrotia.app.grade5.math.screens;

import android.os.Bundle;
import android.view.View;

public class LibraryThemeListFragment extends ThemeListFragment
{
    /**
     * Replace current content by library content
     */
    private void openLibrary() {
        getNavigation().showFragment(ProductSelectionScreen.newInstance());
    }

    @Override
    public void onValidClick(View view) {
        super.onValidClick(view);
        if (view == libraryButton) {
            openLibrary();
        }
    }

    @Override
    public void onRefresh() {
        openLibrary();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The base class leaves the library button out of its click bindings. onActivityCreated
        // runs after onViewCreated, so libraryButton is already found here.
        libraryButton.setOnClickListener(this);
    }
}
