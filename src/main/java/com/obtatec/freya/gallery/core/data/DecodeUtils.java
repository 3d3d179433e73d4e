package com.obtatec.freya.gallery.core.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.obtatec.freya.gallery.core.util.CancelListener;
import com.obtatec.freya.gallery.core.util.CancelSignal;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding that stops when the job's CancelSignal is cancelled (through
 * Options.requestCancelDecode) and returns null then.
 */
public final class DecodeUtils {

    private static final int MARK_LIMIT = 1024 * 1024;

    private DecodeUtils() {
    }

    /** Makes a cancel of the job stop the decode with these options. */
    private static void watchCancel(CancelSignal signal, final BitmapFactory.Options options) {
        if (signal != null) {
            signal.setCancelListener(new CancelListener() {
                @Override
                public void onCancel() {
                    options.requestCancelDecode();
                }
            });
        }
    }

    private static void unwatch(CancelSignal signal) {
        if (signal != null) {
            signal.setCancelListener(null);
        }
    }

    private static boolean cancelled(CancelSignal signal) {
        return signal != null && signal.isCancelled();
    }

    /** Decodes data[offset, offset + length); null on failure or cancel. */
    public static Bitmap decodeBytes(CancelSignal signal, byte[] data, int offset, int length) {
        if (data == null || cancelled(signal)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        watchCancel(signal, options);
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length, options);
            return cancelled(signal) ? null : bitmap;
        } finally {
            unwatch(signal);
        }
    }

    /**
     * Decodes a stream, skipping pixels by a power of two so the result is still at least
     * targetSize: on the short side for type 2 (micro thumbnail), on the long side otherwise.
     * width and height are the image's size; when unknown (0) they are read from the stream first.
     */
    public static Bitmap decodeStream(CancelSignal signal, InputStream in, int targetSize, int type,
            int width, int height) {
        if (in == null || cancelled(signal)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        watchCancel(signal, options);
        try {
            if (width <= 0 || height <= 0) {
                if (!in.markSupported()) {
                    in = new BufferedInputStream(in, 64 * 1024);
                }
                in.mark(MARK_LIMIT);
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, options);
                options.inJustDecodeBounds = false;
                try {
                    in.reset();
                } catch (IOException e) {
                    return null;
                }
                width = options.outWidth;
                height = options.outHeight;
                if (width <= 0 || height <= 0 || cancelled(signal)) {
                    return null;
                }
            }
            int side = type == 2 ? Math.min(width, height) : Math.max(width, height);
            options.inSampleSize = sampleSizeFor(side, targetSize);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            return cancelled(signal) ? null : bitmap;
        } finally {
            unwatch(signal);
        }
    }

    /** Decodes the file as {@link #decodeStream}. */
    static Bitmap decodeFile(CancelSignal signal, String filePath, int targetSize, int type,
            int width, int height) {
        if (filePath == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(filePath), 64 * 1024);
            return decodeStream(signal, in, targetSize, type, width, height);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * Decodes the image file so that, turned upright by rotation degrees, it covers width by
     * height, and returns it turned upright. Null when the file cannot be decoded.
     */
    public static Bitmap decodeThumbnail(String filePath, int width, int height, int rotation) {
        if (filePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int w = options.outWidth;
        int h = options.outHeight;
        if (w <= 0 || h <= 0) {
            return null;
        }
        if (rotation % 180 != 0) {
            int t = w;
            w = h;
            h = t;
        }
        // The largest power of two that keeps both sides at least the wanted size.
        float scale = Math.max((float) width / w, (float) height / h);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        int sample = 1;
        while (scale > 0 && scale * sample * 2 <= 1f) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null || rotation % 360 == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(rotation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** Largest power of two n with side / n >= targetSize (at least 1). */
    private static int sampleSizeFor(int side, int targetSize) {
        int sample = 1;
        if (targetSize <= 0) {
            return 1;
        }
        while (side / (sample * 2) >= targetSize) {
            sample *= 2;
        }
        return sample;
    }

    /** The bitmap in ARGB_8888; a bitmap in another config is copied and recycled. */
    public static Bitmap normalize(Bitmap bitmap) {
        if (bitmap == null || bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        bitmap.recycle();
        return result;
    }
}
