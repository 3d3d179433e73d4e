/*
 * Each constant pairs a string resource for the button label with an enabled flag; Continue and
 * Confirm each have an enabled and a disabled form that share one label.
 */
package com.obtatec.freya.gallery.plugin.cipher.ui;

import com.obtatec.freya.gallery.R;

/**
 * Text and state of the right footer button of SetPatternLockView.
 */
enum RightButtonMode {
    Continue(R.string.lockpattern_continue_button_text, true),
    ContinueDisabled(R.string.lockpattern_continue_button_text, false),
    Confirm(R.string.lockpattern_confirm_button_text, true),
    ConfirmDisabled(R.string.lockpattern_confirm_button_text, false),
    Ok(R.string.ok, true);

    final int textId;
    final boolean enabled;

    RightButtonMode(int textId, boolean enabled) {
        this.textId = textId;
        this.enabled = enabled;
    }
}
