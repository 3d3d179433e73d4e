package com.obtatec.freya.gallery.plugin.cipher.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that hands touches no child takes to a default recipient (the lock pattern
 * view), moved into its coordinates, so a pattern can start or go on outside the grid itself.
 */
public class RelativeLayoutWithDefaultTouchRecepient extends RelativeLayout {
    private View defaultTouchRecepient;
    private final Rect tempRect = new Rect();

    public RelativeLayoutWithDefaultTouchRecepient(Context context) {
        super(context);
    }

    public RelativeLayoutWithDefaultTouchRecepient(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultTouchRecepient(View view) {
        defaultTouchRecepient = view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (defaultTouchRecepient == null) {
            return super.dispatchTouchEvent(ev);
        }
        if (super.dispatchTouchEvent(ev)) {
            return true;
        }
        tempRect.set(0, 0, 0, 0);
        offsetRectIntoDescendantCoords(defaultTouchRecepient, tempRect);
        ev.offsetLocation(tempRect.left, tempRect.top);
        return defaultTouchRecepient.dispatchTouchEvent(ev);
    }
}
