/*
 * Bound to the main looper, so each redraw runs on the UI thread whichever thread sends the
 * message.
 */
package com.obtatec.freya.gallery.plugin.tuYa.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler of the editor: {@link #MSG_DRAW_PREVIEW} redraws the mosaic preview.
 */
final class MosaicHandler extends Handler {
    static final int MSG_DRAW_PREVIEW = 1;

    private final TuYaActivity activity;

    MosaicHandler(TuYaActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages still queued after finish are dropped, and other message codes are ignored.
        if (msg.what == MSG_DRAW_PREVIEW && !activity.isFinishing()) {
            TuYaActivity.drawMosaicPreview(activity);
        }
    }
}
