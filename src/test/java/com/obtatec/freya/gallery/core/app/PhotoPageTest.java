/*
 * Exercises the photo viewer on the main activity's page stack over one folder of three small
 * photos. setUp records the folder's album path and its item paths in the album's own order, so
 * tests can open the viewer at a known index and compare paths. open() pushes PhotoPage with the
 * bundle keys the home grid uses and waits until the model has a picture for its current item.
 * swipe() and touch() feed synthetic gestures to the activity's uiHandler, and drawn() renders it
 * into a bitmap. The tests cover swiping and the result index, an ACTION_VIEW intent, the doodle
 * action and GIF playback.
 */
package com.obtatec.freya.gallery.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.TestMedia;
import com.obtatec.freya.gallery.app.google.GoogleGalleryActivity;
import com.obtatec.freya.gallery.app.story.page.Gallery;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.LocalImage;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.plugin.tuYa.app.TuYaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** The photo viewer on the page stack of the main activity, over photos of one folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPageTest {
    private GalleryAppImpl app;
    private Uri first;
    private Uri second;
    private String albumPath;
    /** The folder's items in the album's order. */
    private final ArrayList<CacheKey> items = new ArrayList<CacheKey>();

    @Before
    public void setUp() throws Exception {
        app = (GalleryAppImpl) TestMedia.install();
        first = TestMedia.addPhoto("DCIM/Trip", "a.jpg", 64, 48, Color.RED, 3000);
        second = TestMedia.addPhoto("DCIM/Trip", "b.jpg", 64, 48, Color.GREEN, 2000);
        TestMedia.addPhoto("DCIM/Trip", "c.jpg", 64, 48, Color.BLUE, 1000);
        // The item path is the local image path plus the photo's media id, and its parent is the
        // folder album.
        CacheKey firstPath = LocalImage.ITEM_PATH.getChild((int) ContentUris.parseId(first));
        albumPath = app.getDataManager().getParentPath(firstPath).toString();
        com.obtatec.freya.gallery.core.data.Album album = app.getDataManager().getMediaSet(albumPath);
        // The album is reloaded before listing so that it sees the three photos just inserted.
        album.reload();
        // 10 is more than the folder holds; each entry is a MediaItem, and only its path is kept.
        for (Object item : album.getMediaItems(0, 10)) {
            items.add(((MediaItem) item).path);
        }
    }

    /**
     * Package-visible so that other page tests reuse it; the top page is the last element of the
     * stack.
     */
    static AbstractPage top(GalleryActivity activity) {
        ArrayList<AbstractPage> stack = activity.getStateManager().stateStack;
        return stack.get(stack.size() - 1);
    }

    /** Opens the viewer on the item as the home grid does (request 8) and waits for its picture. */
    private PhotoPage open(GalleryActivity activity, String itemPath, int index) throws Exception {
        Bundle data = new Bundle();
        data.putInt("index-hint", index);
        data.putString("media-set-path", albumPath);
        data.putString("media-item-path", itemPath);
        activity.getStateManager().startState(PhotoPage.class, 8, new PageRequest(data));
        final PhotoPage page = (PhotoPage) top(activity);
        // A still picture is ready once its screen nail is loaded, and an animated GIF once its
        // container exists.
        TestMedia.waitUntil(() -> page.model.getScreenNail(0) != null || page.model.getGifContainer(0) != null);
        return page;
    }

    private static void swipe(GalleryActivity activity, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Swipes run across the vertical middle of the screen.
        float y = activity.uiHandler.getHeight() / 2f;
        touch(activity, t, MotionEvent.ACTION_DOWN, fromX, y);
        // Five moves at even steps, 10 ms apart. With width 1000 going from 0.8 to 0.2, x runs
        // 680, 560, 440, 320, 200, and the up event lands at 200 after 60 ms.
        for (int i = 1; i <= 5; i++) {
            touch(activity, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y);
        }
        touch(activity, t + 60, MotionEvent.ACTION_UP, toX, y);
    }

    private static void touch(GalleryActivity activity, long time, int action, float x, float y) {
        // The down time is set 60 ms before the event time, and the event goes back to
        // MotionEvent's pool right after dispatch.
        MotionEvent event = MotionEvent.obtain(time - 60, time, action, x, y, 0);
        activity.uiHandler.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void swipesToNextAndPreviousAndReturnsTheIndexOnBack() throws Exception {
        Gallery activity = Robolectric.buildActivity(Gallery.class).setup().get();
        PhotoPage page = open(activity, items.get(1).toString(), 1);
        int width = activity.uiHandler.getWidth();
        assertTrue(width > 0);

        // Dragging from right to left moves to the next item, from index 1 to 2.
        swipe(activity, width * 0.8f, width * 0.2f);
        assertEquals(2, page.model.getCurrentIndex());
        assertEquals(items.get(2), page.model.getMediaItem(0).path);

        // Two drags from left to right step back twice, from 2 to 1 to 0.
        swipe(activity, width * 0.2f, width * 0.8f);
        swipe(activity, width * 0.2f, width * 0.8f);
        assertEquals(0, page.model.getCurrentIndex());
        assertEquals(items.get(0), page.model.getMediaItem(0).path);

        // Past the first item the strip only gives a little and the item stays.
        swipe(activity, width * 0.2f, width * 0.8f);
        assertEquals(0, page.model.getCurrentIndex());

        // Back pops the viewer, which leaves the index it ended on in its result under
        // return-index-hint; the -1 default shows up only if the key is missing.
        activity.onBackPressed();
        assertNotEquals(page, top(activity));
        assertEquals(0, page.resultData.getIntExtra("return-index-hint", -1));
    }

    @Test
    public void actionViewOfAPhotoUriShowsThatPhotoInItsFolder() throws Exception {
        // The intent names the second photo's content URI, so the viewer must open on that photo
        // within its folder, at the same index as in setUp's list.
        Intent view = new Intent(Intent.ACTION_VIEW, second).setClass(app, GoogleGalleryActivity.class);
        GoogleGalleryActivity activity =
                Robolectric.buildActivity(GoogleGalleryActivity.class, view).setup().get();
        final PhotoPage page = (PhotoPage) top(activity);
        TestMedia.waitUntil(() -> page.model.getScreenNail(0) != null);

        assertEquals(items.get(1), page.model.getMediaItem(0).path);
        assertEquals(1, page.model.getCurrentIndex());
        // The screen nail has the photo's own 64x48 size.
        assertEquals(64, page.model.getScreenNail(0).getWidth());
        assertEquals(48, page.model.getScreenNail(0).getHeight());
    }

    @Test
    public void doodleActionStartsTheEditorWithThePhotoUri() throws Exception {
        Gallery activity = Robolectric.buildActivity(Gallery.class).setup().get();
        open(activity, items.get(0).toString(), 0);
        // Taken off the window and put back, the bar keeps its items.
        ViewGroup parent = (ViewGroup) activity.actionBar.getParent();
        int index = parent.indexOfChild(activity.actionBar);
        parent.removeView(activity.actionBar);
        parent.addView(activity.actionBar, index);

        activity.actionBar.findItemById(R.id.action_tuya).performClick();

        // The editor is started for a result, and that start must target TuYaActivity with the
        // first photo's URI as its data.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(TuYaActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(first, started.intent.getData());
    }

    @Test
    public void animatedGifPlaysItsFrames() throws Exception {
        // The GIF is written beside the photos and registered in the media store by hand, with its
        // file path, type, 2x2 size and a taken time later than all three photos.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip/anim.gif");
        FileOutputStream out = new FileOutputStream(file);
        out.write(TestMedia.twoFrameGif());
        out.close();
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("mime_type", "image/gif");
        values.put("width", 2);
        values.put("height", 2);
        values.put("datetaken", 4000L);
        Uri gif = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String gifPath = LocalImage.ITEM_PATH.getChild((int) ContentUris.parseId(gif)).toString();

        Gallery activity = Robolectric.buildActivity(Gallery.class).setup().get();
        // Index 0 fits because the album lists the newest first: the doodle test opens
        // items.get(0) and gets the photo taken at 3000, and the GIF is taken at 4000.
        PhotoPage page = open(activity, gifPath, 0);
        assertNotNull(page.model.getGifContainer(0));

        // A point in the picture's top-left quarter: frame 1 has red there, frame 2 white.
        int width = activity.uiHandler.getWidth();
        int height = activity.uiHandler.getHeight();
        // Taking the picture as a centred square the size of the shorter side, centre minus a
        // quarter of that side lands in its top-left quarter. For example, 480x800 gives x = 240 -
        // 120 = 120 and y = 400 - 120 = 280.
        int x = width / 2 - Math.min(width, height) / 4;
        int y = height / 2 - Math.min(width, height) / 4;
        assertColor(Color.RED, drawn(activity).getPixel(x, y));

        // 120 ms of looper time passes the first frame's 100 ms delay, so the second frame is on
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
        assertColor(Color.WHITE, drawn(activity).getPixel(x, y));
        // The next frame is decoded meanwhile, and after its 200 ms the first one comes back.
        assertEquals(1, page.model.getGifContainer(0).controller.frame);
        // Real time first lets the background decode of the next frame finish. Then more looper
        // time than the second frame's 200 ms delay passes, so playback wraps round to frame 1.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(220));
        assertColor(Color.RED, drawn(activity).getPixel(x, y));
        // Playback does not change the page stack.
        assertSame(page, top(activity));
    }

    /** Equal up to a little filtering. */
    private static void assertColor(int expected, int actual) {
        // Each channel may differ by at most 7, allowing for filtering when the tiny picture is
        // scaled up.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }

    private static Bitmap drawn(GalleryActivity activity) {
        Bitmap bitmap = Bitmap.createBitmap(activity.uiHandler.getWidth(),
                activity.uiHandler.getHeight(), Bitmap.Config.ARGB_8888);
        activity.uiHandler.draw(new Canvas(bitmap));
        return bitmap;
    }
}
