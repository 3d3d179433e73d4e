/*
 * Robolectric tests of two folder pickers over three photos in two folders, Camera and Trip. Each
 * test finds Trip's position in the /local/show/all grid, opens a picker activity, waits until its
 * page has loaded, taps that position through the selection view's listener and clicks OK. The
 * left-out picker must store Trip as an unselected path, toast success and shrink the story set
 * from three photos to the two Camera ones. The cover picker must store Trip as a cover path, mark
 * the home state for reload, make the cover set's cover a Trip photo and preselect Trip when
 * opened again.
 */
package com.obtatec.freya.gallery.app.story.page;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.TestMedia;
import com.obtatec.freya.gallery.app.story.data.StoryAlbumSet;
import com.obtatec.freya.gallery.app.story.geo.StoryUtils;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.app.GalleryAppImpl;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.data.StateLock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The folder pickers of the settings: folders left out of the story, and cover folders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathSelectPagesTest {
    private GalleryAppImpl app;
    private StateLock dataManager;

    @Before
    public void setUp() throws Exception {
        app = (GalleryAppImpl) TestMedia.install();
        dataManager = app.getDataManager();
        // Timestamps are epoch milliseconds 100,000,000 ms apart, about 27.8 hours, so each photo
        // falls on its own day.
        TestMedia.addPhoto("DCIM/Camera", "a.jpg", 64, 48, Color.RED, 1_710_000_000_000L);
        TestMedia.addPhoto("Pictures/Trip", "b.jpg", 64, 48, Color.BLUE, 1_710_100_000_000L);
        TestMedia.addPhoto("DCIM/Camera", "c.jpg", 64, 48, Color.GREEN, 1_710_200_000_000L);
    }

    /** Index of the Trip folder in the pickers' grid (/local/show/all), and its path. */
    private Album trip(int[] index) {
        // The position must come from the same set the pickers' grid shows, since the tap below
        // takes a grid position.
        List<?> albums = dataManager.getMediaSet("/local/show/all").getMediaItems(0, 10);
        for (int i = 0; i < albums.size(); i++) {
            if ("Trip".equals(((Album) albums.get(i)).getName())) {
                // The position goes out through the one-element array because the return value is
                // the album.
                index[0] = i;
                return (Album) albums.get(i);
            }
        }
        // A missing folder fails the test with this message rather than a later null dereference.
        throw new AssertionError("no Trip");
    }

    private static <T> T page(GalleryActivity activity) {
        // First entry of the activity's state stack, cast without a check to whatever page type
        // the caller assigns it to.
        return (T) activity.getStateManager().stateStack.get(0);
    }

    @Test
    public void leftOutFolderLeavesTheStories() throws Exception {
        // Baseline: all three photos are in the story before any folder is left out.
        assertEquals(3, TestMedia.loadStories(dataManager).getMediaItemCount());
        int[] index = new int[1];
        Album trip = trip(index);
        PathSelectActivity activity = Robolectric.buildActivity(PathSelectActivity.class).setup().get();
        final LegacyPathSelectPage page = page(activity);
        // Waiting for loading to finish lets the tap land on a loaded grid item.
        TestMedia.waitUntil(() -> !page.loading);
        page.selectionView.listener.onSingleTapUp(index[0]);
        activity.findViewById(R.id.freya_path_ok).performClick();

        // Only Trip is stored, as its path string.
        assertArrayEquals(new String[] {trip.path.toString()}, StoryUtils.getUnselectedPaths(app));
        assertEquals(app.getString(R.string.select_files_path_success), ShadowToast.getTextOfLatestToast());
        StoryAlbumSet set = TestMedia.loadStories(dataManager);
        assertEquals(2, set.getMediaItemCount());
        // The two photos left are a.jpg and c.jpg, both in Camera.
        for (Object item : set.getMediaItems(0, 10)) {
            assertTrue(((MediaItem) item).getFilePath().contains("/DCIM/Camera/"));
        }
    }

    @Test
    public void chosenCoverFolderIsSavedAndPreselected() throws Exception {
        int[] index = new int[1];
        Album trip = trip(index);
        CoverPathSelectActivity activity =
                Robolectric.buildActivity(CoverPathSelectActivity.class).setup().get();
        final StoryPathSelectPage page = page(activity);
        TestMedia.waitUntil(() -> !page.loading);
        page.selectionView.listener.onSingleTapUp(index[0]);
        activity.findViewById(R.id.freya_path_ok).performClick();

        assertArrayEquals(new String[] {trip.path.toString()}, StoryUtils.getCoverPaths(app));
        // Saving a cover folder flags the home state to reload.
        assertTrue(app.getHomeState().reloadPending);
        // Trip is the only chosen folder, so the cover set's cover must come from it.
        MediaItem cover = dataManager.getMediaSet("/cover/all").getCoverMediaItem();
        assertTrue(cover.getFilePath(), cover.getFilePath().contains("/Pictures/Trip/"));

        // Opened again, the saved folder is selected once the grid has loaded.
        CoverPathSelectActivity again =
                Robolectric.buildActivity(CoverPathSelectActivity.class).setup().get();
        final StoryPathSelectPage page2 = page(again);
        TestMedia.waitUntil(() -> !page2.loading);
        // Exactly one item is selected, and it is Trip.
        assertEquals(1, page2.selection.getSelectedCount());
        assertTrue(page2.selection.isItemSelected(trip.path));
    }
}
