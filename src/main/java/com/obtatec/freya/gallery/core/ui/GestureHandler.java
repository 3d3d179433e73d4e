/*
 * Touch handler contract: it receives the view size and touch events, draws each frame and can be
 * switched off.
 */
package com.obtatec.freya.gallery.core.ui;

import android.view.MotionEvent;

import com.obtatec.freya.gallery.core.gl.GLCanvas;

public interface GestureHandler {
    void onSize(int width, int height);
    void onTouch(MotionEvent event);
    void onDrawFrame(GLCanvas canvas);
    void setEnabled(boolean enabled);
}
