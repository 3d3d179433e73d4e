/*
 * Checks the data manager and thread pool directly, without any page, over three photos in two
 * folders. setUp installs test media and keeps the app's data manager. albums() reloads a set and
 * maps each album's name to its item count, and albumNamed() finds one album in /local/all. run()
 * submits a job and blocks until its listener has fired. The tests cover album listing, decoding
 * at two sizes, and a cancelled job's result.
 */
package com.obtatec.freya.gallery.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.obtatec.freya.gallery.TestMedia;
import com.obtatec.freya.gallery.core.app.GalleryAppImpl;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.Job;
import com.obtatec.freya.gallery.core.util.TaskFuture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataManagerTest {
    private GalleryAppImpl app;
    private StateLock dataManager;

    @Before
    public void setUp() throws Exception {
        app = (GalleryAppImpl) TestMedia.install();
        TestMedia.addPhoto("DCIM/Camera", "a.jpg", 400, 300, Color.RED, 1000);
        TestMedia.addPhoto("DCIM/Camera", "b.jpg", 400, 300, Color.GREEN, 2000);
        TestMedia.addPhoto("Pictures/Trip", "c.jpg", 1600, 1200, Color.BLUE, 3000);
        dataManager = app.getDataManager();
    }

    /** Album name to item count, in the set's order. */
    private Map<String, Integer> albums(String path) {
        // The set is reloaded so that it reflects the photos added in setUp.
        Album set = dataManager.getMediaSet(path);
        set.reload();
        Map<String, Integer> result = new LinkedHashMap<String, Integer>();
        for (Object album : set.getMediaItems(0, 100)) {
            result.put(((Album) album).getName(), ((Album) album).getMediaItemCount());
        }
        return result;
    }

    private Album albumNamed(String name) {
        for (Object album : dataManager.getMediaSet("/local/all").getMediaItems(0, 100)) {
            if (((Album) album).getName().equals(name)) {
                return (Album) album;
            }
        }
        // Reached when no album has that name, which fails the calling test.
        throw new AssertionError("no album " + name);
    }

    @Test
    public void listsLocalAlbumsWithNamesAndCounts() {
        Map<String, Integer> expected = new LinkedHashMap<String, Integer>();
        expected.put("Trip", 1);
        expected.put("Camera", 2);
        // Camera holds a.jpg and b.jpg, while Trip holds only c.jpg.
        assertEquals(expected, albums("/local/all"));
    }

    @Test
    public void itemDecodesToThumbnailAndFullBitmap() throws Exception {
        MediaItem item = (MediaItem) albumNamed("Trip").getMediaItem(0);
        // Trip's only photo is 1600x1200, so the smaller request must give a bitmap whose short
        // side is at least 200 yet under the full 1200.
        Bitmap thumbnail = (Bitmap) run(item.requestImage(new DecodeOptions(2, 200)));
        assertTrue(Math.min(thumbnail.getWidth(), thumbnail.getHeight()) < 1200);
        assertTrue(Math.min(thumbnail.getWidth(), thumbnail.getHeight()) >= 200);
        Bitmap full = (Bitmap) run(item.requestImage(new DecodeOptions(1, 1600)));
        // The full-size request returns the photo at its stored 1600x1200.
        assertEquals(1600, full.getWidth());
        assertEquals(1200, full.getHeight());
        int pixel = full.getPixel(10, 10);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
    }

    private Object run(Job job) throws Exception {
        AtomicReference<Object> result = new AtomicReference<Object>();
        CountDownLatch done = new CountDownLatch(1);
        // The listener runs on a pool thread, so the result crosses back through an
        // AtomicReference and the latch; await gives up after 10 seconds and fails the test.
        app.getThreadPool().submit(job, future -> {
            result.set(future.get());
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void submittedJobReportsItsResultAndACancelledOneNone() throws Exception {
        assertEquals("done", run(signal -> "done"));

        // started makes sure the job is running before cancel is called, and release holds it
        // there until after the cancel.
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch finished = new CountDownLatch(1);
        AtomicReference<Object> result = new AtomicReference<Object>("unset");
        TaskFuture future = app.getThreadPool().submit(new Job() {
            @Override
            public Object run(CancelSignal signal) {
                started.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // If interrupted while held, the job gives up with null.
                    return null;
                }
                return "late";
            }
        }, f -> {
            result.set(f.get());
            finished.countDown();
        });
        assertTrue(started.await(10, TimeUnit.SECONDS));
        // Cancelled while running and then let go, the job still returns "late", yet the listener
        // must get null from the future.
        future.cancel();
        release.countDown();
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertNull(result.get());
    }
}
