package com.obtatec.freya.gallery.plugin.tuYa.app;

import com.obtatec.freya.gallery.plugin.tuYa.ui.PaintSizeSelectView;

/**
 * Size choice: stores the size for the current tool and persists it.
 */
final class PaintSizeHandler implements PaintSizeSelectView.OnPaintSizeSelectedListener {
    private final TuYaActivity activity;

    PaintSizeHandler(TuYaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPaintSizeSelected(int size) {
        PaintConfig config = PaintConfig.getInstance();
        config.setPaintSize(activity.currentDrawingId, size);
        config.save(activity);
    }
}
