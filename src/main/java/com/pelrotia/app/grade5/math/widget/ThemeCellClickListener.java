/*
 * Forwards clicks to ThemeCellView.onThemeClicked only when Application.canProceed() is true;
 * otherwise the click is ignored.
 */
package com.pelrotia.app.grade5.math.widget;

import android.view.View;

import com.pelrotia.app.grade5.math.Application;

class ThemeCellClickListener implements View.OnClickListener {
  final ThemeCellView cell;

  ThemeCellClickListener(ThemeCellView cell) {
    this.cell = cell;
  }

  @Override
  public void onClick(View v) {
    if (Application.canProceed()) {
      cell.onThemeClicked(v);
    }
  }


}
