/*
 * Shows the summary of a finished batch restore. On DECRYP_COMPLETE it formats
 * decrypt_success_and_fail with the owner's success and fail counts and shows the result as a
 * short toast. Any other message code is ignored. The counts are read from
 * CipherSelectionController when the message is handled.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import android.os.Message;
import android.widget.Toast;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.ui.LockedHandler;
import com.obtatec.freya.gallery.core.ui.UiHandler;

final class DecryptResultHandler extends LockedHandler {
    public static final int DECRYP_COMPLETE = 1;
    final CipherSelectionController owner;

    DecryptResultHandler(final CipherSelectionController owner, final UiHandler uiHandler) {
        super(uiHandler);
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void handleMessage(final Message msg) {
        String msgString;
        switch (msg.what) {
        case DECRYP_COMPLETE:
            // The success count fills the first format argument and the fail count the second. For
            // example, 3 restored and 1 failed are passed as 3 and 1.
            msgString = owner.activity.getString(R.string.decrypt_success_and_fail,owner.successCount , owner.failCount);
            Toast.makeText(owner.activity, msgString, Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
    }
}
