/*
 * Maps safe box cache keys to media objects. The constructor registers three patterns with numeric
 * codes. createMediaObject builds the album for /safebox/all, or an image or video item whose id
 * is parsed from the last segment, and returns null for any other key.
 */
package com.obtatec.freya.gallery.plugin.cipher.safebox;

import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.MediaSource;
import com.obtatec.freya.gallery.core.data.PathMatcher;
import com.obtatec.freya.gallery.core.data.PhotoItem;

public final class SafeBoxSource extends MediaSource {
    private PathMatcher pathMatcher;
    private AppComponents app;

    public SafeBoxSource(AppComponents app) {
        super("safebox");
        this.app = app;
        pathMatcher = new PathMatcher();
        // The number is what match returns for the pattern; createMediaObject switches on it.
        pathMatcher.add("/safebox/all", 0);
        pathMatcher.add("/safebox/image/item/*", 1);
        pathMatcher.add("/safebox/video/item/*", 2);
    }

    @Override
    public final PhotoItem createMediaObject(CacheKey cacheKey) {
        PhotoItem mediaObject;
        switch (pathMatcher.match(cacheKey)) {
            case 0:
                mediaObject = new SafeBoxAlbum(cacheKey, app);
                break;
            case 1:
                // getIntVar(0) reads the * segment as the record id, so /safebox/image/item/42
                // gives 42.
                mediaObject = new SafeImageItem(cacheKey, app, pathMatcher.getIntVar(0));
                break;

            case 2:
                mediaObject = new SafeVideoItem(cacheKey, app, pathMatcher.getIntVar(0));
                break;

            default:
                mediaObject = null;
                break;
        }
        return mediaObject;
    }
}
