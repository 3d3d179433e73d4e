/*
 * Drives the hidden-folders screen through Robolectric, with four photos in three folders and a
 * hidden list kept in a content provider keyed by media-store bucket id. Each test hides folders
 * with hide(), opens the activity and lets settle() run frames until loading has ended and the
 * picture holds still. Slot points come from the slot view's rectangles, mapped into the activity.
 * The tests read the page's loader, selection manager and action bar, and sample the drawn bitmap
 * for covers and for the empty view. setUp must first wait for the previous test's cached media
 * objects to be collected. tearDown destroys the activity and replaces Robolectric's remembered
 * gesture detector.
 */
package com.obtatec.freya.gallery.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.TestMedia;
import com.obtatec.freya.gallery.app.story.page.HideFolderManagerActivity;
import com.obtatec.freya.gallery.app.story.provider.OtherFolderColumns;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.StateLock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The hidden-folders screen: HideFolderManagerActivity showing OtherAlbumSetPage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherAlbumSetPageTest {
    /**
     * Set by open(); it stays null in a test that never opens the screen, and tearDown checks for
     * that.
     */
    private ActivityController<HideFolderManagerActivity> controller;
    private Uri secret;
    private Uri old;

    @Before
    public void setUp() throws Exception {
        // Media objects are kept per path for the process (weakly); the previous test's belong to
        // its application and must go before this one's are made.
        for (int i = 0; i < 20 && StateLock.peek(CacheKey.fromString("/local/other/all")) != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        TestMedia.install();
        // Camera is never hidden; Secret holds two photos and Old one, so hiding both gives two
        // albums with counts 2 and 1.
        TestMedia.addPhoto("DCIM/Camera", "a.jpg", 320, 240, Color.RED, 1000);
        secret = TestMedia.addPhoto("Pictures/Secret", "s1.jpg", 320, 240, Color.BLUE, 3000);
        TestMedia.addPhoto("Pictures/Secret", "s2.jpg", 320, 240, Color.BLUE, 2500);
        old = TestMedia.addPhoto("Download/Old", "o.jpg", 320, 240, Color.GREEN, 2000);
    }

    /** Closes the screen: its loader stops. */
    @After
    public void tearDown() {
        // Only an activity that was opened and is not yet destroyed is taken down, in lifecycle
        // order.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Robolectric keeps the last gesture detector that was touched in a static (and with it
        // this page and its albums): a new one takes its place.
        new GestureDetector(RuntimeEnvironment.getApplication(), new GestureDetector.SimpleOnGestureListener())
                .onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
    }

    private static int bucketOf(Uri photo) {
        // The bucket_id column of the photo's media row is the folder id that the hidden list
        // stores.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(photo,
                new String[] {"bucket_id"}, null, null, null);
        c.moveToFirst();
        int bucket = c.getInt(0);
        c.close();
        return bucket;
    }

    /** Puts the photo's folder on the hidden-folder list. */
    private static void hide(Uri photo) {
        ContentValues values = new ContentValues();
        // The row records only the folder's bucket id, so hide(secret) covers both photos in
        // Pictures/Secret.
        values.put("other_bucket_id", bucketOf(photo));
        RuntimeEnvironment.getApplication().getContentResolver().insert(OtherFolderColumns.contentUri, values);
    }

    private static boolean isHidden(Uri photo) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                OtherFolderColumns.contentUri, null, "other_bucket_id = ?",
                new String[] {String.valueOf(bucketOf(photo))}, null);
        // Any matching row counts as hidden, so zero rows means the folder is off the list.
        boolean hidden = c.getCount() > 0;
        c.close();
        return hidden;
    }

    private static OtherAlbumSetPage page(HideFolderManagerActivity activity) {
        // Index 0 is the bottom of the page stack, the page the activity opens with.
        return (OtherAlbumSetPage) activity.getStateManager().stateStack.get(0);
    }

    /**
     * Lets the screen run as on a device, frame by frame (the clock moving on, background work
     * handed over), until the page has loaded and two frames in a row are the same; the last.
     */
    private static Bitmap settle(HideFolderManagerActivity activity) throws InterruptedException {
        Bitmap last = null;
        for (int i = 0; i < 100; i++) {
            // Each round moves the main looper's clock 50 ms, then sleeps 30 ms of real time so
            // that background loads can finish and post back; there are at most 100 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Bitmap frame = draw(activity);
            // i > 5 means at least seven frames are drawn, so two equal blank frames before
            // loading starts do not end the wait. If the screen never settles, the last frame
            // drawn is returned.
            if (!page(activity).loading && last != null && frame.sameAs(last) && i > 5) {
                return frame;
            }
            last = frame;
            Thread.sleep(30);
        }
        return last;
    }

    /** The activity's content (the drawn pages and the action bar over them) as a bitmap. */
    private static Bitmap draw(HideFolderManagerActivity activity) {
        View root = activity.findViewById(R.id.activity_root_view);
        // The root must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A point in the upper part of the slot (above the photos' light band), in the activity. */
    private static int[] slotPoint(OtherAlbumSetPage page, int index) {
        Rect bounds = new Rect();
        page.rootView.getBoundsOf(page.slotView, bounds);
        Rect slot = page.slotView.getItemRect(index);
        // The point lies slot.height() / 6 below the slot's top, e.g. 20 px into a 120 px slot.
        // scrollY is subtracted because slot rectangles are in the scrolled grid's space.
        return new int[] {bounds.left + slot.centerX(),
                bounds.top + slot.top + slot.height() / 6 - page.slotView.scrollY};
    }

    private HideFolderManagerActivity open() throws InterruptedException {
        controller = Robolectric.buildActivity(HideFolderManagerActivity.class).setup();
        HideFolderManagerActivity activity = controller.get();
        // settle runs until the first load has ended, so callers may read the loader right away.
        settle(activity);
        return activity;
    }

    private static void longPress(HideFolderManagerActivity activity, int[] point) throws Exception {
        View root = activity.findViewById(R.id.activity_root_view);
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        // 800 ms of looper time with the finger still down lets the long-press timeout fire before
        // the up event arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        long up = SystemClock.uptimeMillis();
        // The up event keeps the down event's down time, so both belong to one gesture.
        root.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, point[0], point[1], 0));
        // Settling afterwards lets the selection mode's action bar change get drawn.
        settle(activity);
    }

    private static String title(HideFolderManagerActivity activity) {
        return ((TextView) activity.actionBar.findViewById(R.id.freya_title_title)).getText().toString();
    }

    @Test
    public void gridShowsEachHiddenAlbumWithCoverNameAndCount() throws Exception {
        hide(secret);
        hide(old);
        HideFolderManagerActivity activity = open();
        OtherAlbumSetPage page = page(activity);
        Bitmap shot = settle(activity);

        assertEquals("Hidden folders", title(activity));
        // Camera is not hidden, so only the two hidden folders are listed.
        assertEquals(2, page.dataLoader.size());
        assertEquals("Secret", page.dataLoader.getItem(0).getName());
        assertEquals(2, page.dataLoader.getItem(0).getMediaItemCount());
        assertEquals("Old", page.dataLoader.getItem(1).getName());
        int[] a = slotPoint(page, 0);
        int[] b = slotPoint(page, 1);
        int cover0 = shot.getPixel(a[0], a[1]);
        int cover1 = shot.getPixel(b[0], b[1]);
        // Covers are judged by colour, with slack for scaling; the pixel's hex is the failure
        // message. Secret's photos are blue and Old's are green.
        assertTrue(Integer.toHexString(cover0), Color.blue(cover0) > 200 && Color.red(cover0) < 60);
        assertTrue(Integer.toHexString(cover1), Color.green(cover1) > 200 && Color.red(cover1) < 60);
    }

    @Test
    public void noHiddenFolderShowsTheEmptyView() throws Exception {
        HideFolderManagerActivity activity = open();
        OtherAlbumSetPage page = page(activity);
        Bitmap shot = settle(activity);

        assertEquals(0, page.dataLoader.size());
        assertFalse(page.loading);
        // The empty view's logo and message are drawn where the first slot would be.
        int[] a = slotPoint(page, 0);
        // The background is sampled near the left edge, at the height where the first slot would
        // be.
        int background = shot.getPixel(2, a[1]);
        int drawn = 0;
        // Counts the pixels down the centre column that differ from that background; more than 20
        // means the logo or message was drawn.
        for (int y = 0; y < shot.getHeight(); y++) {
            if (shot.getPixel(shot.getWidth() / 2, y) != background) {
                drawn++;
            }
        }
        assertTrue("drawn " + drawn, drawn > 20);
    }

    @Test
    public void longPressEntersSelectionModeAndBackLeavesItThenTheScreen() throws Exception {
        hide(secret);
        hide(old);
        HideFolderManagerActivity activity = open();
        OtherAlbumSetPage page = page(activity);

        // Slot 1 is Old; the long press both enters selection mode and selects that one album.
        longPress(activity, slotPoint(page, 1));
        assertTrue(page.selectionManager.inSelectionMode);
        assertEquals("1 selected", title(activity));
        assertTrue(activity.actionBar.findItemById(R.id.action_remove_from_other).isShown());

        // The first back press leaves selection mode and restores the title without closing; only
        // the second one finishes the activity.
        activity.onBackPressed();
        assertFalse(page.selectionManager.inSelectionMode);
        assertEquals("Hidden folders", title(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unhideTakesTheSelectedFolderOffTheHiddenList() throws Exception {
        hide(secret);
        hide(old);
        HideFolderManagerActivity activity = open();
        OtherAlbumSetPage page = page(activity);

        longPress(activity, slotPoint(page, 0));
        // The remove action acts on the one selected album, Secret.
        activity.actionBar.findItemById(R.id.action_remove_from_other).performClick();
        // The reload after unhiding ends at no set time, so settle is repeated up to 20 times
        // until one album is left.
        for (int i = 0; i < 20 && page.dataLoader.size() != 1; i++) {
            settle(activity);
        }

        assertFalse(page.selectionManager.inSelectionMode);
        assertEquals(1, page.dataLoader.size());
        assertEquals("Old", page.dataLoader.getItem(0).getName());
        // The provider itself is checked: Secret's row is gone and Old's remains.
        assertFalse(isHidden(secret));
        assertTrue(isHidden(old));
    }
}
