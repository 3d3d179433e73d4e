package com.obtatec.freya.gallery.app.story.window;

/**
 * The album highlighted in the album grid, by id; -1 for none.
 */
public final class Item {
    public long id = -1L;
}
