/*
 * A thread-pool job that does no work of its own: it posts message 2 with the item list to the
 * plugin's CipherHandler, so the runner starts on that handler's thread.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.Job;

import java.util.ArrayList;

final class EncryptCallback implements Job {

    final CipherPlugin plugin;
    final ArrayList items;

    EncryptCallback(CipherPlugin p, ArrayList list) {
        plugin = p;
        items = list;
    }

    @Override
    public Object run(CancelSignal signal) {
        // hand the items back to the UI thread
        plugin.handler.sendMessage(plugin.handler.obtainMessage(2, items));
        return null;
    }
}
