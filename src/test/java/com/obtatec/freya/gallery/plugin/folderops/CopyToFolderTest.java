/*
 * Runs the copy-to-folder and move flows under Robolectric against a fake media store, checking
 * the outcome on disk, in MediaStore rows and in toasts. setUp recreates the Camera and Trip
 * folders, registers their photos, sets the free space and starts the folder manager activity;
 * tearDown destroys whatever activity the controller field holds at the end. Most tests hand a
 * selection to ActionExecutor, CutAction or StoryUtils, then tap Trip in the folder picker page or
 * type a folder name. One test drives the home screen and compares rendered album counts by
 * pixels, and one calls PluginRunner directly with latches. settle pumps the main looper and
 * sleeps until a condition holds, failing after about five seconds.
 */
package com.obtatec.freya.gallery.plugin.folderops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.TestMedia;
import com.obtatec.freya.gallery.app.home.HomeFragment;
import com.obtatec.freya.gallery.app.story.page.Gallery;
import com.obtatec.freya.gallery.app.story.geo.StoryUtils;
import com.obtatec.freya.gallery.app.story.page.HideFolderManagerActivity;
import com.obtatec.freya.gallery.app.story.window.StoryAdapter;
import com.obtatec.freya.gallery.core.app.AbstractPage;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.h.PluginItemHandler;
import com.obtatec.freya.gallery.core.h.PluginRunner;
import com.obtatec.freya.gallery.core.ui.ActionExecutor;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.core.ui.GalleryHost;
import com.obtatec.freya.gallery.plugin.cipher.safebox.SafeBoxPaths;
import com.obtatec.freya.gallery.stubs.FakeMediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Copy to a folder from the selection menu: two photos of the Camera folder are selected, the
 * menu's copy runs, the folder picker opens, and the copies land in the picked or typed folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CopyToFolderTest {
    /**
     * Held so tearDown can destroy the current activity; the home-screen test swaps in its own
     * controller.
     */
    private ActivityController<? extends GalleryActivity> controller;
    private GalleryActivity activity;
    /**
     * camera lies beside PICTURES_DIR under the same parent, while trip is a folder inside
     * PICTURES_DIR.
     */
    private File camera;
    private File trip;

    @Before
    public void setUp() throws Exception {
        TestMedia.install();
        // Pictures/<name> is where the picker's new-folder dialog looks.
        camera = new File(SafeBoxPaths.PICTURES_DIR.getParentFile(), "DCIM/Camera");
        trip = new File(SafeBoxPaths.PICTURES_DIR, "Trip");
        // PICTURES_DIR is fixed once per run: clear what an earlier test left there.
        for (File dir : new File[] {camera, trip, new File(SafeBoxPaths.PICTURES_DIR, "Fresh")}) {
            // Only the files directly inside each folder are deleted, then the folder itself.
            // Fresh is removed so the new-folder test starts without it.
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
            dir.delete();
        }
        // dateTaken 1000, 2000 and 3000 make t.jpg the newest photo and a.jpg the oldest.
        photo(new File(camera, "a.jpg"), Color.RED, 1000);
        photo(new File(camera, "b.jpg"), Color.GREEN, 2000);
        photo(new File(trip, "t.jpg"), Color.BLUE, 3000);
        // One million free blocks of 4 KiB is about 4.1 GB, enough for every copy unless a test
        // lowers it.
        freeBlocks(1000000);
        controller = Robolectric.buildActivity(HideFolderManagerActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private static void photo(File file, int color, long dateTaken) throws Exception {
        FakeMediaStore.writeImage(file, 320, 240, color);
        FakeMediaStore.addImage(RuntimeEnvironment.getApplication(), file, dateTaken);
    }

    /** Free space of the storage, in 4 KiB blocks. */
    private static void freeBlocks(int blocks) {
        // The same count is registered as both free and available blocks for the root path, out of
        // 2000000 in total.
        ShadowStatFs.registerStats("/", 2000000, blocks, blocks);
    }

    private void settle(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of idle, sleep 25 ms, idle, which is about five seconds of real time.
        // The second idle delivers what background threads posted during the sleep.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private AbstractPage topPage() {
        List<AbstractPage> stack = activity.getStateManager().stateStack;
        return stack.get(stack.size() - 1);
    }

    /**
     * The local album set is reloaded first so folders and files written since start-up are seen.
     * Returns null when no album has the name.
     */
    private Album album(String name) {
        Album all = activity.getDataManager().getMediaSet("/local/all");
        all.reload();
        for (Object album : all.getMediaItems(0, 100)) {
            if (((Album) album).getName().equals(name)) {
                return (Album) album;
            }
        }
        return null;
    }

    /** Selects the Camera photos as their grid does and picks Copy in the selection menu. */
    private FolderPickerPage copyCameraPhotos() throws InterruptedException {
        Album cameraAlbum = album("Camera");
        GalleryHost selection = new GalleryHost(activity, false);
        selection.setSourceMediaSet(cameraAlbum);
        for (Object item : cameraAlbum.getMediaItems(0, 10)) {
            selection.toggle(((MediaItem) item).path);
        }
        new ActionExecutor(activity, selection).execute(R.id.action_copy, null, true);
        // The picker is pushed as a page and is used only once it lists at least two albums,
        // Camera and Trip.
        settle(() -> topPage() instanceof FolderPickerPage);
        FolderPickerPage picker = (FolderPickerPage) topPage();
        settle(() -> picker.dataSet.size() >= 2);
        return picker;
    }

    private void tapAlbum(FolderPickerPage picker, String name) throws InterruptedException {
        // If several items share the name, the last one wins.
        int index = -1;
        for (int i = 0; i < picker.dataSet.size(); i++) {
            if (name.equals(picker.dataSet.getItem(i).getName())) {
                index = i;
            }
        }
        Rect bounds = new Rect();
        picker.getContentView().getBoundsOf(picker.slotView, bounds);
        Rect slot = picker.slotView.getItemRect(index);
        // Slot rectangles are in the slot view's scrolled content. Adding the view's bounds inside
        // the content view and subtracting scrollY gives coordinates on the root view.
        float x = bounds.left + slot.centerX();
        float y = bounds.top + slot.centerY() - picker.slotView.scrollY;
        View root = activity.findViewById(R.id.gl_root_view);
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at one point make a tap on the GL root view.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Types the name into the picker's new-folder dialog and confirms it. */
    private void newFolder(String name) {
        activity.actionBar.findViewById(R.id.freya_title_create_new_folder).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input_text)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Counts MediaStore files rows whose _data is exactly this path; this works for folders as
     * well as images.
     */
    private static int storeRows(File file) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri("external"), new String[] {"_id"}, "_data = ?",
                new String[] {file.getAbsolutePath()}, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    private void assertCopiedInto(File folder) throws InterruptedException {
        // Waits for the copy toast, then for b.jpg's store row, since scanning may finish after
        // the toast.
        settle(() -> "Copied".equals(ShadowToast.getTextOfLatestToast()));
        settle(() -> storeRows(new File(folder, "b.jpg")) == 1);
        assertTrue(new File(folder, "a.jpg").isFile());
        assertEquals(1, storeRows(new File(folder, "a.jpg")));
        // The source is still in Camera, so the photos were copied and not moved.
        assertTrue(new File(camera, "a.jpg").isFile());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void copiesTwoPhotosPickedOnTheHomeScreenIntoTrip() throws Exception {
        photo(new File(camera, "c.jpg"), Color.YELLOW, 500); // Camera then counts 3, as Trip will.
        // The folder manager from setUp is destroyed first, and controller and activity are
        // pointed at the home screen so the helpers and tearDown use it.
        controller.pause().stop().destroy();
        ActivityController<Gallery> home = Robolectric.buildActivity(Gallery.class).setup();
        controller = home;
        Gallery gallery = home.get();
        activity = gallery;
        HomeFragment page = (HomeFragment) topPage();
        TestMedia.settle(gallery);
        // Newest first: Trip's blue t.jpg, then green b.jpg and red a.jpg of Camera.
        Rect green = page.getSlotRect(1);
        Rect red = page.getSlotRect(2);
        Bitmap screen = TestMedia.settle(gallery);
        int g = screen.getPixel(green.centerX(), green.centerY());
        int r = screen.getPixel(red.centerX(), red.centerY());
        // Confirms by pixel colour that slot 1 shows green b.jpg and slot 2 red a.jpg before they
        // are selected.
        assertTrue(Color.green(g) - Color.red(g) > 100 && Color.red(r) - Color.green(r) > 100);

        // A long touch on the green slot starts selection, and a short touch on the red slot adds
        // it.
        TestMedia.touch(gallery, green, 800);
        TestMedia.settle(gallery);
        TestMedia.touch(gallery, red, 50);
        TestMedia.settle(gallery);
        activity.actionBar.findItemById(R.id.action_copy).performClick();
        settle(() -> topPage() instanceof FolderPickerPage);
        FolderPickerPage picker = (FolderPickerPage) topPage();
        settle(() -> picker.dataSet.size() >= 2);
        tapAlbum(picker, "Trip");
        assertCopiedInto(trip);
        // Picking a folder closes the picker page.
        assertFalse(activity.getStateManager().stateStack.contains(picker));
        // Trip then holds t.jpg, a.jpg and b.jpg.
        settle(() -> album("Trip").getMediaItemCount() == 3);

        // The Albums tab (Trip and Camera): Trip's label now shows the same count (3) as Camera's.
        ((ViewGroup) activity.actionBar.findViewById(R.id.freya_tab_layout)).getChildAt(1).performClick();
        TestMedia.settle(gallery);
        // find locates the album grid in the home page's view tree.
        StoryAdapter grid = (StoryAdapter) find(page.getContentView());
        Rect bounds = new Rect();
        page.getContentView().getBoundsOf(grid, bounds);
        screen = TestMedia.settle(gallery);
        String[] counts = new String[2];
        for (int i = 0; i < 2; i++) {
            Rect slot = grid.getItemRect(i);
            // Moves the slot into screen coordinates the same way tapAlbum does.
            slot.offset(bounds.left, bounds.top - grid.scrollY);
            // The count line (12 px text above the 6 px bottom margin), light grey on the shade.
            StringBuilder ink = new StringBuilder();
            for (int y = slot.bottom - 18; y < slot.bottom - 6; y++) {
                for (int x = slot.left; x < slot.left + slot.width() / 2; x++) {
                    int p = screen.getPixel(x, y);
                    // Near-white pixels become # and all others become dot, over the left half of
                    // the count line. Two equal strings therefore mean the same rendered count.
                    ink.append(Color.red(p) > 170 && Color.green(p) > 170 && Color.blue(p) > 170 ? '#' : '.');
                }
            }
            counts[i] = ink.toString();
        }
        // Some ink must be found, so that the equality cannot come from two blank areas.
        assertTrue(counts[0].contains("#"));
        assertEquals(counts[0], counts[1]);
    }

    /** The album grid (the Albums tab's StoryAdapter) among the view's descendants. */
    private static ContentView find(ContentView view) {
        // Depth-first search that returns the first StoryAdapter found, or the view it was given
        // when its subtree holds none.
        for (int i = 0; !(view instanceof StoryAdapter) && i < view.getComponentCount(); i++) {
            ContentView found = find(view.getComponent(i));
            view = found instanceof StoryAdapter ? found : view;
        }
        return view;
    }

    @Test
    public void aRunStartedWhileTheLastOneIsInAnItemIsNotEndedByIt() throws Exception {
        final CountDownLatch inItem = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch go = new CountDownLatch(1);
        final AtomicInteger items = new AtomicInteger();
        final AtomicInteger ends = new AtomicInteger();
        // The first run has one item and blocks inside it until release opens.
        PluginRunner runner = new PluginRunner(activity);
        runner.execute(keys(1), R.string.copying, new PluginItemHandler() {
            public void onBegin() {
            }

            public boolean onItem(CacheKey item) {
                inItem.countDown();
                await(release);
                return true;
            }

            public void onEnd() {
            }
        });
        // Waits until the first run has entered its item.
        assertTrue(inItem.await(5, TimeUnit.SECONDS));
        // The second run starts while the first is still inside its item; its onBegin blocks until
        // go opens.
        runner.execute(keys(2), R.string.copying, new PluginItemHandler() {
            public void onBegin() {
                await(go);
            }

            public boolean onItem(CacheKey item) {
                items.incrementAndGet();
                return true;
            }

            public void onEnd() {
                ends.incrementAndGet();
            }
        });
        // The first run leaves its item and ends before the second one begins.
        release.countDown();
        // The real sleep lets the first run's worker leave its item, and idling the looper then
        // delivers what it posted to the main thread.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        go.countDown();

        // Waits for the second run's end and for the progress dialog to be hidden.
        settle(() -> ends.get() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        // Both items of the second run were handled and its onEnd ran exactly once, so the first
        // run's ending did not cut it short.
        assertEquals(2, items.get());
        assertEquals(1, ends.get());
    }

    private static ArrayList<CacheKey> keys(int count) {
        ArrayList<CacheKey> keys = new ArrayList<CacheKey>();
        for (int i = 1; i <= count; i++) {
            // Builds keys /local/image/item/1 up to the given count.
            keys.add(CacheKey.fromString("/local/image/item/" + i));
        }
        return keys;
    }

    private static void await(CountDownLatch latch) {
        try {
            // A timeout returns after five seconds without failing; an interrupt fails the test.
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void newFolderFromThePickerTakesTheCopies() throws Exception {
        copyCameraPhotos();
        newFolder("Fresh");

        File fresh = new File(SafeBoxPaths.PICTURES_DIR, "Fresh");
        assertCopiedInto(fresh);
        // The new folder itself gets a store row of its own.
        assertEquals(1, storeRows(fresh));
    }

    @Test
    public void nameOfAnExistingFolderCopiesIntoIt() throws Exception {
        copyCameraPhotos();
        newFolder("Trip");

        assertCopiedInto(trip);
        // Typing an existing folder's name copies into that folder without adding a row for the
        // folder.
        assertEquals(0, storeRows(trip));
    }

    @Test
    public void copyOfANameWithoutDotBesideTheSameNameTakesACounter() throws Exception {
        File scan = new File(camera, "scan");
        FakeMediaStore.writeImage(scan, 32, 24, Color.RED);
        assertTrue(StoryUtils.copyFileAndScan(activity, scan.getPath(), trip.getPath(), ""));
        // The second copy finds scan already in Trip; since the name has no dot, the counter is
        // appended at its end.
        assertTrue(StoryUtils.copyFileAndScan(activity, scan.getPath(), trip.getPath(), ""));
        // The copy named scan(1) has the source's full length.
        assertEquals(scan.length(), new File(trip, "scan(1)").length());
    }

    @Test
    public void targetWithoutRoomForTheSelectionIsRefused() throws Exception {
        long selectionBytes = new File(camera, "a.jpg").length() + new File(camera, "b.jpg").length();
        // Integer division rounds down, so the registered free space does not exceed the two
        // photos' combined size.
        freeBlocks((int) (selectionBytes / 4096));
        FolderPickerPage picker = copyCameraPhotos();
        tapAlbum(picker, "Trip");

        settle(() -> "Not enough storage space".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(trip, "a.jpg").exists());
        assertFalse(new File(trip, "b.jpg").exists());
        // No partial copy is left on disk or in the store.
        assertEquals(0, storeRows(new File(trip, "a.jpg")));
    }

    /** Moves the named photo of each album pair ("Camera", "a.jpg", ...) to Trip through the picker. */
    private void moveToTrip(CutAction cut, String... albumAndName) throws InterruptedException {
        ArrayList<Object> keys = new ArrayList<>();
        // Reads the array as album and name pairs, stepping by two.
        for (int i = 0; i < albumAndName.length; i += 2) {
            // Names are matched among each album's first ten items, and every match is collected.
            for (Object item : album(albumAndName[i]).getMediaItems(0, 10)) {
                if (((MediaItem) item).getName().equals(albumAndName[i + 1])) {
                    keys.add(((MediaItem) item).path);
                }
            }
        }
        // The cut action receives the paths and opens the picker as copy does.
        cut.onItems(keys);
        settle(() -> topPage() instanceof FolderPickerPage);
        FolderPickerPage picker = (FolderPickerPage) topPage();
        settle(() -> picker.dataSet.size() >= 2);
        tapAlbum(picker, "Trip");
    }

    @Test
    public void secondMoveReportsOnlyItsOwnFailures() throws Exception {
        CutAction cut = new CutAction(activity);
        // t.jpg already sits in Trip, so its move fails while a.jpg's succeeds.
        moveToTrip(cut, "Camera", "a.jpg", "Trip", "t.jpg");
        settle(() -> "1 moved, 1 failed".equals(ShadowToast.getTextOfLatestToast()));
        // The same CutAction runs again, and its toast must count only this run's single success.
        moveToTrip(cut, "Camera", "b.jpg");
        settle(() -> "Moved".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(trip, "b.jpg").isFile());
    }
}
