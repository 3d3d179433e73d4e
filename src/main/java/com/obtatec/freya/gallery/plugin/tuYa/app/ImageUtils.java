/*
 * Static helpers for a photo-editing flow: read an image's orientation, decode it at reduced size
 * or at full size in ARGB_8888, rotate or flip it per EXIF, and draw a mosaic. They also save the
 * result as JPEG, copy selected EXIF tags and register the file in MediaStore. decodeBitmapFromUri
 * calls getOrientation and then rotateBitmap. insertImage and getParentFileFromUri both go through
 * queryAndApply, which hands the first row of a query to a CursorReader. createStorageFile and
 * saveBitmap take a list of storage roots like the one getStoragePaths returns, and
 * getStorageDisplayPath turns a saved path into text for getSavedMessage.
 */
package com.obtatec.freya.gallery.plugin.tuYa.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.util.Log;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.media.ExifReader;
import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.util.Features;
import com.obtatec.freya.gallery.core.util.StorageUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class ImageUtils {
    /**
     * Tags copied by copyExifTags: exposure, date, flash, focal length, GPS, ISO, camera make and
     * model, and white balance. Orientation and image dimensions are not in the list, so a rotated
     * or resized output keeps its own values for those.
     */
    private static final String[] EXIF_TAGS = new String[]{ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_PROCESSING_METHOD, ExifInterface.TAG_GPS_TIMESTAMP,
            ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_WHITE_BALANCE};

    /**
     * Returns an EXIF orientation constant. A file URI has its EXIF read directly; other URIs
     * query the MediaStore orientation column, which holds degrees. A result of -1 means no row or
     * a degree value outside 0, 90, 180 and 270; 0 is returned on SQLite or argument errors.
     * Neither is greater than ORIENTATION_NORMAL, so decodeBitmapFromUri treats both as no
     * rotation.
     */
    public static int getOrientation(Context context, Uri uri) {
        Cursor cursor = null;
        int orientation = 0;
        if ("file".equals(uri.getScheme())) {
            return getFileOrientation(uri.getPath());
        }
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"orientation"}, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                // Map the MediaStore rotation in degrees to an EXIF orientation value
                switch (cursor.getInt(0)) {
                    case 0:
                        return ExifInterface.ORIENTATION_NORMAL;
                    case 180:
                        return ExifInterface.ORIENTATION_ROTATE_180;
                    case 270:
                        return ExifInterface.ORIENTATION_ROTATE_270;
                    case 90:
                        return ExifInterface.ORIENTATION_ROTATE_90;
                    default:
                        return -1;
                }
            }
            // The query returned null or no rows.
            return -1;
        } catch (SQLiteException e) {
            return orientation;
        } catch (IllegalArgumentException e) {
            return orientation;
        } catch (Exception e) {
            // Fall back to reading the orientation from the image stream
            if ("content".equals(uri.getScheme())) {
                InputStream openInputStream = null;
                try {
                    openInputStream = context.getContentResolver().openInputStream(uri);
                    // Any other exception falls back to parsing EXIF from the content stream;
                    // orientation stays 0 if the stream cannot be opened.
                    orientation = ExifReader.readOrientation(openInputStream);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } finally {
                    Assertions.closeSilently(openInputStream);
                }
            }
            return orientation;
        } finally {
            // Runs on every return path, including the early returns inside the switch.
            Assertions.closeSilently(cursor);
        }
    }

    /**
     * A missing orientation tag yields ORIENTATION_NORMAL (1); an unreadable file yields -1.
     */
    private static int getFileOrientation(String filePath) {
        int orientation = -1;
        try {
            orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            return orientation;
        } catch (IOException e) {
            e.printStackTrace();
            return orientation;
        }
    }

    /**
     * Decodes the image at about maxWidth x maxHeight or larger. Returns null if the stream cannot
     * be opened, the size is unknown or decoding fails. The size comes from
     * Assertions.getImageSize before decoding, so the stream opened here is read only once, by
     * decodeStream.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int maxWidth, int maxHeight) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                return null;
            }
            int[] size = Assertions.getImageSize(context, uri);
            if (size == null) {
                return null;
            }
            int srcWidth = size[0];
            int srcHeight = size[1];
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The sample size is the smaller of the ratio against the given box and the ratio
            // against the box turned sideways, so either orientation of the box can be used.
            // Example: source 4000x3000 with bounds 2000x1000 gives max(2,3)=3 and, swapped,
            // max(4,1)=4; the minimum is 3.
            int max = Math.max(srcWidth / maxWidth, srcHeight / maxHeight);
            options.inSampleSize = Math.max(Math.min(max, Math.max(srcWidth / maxHeight, srcHeight / maxWidth)), 1);
            // An odd sample size above 1 is raised to even: the 3 above becomes 4, giving about
            // 1000x750.
            if (options.inSampleSize > 1 && options.inSampleSize % 2 != 0) {
                options.inSampleSize++;
            }
            Bitmap decodeStream = BitmapFactory.decodeStream(inputStream, null, options);
            if (decodeStream == null) {
                return decodeStream;
            }
            int width = decodeStream.getWidth();
            int height = decodeStream.getHeight();
            if (options.inSampleSize <= 1) {
                return decodeStream;
            }
            // Only scale down when the decoder ignored the sample size
            if (width != srcWidth || height != srcHeight) {
                return decodeStream;
            }
            // Manual fallback: with inSampleSize 4, a 4000x3000 bitmap is drawn through a 0.25
            // canvas scale with filtering into a 1000x750 bitmap, and the full-size bitmap is then
            // recycled.
            float f = 1.0f / ((float) options.inSampleSize);
            int scaledWidth = Math.round(((float) decodeStream.getWidth()) * f);
            int scaledHeight = Math.round(((float) decodeStream.getHeight()) * f);
            // Rounding can leave a tiny image's size unchanged; in that case the decoded bitmap is
            // returned as is.
            if (scaledWidth == decodeStream.getWidth() && scaledHeight == decodeStream.getHeight()) {
                return decodeStream;
            }
            Bitmap.Config config = decodeStream.getConfig();
            // getConfig can return null for some decoded formats, so ARGB_8888 is used to give
            // createBitmap a valid config.
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            Bitmap createBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, config);
            Canvas canvas = new Canvas(createBitmap);
            canvas.scale(f, f);
            canvas.drawBitmap(decodeStream, 0.0f, 0.0f, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
            decodeStream.recycle();
            return createBitmap;
        } catch (FileNotFoundException e) {
            Log.w("Utils", "error", e);
            return null;
        } finally {
            Assertions.closeSilently(inputStream);
        }
    }

    /**
     * Draws the source onto a new ARGB_8888 bitmap over a black fill, so transparent areas become
     * black, then recycles the source; srcBmp must not be used afterwards.
     */
    public static Bitmap convertToArgb(Bitmap srcBmp) {
        Bitmap createBitmap = Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint(Paint.DITHER_FLAG);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(srcBmp, 0.0f, 0.0f, paint);
        srcBmp.recycle();
        return createBitmap;
    }

    /**
     * Returns a new bitmap transformed by the EXIF orientation, or the same instance for NORMAL,
     * UNDEFINED or unknown values. Callers compare identity to decide whether to recycle the
     * input.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int exifOrientation) {
        Matrix matrix = new Matrix();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // For the four orientations that turn the image a quarter, width and height are swapped
        // before they are used as the rotation pivot.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 || exifOrientation == ExifInterface.ORIENTATION_ROTATE_270
                || exifOrientation == ExifInterface.ORIENTATION_TRANSPOSE || exifOrientation == ExifInterface.ORIENTATION_TRANSVERSE) {
            int i = width;
            width = height;
            height = i;
        }
        switch (exifOrientation) {
            default:
                return bitmap;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.preScale(-1.0f, 1.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180.0f, ((float) width) / 2.0f, ((float) height) / 2.0f);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.preScale(1.0f, -1.0f);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90.0f, ((float) width) / 2.0f, ((float) height) / 2.0f);
                // TRANSPOSE is a vertical flip followed by a 90 degree turn; preScale puts the
                // flip before the rotation already set.
                matrix.preScale(1.0f, -1.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90.0f, ((float) width) / 2.0f, ((float) height) / 2.0f);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(270.0f, ((float) width) / 2.0f, ((float) height) / 2.0f);
                // TRANSVERSE is a vertical flip followed by a 270 degree turn, built the same way.
                matrix.preScale(1.0f, -1.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(270.0f, ((float) width) / 2.0f, ((float) height) / 2.0f);
                break;
        }
        // createBitmap with a matrix sizes the result from the transformed bounds, so ROTATE_90 on
        // 400x300 yields 300x400; filter=true smooths the resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes the full image with the caller's options, turns it upright and returns it as
     * ARGB_8888. Throws FileNotFoundException if the URI cannot be opened, and returns null if
     * there is no descriptor or every decode attempt fails. The caller's options object is changed
     * when memory runs out.
     */
    public static Bitmap decodeBitmapFromUri(BitmapFactory.Options options, Context context, Uri uri) throws FileNotFoundException {
        Bitmap bitmap = null;
        ParcelFileDescriptor openFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = openFileDescriptor != null ? openFileDescriptor.getFileDescriptor() : null;
        try {
            bitmap = fileDescriptor != null ? BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options) : null;
        } catch (OutOfMemoryError e) {
            // Retry with a larger sample size until decoding fits in memory
            for (int i = 0; i < 8; i++) {
                // Each retry doubles inSampleSize, up to 8 times: starting from 1, this tries 2, 4
                // and so on up to 256.
                options.inSampleSize <<= 1;
                bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                } catch (OutOfMemoryError retryError) {
                    Log.w("Utils", "  saveBitmap :out of memory when decoding:" + retryError);
                }
                if (bitmap != null) {
                    break;
                }
            }
        } finally {
            // The descriptor is closed whether or not decoding succeeded, before the orientation
            // query opens the URI again.
            Assertions.closeSilently(openFileDescriptor);
        }
        if (bitmap != null) {
            int orientation = getOrientation(context, uri);
            // The decoded bitmap is recycled and replaced only when rotateBitmap returned a new
            // instance.
            if (orientation > ExifInterface.ORIENTATION_NORMAL) {
                Bitmap rotateBitmap = rotateBitmap(bitmap, orientation);
                if (rotateBitmap != bitmap) {
                    bitmap.recycle();
                    bitmap = rotateBitmap;
                }
            }
        }
        if (bitmap != null) {
            // A result that is not ARGB_8888 is copied into a mutable ARGB_8888 bitmap.
            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                return bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
        return bitmap;
    }

    /**
     * Registers src as a JPEG in the external images collection and returns the URI from insert.
     * Timestamps default to now: datetaken in milliseconds, date_added and date_modified in
     * seconds.
     */
    public static Uri insertImage(Context context, Uri destUri, File src, String title) {
        long nowSeconds = System.currentTimeMillis() / 1000;
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", title);
        contentValues.put("_display_name", src.getName());
        contentValues.put("mime_type", "image/jpeg");
        contentValues.put("datetaken", Long.valueOf(nowSeconds * 1000));
        contentValues.put("date_modified", Long.valueOf(nowSeconds));
        contentValues.put("date_added", Long.valueOf(nowSeconds));
        contentValues.put("orientation", Integer.valueOf(0));
        contentValues.put("_data", src.getAbsolutePath());
        contentValues.put("_size", Long.valueOf(src.length()));
        try {
            ExifInterface exifInterface = new ExifInterface(src.getAbsolutePath());
            // Width and height come from the file's EXIF and are 0 when absent; an EXIF read error
            // only skips them.
            int imageLength = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            int imageWidth = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            if (Features.HAS_WIDTH_HEIGHT_COLUMNS) {
                contentValues.put("width", Integer.valueOf(imageWidth));
                contentValues.put("height", Integer.valueOf(imageLength));
            }
        } catch (IOException e) {
            Log.w("Utils", "ExifInterface throws IOException", e);
        }
        // Copies datetaken from destUri's row, replacing the current-time value, and copies
        // latitude and longitude unless both are zero; nothing changes if the query fails or finds
        // no row. This must run before insert so the values reach the new row.
        queryAndApply(context, destUri, new String[]{"datetaken", "latitude", "longitude"}, new ValuesCursorReader(contentValues));
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    /**
     * Returns the file from Assertions.resolveFile after creating its parent directories, or null
     * when nothing resolves.
     */
    public static File createStorageFile(List<String> storagePaths, String dirPath) {
        File file = Assertions.resolveFile((List) storagePaths, dirPath);
        if (file == null) {
            return null;
        }
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        return file;
    }

    /**
     * Replaces the volume prefix of filePath with that volume's description, using hidden
     * StorageManager and StorageVolume methods called by reflection. Example: volume path
     * /storage/emulated/0 and file path /storage/emulated/0/Pictures/a.jpg give
     * <description>/Pictures/a.jpg. The first matching volume wins. With no match, or any
     * reflection failure, the path is returned unchanged.
     */
    public static String getStorageDisplayPath(Context context, String filePath) {
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (storageManager != null) {
                Class volumeClass = Class.forName("android.os.storage.StorageVolume");
                Object[] volumes = (Object[]) StorageManager.class.getDeclaredMethod("getVolumeList", new Class[0]).invoke(storageManager, new Object[0]);
                if (volumes != null) {
                    for (Object volume : volumes) {
                        String volumePath = (String) volumeClass.getDeclaredMethod("getPath", new Class[0]).invoke(volume, new Object[0]);
                        if (filePath.startsWith(volumePath)) {
                            // Replace the volume path with the volume's readable description
                            filePath = (String) volumeClass.getDeclaredMethod("getDescription", new Class[]{Context.class}).invoke(volume, new Object[]{context})
                                    + filePath.substring(volumePath.length(), filePath.length());
                            return filePath;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Utils", "error", e);
        }
        return filePath;
    }

    /**
     * Lists volume root paths through the hidden StorageManager.getVolumePaths, called by
     * reflection. Returns null on any failure; saveBitmap accepts null by skipping its space
     * check.
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths;
        try {
            paths = new ArrayList<>();
            String[] volumePaths = (String[]) StorageManager.class.getDeclaredMethod("getVolumePaths", new Class[0]).invoke(context.getSystemService(Context.STORAGE_SERVICE), new Object[0]);
            for (String path : volumePaths) {
                paths.add(path);
            }
        } catch (Exception e) {
            Log.e("Utils", "error", e);
            paths = null;
        }
        return paths;
    }

    /**
     * Runs the query and passes only the first row to reader; the reader is not called for a null
     * cursor or an empty result. Exceptions are swallowed after the cursor is closed, and other
     * Throwables are rethrown after closing, so callers see a failure only as unchanged state.
     */
    private static void queryAndApply(Context context, Uri uri, String[] projection, CursorReader reader) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                reader.readRow(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Draws a width x height area of bitmap onto canvas as square tiles of mosaicSize pixels. Tile
     * counts round up, so edge tiles are clipped: width 100 with mosaicSize 30 gives 4 columns,
     * the last spanning 90 to 100. bitmap must be at least width x height, since getPixel reads
     * each tile's top-left corner.
     */
    public static void drawMosaic(Canvas canvas, Bitmap bitmap, int width, int height, int mosaicSize) {
        Paint paint = new Paint(Paint.DITHER_FLAG);
        paint.setAntiAlias(true);
        int columns = (int) Math.ceil((double) (((float) width) / ((float) mosaicSize)));
        int rows = (int) Math.ceil((double) (((float) height) / ((float) mosaicSize)));
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                int left = i * mosaicSize;
                int top = j * mosaicSize;
                int right = left + mosaicSize;
                if (right > width) {
                    right = width;
                }
                int bottom = top + mosaicSize;
                if (bottom > height) {
                    bottom = height;
                }
                // Fill each tile with the color of its top-left pixel
                int pixel = bitmap.getPixel(left, top);
                Rect rect = new Rect(left, top, right, bottom);
                paint.setColor(pixel);
                canvas.drawRect(rect, paint);
            }
        }
    }

    /**
     * Copies EXIF_TAGS from the source image to destPath. A content URI is resolved to a file path
     * through the _data column, and copying happens only if that file exists; any failure is
     * logged and ignored.
     */
    public static void copyExifFromUri(Uri source, String destPath, Context context) {
        if ("file".equals(source.getScheme())) {
            copyExifTags(source.getPath(), destPath);
            return;
        }
        Cursor query = null;
        try {
            query = context.getContentResolver().query(source, new String[]{"_data"}, null, null, null);
            if (query.moveToFirst()) {
                String srcPath = query.getString(0);
                if (new File(srcPath).exists()) {
                    copyExifTags(srcPath, destPath);
                }
            }
        } catch (Exception e) {
            Log.w("Utils", "Failed to copy exif", e);
        } finally {
            Assertions.closeSilently(query);
        }
    }

    /**
     * Writes only the tags present in src, and saves dest only if at least one tag was copied, so
     * a source without these tags leaves dest untouched.
     */
    private static void copyExifTags(String src, String dest) {
        try {
            ExifInterface exifInterface = new ExifInterface(src);
            ExifInterface destExif = new ExifInterface(dest);
            boolean changed = false;
            for (String tag : EXIF_TAGS) {
                String attribute = exifInterface.getAttribute(tag);
                if (attribute != null) {
                    changed = true;
                    destExif.setAttribute(tag, attribute);
                }
            }
            if (changed) {
                destExif.saveAttributes();
            }
        } catch (IOException e) {
            Log.w("Utils", "Failed to copy exif metadata", e);
        }
    }

    /**
     * Writes srcBitmap to dest as JPEG at quality 95 and returns whether compression succeeded.
     * When storagePaths is given, free space is first checked on the first root that prefixes
     * dest.
     */
    public static boolean saveBitmap(Bitmap srcBitmap, File dest, List<String> storagePaths) {
        if (storagePaths != null) {
            String str = null;
            for (String path : storagePaths) {
                if (dest.getAbsolutePath().startsWith(path)) {
                    str = path;
                    break;
                }
            }
            // Skip saving when the storage cannot hold the uncompressed pixels
            if (StorageUtils.getAvailableBytes(str) <= srcBitmap.getWidth() * srcBitmap.getHeight() << 2) {
                return false;
            }
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(dest);
            return srcBitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
        } catch (FileNotFoundException e) {
            Log.v("Utils", "Error in writing " + dest.getAbsolutePath());
            return false;
        } finally {
            Assertions.closeSilently(outputStream);
        }
    }

    /**
     * Returns the parent directory of the path in the URI's _data column, or null if the query
     * fails or has no row; the one-element array carries the result out of the reader.
     */
    public static File getParentFileFromUri(Context context, Uri uri) {
        File[] fileArr = new File[1];
        queryAndApply(context, uri, new String[]{"_data"}, new ParentDirCursorReader(fileArr));
        return fileArr[0];
    }

    /**
     * "Saved to <path>", the path shown with its storage volume's readable name.
     */
    public static String getSavedMessage(Context context, String filePath) {
        return context.getString(R.string.tuya_st_msg_saved_to, getStorageDisplayPath(context, filePath));
    }
}
