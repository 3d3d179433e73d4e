package com.obtatec.feedback.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that shows several texts in turn, one every 500 ms (see TextScroller); one text
 * is simply shown. The rotation stops when the view leaves the window.
 */
public class ScrollTextView extends TextView {
    private TextScroller scroller;

    public ScrollTextView(Context context) {
        super(context);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows texts in turn, the last one first, until other texts are set. */
    public void setTexts(String... texts) {
        if (scroller == null) {
            scroller = new TextScroller();
            scroller.poster = this;
            scroller.lock = new Object();
            scroller.running = true;
            scroller.setDaemon(true);
            scroller.start();
        }
        scroller.setTexts(texts);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TextScroller stopping = scroller;
        scroller = null;
        if (stopping != null) {
            synchronized (stopping.lock) {
                stopping.running = false;
                stopping.lock.notifyAll();
            }
        }
    }
}
