/*
 * Resolves trash paths to media objects: /trash/all builds the TrashAlbumSet, and the image and
 * video item paths build items whose media id is the last path segment. Paths that match no route
 * give null.
 */
package com.obtatec.freya.gallery.app.trash.media;

import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.data.MediaSource;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.PathMatcher;
import com.obtatec.freya.gallery.core.data.PhotoItem;

public final class TrashRouter extends MediaSource {
    /**
     * Match codes used only inside createMediaObject to pick which object to build.
     */
    private static final int URI_ALL_IMAGE = 0;
    private static final int URI_IMAGE_ITEM = 1;
    private static final int URI_VIDEO_ITEM = 2;

    private final PathMatcher router;
    private final AppComponents app;

    public TrashRouter(AppComponents app) {
        super("trash");
        this.app = app;
        this.router = new PathMatcher();
        // delete() in TrashMediaItem casts this route's object to TrashAlbumSet, so the route
        // must stay mapped to that class.
        router.add("/trash/all", URI_ALL_IMAGE);
        router.add("/trash/image/item/*", URI_IMAGE_ITEM);
        router.add("/trash/video/item/*", URI_VIDEO_ITEM);
    }

    @Override
    public final PhotoItem createMediaObject(CacheKey key) {
        switch (router.match(key)) {

            case URI_ALL_IMAGE:
                return new TrashAlbumSet(key, app);
            case URI_IMAGE_ITEM:
                // getIntVar(0) reads the wildcard segment, so /trash/image/item/42 yields a
                // TrashImageItem for media id 42.
                return new TrashImageItem(key, app, router.getIntVar(0));
            case URI_VIDEO_ITEM:
                return new TrashVideoItem(key, app, router.getIntVar(0));
            default:
                return null;
        }
    }
}
