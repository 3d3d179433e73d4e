/*
 * Root content view of the home page. On each layout it gives the grid the full bounds and pins
 * the scrollbar to a strip along the right edge.
 */
package com.obtatec.freya.gallery.app.home;

import com.obtatec.freya.gallery.core.app.ScrollBarConfig;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.core.util.IntentUtils;

final class HomeLayoutListener extends ContentView {
	final HomeController home;
	
	HomeLayoutListener(HomeController stage){
		this.home = stage;
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		home.pageView.layout(left, top, right, bottom);

		ScrollBarConfig config = ScrollBarConfig.getInstance(home.activity);
		// The strip is as wide as both paddings plus the line width. For example, paddings 8 and 8
		// with a 4 px line give 20, so with right at 1080 the scrollbar spans 1060 to 1080.
		int width = config.scrollbarLeftPadding + config.scrollbarRightPadding + config.trajectoryLineWidth;

		int scrollbarLeft = right - width;
		int scrollbarTop = top + config.scrollbarTopPadding;
		int scrollbarRight = right;
		// The bottom also leaves out the navigation bar height, as on the album page.
		int scrollbarBottom = bottom - config.scrollbarBottomPadding - IntentUtils.getNavigationBarHeight();
		home.bottomView.layout(scrollbarLeft, scrollbarTop, scrollbarRight, scrollbarBottom);
	}
}
