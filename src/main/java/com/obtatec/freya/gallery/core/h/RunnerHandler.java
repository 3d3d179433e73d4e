package com.obtatec.freya.gallery.core.h;

import android.os.Message;

import com.obtatec.freya.gallery.core.ui.LockedHandler;
import com.obtatec.freya.gallery.core.ui.UiHandler;

/**
 * Message 1 ends the run through cancel() and message 2 sets the dialog progress to arg1, each only
 * while its job (obj) is still the current task.
 */
final class RunnerHandler extends LockedHandler {

    final PluginRunner runner;

    RunnerHandler(PluginRunner runner, UiHandler handler) {
        super(handler);
        this.runner = runner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // 任务结束
                if (msg.obj == runner.task) {
                    runner.cancel();
                }
                break;
            case 2: // 刷新进度条
                if (null != runner.dialog) {
                    // Progress updates still queued after a cancel are ignored.
                    if (!runner.cancelled && msg.obj == runner.task) { // 如果没有被取消
                        runner.dialog.setProgress(msg.arg1);
                    }
                }
                break;
        }
    }
}
