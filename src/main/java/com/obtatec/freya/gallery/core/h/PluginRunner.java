package com.obtatec.freya.gallery.core.h;

import android.os.Handler;

import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.util.TaskFuture;
import com.obtatec.freya.gallery.core.dialog.ProgressDialog;

import java.util.ArrayList;

/**
 * Runs one PluginJob at a time on the activity's thread pool and shows a progress dialog while it
 * runs.
 */
public final class PluginRunner {

    final GalleryActivity activity;
    final Handler handler;
    TaskFuture task; // 如果为null表示没有任务或者上一个任务已结束或取消
    boolean cancelled;
    ProgressDialog dialog;
    PluginItemHandler listener;

    public PluginRunner(GalleryActivity activity) {
        this.activity = Assertions.checkNotNull(activity);
        this.handler = new RunnerHandler(this, activity.uiHandler);
    }

    /**
     * Any earlier task is cancelled first, so only the latest call owns the dialog and listener.
     */
    public final void execute(ArrayList items, int taskNameRes, PluginItemHandler handler) {
        this.cancel(); // 结束上一个任务
        final GalleryActivity activity = this.activity;
        listener = handler;

        final int totalItems = items.size(); // 统计items

        ProgressDialog dialog = new ProgressDialog(activity); // 初始化进度条

        dialog.setMessage(taskNameRes);
        dialog.setMax(totalItems);
        // Dismissing the dialog other than through cancel() (e.g. with back) goes through
        // cancel() and stops the task.
        dialog.dismissCallback = new RunnerDismissListener(this); // 设置取消进度条监听器

        this.dialog = dialog;

        dialog.show(); // 显示进度条

        final PluginJob job = new PluginJob(this, items);
        //把PluginExecutor runnable扔进线程池运行,进度条显示操作状态
        task = activity.getThreadPool().submit(job, null);
    }

    /**
     * Does nothing when no task is active, so repeated calls from completion and dismissal are
     * no-ops.
     */
    public final void cancel() {
        if (task != null) { // 如果任务没有结束
            task.cancel(); // 取消线程的执行

            if (dialog != null && dialog.dialog.isShowing()) {
                // Dismissed from here, its late dismiss callback must not cancel a newer task.
                dialog.dismissCallback = null;
                dialog.dismiss(); // 取消进度条显示
            }

            dialog = null; // 重置
            task = null;
        }
    }
}
