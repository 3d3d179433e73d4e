/*
 * Exercises the trash flow under Robolectric with native graphics. Deleting photos through the
 * home grid or through a selection moves their files into TrashPaths.imageDir and removes them
 * from MediaStore, and the trash activity then lists them, recovers them or deletes them forever.
 * setUp reports ample free space, clears the trash directory tree and adds a red and a green
 * 400×300 photo, so each test starts with two camera photos and an empty trash. Most checks sample
 * pixels of frames drawn into bitmaps. deleteThroughSelection builds its own GalleryHost and
 * ActionExecutor to run the Delete action and waits for selection mode to end. Expiry and the
 * space rules are driven by editing the trash database row and the ShadowStatFs figures.
 */
package com.obtatec.freya.gallery.app.trash.app;

import static com.obtatec.freya.gallery.TestMedia.settle;
import static com.obtatec.freya.gallery.TestMedia.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;
import android.text.TextPaint;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.TestMedia;
import com.obtatec.freya.gallery.app.home.HomeFragment;
import com.obtatec.freya.gallery.app.story.page.Gallery;
import com.obtatec.freya.gallery.app.trash.media.TrashDatabase;
import com.obtatec.freya.gallery.app.trash.media.TrashMediaItem;
import com.obtatec.freya.gallery.app.trash.util.TrashPaths;
import com.obtatec.freya.gallery.core.app.GalleryAppImpl;
import com.obtatec.freya.gallery.core.app.TrashConfig;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.StateLock;
import com.obtatec.freya.gallery.core.ui.ActionExecutor;
import com.obtatec.freya.gallery.core.ui.GalleryHost;
import com.obtatec.freya.gallery.core.ui.TrashLabelSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** The trash: Delete moves photos into it, its screen, recover, delete forever, expiry, space. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrashTest {
    private GalleryAppImpl app;
    /**
     * Resolves paths such as /trash/all and /local/all to media sets.
     */
    private StateLock dataManager;
    private Uri red;
    private Uri green;

    @Before
    public void setUp() throws Exception {
        System.gc();
        app = (GalleryAppImpl) TestMedia.install();
        // 4096-byte blocks: 40 GB free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 20_000_000, 10_000_000, 10_000_000);
        // Deletes the image directory's parent with everything in it, so no trashed item from an
        // earlier test remains.
        TestMedia.deleteTree(TrashPaths.imageDir.getParentFile());
        // Timestamps 1000 and 2000 make green the newer photo.
        red = TestMedia.addPhoto("DCIM/Camera", "red.jpg", 400, 300, Color.RED, 1000);
        green = TestMedia.addPhoto("DCIM/Camera", "green.jpg", 400, 300, Color.GREEN, 2000);
        dataManager = app.getDataManager();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void deleteOnHomeScreenMovesTwoPhotosFromTheStoryGridIntoTrash() {
        File redFile = fileOf(red);
        File greenFile = fileOf(green);
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        // The home fragment is the bottom state of the gallery's state stack.
        HomeFragment home = (HomeFragment) gallery.getStateManager().stateStack.get(0);
        // The first settle lets the grid lay out before the slot rectangles are read.
        settle(gallery);
        Rect first = home.getSlotRect(0);
        Rect second = home.getSlotRect(1);
        Bitmap before = settle(gallery);
        assertTrue(isPhoto(before, first) && isPhoto(before, second));

        // The 800 ms press is long enough to start selection with the first photo; the 50 ms tap
        // then adds the second.
        touch(gallery, first, 800);
        settle(gallery);
        touch(gallery, second, 50);
        settle(gallery);
        gallery.actionBar.findItemById(R.id.action_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The files leave the camera directory asynchronously after the confirmation.
        TestMedia.waitUntil(() -> !redFile.exists() && !greenFile.exists());

        // The slots no longer show the photos nor MediaStore lists them; the trash holds both files.
        Bitmap after = settle(gallery);
        assertFalse(isPhoto(after, first) || isPhoto(after, second));
        assertFalse(inMediaStore(red) || inMediaStore(green));
        Album trash = dataManager.getMediaSet("/trash/all");
        // Reloads the trash album so its count reflects the items trashed after it was first
        // created.
        trash.reload();
        assertEquals(2, trash.getMediaItemCount());
        String names = "";
        for (Object item : trash.getMediaItems(0, 2)) {
            TrashMediaItem trashed = (TrashMediaItem) item;
            names += trashed.getName();
            assertEquals(400, trashed.getWidth());
            // Each trashed file is named by the last path segment of its item's content URI.
            assertTrue(new File(TrashPaths.imageDir, trashed.getContentUri().getLastPathSegment()).isFile());
        }
        // The order of the items is not fixed, so both orders are accepted.
        assertTrue(names.equals("red.jpggreen.jpg") || names.equals("green.jpgred.jpg"));
    }

    @Test
    public void emptyTrashScreenShowsItsEmptyView() {
        TrashActivity activity = Robolectric.buildActivity(TrashActivity.class).setup().get();
        TrashPage page = pageOf(activity);
        Bitmap screen = Bitmap.createBitmap(activity.uiHandler.getWidth(), activity.uiHandler.getHeight(),
                Bitmap.Config.ARGB_8888);
        // The empty view's grey logo (not only the loading label) is drawn down the middle.
        TestMedia.waitUntil(() -> {
            // Clears the previous attempt's pixels, since a frame is drawn again on each retry.
            screen.eraseColor(0);
            activity.uiHandler.draw(new Canvas(screen));
            int logo = 0;
            for (int y = 0; y < screen.getHeight(); y++) {
                // Counts pixels of exactly 0xFFCCCCCC down the centre column. More than 40 of them
                // means the logo is drawn, not just the loading label.
                logo += screen.getPixel(screen.getWidth() / 2, y) == 0xFFCCCCCC ? 1 : 0;
            }
            return logo > 40;
        });
        assertEquals(0, page.dataLoader.size());
        // The head's title is dark on the light page.
        TextView title = (TextView) activity.actionBar.findViewById(R.id.freya_title_title);
        // Luminance below 0.5 means a dark colour.
        assertTrue(Color.luminance(title.getCurrentTextColor()) < 0.5f);
    }

    @Test
    public void trashScreenShowsItemsWithDaysLeft() {
        // The item is trashed before the trash screen opens, so the screen's first load already
        // finds it.
        deleteThroughSelection(red);
        TrashActivity activity = Robolectric.buildActivity(TrashActivity.class).setup().get();
        TrashPage trashPage = pageOf(activity);
        TestMedia.waitUntil(() -> trashPage.dataLoader.size() == 1);

        // The slot shows the red photo with the white hourglass and "7 days left" at its bottom left.
        Bitmap screen = waitForDrawnSlot(activity, trashPage);
        android.graphics.Rect slot = trashPage.slotView.getItemRect(0);
        // The slot rectangle is relative to the slot view. Adding the action bar and status bar
        // heights gives its position in the drawn frame.
        int top = activity.actionBarHeight + activity.statusBarHeight + slot.top;
        // Samples one third down the slot, above the 40-pixel band where the hourglass and label
        // sit.
        int middle = screen.getPixel(slot.left + slot.width() / 2, top + slot.height() / 3);
        assertTrue(Color.red(middle) > 150 && Color.green(middle) < 100);
        boolean hourglass = false;
        // Scans the bottom 40 pixels at 10 pixels from the slot's left edge for a near-white pixel
        // of the hourglass.
        for (int y = top + slot.height() - 40; y < top + slot.height(); y++) {
            int p = screen.getPixel(slot.left + 10, y);
            hourglass |= Color.red(p) > 240 && Color.green(p) > 240 && Color.blue(p) > 240;
        }
        assertTrue(hourglass);
        // The paint uses the app's own label size and colour, so showsText can compare text drawn
        // the same way.
        TrashLabelSpec label = TrashConfig.getInstance(activity).trashLabel;
        TextPaint text = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(label.textSize);
        text.setColor(label.textColor);
        Rect bottom = new Rect(slot.left, top + slot.height() - 40, slot.right, top + slot.height());
        assertTrue(TestMedia.showsText(screen, bottom, "7 days left", text));
    }

    @Test
    public void recoverPutsPhotoBackAndDeleteForeverRemovesIt() {
        File redFile = fileOf(red);
        deleteThroughSelection(red, green);
        TrashActivity activity = Robolectric.buildActivity(TrashActivity.class).setup().get();
        TrashPage page = pageOf(activity);
        TestMedia.waitUntil(() -> page.dataLoader.size() == 2);

        // Recover red: back at its path, scanned into MediaStore, gone from the grid.
        page.slotView.listener.onLongTap(
                ((TrashMediaItem) page.dataLoader.get(0)).getName().equals("red.jpg") ? 0 : 1);
        assertTrue(page.selectionManager.inSelectionMode);
        assertEquals("1 selected", page.selectionBar.countView.getText().toString());
        assertTrue(Color.luminance(page.selectionBar.countView.getCurrentTextColor()) < 0.5f
                && Color.luminance(page.selectionBar.selectAllText.getCurrentTextColor()) < 0.5f);
        page.selectionBar.onModeItemSelected(R.id.action_recover_from_trash);
        // The list shrinking to one item marks the end of the recovery.
        TestMedia.waitUntil(() -> page.dataLoader.size() == 1);
        assertTrue(redFile.isFile());
        // The scanner (a host) hears the app's request and adds the file again; the album lists it.
        Album camera = (Album) dataManager.getMediaSet("/local/all").getMediaItem(0);
        camera.reload();
        assertEquals(1, camera.getMediaItemCount());

        // Delete the other (green) forever after the confirmation: its trash file goes.
        TrashMediaItem other = (TrashMediaItem) page.dataLoader.get(0);
        File trashFile = new File(TrashPaths.imageDir, other.getContentUri().getLastPathSegment());
        assertTrue(trashFile.isFile());
        // Index 0 is the only item left, green. The long tap starts a new selection on it.
        page.slotView.listener.onLongTap(0);
        page.selectionBar.onModeItemSelected(R.id.action_delete_from_trash);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestMedia.waitUntil(() -> page.dataLoader.size() == 0);
        assertFalse(trashFile.exists());
        // Deleting forever also ends selection mode.
        assertFalse(page.selectionManager.inSelectionMode);
    }

    @Test
    public void expiredItemIsSweptByCleanBroadcast() {
        deleteThroughSelection(red, green);
        // 8 × 24 × 60 × 60 × 1000 = 691,200,000 ms. The L suffix keeps the product in long
        // arithmetic.
        long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000;
        // Holds TrashDatabase.lock while editing, so the app's own trash database code does not
        // touch the file at the same time.
        synchronized (TrashDatabase.lock) {
            TrashDatabase db = new TrashDatabase(TrashPaths.trashDb);
            ContentValues values = new ContentValues();
            values.put("delete_time", eightDaysAgo);
            // Rows are matched on caption, which holds the file name. Only red's delete time is
            // moved eight days back.
            db.database.update("Amigo_Gallery_Trash", values, "caption = ?", new String[] {"red.jpg"});
            db.database.close();
        }
        assertEquals(2, TrashPaths.imageDir.list().length);

        // setPackage limits the broadcast to the app's own receiver.
        app.sendBroadcast(new Intent("com.obtatec.gallery.action.CLEAN_TRASH_TASK").setPackage(app.getPackageName()));
        // The sweep removes only red's file, since green was trashed just now.
        TestMedia.waitUntil(() -> TrashPaths.imageDir.list().length == 1);
        Album trash = dataManager.getMediaSet("/trash/all");
        assertEquals(1, trash.getMediaItemCount());
        assertEquals("green.jpg", ((TrashMediaItem) trash.getMediaItems(0, 1).get(0)).getName());
    }

    @Test
    public void spaceRulesRefuseTooLargeSelection() {
        // Less than 2 GiB would be left: nothing is deleted.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000);
        deleteThroughSelection(red);
        assertTrue(inMediaStore(red));
        assertTrue(fileOf(red).isFile());

        // Over 1 GiB is too big, however much space there is.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 20_000_000, 10_000_000, 10_000_000);
        ContentValues big = new ContentValues();
        // 1L << 31 bytes is 2 GiB, twice the 1 GiB limit on a selection.
        big.put(MediaStore.Images.Media.SIZE, 1L << 31);
        app.getContentResolver().update(green, big, null, null);
        deleteThroughSelection(green);
        assertTrue(inMediaStore(green));
        // Neither refused delete put anything into the trash.
        assertEquals(0, dataManager.getMediaSet("/trash/all").getMediaItemCount());
    }

    @Test
    public void itemWhoseRowIdComesBackShowsTheNewRecord() {
        deleteThroughSelection(red);
        Album trash = dataManager.getMediaSet("/trash/all");
        TrashMediaItem item = (TrashMediaItem) trash.getMediaItems(0, 1).get(0);
        // Deleting the only trash item leaves the table empty.
        item.delete();
        // The emptied table gives green red's row id, so the album refreshes the same item.
        deleteThroughSelection(green);
        // The album hands back the very same object, now refreshed from the new record that took
        // red's row id.
        assertSame(item, trash.getMediaItems(0, 1).get(0));
        assertEquals("green.jpg", item.getName());
    }

    /** Selects the photos in a selection and runs the menu's Delete, as the grids do. */
    private void deleteThroughSelection(Uri... photos) {
        TrashActivity activity = Robolectric.buildActivity(TrashActivity.class).setup().get();
        GalleryHost host = new GalleryHost(activity, false);
        for (Uri photo : photos) {
            // Local photos are selected by the path /local/image/item/ followed by their
            // MediaStore id.
            host.toggle(CacheKey.fromString("/local/image/item/" + ContentUris.parseId(photo)));
        }
        ActionExecutor executor = new ActionExecutor(activity, host);
        executor.executeWithProgress(R.id.action_delete, null, null, null);
        // Selection mode ends once the action has finished, whether or not anything was moved.
        TestMedia.waitUntil(() -> !host.inSelectionMode);
    }

    /** Whether the slot's centre shows one of the pure red or green test photos. */
    private static boolean isPhoto(Bitmap screen, Rect slot) {
        int p = screen.getPixel(slot.centerX(), slot.centerY());
        // A pure red or green centre differs by about 255 between its red and green channels. A
        // grey or white slot differs by about 0.
        return Math.abs(Color.red(p) - Color.green(p)) > 100;
    }

    private TrashPage pageOf(TrashActivity activity) {
        return (TrashPage) activity.getStateManager().stateStack.get(0);
    }

    private Bitmap waitForDrawnSlot(TrashActivity activity, TrashPage page) {
        // Falls back to 480×800 while the root view has not been laid out yet.
        Bitmap screen = Bitmap.createBitmap(activity.uiHandler.getWidth() > 0 ? activity.uiHandler.getWidth() : 480,
                activity.uiHandler.getHeight() > 0 ? activity.uiHandler.getHeight() : 800, Bitmap.Config.ARGB_8888);
        android.graphics.Rect slot = page.slotView.getItemRect(0);
        int top = activity.actionBarHeight + activity.statusBarHeight + slot.top;
        // After ten seconds the last frame is returned even without red in it, and the callers'
        // pixel checks then decide.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            screen.eraseColor(0);
            activity.uiHandler.draw(new Canvas(screen));
            int p = screen.getPixel(slot.left + slot.width() / 2, top + slot.height() / 3);
            if (Color.red(p) > 150 && Color.green(p) < 100) {
                break;
            }
            sleep();
        }
        return screen;
    }

    private File fileOf(Uri photo) {
        // Reads the absolute path from _data. Callers read it before the delete, since the row is
        // gone afterwards.
        try (Cursor c = app.getContentResolver().query(photo, new String[] {"_data"}, null, null, null)) {
            c.moveToFirst();
            return new File(c.getString(0));
        }
    }

    private boolean inMediaStore(Uri photo) {
        try (Cursor c = app.getContentResolver().query(photo, new String[] {"_id"}, null, null, null)) {
            // A photo that was deleted yields no row. A null cursor also counts as absent.
            return c != null && c.getCount() == 1;
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
