package com.obtatec.freya.gallery.app.story.window;

import com.obtatec.freya.gallery.core.app.AlbumSetConfig;
import com.obtatec.freya.gallery.core.app.AlbumSetSlotConfig;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.ui.AlbumSetRenderer;
import com.obtatec.freya.gallery.core.ui.GalleryHost;

/**
 * Draws the albums of the home album grid (StoryAdapter) from its data loader: each album's cover
 * with its name and count, the press highlight and the selection marks. It registers itself as
 * the grid's renderer.
 */
public final class StoryLoader extends AlbumSetRenderer {

    public StoryLoader(GalleryActivity activity, GalleryHost host, StoryAdapter adapter,
            AlbumSetSlotConfig slotConfig) {
        super(activity, host, adapter, AlbumSetConfig.getInstance(activity).titleStyle,
                slotConfig.placeholderColor2);
        adapter.setSlotRenderer(this);
    }

    /** Albums the data loader holds now. */
    int getAlbumCount() {
        return model == null ? 0 : model.size();
    }
}
