package com.obtatec.freya.gallery.app.story.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Color;

import com.obtatec.freya.gallery.TestMedia;
import com.obtatec.freya.gallery.app.story.provider.OtherFolderColumns;
import com.obtatec.freya.gallery.core.app.GalleryAppImpl;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.ContentListener;
import com.obtatec.freya.gallery.core.data.StateLock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryAlbumSetTest {
    private GalleryAppImpl app;
    private StateLock dataManager;

    private static long at(int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Before
    public void setUp() throws Exception {
        app = (GalleryAppImpl) TestMedia.install();
        dataManager = app.getDataManager();
        // Three days in two folders; 10 March 00:10 and 23:50 are one day, 11 March 00:30 another.
        TestMedia.addPhoto("DCIM/Camera", "a.jpg", 64, 48, Color.RED, at(3, 10, 0, 10));
        TestMedia.addPhoto("DCIM/Camera", "b.jpg", 64, 48, Color.GREEN, at(3, 10, 23, 50));
        TestMedia.addPhoto("Pictures/Trip", "c.jpg", 64, 48, Color.BLUE, at(3, 11, 0, 30));
        TestMedia.addPhoto("DCIM/Camera", "d.jpg", 64, 48, Color.YELLOW, at(3, 12, 9, 0));
        TestMedia.addPhoto("Pictures/Trip", "e.jpg", 64, 48, Color.CYAN, at(3, 12, 18, 0));
    }

    /** "day of month:count" per day group, newest first. */
    private List<String> groups(StoryAlbumSet set) {
        List<String> result = new ArrayList<String>();
        for (Object o : set.subSets) {
            StoryAlbum album = (StoryAlbum) o;
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(album.getFirstDateTaken());
            result.add(c.get(Calendar.DAY_OF_MONTH) + ":" + album.getMediaItemCount());
        }
        return result;
    }

    private Album trip() {
        for (Object o : dataManager.getMediaSet("/local/all").getMediaItems(0, 10)) {
            if ("Trip".equals(((Album) o).getName())) {
                return (Album) o;
            }
        }
        return null;
    }

    /**
     * One test: the data manager keeps one set per path for the process, so a second test would
     * meet this one's set.
     */
    @Test
    public void storyAllGroupsPhotosByLocalDayAndDropsHiddenFolders() throws Exception {
        StoryAlbumSet set = TestMedia.loadStories(dataManager);
        assertEquals("[12:2, 11:1, 10:2]", groups(set).toString());
        assertEquals(5, set.getMediaItemCount());
        // Day albums are served by path, with the set as their source.
        StoryAlbum first = (StoryAlbum) dataManager.getMediaObject("/story/all/0");
        assertEquals(2, first.getMediaItemCount());
        assertTrue(first.reload() > 0);

        // Moving a folder to "other" is seen by the set's change tracker: the next load drops it.
        final AtomicBoolean told = new AtomicBoolean();
        ContentListener listener = new ContentListener() {
            @Override
            public void onContentChanged() {
                told.set(true);
            }
        };
        set.addContentListener(listener);
        ContentValues values = new ContentValues();
        values.put("other_bucket_id", Integer.parseInt(trip().path.getSuffix()));
        app.getContentResolver().insert(OtherFolderColumns.contentUri, values);
        // The change notice may reach the main looper a little later.
        for (int i = 0; i < 500 && !told.get(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(told.get());
        assertEquals("[12:1, 10:2]", groups(TestMedia.loadStories(dataManager)).toString());
    }
}
