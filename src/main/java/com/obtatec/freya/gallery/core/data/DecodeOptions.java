package com.obtatec.freya.gallery.core.data;

/**
 * What {@link MediaItem#requestImage(DecodeOptions)} should make: the type (1 full image, 2 micro
 * thumbnail, 3 and 4 transition images, 5 cover, 6 blurred background) and the target size in
 * pixels (the short side for a micro thumbnail, the long side otherwise).
 */
public class DecodeOptions {

    private final int type;
    private final int targetSize;

    public DecodeOptions(int type, int targetSize) {
        this.type = type;
        this.targetSize = targetSize;
    }

    public int getType() {
        return type;
    }

    public int getTargetSize() {
        return targetSize;
    }
}
