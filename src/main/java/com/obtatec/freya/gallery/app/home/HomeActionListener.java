/*
 * Turns grid gestures into HomeController calls. A tap on empty space requests a refresh, presses
 * move the layout manager's focus, and swipes and long presses toggle selection. A tap on an item
 * either toggles it in selection mode or posts a delayed message that opens the photo page.
 */
package com.obtatec.freya.gallery.app.home;

import android.os.Message;

import com.obtatec.freya.gallery.core.app.ContentSource;
import com.obtatec.freya.gallery.core.data.MediaItem;

final class HomeActionListener extends EmptyGridEventListener {
	final HomeController home;
	
	HomeActionListener(HomeController stage){
		this.home = stage;
	}
	@Override
	public void onEmptyAreaTapped() {
		home.requestRefresh();
	}

	@Override
	public void onItemPressed(int index) {
		home.storyLayoutManager.setFocusIndex(index);
	}

	@Override
	public void onPressReleased(boolean pressed) {
		if (pressed)
			home.storyLayoutManager.setFocusIndex(-1);
		else
			home.storyLayoutManager.clearFocus();
	}

	@Override
	public boolean onSwipeRange(int fromIndex, int toIndex) {
		return home.selectRange(fromIndex, toIndex);
	}

	@Override
	public void onItemTapped(int index) {
		// Taps are dropped between onLeave and the next onEnter, while active is false.
		if (!home.active)
			return;
		if (home.selectionManager.inSelectionMode) {
			MediaItem item = home.mediaLoader.getItem(index);
			if (item != null) {
				home.selectionManager.toggle(item.path);
				home.pageView.invalidate();
			}
			return;
		}
		home.storyLayoutManager.setFocusIndex(index);
		home.storyLayoutManager.clearFocus();
		// The sprite is null when the slot has no texture yet. The message is still posted, and
		// the photo then opens without the incoming animation keys.
		ContentSource sprite = home.createTransitionSprite(index);
		Message message = home.messageHandler.obtainMessage(0, index, 0, sprite);
		home.messageHandler.sendMessageDelayed(message, 60L);
	}

	@Override
	public void onItemLongPressed(int index) {
		home.boxSelect(index);
	}
}
