/*
 * Watches a text field of ConfirmSafePwdActivity and asks that activity to re-evaluate its confirm
 * button after each edit.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import android.text.Editable;
import android.text.TextWatcher;

final class PwdTextWatcher implements TextWatcher {

    final ConfirmSafePwdActivity activity ;
    PwdTextWatcher(ConfirmSafePwdActivity lock) {
        activity = lock ;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after the change is applied, so updateConfirmButton sees the final text.
        ConfirmSafePwdActivity.updateConfirmButton(activity) ;
    }

    /**
     * Both pre-change callbacks are left empty because the button can only be judged on the
     * finished text.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
