/*
 * Watches a text field of ModifySQActivity and asks that activity to re-evaluate its confirm
 * button after each edit.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import android.text.Editable;
import android.text.TextWatcher;

final class SqTextWatcher implements TextWatcher {

    final ModifySQActivity activity ;
    SqTextWatcher(ModifySQActivity modify) {
        activity = modify ;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after the change is applied, so updateConfirmButton sees the final text.
        ModifySQActivity.updateConfirmButton(activity) ;
    }

    /**
     * Both pre-change callbacks are left empty because the button can only be judged on the
     * finished text.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
