/*
 * When the cover renderer's animation ends, asks the app's theme bitmap loader to refresh.
 */
package com.obtatec.freya.gallery.app.home;

import com.obtatec.freya.gallery.core.anim.OnAnimationEnd;
import com.obtatec.freya.gallery.core.app.GalleryAppImpl;

final class HomeExitListener implements OnAnimationEnd {
	final HomeController home;
	
	HomeExitListener(HomeController stage){
		this.home = stage;
	}
	@Override
	public void onAnimationEnd() {
		GalleryAppImpl.getInstance().getHomeState().requestRefresh();
	}
	
}
