/*
 * Lays out and draws the album page's content. onLayout puts the slot view below a header sized to
 * the action bar plus the status bar, pins the scroll bar to the right edge, and prepares a matrix
 * centred on the view. render applies that matrix around the background and child drawing.
 * headerHeight and the matrix are set only in onLayout, so a layout pass must come before render.
 */
package com.obtatec.freya.gallery.core.app;

import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.core.util.IntentUtils;

final class ContentRenderer extends ContentView {
    private int headerHeight;
    final AlbumPage owner;

    private final float matrix[] = new float[16];

    ContentRenderer(AlbumPage owner) {
        this.owner = owner;
    }

    protected final void render(GLCanvas canvas) {
        // This is float division, so a zero height gives Infinity or NaN rather than an exception.
        float ratio = (float) getWidth() / getHeight();
        canvas.save(2);
        canvas.multiplyMatrix(matrix, 0);
        // Draw the content area below the header, then the header area on top of the children
        owner.backgroundDrawer.drawTransition(canvas, headerHeight, getWidth(), getHeight() - headerHeight, ratio);
        super.render(canvas);
        owner.backgroundDrawer.drawTransition(canvas, 0.0F, getWidth(), headerHeight, ratio);
        canvas.restore();
    }

    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The header height is recomputed on every layout, so a changed action bar or status bar
        // height takes effect on the next pass.
        int headHeight = owner.activity.actionBarHeight + IntentUtils.getStatusBarHeight();
        int height = bottom - top;
        headerHeight = headHeight;
        owner.slotView.layout(0, headHeight, right - left, height);
        ScrollBarConfig sbc = ScrollBarConfig.getInstance(owner.activity);
        int scrollBarWidth = sbc.scrollbarLeftPadding + sbc.scrollbarRightPadding + sbc.trajectoryLineWidth;
        // Bar width is left padding + right padding + line width, e.g. 8 + 8 + 4 = 20, so it spans
        // right - 20 to right.
        owner.scrollBar.layout(right - scrollBarWidth, headHeight + sbc.scrollbarTopPadding, right, height - sbc.scrollbarBottomPadding - IntentUtils.getNavigationBarHeight());
        IntentUtils.prepareMatrix(matrix, (right - left) / 2.0F, (bottom - top) / 2.0F);
    }
}
