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

    public PluginJob(PluginRunner runner, ArrayList items) {
        this.runner = runner;
        this.items = items;
    }

    @Override
    public final Object run(CancelSignal signal) {
        return this.execute(signal);
    }

    /**
     * Exit codes are 1 for success, 2 when any item failed, and 3 when cancelled. The code is sent
     * as arg1 of message 1.
     */
    private Void execute(CancelSignal signal) {
        final StateLock lock = runner.activity.getDataManager();
        int exitcode = 1; // 初始退出操作码：成功

        try {
            if (runner.listener != null) { // 通知开始
                runner.listener.onBegin();
            }

            // The state lock is held for the whole loop and released in finally, even when an
            // exception is thrown.
            lock.setLocked(true);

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

                if (runner.listener == null || !runner.listener.onItem(key)) {
                    exitcode = 2; // 失败
                }

                // Failed items count as well. After the third item the progress value is 3,
                // whatever the results.
                int p = ++progress; // 执行完一次操作后，执行进度加1，也用于更新进度条
                runner.handler.sendMessage(runner.handler.obtainMessage(2, p, 0));
            }
        } catch (Throwable t) {
            // Exceptions are only logged. The exit code keeps its last value.
            Log.e("PluginExecutor", "failed to execute operation : " + t);
        } finally {
            // Always sent, even after a cancel or an exception, so the handler can close the
            // dialog.
            runner.handler.sendMessageDelayed(
                    runner.handler.obtainMessage(1, exitcode, 0), 10L);

            if (runner.listener != null) { // 通知结束
                runner.listener.onEnd();
            }
            lock.setLocked(false);
        }

        return null;
    }

}
