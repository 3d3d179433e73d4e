/*
 * Forwards a progress dialog's dismiss to its PluginRunner's cancel(), so closing the dialog stops
 * the running task.
 */
package com.obtatec.freya.gallery.core.h;

import com.obtatec.freya.gallery.core.dialog.DismissCallback;

final class RunnerDismissListener implements DismissCallback {

    final PluginRunner runner;

    RunnerDismissListener(PluginRunner runner) {
        this.runner = runner;
    }

    @Override
    public final void onDismiss() {
        runner.cancel();
    }
}
