package com.obtatec.freya.gallery.core.data;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * An interned media path such as "/local/image/item/12". Equal paths give the same instance, so
 * keys can be compared with == and used in maps. A segment in braces, as in
 * "/filter/delete/{/safebox/all}", is one segment even when it holds slashes.
 * The key also holds a weak reference to the media object made for it, which
 * {@link StateLock#peek(CacheKey)} reads.
 */
public final class CacheKey {

    /** Interned keys by path; an entry goes when its key is no longer used. */
    private static final WeakHashMap<String, WeakReference<CacheKey>> KEYS =
            new WeakHashMap<String, WeakReference<CacheKey>>();

    private final String path;
    private final String[] segments;
    private WeakReference<PhotoItem> object;
    private int objectGeneration;

    private CacheKey(String path, String[] segments) {
        this.path = path;
        this.segments = segments;
    }

    /**
     * Returns the key of the path; a path without the leading slash gets one.
     */
    public static CacheKey fromString(String s) {
        if (s == null) {
            throw new IllegalArgumentException("null path");
        }
        String path = s.startsWith("/") ? s : "/" + s;
        synchronized (KEYS) {
            WeakReference<CacheKey> ref = KEYS.get(path);
            CacheKey key = ref == null ? null : ref.get();
            if (key == null) {
                key = new CacheKey(path, split(path));
                KEYS.put(key.path, new WeakReference<CacheKey>(key));
            }
            return key;
        }
    }

    /**
     * Splits "/a/{/b/c}/d" into "a", "/b/c", "d": braces are dropped and their content kept whole.
     */
    static String[] split(String s) {
        ArrayList<String> parts = new ArrayList<String>();
        int n = s.length();
        int i = 0;
        while (i < n) {
            while (i < n && s.charAt(i) == '/') {
                i++;
            }
            if (i >= n) {
                break;
            }
            if (s.charAt(i) == '{') {
                int depth = 0;
                int start = i + 1;
                int j = i;
                for (; j < n; j++) {
                    char c = s.charAt(j);
                    if (c == '{') {
                        depth++;
                    } else if (c == '}') {
                        depth--;
                        if (depth == 0) {
                            break;
                        }
                    }
                }
                if (j >= n) {
                    throw new IllegalArgumentException("unbalanced brace in " + s);
                }
                parts.add(s.substring(start, j));
                i = j + 1;
            } else {
                int j = s.indexOf('/', i);
                if (j < 0) {
                    j = n;
                }
                parts.add(s.substring(i, j));
                i = j;
            }
        }
        return parts.toArray(new String[parts.size()]);
    }

    /** Segments of the path, braces removed. */
    String[] split() {
        return segments;
    }

    /** The key of this path plus one segment, e.g. "/local/image/item" and 5 give ".../item/5". */
    public CacheKey getChild(int id) {
        return getChild(String.valueOf(id));
    }

    public CacheKey getChild(String segment) {
        if (segment.indexOf('/') >= 0) {
            segment = "{" + segment + "}";
        }
        return fromString(path + "/" + segment);
    }

    /** The key without the last segment, or null for a one-segment path. */
    public CacheKey getParent() {
        int end = lastSegmentStart();
        if (end <= 0) {
            return null;
        }
        return fromString(path.substring(0, end - 1));
    }

    private int lastSegmentStart() {
        if (path.endsWith("}")) {
            int depth = 0;
            for (int i = path.length() - 1; i >= 0; i--) {
                char c = path.charAt(i);
                if (c == '}') {
                    depth++;
                } else if (c == '{') {
                    depth--;
                    if (depth == 0) {
                        return i;
                    }
                }
            }
            return 0;
        }
        return path.lastIndexOf('/') + 1;
    }

    /** The last segment, e.g. "12" for "/local/image/item/12". */
    public String getSuffix() {
        return segments.length == 0 ? "" : segments[segments.length - 1];
    }

    /** The first segment, which names the media source, e.g. "local". */
    public String getPrefix() {
        return segments.length == 0 ? "" : segments[0];
    }

    synchronized void setObject(PhotoItem item) {
        object = item == null ? null : new WeakReference<PhotoItem>(item);
        objectGeneration = StateLock.generation;
    }

    /** The object made for this key by the current data manager, or null. */
    synchronized PhotoItem getObject() {
        return object == null || objectGeneration != StateLock.generation ? null : object.get();
    }

    @Override
    public String toString() {
        return path;
    }
}
