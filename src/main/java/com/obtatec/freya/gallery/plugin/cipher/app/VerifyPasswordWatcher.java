/*
 * Re-evaluates the security-question check screen's confirm button after every edit of a watched
 * field; the other two callbacks do nothing.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import android.text.Editable;
import android.text.TextWatcher;

final class VerifyPasswordWatcher implements TextWatcher
{
    final VerifySQActivity activity;

    VerifyPasswordWatcher(VerifySQActivity verifySQActivity)
    {
        activity = verifySQActivity;
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count)
    {
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        // Runs once per completed edit, so the button state always follows the latest text.
        VerifySQActivity.updateConfirmButton(activity);
    }
}
