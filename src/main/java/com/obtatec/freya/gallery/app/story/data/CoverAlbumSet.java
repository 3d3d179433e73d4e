/*
 * Media source for the "cover" prefix that maps the single path "/cover/all" to a new
 * StoryCoverAlbum built with the application components.
 */
package com.obtatec.freya.gallery.app.story.data;

import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.PhotoItem;
import com.obtatec.freya.gallery.core.data.MediaSource;
import com.obtatec.freya.gallery.core.data.PathMatcher;

public final class CoverAlbumSet extends MediaSource {
   
    private final PathMatcher pathMatcher;
    private final AppComponents activity;
      
    public CoverAlbumSet(final AppComponents application) {
        super("cover");
        activity = application;
        pathMatcher = new PathMatcher();
        pathMatcher.add("/cover/all", 0);
    }
    
    @Override
    public PhotoItem createMediaObject(final CacheKey path) {
        // Match code 0 is the only one registered, so any other path, such as "/cover/x", throws.
        switch (pathMatcher.match(path)) {
            case 0:
                return new StoryCoverAlbum(path, activity);
            default:
                throw new RuntimeException("bad path: " + path);
        }
    }

}
