package com.obtatec.freya.gallery.plugin.tuYa.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obtatec.freya.gallery.core.util.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Saves the doodle as a new picture; the constructor starts the work on its own thread. The
 * source is decoded at full size (upright), the shapes and mosaic are scaled onto it, and it is
 * written as JPEG into the source's folder, with the source's EXIF tags copied and a new
 * MediaStore row. The result reaches the callback on the main thread.
 */
final class ImageSaver implements Runnable {
    private static final String TAG = "ImageSaver";

    private final Context appContext;
    private final Uri source;
    private final OnSaveCompleted callback;
    private final DrawingManager drawingManager;

    ImageSaver(Context appContext, Uri source, OnSaveCompleted callback, DrawingManager drawingManager) {
        this.appContext = appContext;
        this.source = source;
        this.callback = callback;
        this.drawingManager = drawingManager;
        new Thread(this, "TuYa-ImageSaver").start();
    }

    @Override
    public void run() {
        Uri newUri = null;
        int error = 0;
        String filePath = null;
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // applyToBitmap draws into the bitmap, so the decode must be mutable.
            options.inMutable = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = ImageUtils.decodeBitmapFromUri(options, appContext, source);
            if (bitmap != null) {
                if (!bitmap.isMutable()) {
                    bitmap = ImageUtils.convertToArgb(bitmap);
                }
                drawingManager.applyToBitmap(bitmap);
                File dest = createDestination();
                if (dest != null) {
                    List<String> roots = storageRootsFor(dest);
                    if (ImageUtils.saveBitmap(bitmap, dest, roots)) {
                        filePath = dest.getAbsolutePath();
                        ImageUtils.copyExifFromUri(source, filePath, appContext);
                        newUri = ImageUtils.insertImage(appContext, source, dest, titleOf(dest));
                        if (newUri == null) {
                            Log.w(TAG, "MediaStore refused " + filePath);
                        }
                    } else {
                        if (isShortOfSpace(dest, roots, bitmap)) {
                            error = -1;
                        }
                        dest.delete();
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            Log.w(TAG, "out of memory saving " + source, e);
            error = -1;
        } catch (FileNotFoundException e) {
            Log.w(TAG, "cannot open " + source, e);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot save " + source, e);
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        final Uri resultUri = newUri;
        final int resultError = error;
        final String resultPath = filePath;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSaveFinished(resultUri, resultError, resultPath);
            }
        });
    }

    /**
     * A new file in the source's folder (or Pictures when the source has no file), named by the
     * time and not yet existing.
     */
    private File createDestination() {
        File dir = "file".equals(source.getScheme()) && source.getPath() != null
                ? new File(source.getPath()).getParentFile()
                : ImageUtils.getParentFileFromUri(appContext, source);
        if (dir == null) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
        String base = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String path = new File(dir, base + ".jpg").getAbsolutePath();
        for (int i = 1; new File(path).exists(); i++) {
            path = new File(dir, base + "_" + i + ".jpg").getAbsolutePath();
        }
        List<String> roots = ImageUtils.getStoragePaths(appContext);
        File file = ImageUtils.createStorageFile(roots, path);
        if (file == null) {
            // The folder lies on no storage volume the system lists: take it as it is.
            file = ImageUtils.createStorageFile(null, path);
        }
        return file;
    }

    /**
     * The storage volumes for saveBitmap's free-space check; when dest lies on none of them, its
     * own folder stands for its volume.
     */
    private List<String> storageRootsFor(File dest) {
        List<String> roots = ImageUtils.getStoragePaths(appContext);
        if (roots != null && findRoot(dest, roots) != null) {
            return roots;
        }
        List<String> own = new ArrayList<>();
        own.add(dest.getParentFile().getAbsolutePath());
        return own;
    }

    private static String findRoot(File dest, List<String> roots) {
        for (String root : roots) {
            if (dest.getAbsolutePath().startsWith(root)) {
                return root;
            }
        }
        return null;
    }

    /** The same test saveBitmap makes before writing. */
    private static boolean isShortOfSpace(File dest, List<String> roots, Bitmap bitmap) {
        String root = findRoot(dest, roots);
        return StorageUtils.getAvailableBytes(root) <= (long) bitmap.getWidth() * bitmap.getHeight() * 4;
    }

    private static String titleOf(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
