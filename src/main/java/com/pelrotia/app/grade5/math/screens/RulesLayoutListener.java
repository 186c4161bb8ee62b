/*
 * Gives the email form's rules text and newsletter view one shared width, the larger of their
 * measured widths, once layout has happened. The listener removes itself first, because the
 * setLayoutParams calls trigger another layout pass that would otherwise run it again.
 */
package com.pelrotia.app.grade5.math.screens;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.pelrotia.app.grade5.math.R;

/**
 * The Class RulesLayoutListener.
 */
class RulesLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	/** The owner. */
	final GameEmailFragment owner;
	
	/**
	 * Instantiates a new rules layout listener.
	 * 
	 * @param parent
	 *            the parent
	 */
	RulesLayoutListener(GameEmailFragment parent) {
		owner = parent;
	}
	
	@SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        int api = Build.VERSION.SDK_INT;
        // API 16 introduced removeOnGlobalLayoutListener; older versions only have the deprecated
        // removeGlobalOnLayoutListener.
        if (api >= 16) {
        	owner.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            owner.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        
        View rules = owner.getView().findViewById(R.id.gameRules);
		View newsletter = owner.getView().findViewById(R.id.newsletter);
		// For example, a 300px newsletter view and a 420px rules text both end up 420px wide.
		int width = Math.max(newsletter.getWidth(), rules.getWidth());
		
		// One params object with the shared width and wrapped height is applied to both views.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		newsletter.setLayoutParams(params);
		rules.setLayoutParams(params);
    }
}
