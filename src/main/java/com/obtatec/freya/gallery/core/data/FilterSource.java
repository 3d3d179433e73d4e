package com.obtatec.freya.gallery.core.data;

/**
 * The "filter" source: "/filter/delete/{base path}" is a {@link FilterDeleteSet} over the album
 * at the base path.
 */
final class FilterSource extends MediaSource {

    private static final int FILTER_DELETE = 0;

    private final StateLock dataManager;
    private final PathMatcher matcher = new PathMatcher();

    FilterSource(StateLock dataManager) {
        super("filter");
        this.dataManager = dataManager;
        matcher.add("/filter/delete/*", FILTER_DELETE);
    }

    @Override
    public PhotoItem createMediaObject(CacheKey path) {
        if (matcher.match(path) == FILTER_DELETE) {
            Album base = dataManager.getMediaSet(matcher.getVar(0));
            return base == null ? null : new FilterDeleteSet(path, base);
        }
        return null;
    }
}
