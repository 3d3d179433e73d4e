/*
 * Handles message 1 from the home album list, where arg1 is the tapped album's index. If the
 * controller is resumed and that album exists with at least one media item, it works out the
 * slot's centre on screen. It puts that centre and the album path in a PageRequest and starts
 * AlbumPage through the activity's state manager. Any other message code throws AssertionError.
 */
package com.obtatec.freya.gallery.app.home;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;

import com.obtatec.freya.gallery.core.app.AlbumPage;
import com.obtatec.freya.gallery.core.app.PageRequest;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.ui.LockedHandler;
import com.obtatec.freya.gallery.core.ui.UiHandler;

/**
 * It is an Handler to process the click message
 */
final class HomeClickHandler extends LockedHandler {

    final HomeTabController owner;

    HomeClickHandler(HomeTabController homecontroller, UiHandler uihandler)
    {
        super(uihandler);
        owner = homecontroller;
    }

    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 1:
        {
            HomeTabController homecontroller = owner;
            int index = message.arg1;
            // Taps that arrive while the controller is not resumed are dropped and open no page.
            if(homecontroller.isResumed)
            {
                Album album = homecontroller.dataLoader.getItem(index);
                // A null or empty album is ignored, so tapping an empty slot does nothing.
                if(album != null && album.getMediaItemCount() != 0)
                {
                    String path = album.path.toString();
                    Bundle bundle = new Bundle();
                    int center[] = new int[2];
                    Rect rect = new Rect();
                    homecontroller.storyAdapter.getParent().getParent().getParent().getBoundsOf(homecontroller.storyAdapter, rect);
                    Rect slotRect = homecontroller.storyAdapter.getItemRect(index);
                    int scrollY = homecontroller.storyAdapter.scrollY;
                    // The slot rect is relative to the adapter, so the adapter's bounds inside its
                    // great-grandparent are added; e.g. rect.left 0 with a slot from 100 to 300
                    // gives x 200.
                    center[0] = rect.left + (slotRect.left + slotRect.right) / 2;
                    int k = rect.top;
                    int l = slotRect.top;
                    // The vertical centre also subtracts scrollY: rect.top 50, slot top 400 and
                    // bottom 600, and scrollY 300 give y 500 + 50 - 300 = 250.
                    center[1] = (slotRect.bottom + l) / 2 + k - scrollY;
                    bundle.putIntArray("set-center", center);
                    bundle.putString("media-path", path);
                    PageRequest pagerequest = new PageRequest(bundle);
                    homecontroller.activity.getStateManager().startState(AlbumPage.class, 1, pagerequest);
                }
            }
            return;
        }
        default:
            throw new AssertionError(message.what);
        }
    }

}
