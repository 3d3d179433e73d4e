package com.obtatec.freya.gallery.plugin.tuYa.app;

import android.view.SurfaceHolder;

/**
 * Paints the mosaic preview whenever the surface is created or resized; before the image has
 * loaded that paints nothing.
 */
final class MosaicSurfaceCallback implements SurfaceHolder.Callback {
    private final TuYaActivity activity;

    MosaicSurfaceCallback(TuYaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        TuYaActivity.drawMosaicPreview(activity);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        TuYaActivity.drawMosaicPreview(activity);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
