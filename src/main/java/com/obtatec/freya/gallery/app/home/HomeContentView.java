/*
 * Root GL view of the home screen. onLayout splits it into a header band (status bar, action bar
 * and tab strip) with the pager below it and the scroll indicator inside the header. render draws
 * all of these under one transform, which onLayout computes around the view centre.
 */
package com.obtatec.freya.gallery.app.home;

import com.obtatec.freya.gallery.core.app.ActionBarIndicatorConfig;
import com.obtatec.freya.gallery.core.util.IntentUtils;
import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.ui.ContentView;

final class HomeContentView extends ContentView {

    final HomeFragment owner;
    private final float[] matrix = new float[16];
    private int headerHeight;

    HomeContentView(HomeFragment owner) {
        this.owner = owner;
    }

    @Override
    protected final void render(GLCanvas canvas) {
        float aspectRatio = (float) this.getWidth() / (float) this.getHeight();
        // Draw order matters. The background under the pager area is drawn first, then the pager,
        // then the header background, then the indicator, so the indicator ends up on top of the
        // header.
        canvas.save(2);
        // Uses the matrix that onLayout filled, so render depends on a layout pass having run; the
        // restore below pops this save.
        canvas.multiplyMatrix(matrix, 0);
        this.owner.headerRenderer.drawTransition(canvas, (float) this.headerHeight,
                this.getWidth(), this.getHeight() - this.headerHeight, aspectRatio);
        renderChild(canvas, this.owner.pager);
        this.owner.headerRenderer.drawTransition(canvas, 0.0F, this.getWidth(), this.headerHeight, aspectRatio);
        renderChild(canvas, this.owner.indicatorView);
        canvas.restore();
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        HomeFragment f = this.owner;
        int h = f.activity.statusBarHeight + IntentUtils.getActionBarHeight() + owner.activity.actionBar.getTabHeight();
        int w = right - left;
        this.headerHeight = h;
        this.owner.pager.layout(0, h, w, bottom - top);
        ActionBarIndicatorConfig ibc = ActionBarIndicatorConfig.getInstance(owner.activity);
        // Example: a 128-pixel header with bottom padding 4 and indicator height 3 places the
        // indicator from y 121 to y 124.
        this.owner.indicatorView.layout(ibc.indicatorLeftPadding, h - ibc.indicatorBottomPadding - ibc.indicatorHeight, w - ibc.indicatorInnerPadding, h - ibc.indicatorBottomPadding);
        IntentUtils.prepareMatrix(this.matrix, ((right - left) / 2F), ((bottom - top) / 2f));
    }
}
