package com.obtatec.freya.gallery.core.h;

import android.util.Log;

import com.obtatec.freya.gallery.core.util.Job;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.StateLock;

import java.util.ArrayList;
import java.util.Iterator;

final class PluginJob implements Job {

    final PluginRunner runner;
    private final ArrayList items;
    private final PluginItemHandler listener; // the listener of the run this job was made for

    public PluginJob(PluginRunner runner, ArrayList items) {
        this.runner = runner;
        this.items = items;
        this.listener = runner.listener;
    }

    @Override
    public final Object run(CancelSignal signal) {
        return this.execute(signal);
    }

    /**
     * Exit codes are 1 for success, 2 when any item failed or an exception ended the run, and 3
     * when cancelled. The code is sent as arg1 of message 1, with this job's signal as obj.
     */
    private Void execute(CancelSignal signal) {
        final StateLock dataManager = runner.activity.getDataManager();
        int exitcode = 1; // 初始退出操作码：成功

        try {
            if (listener != null) { // 通知开始
                listener.onBegin();
            }

            // The data manager is locked for the whole loop and unlocked in finally, even when an
            // exception is thrown.
            dataManager.setLocked(true);

            int progress = 0; // 进度条值
            Iterator<CacheKey> iterator = this.items.iterator();
            while (iterator.hasNext()) {
                CacheKey key = iterator.next();

                // Cancellation is checked before each item. An item already passed to onItem runs
                // to completion.
                if (signal.isCancelled()) {
                    exitcode = 3; // 被取消
                    return null;
                }

                if (listener == null || !listener.onItem(key)) {
                    exitcode = 2; // 失败
                }

                // Failed items count as well. After the third item the progress value is 3,
                // whatever the results.
                progress++; // 执行完一次操作后，执行进度加1，也用于更新进度条
                runner.handler.sendMessage(runner.handler.obtainMessage(2, progress, 0, signal));
            }
        } catch (Throwable t) {
            // Exceptions are logged and end the run as failed.
            Log.e("PluginExecutor", "failed to execute operation : " + t);
            exitcode = 2; // 失败
        } finally {
            // Always sent, even after a cancel or an exception, so the handler can close the
            // dialog; it ends only this job's run, not a later one.
            runner.handler.sendMessageDelayed(
                    runner.handler.obtainMessage(1, exitcode, 0, signal), 10L);

            if (listener != null) { // 通知结束
                listener.onEnd();
            }
            dataManager.setLocked(false);
        }

        return null;
    }

}
