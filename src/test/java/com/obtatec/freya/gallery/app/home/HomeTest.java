package com.obtatec.freya.gallery.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.TestMedia;
import com.obtatec.freya.gallery.app.story.page.Gallery;
import com.obtatec.freya.gallery.app.story.page.SplashActivity;
import com.obtatec.freya.gallery.core.app.AbstractPage;
import com.obtatec.freya.gallery.core.app.AlbumPage;
import com.obtatec.freya.gallery.core.app.GalleryAppImpl;
import com.obtatec.freya.gallery.core.app.PhotoPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The start (Splash, then Gallery with HomeFragment) and the home screen's two pages, driven
 * through the activities as the manifest declares them and through touches on the root view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class HomeTest {
    private static final long DAY = 24L * 3600 * 1000;
    private Bitmap frame;

    @Before
    public void setUp() throws Exception {
        // Android 13 and later read photos under READ_MEDIA_IMAGES, which the device grants with the
        // storage permission to an app of this target SDK.
        shadowOf(TestMedia.install()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO");
        long now = System.currentTimeMillis();
        TestMedia.addPhoto("DCIM/Camera", "a.jpg", 400, 300, 0xFFE57373, now - 3600 * 1000);
        TestMedia.addPhoto("DCIM/Camera", "b.jpg", 300, 400, 0xFF64B5F6, now - DAY);
        TestMedia.addPhoto("Pictures/Trip", "c.jpg", 400, 400, 0xFF81C784, now - 3 * DAY);
    }

    // ---- the start ----

    @Test
    public void splashOpensGalleryWithHomeAfterItsDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent())
                .setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(800);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Gallery.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Gallery gallery = Robolectric.buildActivity(Gallery.class, next).setup().get();
        assertEquals(1, gallery.getStateManager().stateStack.size());
        assertTrue(gallery.getStateManager().stateStack.get(0) instanceof HomeFragment);
    }

    @Test
    public void splashDelayThatRanOutInTheBackgroundTakesEffectOnReturn() {
        ActivityController<SplashActivity> controller =
                Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
        controller.pause();
        idle(1000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.resume();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Gallery.class.getName(), next.getComponent().getClassName());
    }

    // ---- switching pages ----

    @Test
    public void tabTapSwitchesPagesAndEntersTheSelectedOne() throws Exception {
        Gallery gallery = startGallery();
        HomeFragment home = home(gallery);
        HomeController stories = (HomeController) home.controller.getFirstPage();
        assertTrue(stories.active);

        tab(gallery, 1).performClick();
        settle(gallery);
        HomeTabController albums = (HomeTabController) home.controller.getCurrentPage();
        assertTrue(albums.isResumed);
        assertFalse(stories.active);
        assertEquals(gallery.uiHandler.getWidth(), home.controller.scrollX);

        tab(gallery, 0).performClick();
        settle(gallery);
        assertTrue(home.controller.getCurrentPage() instanceof HomeController);
        assertTrue(stories.active);
    }

    @Test
    public void swipeSwitchesPageAndTheTabFollows() throws Exception {
        Gallery gallery = startGallery();
        HomeFragment home = home(gallery);
        int w = gallery.uiHandler.getWidth();
        int y = gallery.uiHandler.getHeight() * 2 / 3;

        drag(gallery, w * 9 / 10, y, w / 10, y);
        settle(gallery);
        assertTrue(home.controller.getCurrentPage() instanceof HomeTabController);
        assertTrue(tab(gallery, 1).isSelected());
        assertFalse(tab(gallery, 0).isSelected());

        // A vertical drag scrolls the grid and leaves the page where it is.
        drag(gallery, w / 2, y, w / 2, y / 3);
        settle(gallery);
        assertTrue(home.controller.getCurrentPage() instanceof HomeTabController);
    }

    // ---- page 0: the story grid ----

    @Test
    public void tapOnStoryPhotoOpensItInThePhotoViewer() throws Exception {
        Gallery gallery = startGallery();
        HomeFragment home = home(gallery);
        HomeController stories = (HomeController) home.controller.getFirstPage();
        assertEquals(3, stories.mediaLoader.totalMediaCount);

        Rect slot = stories.pageView.getItemBounds(0, home.getContentView());
        tap(gallery, slot.centerX(), slot.centerY());
        settle(gallery);
        assertTrue(top(gallery) instanceof PhotoPage);
        assertEquals(2, gallery.getStateManager().stateStack.size());
    }

    @Test
    public void tapOnHeaderCoverOpensTheCoverPhoto() throws Exception {
        Gallery gallery = startGallery();
        HomeFragment home = home(gallery);
        HomeController stories = (HomeController) home.controller.getFirstPage();
        assertTrue(GalleryAppImpl.getInstance().getHomeState().currentItem != null);

        Rect grid = new Rect();
        home.getContentView().getBoundsOf(stories.pageView, grid);
        tap(gallery, grid.centerX(), grid.top + stories.pageView.scrollLimit / 2);
        settle(gallery);
        assertTrue(top(gallery) instanceof PhotoPage);
    }

    // ---- page 1: the album grid ----

    @Test
    public void albumGridTapOpensAlbumAndLongPressSelects() throws Exception {
        Gallery gallery = startGallery();
        HomeFragment home = home(gallery);
        tab(gallery, 1).performClick();
        settle(gallery);
        HomeTabController albums = (HomeTabController) home.controller.getCurrentPage();
        assertEquals(2, albums.storyAdapter.layout.itemCount);

        Rect slot = albumSlot(home, albums, 0);
        longPress(gallery, slot.centerX(), slot.centerY());
        settle(gallery);
        assertTrue(albums.selectionManager.inSelectionMode);
        assertEquals(1, albums.selectionManager.getSelectedCount());
        gallery.onBackPressed();
        assertFalse(albums.selectionManager.inSelectionMode);

        tap(gallery, slot.centerX(), slot.centerY());
        settle(gallery);
        assertTrue(top(gallery) instanceof AlbumPage);
    }

    // ---- helpers ----

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.obtatec.freya.gallery", SplashActivity.class.getName());
    }

    private Gallery startGallery() throws InterruptedException {
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        settle(gallery);
        return gallery;
    }

    private static HomeFragment home(Gallery gallery) {
        return (HomeFragment) gallery.getStateManager().stateStack.get(0);
    }

    private static AbstractPage top(Gallery gallery) {
        ArrayList<AbstractPage> stack = gallery.getStateManager().stateStack;
        return stack.get(stack.size() - 1);
    }

    private static View tab(Gallery gallery, int index) {
        return ((ViewGroup) gallery.findViewById(R.id.freya_tab_layout)).getChildAt(index);
    }

    private static Rect albumSlot(HomeFragment home, HomeTabController albums, int index) {
        Rect grid = new Rect();
        home.getContentView().getBoundsOf(albums.storyAdapter, grid);
        Rect slot = albums.storyAdapter.getItemRect(index);
        slot.offset(grid.left, grid.top - albums.storyAdapter.scrollY);
        return slot;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Lets loader threads and animations run, drawing a frame every 40 ms as a device would. */
    private void settle(Gallery gallery) throws InterruptedException {
        View root = gallery.uiHandler;
        if (frame == null) {
            frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        for (int i = 0; i < 40; i++) {
            idle(40);
            root.draw(new Canvas(frame));
            Thread.sleep(20);
        }
    }

    private static void touch(Gallery gallery, int action, long down, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        gallery.uiHandler.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(Gallery gallery, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(gallery, MotionEvent.ACTION_DOWN, down, x, y);
        idle(50);
        touch(gallery, MotionEvent.ACTION_UP, down, x, y);
    }

    private static void longPress(Gallery gallery, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(gallery, MotionEvent.ACTION_DOWN, down, x, y);
        idle(800);
        touch(gallery, MotionEvent.ACTION_UP, down, x, y);
    }

    private static void drag(Gallery gallery, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        touch(gallery, MotionEvent.ACTION_DOWN, down, x0, y0);
        for (int i = 1; i <= 10; i++) {
            idle(16);
            touch(gallery, MotionEvent.ACTION_MOVE, down, x0 + (x1 - x0) * i / 10,
                    y0 + (y1 - y0) * i / 10);
        }
        touch(gallery, MotionEvent.ACTION_UP, down, x1, y1);
    }
}
