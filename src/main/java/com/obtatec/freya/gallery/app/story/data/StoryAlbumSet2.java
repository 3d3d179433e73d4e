package com.obtatec.freya.gallery.app.story.data;

import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.PhotoItem;
import com.obtatec.freya.gallery.core.data.MediaSource;
import com.obtatec.freya.gallery.core.data.PathMatcher;

/**
 * Media source for the "story" prefix: "/story/all" is the story set and "/story/all/N" its day
 * album N.
 */
public final class StoryAlbumSet2 extends MediaSource {

    private PathMatcher pathMatcher;
    private AppComponents activity;

    public StoryAlbumSet2(AppComponents app) {
        super("story");
        this.activity = app;
        pathMatcher = new PathMatcher();
        pathMatcher.add("/story/all", 0);
        pathMatcher.add("/story/all/*", 1);
    }

    @Override
    public PhotoItem createMediaObject(final CacheKey path) {
        switch (pathMatcher.match(path)) {
            case 0:
                return new StoryAlbumSet(path, activity);
            case 1:
                // A day album's source is its parent set "/story/all", resolved through the data
                // manager (which keeps one object per path).
                return new StoryAlbum(path, (Album) activity.getDataManager().getMediaObject(path.getParent()));

            default:
                throw new RuntimeException("bad path: " + path);
        }

    }

}
