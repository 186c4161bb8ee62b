/*
 * Theme list variant for single-content apps: a refresh sends the whole task to the background,
 * and the library button is hidden and made unclickable.
 */
package com.pelrotia.app.grade5.math.screens;

import android.os.Bundle;
import android.view.View;

public class BackgroundThemeListFragment extends ThemeListFragment
{
    @Override
    public void onRefresh() {
        getActivity().moveTaskToBack(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        libraryButton.setVisibility(View.GONE);
        libraryButton.setClickable(false);
    }
}
