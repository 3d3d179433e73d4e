package com.obtatec.freya.gallery.plugin.tuYa.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * Decodes the picture to edit at about the drawing view's size (so the preview's mosaic blocks
 * match the saved ones), turns it upright, and on the main thread hands it to the drawing view,
 * opens the editor to input and paints the mosaic preview. A picture that cannot be decoded
 * closes the editor, so the screen is never left waiting.
 */
final class ImageLoadThread extends Thread {
    private static final String TAG = "ImageLoadThread";

    private final TuYaActivity activity;
    private final Context appContext;
    private final Uri uri;

    ImageLoadThread(TuYaActivity activity, Context appContext, Uri uri) {
        super("TuYa-ImageLoad");
        this.activity = activity;
        this.appContext = appContext;
        this.uri = uri;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            bitmap = decode();
        } catch (OutOfMemoryError e) {
            Log.w(TAG, "out of memory decoding " + uri, e);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot decode " + uri, e);
        }
        final Bitmap loaded = bitmap;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                if (loaded == null) {
                    activity.finish();
                    return;
                }
                activity.drawingView.setOriginalBitmap(loaded);
                TuYaActivity.markImageLoaded(activity);
                TuYaActivity.drawMosaicPreview(activity);
            }
        });
    }

    private Bitmap decode() {
        int maxWidth = activity.viewWidth;
        int maxHeight = activity.viewHeight;
        if (maxWidth <= 0 || maxHeight <= 0) {
            DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
            maxWidth = metrics.widthPixels;
            maxHeight = metrics.heightPixels;
        }
        Bitmap bitmap = ImageUtils.decodeSampledBitmap(appContext, uri, Math.max(1, maxWidth), Math.max(1, maxHeight));
        if (bitmap == null) {
            return null;
        }
        int orientation = ImageUtils.getOrientation(appContext, uri);
        if (orientation > 1) {
            Bitmap rotated = ImageUtils.rotateBitmap(bitmap, orientation);
            if (rotated != bitmap) {
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        return bitmap;
    }
}
