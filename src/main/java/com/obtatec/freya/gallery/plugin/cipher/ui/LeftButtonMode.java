package com.obtatec.freya.gallery.plugin.cipher.ui;

import com.obtatec.freya.gallery.R;

/**
 * Text and state of the left footer button of SetPatternLockView.
 */
enum LeftButtonMode {
    Cancel(R.string.cancel, true), Retry(R.string.lockpattern_retry_button_text, true);

    final int textId;
    final boolean enabled;

    LeftButtonMode(int textId, boolean enabled) {
        this.textId = textId;
        this.enabled = enabled;
    }
}
