package com.obtatec.feedback.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obtatec.res.drawable;

/**
 * The unread-reply badge: a small red dot over the top end corner of its target. It joins the
 * target's FrameLayout parent, or wraps the target in one. Hidden at first.
 */
final class RedDot extends View {

    RedDot(Context context, ImageView target) {
        super(context);
        setBackgroundResource(drawable.RedDot.get(context));
        setVisibility(GONE);
        int size = Math.round(8 * context.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size,
                Gravity.TOP | Gravity.END);
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            parent.addView(this, params);
        } else if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeViewAt(index);
            FrameLayout frame = new FrameLayout(context);
            frame.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            frame.addView(this, params);
            parent.addView(frame, index, targetParams);
        }
    }
}
