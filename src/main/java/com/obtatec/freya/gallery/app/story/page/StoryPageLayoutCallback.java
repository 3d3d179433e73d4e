/*
 * Lays out the cover path page and draws its transitions. onLayout puts the content top below the
 * status bar, action bar and tabs, places the slot grid under it and the scroll bar along the
 * right edge, and prepares a transform centred on the view. render applies that transform and
 * draws the activity's transition renderer under and over the header edge, around the children.
 */
package com.obtatec.freya.gallery.app.story.page;

import com.obtatec.freya.gallery.core.app.ScrollBarConfig;
import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.core.util.IntentUtils;

final class StoryPageLayoutCallback extends ContentView {
    final StoryPathSelectPage owner;
    private final float[] transformMatrix = new float[16];
    private int contentTop;

    StoryPageLayoutCallback(StoryPathSelectPage page) {
        owner = page;
    }

    @Override
    protected final void render(GLCanvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();
        float alpha = (float) width / height;
        canvas.save(2);
        canvas.multiplyMatrix(transformMatrix, 0);
        owner.pageRenderer.drawTransition(canvas, contentTop, width, height - contentTop, alpha);
        super.render(canvas);
        owner.pageRenderer.drawTransition(canvas, 0, width, contentTop, alpha);
        canvas.restore();
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int statusByHeight = IntentUtils.getStatusBarHeight();
        int tabHeight = owner.activity.actionBar.getTabHeight();
        // For example, a 144 px action bar, a 72 px status bar and no tabs put the content top at
        // 216.
        contentTop = owner.activity.actionBarHeight + statusByHeight + tabHeight;
        int contentHeight = bottom - top;
        owner.selectionView.layout(0, contentTop, right - left, contentHeight);
        ScrollBarConfig scrollBarConfig = ScrollBarConfig.getInstance(owner.activity);
        // The scroll bar column is as wide as both paddings plus the line: 8 + 8 + 4 gives 20, so
        // it spans from right - 20 to right.
        int scrollWidth = scrollBarConfig.scrollbarLeftPadding
                + scrollBarConfig.scrollbarRightPadding
                + scrollBarConfig.trajectoryLineWidth;
        owner.gridScroller.layout(right - scrollWidth,
                contentTop + scrollBarConfig.scrollbarTopPadding, right,
                contentHeight - scrollBarConfig.scrollbarBottomPadding
                        - IntentUtils.getNavigationBarHeight());
        IntentUtils.prepareMatrix(transformMatrix, (right - left) / (float) 2,
                (bottom - top) / (float) 2);
    }
}
