package com.obtatec.freya.gallery.plugin.tuYa.app;

import com.obtatec.freya.gallery.plugin.tuYa.ui.PaintColorSelectView;

/**
 * Colour choice: stores the colour for the current tool and persists it.
 */
final class PaintColorHandler implements PaintColorSelectView.OnPaintColorSelectedListener {
    private final TuYaActivity activity;

    PaintColorHandler(TuYaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPaintColorSelected(int color) {
        PaintConfig config = PaintConfig.getInstance();
        config.setPaintColor(activity.currentDrawingId, color);
        config.save(activity);
    }
}
