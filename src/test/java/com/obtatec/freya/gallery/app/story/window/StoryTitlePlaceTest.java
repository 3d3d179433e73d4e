/*
 * Tests how the home story grid names the place of a day. Photos are added with coordinates,
 * Robolectric's Geocoder behind ReverseGeocoder is told what address to return, and the name of
 * the first story album is read after the Gallery activity has been idled and drawn. newProcess
 * resets ReverseGeocoder's static instance and cache by reflection and initializes it again, so
 * each test, and a second start within a test, begins as a fresh process would. geocoderAnswers
 * configures the Geocoder of the current instance, so it has to run after the latest newProcess.
 * Resolved places live as rows of the story content provider: store writes such rows directly and
 * storedRows reads them back.
 */
package com.obtatec.freya.gallery.app.story.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.obtatec.freya.gallery.TestMedia;
import com.obtatec.freya.gallery.app.story.data.StoryAlbum;
import com.obtatec.freya.gallery.app.story.geo.ReverseGeocoder;
import com.obtatec.freya.gallery.app.story.page.Gallery;
import com.obtatec.freya.gallery.app.story.provider.StoryContentColumns;
import com.obtatec.freya.gallery.core.app.GalleryAppImpl;
import com.obtatec.freya.gallery.core.util.FutureListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Day titles of the home story grid with the place name: photo coordinates → ReverseGeocoder
 * (Robolectric's Geocoder) → the day's title text, kept in the story provider's story_content.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StoryTitlePlaceTest {
    private GalleryAppImpl app;

    @Before
    public void setUp() throws Exception {
        app = (GalleryAppImpl) TestMedia.install();
        // Runs here because the static instance and cache would otherwise still hold what an
        // earlier test left.
        newProcess();
    }

    /**
     * The geocoder is one per process (its first initialize wins) with a process-wide cache; a
     * test starts it afresh, as GalleryAppImpl.onCreate does in a new process.
     */
    private void newProcess() throws Exception {
        Field instance = ReverseGeocoder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target object passed to set is null.
        instance.set(null, null);
        Field cache = ReverseGeocoder.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Initializing starts the preload that the race test later waits on through the ready
        // flag.
        ReverseGeocoder.initialize(app);
    }

    /** Makes Android's Geocoder (Robolectric's) of the running ReverseGeocoder answer place. */
    private static void geocoderAnswers(String... place) throws Exception {
        Field field = ReverseGeocoder.class.getDeclaredField("geocoder");
        field.setAccessible(true);
        // The four levels go in order: admin area, locality, sub-locality, thoroughfare. place
        // must therefore have at least four entries.
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(place[0]);
        address.setLocality(place[1]);
        address.setSubLocality(place[2]);
        address.setThoroughfare(place[3]);
        // The Geocoder read here belongs to the current instance, so after each newProcess the
        // answer has to be set again.
        shadowOf((Geocoder) field.get(ReverseGeocoder.getInstance()))
                .setFromLocation(new ArrayList<Address>(Collections.singletonList(address)));
    }

    private static long at(int hour) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so every photo falls on the same calendar day
        // and the photos form one day's title.
        c.clear();
        c.set(2024, Calendar.MARCH, 12, hour, 0);
        return c.getTimeInMillis();
    }

    private void addPhoto(String name, int hour, double latitude, double longitude) throws Exception {
        // Adds a 64×48 red photo dated at the given hour.
        Uri uri = TestMedia.addPhoto("DCIM/Camera", name, 64, 48, Color.RED, at(hour));
        ContentValues values = new ContentValues();
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        // The coordinates are written with a separate update after the photo's row has been
        // inserted.
        app.getContentResolver().update(uri, values, null, null);
    }

    /** Opens home and lets it load, draw and make the day titles; returns the day's title text. */
    private String openHomeAndReadTitle() throws InterruptedException {
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        View root = gallery.uiHandler;
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Each of the 60 rounds advances the looper by 40 ms, draws a frame and sleeps 20 ms of
        // real time so background loaders can progress, about 1.2 s of sleep in total.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(40, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(frame));
            Thread.sleep(20);
        }
        // /story/all/0 is the first day album of the grid, whose name is the day title.
        return ((StoryAlbum) app.getDataManager().getMediaObject("/story/all/0")).getName();
    }

    private String[] storedRows() {
        Cursor c = app.getContentResolver().query(StoryContentColumns.contentUri,
                new String[] {"latitude", "longitude", "city"}, null, null, null);
        try {
            // getCount sizes the array; moveToNext starts before the first row, so the loop visits
            // each row once.
            String[] rows = new String[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                // For example 30.25, 120.15 and its city give "30.25,120.15" followed by a space
                // and the city. Double formatting drops trailing zeros, so 39.90 reads back as
                // 39.9.
                rows[i] = c.getDouble(0) + "," + c.getDouble(1) + " " + c.getString(2);
            }
            return rows;
        } finally {
            c.close();
        }
    }

    @Test
    public void dayTitleNamesThePlaceFromTheGeocoderAndTheStoredRowServesTheNextStart()
            throws Exception {
        addPhoto("a.jpg", 10, 30.25, 120.15);
        geocoderAnswers("浙江省", "杭州市", "西湖区", "南山路");

        // The title joins all four levels without separators. Of the stored columns, only the
        // coordinates and the city are read back here.
        assertEquals("浙江省杭州市西湖区南山路", openHomeAndReadTitle());
        assertEquals("[30.25,120.15 杭州市]", Arrays.toString(storedRows()));

        // Next start: the stored row is read back, so the Geocoder (now answering another place)
        // is not asked and no second row is written.
        newProcess();
        // The new instance's Geocoder now answers a different place. An unchanged title therefore
        // shows the stored row was used instead.
        geocoderAnswers("上海市", "上海市", "黄浦区", "南京东路");
        assertEquals("浙江省杭州市西湖区南山路", openHomeAndReadTitle());
        assertEquals(1, storedRows().length);
    }

    @Test
    public void placesOfOneDayShareTheirCommonPartsInTheTitle() throws Exception {
        // Stored by an earlier start; the Geocoder knows nothing (no answer).
        store(30.25, 120.15, "浙江省", "杭州市", "西湖区", "南山路");
        store(30.21, 120.21, "浙江省", "杭州市", "滨江区", "江南大道");
        // This place has an empty city level, and the expected title goes straight from its
        // province to its district.
        store(39.90, 116.40, "北京市", "", "东城区", "长安街");
        newProcess();
        // The hours 18, 12 and 9 make a.jpg the newest and c.jpg the oldest, which fixes the order
        // of the places in the title.
        addPhoto("a.jpg", 18, 30.25, 120.15);
        addPhoto("b.jpg", 12, 30.21, 120.21);
        addPhoto("c.jpg", 9, 39.90, 116.40);

        // Newest photo first; levels after a deeper one are parted by "，" (district) or " ".
        assertEquals("浙江省杭州市西湖区南山路，滨江区江南大道 北京市东城区长安街", openHomeAndReadTitle());
    }

    @Test
    public void preloadDoneBetweenTheReadyCheckAndTheWaitStillLetsTheLookupGoOn() throws Exception {
        ReverseGeocoder decoder = ReverseGeocoder.getInstance();
        Field ready = ReverseGeocoder.class.getDeclaredField("ready");
        ready.setAccessible(true);
        // Waits until the preload started by setUp has finished, so it cannot reset the flag
        // later.
        TestMedia.waitUntil(() -> readyOf(ready, decoder)); // the preload of setUp is done
        ready.set(decoder, false); // as before the preload is done
        // Daemon, so a lookup that never returns cannot keep the JVM alive after the test.
        Thread lookup = new Thread(() -> decoder.getCached(30.25, 120.15));
        lookup.setDaemon(true);
        // ReadyListener's constructor is not accessible from this package, so it is obtained and
        // opened by reflection.
        Constructor<?> listener = Class.forName("com.obtatec.freya.gallery.app.story.geo.ReadyListener")
                .getDeclaredConstructor(ReverseGeocoder.class);
        listener.setAccessible(true);
        // Holding the decoder's monitor makes the lookup block on it after seeing ready false. The
        // listener then runs inside the lock before the lookup can get in.
        synchronized (decoder) {
            // The lookup has found it not ready and waits for the lock when the preload ends.
            lookup.start();
            // BLOCKED means the lookup thread is waiting to enter the decoder's monitor.
            while (lookup.getState() != Thread.State.BLOCKED) {
                Thread.sleep(5);
            }
            ((FutureListener) listener.newInstance(decoder)).onFutureDone(null);
        }
        lookup.join(2000);
        // The lookup must end within two seconds, which it can only do if it sees the readiness
        // set while it was blocked.
        assertFalse(lookup.isAlive());
    }

    /**
     * Turns the checked reflection exception into an AssertionError, so the call can be used
     * inside a lambda.
     */
    private static boolean readyOf(Field ready, ReverseGeocoder decoder) {
        try {
            return ready.getBoolean(decoder);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void rowUriWithASelectionOfTwoCitiesUpdatesAndDeletesThatRowAlone() {
        // The Hangzhou row URI is kept so the update and the delete can target that row.
        Uri hangzhou = store(30.25, 120.15, "浙江省", "杭州市", "西湖区", "南山路");
        store(39.90, 116.40, "北京市", "", "东城区", "长安街");
        String twoCities = "city = ? OR city = ?";
        // The empty string matches the Beijing row's empty city, so this selection on its own
        // would match both rows.
        String[] cities = {"杭州市", ""};
        ContentValues values = new ContentValues();
        values.put("street", "北山街");
        // Only one row changes, because the row URI narrows the two-city selection to its own row.
        assertEquals(1, app.getContentResolver().update(hangzhou, values, twoCities, cities));
        assertEquals(1, app.getContentResolver().delete(hangzhou, twoCities, cities));
        // Only the Beijing row remains; its empty city leaves nothing after the space.
        assertEquals("[39.9,116.4 ]", Arrays.toString(storedRows()));
    }

    /**
     * Inserts a place row and returns its row URI; place needs four entries, in the order
     * province, city, zone, street.
     */
    private Uri store(double latitude, double longitude, String... place) {
        ContentValues values = new ContentValues();
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("province", place[0]);
        values.put("city", place[1]);
        values.put("zone", place[2]);
        values.put("street", place[3]);
        return app.getContentResolver().insert(StoryContentColumns.contentUri, values);
    }
}
