/*
 * Root view of the page. onLayout places the slot view below a header as tall as the status bar
 * plus the action bar, and the scroll bar along the right edge. It also prepares a matrix centered
 * on the view. render applies that matrix, draws the background transition in the body, draws the
 * children, then draws the header band again on top.
 */
package com.obtatec.freya.gallery.core.app;

import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.core.util.IntentUtils;

final class OtherAlbumSetRootView extends ContentView {
    final OtherAlbumSetPage page;
    /**
     * Filled in onLayout and applied on each render.
     */
    private final float[] matrix = new float[16];
    private int headerHeight;

    OtherAlbumSetRootView(OtherAlbumSetPage albumPage) {
        page = albumPage;
    }

    @Override
    protected final void render(GLCanvas canvas) {
        // Width-to-height ratio, passed to both background draws.
        float ratio = (float) getWidth() / getHeight();
        canvas.save(2);
        canvas.multiplyMatrix(matrix, 0);
        // Body background, below the header.
        page.backgroundRenderer.drawTransition(canvas, headerHeight, 
                getWidth(), getHeight() - headerHeight, ratio);
        super.render(canvas);
        // draw the header area again on top of the content
        page.backgroundRenderer.drawTransition(canvas, 0f, getWidth(), headerHeight, ratio);
        // Restores the state saved before the matrix was applied.
        canvas.restore();
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int statusBarHeight = IntentUtils.getStatusBarHeight();
        int actionBarHeight = page.activity.actionBarHeight;
        // For example, a status bar of 24 and an action bar of 56 give a header and slot-view top
        // of 80.
        int margin = statusBarHeight + actionBarHeight;
        int totalHeight = bottom - top;
        headerHeight = margin;
        page.centerPoint.setTopOffset(margin);
        page.slotView.layout(0, margin, right - left, totalHeight);

        ScrollBarConfig barConfig = ScrollBarConfig.getInstance(page.activity);
        // Scroll bar width is its two horizontal paddings plus the trajectory line width.
        int barWidth = barConfig.scrollbarLeftPadding + barConfig.scrollbarRightPadding 
                + barConfig.trajectoryLineWidth;
        // Right-aligned, and it ends above the navigation bar by the bottom padding.
        page.scrollBar.layout(right - left - barWidth, 
                margin + barConfig.scrollbarTopPadding,
                right - left,
                totalHeight - barConfig.scrollbarBottomPadding - IntentUtils.getNavigationBarHeight());
        IntentUtils.prepareMatrix(matrix, (right - left) / 2.0f, (bottom - top)/2.0f);
    }
}
