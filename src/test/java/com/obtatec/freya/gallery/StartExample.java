/*
 * Drives the app's launch in Robolectric the way a launcher would. TestMedia seeds five photos,
 * then SplashActivity is started from a MAIN/LAUNCHER intent and the main looper is advanced past
 * the splash delay. After that, each activity the previous one recorded as started is built in
 * turn until a Gallery appears. Every reached activity is settled, so loader results are delivered
 * and frames are drawn, and is then written as a PNG under target/start. The reached class names
 * must read SplashActivity then Gallery, with only the home page on the stack. Last, the second
 * tab of the home tab strip is tapped and the album grid is captured.
 */
package com.obtatec.freya.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obtatec.freya.gallery.app.home.HomeFragment;
import com.obtatec.freya.gallery.app.story.page.Gallery;
import com.obtatec.freya.gallery.app.story.page.SplashActivity;
import com.obtatec.freya.gallery.core.app.AbstractPage;
import com.obtatec.freya.gallery.core.app.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The start as a user sees it: the launcher opens SplashActivity, which after 800 ms opens
 * Gallery with the home screen. Seeds photos of three days in two folders, follows each started
 * activity and writes a picture of each screen it reaches to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {
    /**
     * Used to date photos whole days back; for example, now - 3 * DAY lies 259,200,000 ms earlier.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void start() throws Exception {
        // The provider and the storage permissions must exist before any photo is added, because
        // addPhoto registers each file with the provider that install sets up.
        TestMedia.install();
        long now = System.currentTimeMillis();
        // Two photos within the last two hours and one a day older go to DCIM/Camera. Two photos
        // three days back, a minute apart, go to Pictures/Trip. This gives three distinct days in
        // two folders.
        TestMedia.addPhoto("DCIM/Camera", "today1.jpg", 1200, 900, 0xFFE57373, now - 3600 * 1000);
        TestMedia.addPhoto("DCIM/Camera", "today2.jpg", 900, 1200, 0xFF64B5F6, now - 2 * 3600 * 1000);
        TestMedia.addPhoto("DCIM/Camera", "yesterday.jpg", 1200, 900, 0xFF81C784, now - DAY);
        TestMedia.addPhoto("Pictures/Trip", "trip1.jpg", 1600, 1200, 0xFFFFB74D, now - 3 * DAY);
        TestMedia.addPhoto("Pictures/Trip", "trip2.jpg", 1200, 1200, 0xFFBA68C8, now - 3 * DAY - 60000);

        Intent launcher = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.obtatec.freya.gallery", SplashActivity.class.getName());
        // setup() runs create, start and resume and makes the window visible, so the splash is
        // laid out for the first snapshot while its delayed start is still pending.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        ArrayList<String> reached = new ArrayList<String>();
        snapshot(splash, "1-splash");
        reached.add(splash.getClass().getSimpleName());

        // The splash delay passes.
        shadowOf(Looper.getMainLooper()).idleFor(800, TimeUnit.MILLISECONDS);
        // Robolectric records each startActivity instead of launching it, so the loop builds the
        // recorded target itself. getNextStartedActivity returns null once the current activity
        // has started nothing.
        Activity current = splash;
        Intent next;
        int screen = 2;
        while ((next = shadowOf(current).getNextStartedActivity()) != null) {
            // asSubclass throws ClassCastException if the recorded component is not an Activity
            // subclass.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, next).setup().get();
            // Settling before the snapshot lets the loaded photos and finished animations appear
            // in the picture.
            settle(current);
            reached.add(type.getSimpleName());
            // screen++ numbers the files in the order reached, starting at 2 after the splash;
            // after the loop, screen holds the next free number.
            snapshot(current, screen++ + "-" + type.getSimpleName());
            // The loop stops at Gallery even if it started further activities, so the expected
            // list ends there.
            if (current instanceof Gallery) {
                break;
            }
        }
        // Fails if the splash started nothing (the list stays [SplashActivity]) or if another
        // activity came in between.
        assertEquals("Splash then Gallery", "[SplashActivity, Gallery]", reached.toString());
        assertTrue(splash.isFinishing());

        GalleryActivity gallery = (GalleryActivity) current;
        // stateStack is the stack of pages on the activity; a fresh start must hold exactly one,
        // the home page.
        ArrayList<AbstractPage> pages = gallery.getStateManager().stateStack;
        assertEquals(1, pages.size());
        assertTrue(pages.get(0) instanceof HomeFragment);

        // The second tab shows the album grid.
        tab(gallery, 1).performClick();
        settle(gallery);
        // Because screen was already bumped past the last reached activity, this file follows in
        // sequence, for example 3-Gallery-albums.
        snapshot(gallery, screen + "-Gallery-albums");
    }

    /**
     * Lets the loader threads run and hands their results to the main thread for a while,
     * drawing a frame every 40 ms as a device would (the drawn pages animate while drawing).
     */
    static void settle(Activity activity) throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        // Math.max(1, ...) lets the bitmap be created even before layout has given the decor a
        // size, since createBitmap rejects zero dimensions.
        Bitmap frame = Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        // Each of the 50 rounds advances the looper clock 40 ms (2 s simulated in all), draws a
        // frame so that animations advance, and sleeps 20 ms of real time so that loader threads
        // can post their results before the next round.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(40, TimeUnit.MILLISECONDS);
            decor.draw(new Canvas(frame));
            Thread.sleep(20);
        }
    }

    /** Draws the window as it is now into target/start/NAME.png. */
    static void snapshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // Names the screen when the decor has no size, rather than letting createBitmap throw a
        // bare error.
        assertTrue(name + " is laid out", decor.getWidth() > 0 && decor.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        // A black base makes the areas the window leaves transparent appear dark in the PNG.
        bitmap.eraseColor(Color.BLACK);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        // The finally block closes the stream even when compress throws.
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /** A tab of the home head's tab strip. */
    static View tab(Activity activity, int index) {
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.freya_tab_layout);
        assertNotNull("home tab strip", tabs);
        // Returns the child at the index; index 1 is the album page's tab.
        return tabs.getChildAt(index);
    }
}
