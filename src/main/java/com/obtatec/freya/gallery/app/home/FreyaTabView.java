/*
 * Treats every child of this LinearLayout as a tab. After inflation, each child gets this view as
 * its click listener, and the stored selected index is applied to the children's selected state. A
 * click finds the child's index and stores it. It tells the TabSelectionListener only when that
 * index differs from the stored one, while setTabSelected stores an index and updates the children
 * without notifying. Detaching clears the child click listeners and the tab listener.
 */
package com.obtatec.freya.gallery.app.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class FreyaTabView extends LinearLayout implements View.OnClickListener {

    private int selectedIndex;
    private TabSelectionListener tabListener;

    public FreyaTabView(Context context) {
        this(context, null);
    }

    public FreyaTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreyaTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Marks only the child at selection as selected and redraws; an index outside the child range
     * leaves every child unselected.
     */
    private void updateSelection(int selection) {
        final int tabCount = getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = getChildAt(i);
            child.setSelected(selection == i);
        }
        invalidate();
    }

    @Override
    public void onClick(View v) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (getChildAt(i) == v) {
                if (tabListener != null && selectedIndex != i) {
                    tabListener.onTabSelected(i);
                }
                selectedIndex = i;
                break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        int tabCount = getChildCount();
        for (int i = 0; i < tabCount; i++) {
            getChildAt(i).setOnClickListener(null);
        }
        tabListener = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        int cc = getChildCount();
        for (int i = 0; i < cc; i++) {
            View child = getChildAt(i);
            child.setOnClickListener(this);
        }

        // selectedIndex is 0 here unless setTabSelected ran before inflation finished.
        updateSelection(selectedIndex);
    }

    public void setTabListener(TabSelectionListener listener) {
        tabListener = listener;
    }

    public void setTabSelected(int index) {
        selectedIndex = index;
        updateSelection(index);
    }
}
