/*
 * Measures the view's text at a trial size and reports whether it fits the given space, returning
 * -1 when it fits and 1 when it does not, so a caller can search over sizes. Each call overwrites
 * the view's shared paint size and textRect.
 */
package com.pelrotia.app.grade5.math.widget;

import android.annotation.TargetApi;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;

/**
 * fitCallback to auto resize font for textview content
 *
 */
class AutoResizeTextFitter implements AutoResizeTextView.TextFitCallback {

  final AutoResizeTextView textView;

  AutoResizeTextFitter(AutoResizeTextView textView) {
    this.textView = textView;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  @Override
  public int fitTextSize(int textSize, RectF availableSpace) {
    // The trial size stays on the shared paint after the call, so the last size tried is what the
    // paint holds.
    textView.paint.setTextSize(textSize);    
    
    String text = textView.getText().toString();
    // With one line, height is the font spacing and width is the whole text's measured width.
    boolean singleLine = (textView.getMaxLines() == 1);
    if (singleLine) {
      textView.textRect.bottom = textView.paint.getFontSpacing();
      textView.textRect.right = textView.paint.measureText(text);
    } else {
      StaticLayout layout = new StaticLayout(text, textView.paint, textView.widthLimit,
          Layout.Alignment.ALIGN_NORMAL, textView.spacingMult, textView.spacingAdd, true);

      // Return early if we have more lines
      if (textView.getMaxLines() != -1
          && layout.getLineCount() > textView.getMaxLines()) {
        // More lines than allowed counts as not fitting, whatever the size.
        return 1;
      }

      textView.textRect.bottom = layout.getHeight();
      // Takes the widest line, truncated to int, as the text width.
      int w = -1;
      for (int i = 0; i < layout.getLineCount(); i++) {
        if (w < layout.getLineWidth(i)) {
          w = (int) layout.getLineWidth(i);
        }
      }
      textView.textRect.right = w;
    }
    // Moves the rect's top-left to the origin so contains() compares it against availableSpace
    // from (0,0).
    textView.textRect.offsetTo(0, 0);
    return availableSpace.contains(textView.textRect) ? -1 : 1;
  }
}
