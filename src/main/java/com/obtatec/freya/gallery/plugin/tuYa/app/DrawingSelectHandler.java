package com.obtatec.freya.gallery.plugin.tuYa.app;

import android.view.View;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.plugin.tuYa.ui.DrawingSelectView;

/**
 * Tool choice: makes the tool current, shows its size and colour in the pickers, and for the
 * mosaic shows the blur bar in place of the colour picker.
 */
final class DrawingSelectHandler implements DrawingSelectView.OnDrawingSelectedListener {
    private final TuYaActivity activity;

    DrawingSelectHandler(TuYaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawingSelected(int drawingId) {
        activity.currentDrawingId = drawingId;
        activity.drawingView.setCurDrawingId(drawingId);
        PaintConfig config = PaintConfig.getInstance();
        activity.paintSizeView.selectedOptionId = config.getSizeOptionId(config.getPaintSize(drawingId));
        activity.paintSizeView.updateSelection();
        if (drawingId == R.id.tuya_id_mosaic) {
            activity.paintColorView.setVisibility(View.GONE);
            activity.mosaicBlurPanel.setVisibility(View.VISIBLE);
        } else {
            activity.mosaicBlurPanel.setVisibility(View.GONE);
            activity.paintColorView.setVisibility(View.VISIBLE);
            activity.paintColorView.selectedOptionId = config.getColorOptionId(config.getPaintColor(drawingId));
            activity.paintColorView.updateSelection();
        }
    }
}
