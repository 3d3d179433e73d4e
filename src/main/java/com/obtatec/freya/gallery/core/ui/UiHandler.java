package com.obtatec.freya.gallery.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.obtatec.freya.gallery.core.gl.GLCanvas;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Root view of the drawn pages. It draws with android.graphics instead of OpenGL: an ordinary
 * View whose onDraw renders the content pane (a ContentView tree) through a GLCanvas wrapping the
 * android.graphics.Canvas. One lock (a plain ReentrantLock, lock()/unlock()) is shared by
 * drawing, touch dispatch and the code that changes the tree or its textures from other threads.
 * A view that still animates calls invalidate() while drawing, which asks for the next frame.
 */
public class UiHandler extends View {
    private final ReentrantLock renderLock = new ReentrantLock();
    private ContentView contentPane;
    private OrientationSource orientationSource;
    /** Degrees the content is turned back against the device turn the display does not follow. */
    private int compensation;
    private final Matrix touchMatrix = new Matrix();
    private boolean inDownState;
    private boolean paused;

    public UiHandler(Context context) {
        super(context);
    }

    public UiHandler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void lock() {
        renderLock.lock();
    }

    public void unlock() {
        renderLock.unlock();
    }

    /**
     * Asks for a frame; callable from any thread. Ignored while paused.
     */
    public void requestRender() {
        if (!paused) {
            postInvalidate();
        }
    }

    public void onResume() {
        paused = false;
        requestRender();
    }

    public void onPause() {
        paused = true;
    }

    /**
     * Shows the pane in place of the current one, laid out over the whole view. A gesture in
     * progress on the old pane is cancelled.
     */
    public void setContentPane(ContentView pane) {
        lock();
        try {
            if (contentPane == pane) {
                return;
            }
            if (contentPane != null) {
                if (inDownState) {
                    final long now = SystemClock.uptimeMillis();
                    final MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    contentPane.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    inDownState = false;
                }
                contentPane.detachFromRoot();
            }
            contentPane = pane;
            if (pane != null) {
                pane.attachToRoot(this);
                layoutContentPane();
            }
        } finally {
            unlock();
        }
        requestRender();
    }

    /**
     * With a source, the content is turned against device turns the display does not follow
     * (a locked screen orientation); null stops that.
     */
    public void setOrientationSource(OrientationSource source) {
        lock();
        try {
            orientationSource = source;
        } finally {
            unlock();
        }
        requestRender();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            lock();
            try {
                layoutContentPane();
            } finally {
                unlock();
            }
        }
    }

    /** Under the lock. Turned by 90 or 270 degrees, the pane gets the swapped size. */
    private void layoutContentPane() {
        if (contentPane == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        if (compensation % 180 != 0) {
            final int t = w;
            w = h;
            h = t;
        }
        contentPane.layout(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        AnimationTime.currentTime = SystemClock.uptimeMillis();
        lock();
        try {
            updateCompensation();
            final ContentView pane = contentPane;
            if (pane == null) {
                return;
            }
            final int saveCount = canvas.save();
            if (compensation != 0) {
                // Turn the content back (counter-clockwise) by the device's extra clockwise turn.
                final int w = getWidth();
                final int h = getHeight();
                canvas.translate(w / 2f, h / 2f);
                canvas.rotate(-compensation);
                if (compensation % 180 != 0) {
                    canvas.translate(-h / 2f, -w / 2f);
                } else {
                    canvas.translate(-w / 2f, -h / 2f);
                }
            }
            pane.render(new GLCanvas(canvas));
            canvas.restoreToCount(saveCount);
        } finally {
            unlock();
        }
    }

    /**
     * Under the lock. The source reports the device turn (clockwise); the display has already
     * followed part of it (its rotation turns the drawing the other way), the rest is compensated.
     */
    private void updateCompensation() {
        int value = 0;
        if (orientationSource != null) {
            value = (orientationSource.getOrientation() + getDisplayRotation()) % 360;
        }
        if (value == compensation) {
            return;
        }
        compensation = value;
        final int w = getWidth();
        final int h = getHeight();
        // Maps view touch coordinates into the turned content's coordinates.
        touchMatrix.reset();
        touchMatrix.postTranslate(-w / 2f, -h / 2f);
        touchMatrix.postRotate(compensation);
        if (compensation % 180 != 0) {
            touchMatrix.postTranslate(h / 2f, w / 2f);
        } else {
            touchMatrix.postTranslate(w / 2f, h / 2f);
        }
        layoutContentPane();
    }

    private int getDisplayRotation() {
        final Display display = getDisplay();
        if (display == null) {
            return 0;
        }
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * A gesture reaches the pane only if the pane took its ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            inDownState = false;
        } else if (!inDownState && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        lock();
        try {
            final ContentView pane = contentPane;
            if (pane == null) {
                return false;
            }
            MotionEvent e = event;
            if (compensation != 0) {
                e = MotionEvent.obtain(event);
                e.transform(touchMatrix);
            }
            final boolean handled = pane.dispatchTouchEvent(e);
            if (e != event) {
                e.recycle();
            }
            if (action == MotionEvent.ACTION_DOWN && handled) {
                inDownState = true;
            }
            return handled;
        } finally {
            unlock();
        }
    }
}
