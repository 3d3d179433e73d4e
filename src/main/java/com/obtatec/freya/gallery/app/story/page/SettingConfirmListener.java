/*
 * Dialog callback for the settings screen: only the positive button acts, starting the update task
 * from the activity's updateManager on a new background thread so it runs off the calling thread.
 */
package com.obtatec.freya.gallery.app.story.page;

import android.content.DialogInterface;

import com.obtatec.freya.gallery.core.dialog.DialogResultListener;

final class SettingConfirmListener implements DialogResultListener {
    final SettingActivity activity;

    SettingConfirmListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            new Thread(activity.updateManager.newUpdateTask(activity)).start();
        }

    }
}
