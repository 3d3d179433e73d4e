package com.obtatec.freya.gallery.core.media;

import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads EXIF data from image streams.
 */
public final class ExifReader {

    private ExifReader() {
    }

    /**
     * The EXIF orientation (1..8) of the image in the stream, or 0 when the stream is null, has
     * no orientation tag or cannot be read. The stream is read but not closed.
     */
    public static int readOrientation(InputStream in) {
        if (in == null) {
            return 0;
        }
        try {
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            return orientation >= 1 && orientation <= 8 ? orientation : 0;
        } catch (IOException e) {
            Log.w("ExifReader", "cannot read exif", e);
            return 0;
        } catch (RuntimeException e) {
            Log.w("ExifReader", "cannot read exif", e);
            return 0;
        }
    }
}
