/*
 * Runs the encryption plugin's two UI steps on this handler's thread. Message 2 hands the item
 * list it carries to the plugin's runner, with the plugin itself as listener. Message 3 turns the
 * counts the plugin kept into a toast and may then show a tip. The handler reads the plugin's
 * package-private fields directly, and CipherPlugin.onEnd sends message 3 only after its last
 * counter update.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import android.os.Message;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.story.window.DeviceCheck;
import com.obtatec.freya.gallery.core.ui.LockedHandler;
import com.obtatec.freya.gallery.core.ui.UiHandler;

import java.util.ArrayList;

final class CipherHandler extends LockedHandler {

    final CipherPlugin plugin;

    CipherHandler(CipherPlugin cipherPlugin, UiHandler root) {
        super(root);
        plugin = cipherPlugin;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // run the plugin over the selected items
            case 2:
                plugin.runner.execute((ArrayList) message.obj, R.string.encrypt, plugin);
                break;

            // all items processed
            case 3: {
                String text;
                if (plugin.failCount > 0) {
                    // With failures, both counts go into the message, for example 4 encrypted and
                    // 1 failed; otherwise the plain success text is shown.
                    text = plugin.activity.getString(R.string.success_and_fail, plugin.successCount, plugin.failCount);
                } else {
                    text = plugin.activity.getString(R.string.encrypt_success);
                }

                Toast.makeText(plugin.activity, text, Toast.LENGTH_SHORT).show();

                // The tip appears only when exactly one state is on the activity's stack and
                // DeviceCheck allows it, and it is attached to the activity root view.
                if (plugin.activity.getStateManager().stateStack.size() == 1 && DeviceCheck.shouldShowTip()) {
                    ViewGroup root = (ViewGroup) plugin.activity.findViewById(R.id.activity_root_view);
                    DeviceCheck.showTip(plugin.activity, root);
                }
                break;
            }
        }
    }
}
