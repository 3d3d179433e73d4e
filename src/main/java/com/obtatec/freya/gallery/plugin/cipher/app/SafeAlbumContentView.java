/*
 * Lays out and draws the safe album screen. The slot grid starts below the action bar and status
 * bar, and the scroll bar sits at the right edge between its padding and the navigation bar.
 * Rendering applies a matrix centred on the view, then draws the transition renderer behind the
 * content area, then the child components, then the transition again over the top strip.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import com.obtatec.freya.gallery.core.app.ScrollBarConfig;
import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.core.util.IntentUtils;

final class SafeAlbumContentView extends ContentView {
    /**
     * Recomputed in every onLayout call and applied at the start of every render.
     */
    private final float[] matrix = new float[16];

    final SafeAlbumPage page;
    /**
     * Height of the top strip, shared between onLayout and render.
     */
    private int contentTop;

    SafeAlbumContentView(SafeAlbumPage page) {
        super();
        this.page = page;
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // For example, an action bar of 144 px plus a status bar of 72 px places the grid at y =
        // 216.
        int effecTopBar = this.page.activity.actionBarHeight + IntentUtils.getStatusBarHeight();
        int contentHeight = bottom - top;
        this.contentTop = effecTopBar;
        // The grid's bottom is passed as the content height, which is the bottom edge only because
        // the view starts at y = 0 in its own space.
        this.page.albumView.layout(0, effecTopBar, right - left, contentHeight);
        ScrollBarConfig config = ScrollBarConfig.getInstance(this.page.activity);
        // Left edge of the scroll bar: the view's right edge minus the track width and its two
        // horizontal paddings.
        int widthOfScroll = right - (config.trajectoryLineWidth + config.scrollbarLeftPadding + config.scrollbarRightPadding);
        this.page.rangeSelector.layout(widthOfScroll, effecTopBar + config.scrollbarTopPadding, right, (contentHeight - config
                .scrollbarBottomPadding) - IntentUtils.getNavigationBarHeight());
        // The matrix is centred on half the width and half the height, for example 540 and 960 for
        // a 1080 x 1920 view.
        IntentUtils.prepareMatrix(this.matrix, (float) (right - left) / 2.0f, (float) (bottom - top) / 2.0f);
    }

    @Override
    protected final void render(GLCanvas canvas) {
        float ratio = (float) getWidth() / (float) getHeight();

        canvas.save(2);
        canvas.multiplyMatrix(this.matrix, 0);
        // This transition pass covers the area below the top strip and is drawn before the
        // children, so it lies beneath them.
        this.page.renderer.drawTransition(canvas, contentTop, getWidth(), getHeight() - contentTop, ratio);
        super.render(canvas);
        // The top strip is painted after the children, so it covers anything drawn into that
        // strip.
        this.page.renderer.drawTransition(canvas, 0.0F, getWidth(), contentTop, ratio);
        // Undoes the save above and the matrix applied after it.
        canvas.restore();
    }
}
