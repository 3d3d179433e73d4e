package com.obtatec.freya.gallery.core.app;

import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.core.util.GalleryUtils;

/**
 * Draws the album page: background in two bands around the children, under a transform centered on
 * the view.
 */
final class ContentRenderer extends ContentView {
    private int headerHeight;
    final AlbumPage owner;

    private final float matrix[] = new float[16];

    ContentRenderer(AlbumPage res) {
        owner = res;
    }

    protected final void render(GLCanvas glcanvas) {
        // Width-to-height ratio, passed to the background drawer for both bands.
        float f = (float) getWidth() / (float) getHeight();
        glcanvas.save(2);
        glcanvas.multiplyMatrix(matrix, 0);
        // Draw the content area below the header, then the header area on top of the children
        owner.backgroundDrawer.drawTransition(glcanvas, headerHeight, getWidth(), getHeight() - headerHeight, f);
        super.render(glcanvas);
        owner.backgroundDrawer.drawTransition(glcanvas, 0.0F, getWidth(), headerHeight, f);
        glcanvas.restore();
    }

    protected final void onLayout(boolean flag, int i, int j, int k, int l) {
        // The header height includes the top inset, and the slot view starts below it.
        int headHeight = owner.activity.actionBarHeight + GalleryUtils.getStatusBarHeight();
        int iHeight = l - j;
        headerHeight = headHeight;
        owner.slotView.layout(0, headHeight, k - i, iHeight);
        ScrollBarConfig sbc = ScrollBarConfig.getInstance(owner.activity);
        int scrollBarWidth = sbc.scrollbarLeftPadding + sbc.scrollbarRightPadding + sbc.trajectoryLineWidth;
        // Bar width is left padding + right padding + line width, e.g. 8 + 8 + 4 = 20, so it spans
        // k - 20 to k.
        owner.scrollBar.layout(k - scrollBarWidth, headHeight + sbc.scrollbarTopPadding, k, iHeight - sbc.scrollbarBottomPadding - GalleryUtils.getNavigationBarHeight());
        // The pivot is the view center, e.g. 1080 x 1920 gives (540, 960).
        GalleryUtils.prepareMatrix(matrix, ((float) (k - i)) / 2.0F, ((float) (l - j)) / 2.0F);
    }
}
