package com.obtatec.freya.gallery.app.story.window;

import com.obtatec.freya.gallery.core.app.AlbumSetConfig;
import com.obtatec.freya.gallery.core.app.AlbumSetSlotConfig;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.ui.AlbumSetRenderer;
import com.obtatec.freya.gallery.core.ui.GalleryHost;

/**
 * Draws the albums of the home album grid (StoryAdapter) from its data loader: each album's cover
 * with its name and count, the press highlight and the selection marks. It registers itself as
 * the grid's renderer.
 */
public final class StoryLoader extends AlbumSetRenderer {
    private final AlbumSetSlotConfig slotConfig;

    public StoryLoader(GalleryActivity activity, GalleryHost host, StoryAdapter adapter,
            AlbumSetSlotConfig slotConfig) {
        super(activity, host, adapter, AlbumSetConfig.getInstance(activity).titleStyle,
                slotConfig.placeholderColor);
        this.slotConfig = slotConfig;
        adapter.setSlotRenderer(this);
    }

    /**
     * The stacked-card look: two strips above the cover like the edges of the albums behind it,
     * the farther one narrower.
     */
    @Override
    protected int drawDecoration(GLCanvas canvas, int width, int height) {
        AlbumSetSlotConfig c = slotConfig;
        int two = c.decorateTwoPadding;
        int one = c.decorateOnePadding;
        int y = c.decorateHeightTwo + c.decorateGap;
        canvas.drawTexture(two, 0, width - 2 * two, c.decorateHeightTwo, c.decorateColorTwo);
        canvas.drawTexture(one, y, width - 2 * one, c.decorateHeightOne, c.decorateColorOne);
        return y + c.decorateHeightOne + c.decorateGap;
    }

    /** Albums the data loader holds now. */
    int getAlbumCount() {
        return model == null ? 0 : model.size();
    }
}
