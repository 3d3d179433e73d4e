package com.obtatec.freya.gallery.core.ui;

import android.os.Handler;
import android.os.Looper;

import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.util.TaskFuture;

/**
 * The selection-menu actions that first need the total size of the selection (action_copy):
 * start(actionId) sums it on the thread pool with a CopySizeJob, whose CopySizeRunnable then
 * hands the selected items to the action's flow on the UI thread.
 */
public final class SelectionMenu {
    /** The selection the action runs over. */
    final GalleryHost selection;
    /** The activity: its data manager resolves the selected keys, and the action runs in it. */
    final GalleryActivity source;
    /** UI-thread handler the size job posts its result to. */
    final Handler handler = new Handler(Looper.getMainLooper());

    private TaskFuture task;

    public SelectionMenu(GalleryActivity source, GalleryHost selection) {
        this.source = source;
        this.selection = selection;
    }

    /** Sums the selection's size for the action and then starts it; an earlier run is cancelled. */
    public void start(int actionId) {
        cancel();
        task = source.getThreadPool().submit(new CopySizeJob(this, actionId), null);
    }

    /** Drops a size job that has not handed its items on yet. */
    public void cancel() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
