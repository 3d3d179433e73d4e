package com.obtatec.freya.gallery.plugin.tuYa.app;

import android.widget.SeekBar;

/**
 * The mosaic blur bar: blur = progress + 10 (so never below 10 pixels). Each change is stored,
 * persisted and redraws the mosaic preview through the activity's handler, which keeps only the
 * latest request.
 */
final class BlurSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final TuYaActivity activity;
    private final PaintConfig config;

    BlurSeekBarListener(TuYaActivity activity, PaintConfig config) {
        this.activity = activity;
        this.config = config;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int blur = progress + 10;
        if (blur == config.mosaicPaintBlur) {
            return;
        }
        config.mosaicPaintBlur = blur;
        config.save(activity);
        if (activity.handler != null) {
            activity.handler.removeMessages(MosaicHandler.MSG_DRAW_PREVIEW);
            activity.handler.sendEmptyMessage(MosaicHandler.MSG_DRAW_PREVIEW);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
