package com.obtatec.freya.gallery.core.data;

import com.obtatec.freya.gallery.core.app.AppComponents;

/**
 * The "local" source: the device's MediaStore.
 * <ul>
 * <li>"/local/all": every folder (bucket) with photos or videos;</li>
 * <li>"/local/show/all": the folders not in the hidden-folder (other_folder) list;</li>
 * <li>"/local/other/all": only the hidden folders;</li>
 * <li>"/local/all/{bucket id}": one folder's photos and videos;</li>
 * <li>"/local/image/item/{id}", "/local/video/item/{id}": one photo or video.</li>
 * </ul>
 */
final class LocalSource extends MediaSource {

    static final CacheKey ALBUM_PATH = CacheKey.fromString("/local/all");

    private static final int ALL_ALBUMS = 0;
    private static final int SHOWN_ALBUMS = 1;
    private static final int OTHER_ALBUMS = 2;
    private static final int ALBUM = 3;
    private static final int IMAGE = 4;
    private static final int VIDEO = 5;

    private final StateLock dataManager;
    private final AppComponents app;
    private final PathMatcher matcher = new PathMatcher();

    LocalSource(StateLock dataManager, AppComponents app) {
        super("local");
        this.dataManager = dataManager;
        this.app = app;
        matcher.add("/local/all", ALL_ALBUMS);
        matcher.add("/local/show/all", SHOWN_ALBUMS);
        matcher.add("/local/other/all", OTHER_ALBUMS);
        matcher.add("/local/all/*", ALBUM);
        matcher.add("/local/image/item/*", IMAGE);
        matcher.add("/local/video/item/*", VIDEO);
    }

    @Override
    public PhotoItem createMediaObject(CacheKey path) {
        switch (matcher.match(path)) {
            case ALL_ALBUMS:
                return new LocalAlbumSet(path, app, dataManager, LocalAlbumSet.MODE_ALL);
            case SHOWN_ALBUMS:
                return new LocalAlbumSet(path, app, dataManager, LocalAlbumSet.MODE_SHOWN);
            case OTHER_ALBUMS:
                return new LocalAlbumSet(path, app, dataManager, LocalAlbumSet.MODE_OTHER);
            case ALBUM:
                return new LocalAlbum(path, app, dataManager, matcher.getIntVar(0), null);
            case IMAGE:
                return new LocalImage(path, app, matcher.getIntVar(0));
            case VIDEO:
                return new LocalVideo(path, app, matcher.getIntVar(0));
            default:
                return null;
        }
    }
}
