/*
 * Callback pair: a start notice, then drawing into an x, y, w, h rectangle on a GLCanvas.
 */
package com.obtatec.freya.gallery.core.ui;

import com.obtatec.freya.gallery.core.gl.GLCanvas;

public interface DrawCallback {
    void onStart();
    void onDraw(GLCanvas canvas, float x, float y, float w, float h);
}
