package com.obtatec.freya.gallery.core.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Static checks and small helpers shared by the whole app.
 */
public final class Assertions {

    private static final String TAG = "Assertions";

    private Assertions() {
    }

    /**
     * Throws an AssertionError when the condition is false.
     */
    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError();
        }
    }

    /**
     * Returns the argument, or throws a NullPointerException when it is null.
     */
    public static <T> T checkNotNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    /**
     * Throws an IllegalStateException when the condition is false.
     */
    public static void checkState(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    /**
     * Limits x to [min, max]. The upper bound is checked first, so when min is above max the
     * result is max.
     */
    public static float clamp(float x, float min, float max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Limits x to [min, max]. The upper bound is checked first, so when min is above max the
     * result is max.
     */
    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Closes the stream, cursor or descriptor, ignoring null and any error.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.w(TAG, "close fail", e);
        } catch (RuntimeException e) {
            Log.w(TAG, "close fail", e);
        }
    }

    /**
     * Negative, zero or positive as a is below, equal to or above b.
     */
    public static int compare(long a, long b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    /**
     * Shrinks the rectangle about its centre to the given width-to-height ratio, keeping as much of
     * it as possible (a centre crop). A ratio that is not positive leaves it unchanged.
     */
    public static void cropToRatio(RectF rect, float ratio) {
        float width = rect.width();
        float height = rect.height();
        if (ratio <= 0f || width <= 0f || height <= 0f) {
            return;
        }
        if (width / height > ratio) {
            float newWidth = height * ratio;
            float inset = (width - newWidth) / 2f;
            rect.left += inset;
            rect.right = rect.left + newWidth;
        } else {
            float newHeight = width / ratio;
            float inset = (height - newHeight) / 2f;
            rect.top += inset;
            rect.bottom = rect.top + newHeight;
        }
    }

    /**
     * Null-safe string equality.
     */
    public static boolean equal(String a, String b) {
        return a == b || (a != null && a.equals(b));
    }

    public static boolean equal(double a, double b) {
        return Double.compare(a, b) == 0;
    }

    public static boolean equal(int a, int b) {
        return a == b;
    }

    public static boolean equal(long a, long b) {
        return a == b;
    }

    /**
     * Throws an AssertionError with the message, formatted with the arguments when there are any.
     */
    public static void fail(String message, Object... args) {
        throw new AssertionError(args == null || args.length == 0 ? message : String.format(message, args));
    }

    /**
     * Logs a warning, formatted with the arguments when there are any.
     */
    public static void warn(String message, Object... args) {
        Log.w(TAG, args == null || args.length == 0 ? message : String.format(message, args));
    }

    /**
     * Reads the pixel size {width, height} of the image at the uri from a bounds-only decode, or
     * null when it cannot be opened or is not an image.
     */
    public static int[] getImageSize(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            return new int[] { options.outWidth, options.outHeight };
        } catch (IOException e) {
            Log.w(TAG, "cannot read image size of " + uri, e);
            return null;
        } catch (SecurityException e) {
            Log.w(TAG, "cannot read image size of " + uri, e);
            return null;
        } finally {
            closeSilently(in);
        }
    }

    /**
     * Resolves a path against storage roots. An absolute path is taken as it is when it lies under
     * one of the roots (or when no roots are given); a relative path is put under the first root
     * that exists. Null when nothing fits.
     */
    public static File resolveFile(List roots, String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        File file = new File(path);
        if (file.isAbsolute()) {
            if (roots == null) {
                return file;
            }
            for (Object root : roots) {
                if (root != null && isUnder(file.getAbsolutePath(), root.toString())) {
                    return file;
                }
            }
            return null;
        }
        if (roots == null) {
            return null;
        }
        for (Object root : roots) {
            if (root != null && new File(root.toString()).isDirectory()) {
                return new File(root.toString(), path);
            }
        }
        return null;
    }

    private static boolean isUnder(String path, String root) {
        if (root.endsWith(File.separator)) {
            return path.startsWith(root);
        }
        return path.equals(root) || path.startsWith(root + File.separator);
    }
}
