/*
 * Re-evaluates the set-password screen's confirm button after every edit of a watched field; the
 * before-change and on-change callbacks do nothing.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import android.text.Editable;
import android.text.TextWatcher;

final class SetPasswordWatcher implements TextWatcher
{

    private final SetSafePwdActivity activity;

    SetPasswordWatcher(SetSafePwdActivity setSafePwdActivity)
    {
        activity = setSafePwdActivity;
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
        SetSafePwdActivity.updateConfirmButton(activity);
    }
}
