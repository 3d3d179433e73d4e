package com.obtatec.freya.gallery.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.obtatec.freya.gallery.core.data.BytesBuffer;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * Bitmap helpers: scaling, centre crop, JPEG into a buffer, decoding a file and tinting.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Compresses the bitmap as JPEG into the buffer, growing its array when too small; the data
     * then starts at offset 0 and fills length bytes.
     */
    public static void compressToBuffer(Bitmap bitmap, int quality, BytesBuffer buffer) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(64 * 1024);
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        int size = out.size();
        if (buffer.data == null || buffer.data.length < size) {
            buffer.data = new byte[size];
        }
        byte[] bytes = out.toByteArray();
        System.arraycopy(bytes, 0, buffer.data, 0, size);
        buffer.offset = 0;
        buffer.length = size;
    }

    /**
     * Decodes the whole file. A video file (known by its extension, or any file the image decoder
     * cannot read) gives a frame of the video instead; null when neither works.
     */
    public static Bitmap decodeFile(String path) {
        if (path == null) {
            return null;
        }
        if (isVideoPath(path)) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null && options.outWidth <= 0) {
            // Not an image at all: it may be a video without a known extension.
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        return bitmap;
    }

    private static boolean isVideoPath(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return false;
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.ENGLISH);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType != null && mimeType.startsWith("video/");
    }

    /**
     * Scales the bitmap by the factor; the source is recycled when asked and a new bitmap was
     * made. A factor of 1 gives the bitmap itself.
     */
    public static Bitmap resizeByScale(Bitmap bitmap, float scale, boolean recycle) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            return bitmap;
        }
        Bitmap target = Bitmap.createBitmap(width, height, getConfig(bitmap));
        Canvas canvas = new Canvas(target);
        canvas.scale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        canvas.drawBitmap(bitmap, 0f, 0f, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        if (recycle) {
            bitmap.recycle();
        }
        return target;
    }

    /**
     * Scales the bitmap down, keeping its shape, until neither side is longer than maxLength. A
     * bitmap that already fits is returned as it is.
     */
    public static Bitmap resizeDown(Bitmap bitmap, int maxLength, boolean recycle) {
        float scale = Math.min((float) maxLength / bitmap.getWidth(), (float) maxLength / bitmap.getHeight());
        if (scale >= 1.0f) {
            return bitmap;
        }
        return resizeByScale(bitmap, scale, recycle);
    }

    /**
     * Crops the centre square of the bitmap and scales it down to size x size. A bitmap whose
     * short side is below size is cropped to a square of its short side without scaling; a
     * bitmap that is already that square is returned as it is.
     */
    public static Bitmap resizeDownAndCrop(Bitmap bitmap, int size, boolean recycle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = Math.min(size, Math.min(width, height));
        if (width == side && height == side) {
            return bitmap;
        }
        float scale = Math.min(1.0f, (float) side / Math.min(width, height));
        Bitmap target = Bitmap.createBitmap(side, side, getConfig(bitmap));
        Canvas canvas = new Canvas(target);
        canvas.translate((side - width * scale) / 2f, (side - height * scale) / 2f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0f, 0f, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        if (recycle) {
            bitmap.recycle();
        }
        return target;
    }

    /**
     * A copy of the bitmap painted in the colour, keeping its alpha (an icon in a new colour).
     */
    public static Bitmap tint(Bitmap bitmap, int color) {
        Bitmap target = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(target).drawBitmap(bitmap, 0f, 0f, paint);
        return target;
    }

    private static Bitmap.Config getConfig(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        return config != null ? config : Bitmap.Config.ARGB_8888;
    }
}
