/*
 * Handles the outcome of a pattern check in ConfirmSafePwdActivity. A match with no password set
 * yet leads on to the security question form. A match with a password set finishes the activity
 * with RESULT_OK and "confirm_result" 0. A mismatch leaves the activity open and turns its header
 * into the error text in the error colour.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import android.app.Activity;
import android.content.Intent;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.plugin.cipher.safebox.SafeBox;
import com.obtatec.freya.gallery.plugin.cipher.ui.ResultCallback;

final class ConfirmResultListener implements ResultCallback {

    final ConfirmSafePwdActivity activity;

    ConfirmResultListener(ConfirmSafePwdActivity lock) {
        activity = lock;
    }

    @Override
    public void onResult(boolean match) {
        if (match) {
            // The security question form is shown only while no password is set.
            if (!SafeBox.isPasswordSet()) {
                ConfirmSafePwdActivity.showSecurityQuestionForm(activity);
            } else {
                Intent intent = new Intent();
                intent.putExtra("confirm_result", 0);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        } else {
            activity.headerText.setText(R.string.lockpattern_need_to_unlock_wrong);
            activity.headerText.setTextColor(activity.errorColor);
        }
    }
}
