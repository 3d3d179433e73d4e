/*
 * Lays out the home tab: the story adapter takes the full bounds, and the empty view sits in a
 * narrow strip against the right edge.
 */
package com.obtatec.freya.gallery.app.home;

import com.obtatec.freya.gallery.core.app.ScrollBarConfig;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.core.util.IntentUtils;

final class HomeLayoutView extends ContentView {

	final HomeTabController owner;

	HomeLayoutView(HomeTabController controller)
    {
        super();
        owner = controller;
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        owner.storyAdapter.layout(left, top, right, bottom);
        ScrollBarConfig scrollbarconfig = ScrollBarConfig.getInstance(owner.activity);
        // The strip width is both scrollbar paddings plus the trajectory line width; e.g. 4 + 4 +
        // 2 = 10 gives stripLeft 1070 when right is 1080, and the strip's bottom also clears the
        // navigation bar.
        int stripWidth = scrollbarconfig.scrollbarLeftPadding + scrollbarconfig.scrollbarRightPadding + scrollbarconfig.trajectoryLineWidth;
        int stripLeft = right - stripWidth;
        int stripTop = top + scrollbarconfig.scrollbarTopPadding;
        int stripBottom = (bottom - scrollbarconfig.scrollbarBottomPadding) - IntentUtils.getNavigationBarHeight();
        owner.emptyView.layout(stripLeft, stripTop, right, stripBottom);
    }
}
