package com.obtatec.freya.gallery.app.story.window;

import com.obtatec.freya.gallery.core.app.AlbumSetConfig;
import com.obtatec.freya.gallery.core.app.AlbumSetSlotConfig;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.ui.GalleryHost;
import com.obtatec.freya.gallery.core.ui.NoImageView;
import com.obtatec.freya.gallery.core.ui.SlotGestureListener;
import com.obtatec.freya.gallery.core.ui.SlotView;

/**
 * The album grid of the home screen's second page: a SlotView laid out as the other album-set
 * grids, drawn by its StoryLoader, with the empty view shown while there is no album. Its
 * gestures go to the BaseGridListener (gridListener).
 */
public final class StoryAdapter extends SlotView {

    /** State of the grid that a new loader is seeded with. */
    public static final class Layout {
        /** Albums in the grid, as of the last frame. */
        public int itemCount;
        /** The slot pressed now, -1 for none. */
        public int focusIndex = -1;
        public int visibleStart;
        public int visibleEnd;
    }

    /** The album highlighted in the grid; id -1 for none. */
    public Item selectedItem = new Item();
    public final Layout layout = new Layout();
    /** The renderer of the slots (it registers itself with this view). */
    public StoryLoader storyLoader;
    public BaseGridListener gridListener;

    public StoryAdapter(GalleryActivity activity, AlbumSetSlotConfig slotConfig, GalleryHost host,
            NoImageView emptyView) {
        super(activity, AlbumSetConfig.getInstance(activity), host, emptyView);
        listener = new GestureBridge();
    }

    @Override
    protected void render(GLCanvas canvas) {
        super.render(canvas);
        layout.itemCount = storyLoader == null ? 0 : storyLoader.getAlbumCount();
    }

    /** Passes the SlotView's gestures on to gridListener. */
    private final class GestureBridge extends SlotGestureListener {
        @Override
        public void onDown(int index) {
            if (index >= 0) {
                layout.focusIndex = index;
                if (gridListener != null) {
                    gridListener.onPress(index);
                }
            }
        }

        @Override
        public void onUp(boolean cancelled) {
            layout.focusIndex = -1;
            if (gridListener != null) {
                gridListener.onRelease(cancelled);
            }
        }

        @Override
        public void onSingleTapUp(int index) {
            if (gridListener != null) {
                gridListener.onTap(index);
            }
        }

        @Override
        public void onLongTap(int index) {
            if (gridListener != null) {
                gridListener.onLongPress(index);
            }
        }

        @Override
        public boolean onRangeSelected(int first, int last) {
            return gridListener != null && gridListener.onRangeSelected(first, last);
        }

        @Override
        public void onVisibleRangeChanged(int position, int limit) {
            if (gridListener != null) {
                gridListener.onScrolled(position, limit);
            }
        }
    }
}
