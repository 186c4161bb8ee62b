package com.pelrotia.app.grade5.math.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A row of options (its children, such as the two TitleMenuToggleButtons of a settings switch) of
 * which exactly one is checked. A tap on an option checks it and tells the listener its index.
 */
public class MenuSwitchLinearLayout extends LinearLayout implements View.OnClickListener {

    public interface OnSelectionChangedListener {
        void onMenuSwitchSelectionChanged(MenuSwitchLinearLayout view, int selectedItem);
    }

    private OnSelectionChangedListener listener;
    private int selectedIndex = -1;

    public MenuSwitchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    public void setOnMenuSwitchSelectionChanged(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Checks the option at index and unchecks the others, without telling the listener.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            child.setSelected(i == index);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(i == index);
            }
        }
    }

    @Override
    public void onClick(View view) {
        final int index = indexOfChild(view);
        final boolean changed = index != selectedIndex;
        // Also re-checks an option that its own click has just unchecked.
        setSelectedIndex(index);
        if (changed && listener != null) {
            listener.onMenuSwitchSelectionChanged(this, index);
        }
    }
}
