package com.obtatec.freya.gallery.plugin.tuYa.app;

import com.obtatec.freya.gallery.plugin.tuYa.ui.TuYaView;

/**
 * Starts the image load once the drawing view has a size (the load decodes to that size): when
 * both sides differ from the last known ones, as the same check in onCreate does.
 */
final class SizeChangeHandler implements TuYaView.OnSizeChangeListener {
    private final TuYaActivity activity;

    SizeChangeHandler(TuYaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        if (w != activity.viewWidth && h != activity.viewHeight) {
            activity.viewWidth = w;
            activity.viewHeight = h;
            activity.loadIntentImage();
        }
    }
}
