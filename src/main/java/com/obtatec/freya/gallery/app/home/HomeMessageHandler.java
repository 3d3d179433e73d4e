/*
 * Opens PhotoPage from messages posted by the home controller: either a tapped grid item with an
 * optional transition sprite, or the theme loader's current item. Each message is checked against
 * the controller's state when it is delivered, not when it was posted.
 */
package com.obtatec.freya.gallery.app.home;

import android.os.Bundle;
import android.os.Message;

import com.obtatec.freya.gallery.core.anim.TransitionKind;
import com.obtatec.freya.gallery.core.app.ContentSource;
import com.obtatec.freya.gallery.core.app.GalleryAppImpl;
import com.obtatec.freya.gallery.core.app.PageRequest;
import com.obtatec.freya.gallery.core.app.PhotoPage;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.ui.LockedHandler;
import com.obtatec.freya.gallery.core.ui.UiHandler;

/**
 * Message 0 opens the photo at arg1, with an optional sprite in obj. Message 1 opens PhotoPage
 * at the current home-state item. Any other code throws AssertionError.
 */
final class HomeMessageHandler extends LockedHandler {
	final HomeController home;
	HomeMessageHandler(HomeController stage, UiHandler handler){
		super(handler);
		this.home = stage;
	}
	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 0: {
			HomeController stage = home;
			int photoIndex = message.arg1;
			ContentSource sprite = (ContentSource) message.obj;
			// The tap was posted 60 ms earlier, so activity and count are rechecked now. For
			// example, index 5 with 5 loaded items is dropped.
			if ((stage.active) && (photoIndex < stage.mediaLoader.totalMediaCount)) {
				MediaItem photo = stage.mediaLoader.getItem(photoIndex);
				if (photo != null) {
					Bundle data = new Bundle();
					data.putInt("index-hint", photoIndex);
					data.putString("media-set-path", stage.mediaSetPath.toString());
					data.putString("media-item-path", photo.path.toString());
					PageRequest request = new PageRequest(data);
					// Without a sprite the request carries no animation keys, and the photo page
					// opens without the incoming animation.
					if (sprite != null){
						request.put("key_anim_kind_type", TransitionKind.Incoming);
						request.put("key_sprite_operator", sprite);
						request.put("key_in_coming_anim_photo_index", Integer.valueOf(photoIndex));
					}

					// Request code 8 returns the result to HomeController.onActivityResult, which
					// scrolls to the returned index.
					stage.activity.getStateManager().startState(PhotoPage.class, 8, request);
				}
			}
			break;
		}
		case 1:
			HomeController stage = home;
			MediaItem item = GalleryAppImpl.getInstance().getHomeState().currentItem;
			if (item == null){
				return;
			}
			// Here the set path is the item's parent rather than mediaSetPath. No request code is
			// given, so no result comes back to the home page.
			CacheKey path = stage.activity.getDataManager().getParentPath(item.path);

			Bundle data = new Bundle();
			data.putString("media-set-path", path.toString());
			data.putString("media-item-path", item.path.toString());

			PageRequest request = new PageRequest(data);
			stage.activity.getStateManager().startState(PhotoPage.class, request);
			break;
		default:
			throw new AssertionError(message.what);
		}
	}
}
