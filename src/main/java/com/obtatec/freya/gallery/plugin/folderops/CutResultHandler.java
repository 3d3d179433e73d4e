/*
 * Shows the toast that ends a move, built from the owning CutAction's counters. A run with no
 * failures, with every item failed, or with only some failed each gets its own string. The partial
 * string receives the number moved and the number failed.
 */
package com.obtatec.freya.gallery.plugin.folderops;

import android.os.Message;
import android.widget.Toast;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.ui.LockedHandler;
import com.obtatec.freya.gallery.core.ui.UiHandler;

final class CutResultHandler extends LockedHandler {
          final CutAction owner;

          CutResultHandler(final CutAction owner, final UiHandler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(final Message msg) {
        // Zero failures is tested first, so an empty run reports success. With total 4 and 4
        // failed the failure string is chosen, and with total 4 and 1 failed the partial string
        // gets 3 and 1.
        final String resultMessage = this.owner.failCount == 0 ? this.owner.activity.getString(R.string.cut_success_complete) : (this.owner.failCount == this.owner.totalCount ? this.owner.activity.getString(R.string.cut_fail_complete) : this.owner.activity.getString(R.string.cut_success_part, this.owner.totalCount - this.owner.failCount, this.owner.failCount));
        Toast.makeText(this.owner.activity, resultMessage, Toast.LENGTH_SHORT).show();
    }
}
