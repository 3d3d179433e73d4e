/*
 * Opens the album page for one folder of three photos on the main activity's page stack, then
 * checks the grid and a tap on it. The folder's path comes from the data manager as the parent of
 * the first photo's item path. It reaches the page in the request bundle. Once the loader holds
 * all three items, a synthetic down and up at the second slot's centre must push a PhotoPage. That
 * page's current index and item must match the loader's item 1.
 */
package com.obtatec.freya.gallery.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.obtatec.freya.gallery.TestMedia;
import com.obtatec.freya.gallery.app.story.page.Gallery;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.LocalImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The album grid on the page stack of the main activity, opened as the home album tab does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumPageTest {

    @Test
    public void showsTheAlbumsItemsAndATapOpensTheViewerAtThatItem() throws Exception {
        GalleryAppImpl app = (GalleryAppImpl) TestMedia.install();
        Uri photo = TestMedia.addPhoto("DCIM/Trip", "a.jpg", 64, 48, Color.RED, 3000);
        TestMedia.addPhoto("DCIM/Trip", "b.jpg", 64, 48, Color.GREEN, 2000);
        TestMedia.addPhoto("DCIM/Trip", "c.jpg", 64, 48, Color.BLUE, 1000);
        // The album is found from one of its items: the item path is built from the photo's media
        // id, and its parent is the folder's album path.
        CacheKey album = app.getDataManager().getParentPath(
                LocalImage.ITEM_PATH.getChild((int) ContentUris.parseId(photo)));

        Gallery activity = Robolectric.buildActivity(Gallery.class).setup().get();
        Bundle data = new Bundle();
        data.putString("media-path", album.toString());
        data.putIntArray("set-center", new int[] {100, 200});
        activity.getStateManager().startState(AlbumPage.class, 1, new PageRequest(data));
        final AlbumPage page = (AlbumPage) PhotoPageTest.top(activity);
        // Loading runs off the main thread, so the test polls until the loader has all three
        // photos before touching the grid.
        TestMedia.waitUntil(() -> page.dataLoader.size() == 3);
        // Runs 300 ms of main-looper time so that posted layout and drawing work finishes and the
        // slot rectangles are set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The page still hears its loader once the first load has ended.
        assertNotNull(page.dataLoader.loadingListener);

        // A tap on the second slot, where the grid shows it.
        Rect slot = page.slotView.getItemRect(1);
        Rect grid = new Rect();
        assertTrue(page.getContentView().getBoundsOf(page.slotView, grid));
        // getItemRect is in the slot view's own scrolled space, so adding the view's offset in the
        // content and subtracting its scrollY gives a point in the activity.
        float x = grid.left + slot.centerX();
        float y = grid.top + slot.centerY() - page.slotView.scrollY;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        // Both events are at the same point, 50 ms apart, with no move in between, so together
        // they form a tap.
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        activity.uiHandler.dispatchTouchEvent(down);
        activity.uiHandler.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        final PhotoPage viewer = (PhotoPage) PhotoPageTest.top(activity);
        // Offset 0 of the viewer's model is its current item, and its load is awaited before the
        // paths are compared.
        TestMedia.waitUntil(() -> viewer.model.getMediaItem(0) != null);
        assertEquals(1, viewer.model.getCurrentIndex());
        assertEquals(page.dataLoader.get(1).path, viewer.model.getMediaItem(0).path);
    }
}
