package com.obtatec.freya.gallery.app.home;

import com.obtatec.freya.gallery.core.app.ScrollBarConfig;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.core.util.GalleryUtils;

final class HomeLayoutView extends ContentView {

	final HomeTabController owner;

	HomeLayoutView(HomeTabController controller)
    {
        super();
        owner = controller;
    }

    @Override
    protected final void onLayout(boolean flag, int i, int j, int k, int l)
    {
        super.onLayout(flag, i, j, k, l);
        owner.storyAdapter.layout(i, j, k, l);
        ScrollBarConfig scrollbarconfig = ScrollBarConfig.getInstance(owner.activity);
        int i1 = scrollbarconfig.scrollbarLeftPadding + scrollbarconfig.scrollbarRightPadding + scrollbarconfig.trajectoryLineWidth;
        // The empty view is a right-edge strip as wide as the scrollbar paddings plus line width,
        // between the top padding and the bottom padding above the bottom inset.
        int j1 = k - i1;
        int l1 = j + scrollbarconfig.scrollbarTopPadding;
        int i2 = (l - scrollbarconfig.scrollbarBottomPadding) - GalleryUtils.getNavigationBarHeight();
        owner.emptyView.layout(j1, l1, k, i2);
    }
}
