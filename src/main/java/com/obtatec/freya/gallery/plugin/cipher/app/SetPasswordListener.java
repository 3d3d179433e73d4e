/*
 * Handles a finished password pattern: it stores the pattern with SafeBox, reports RESULT_OK, and
 * either continues to the security-question form or closes the activity. A null pattern closes the
 * activity without storing anything.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import android.app.Activity;
import android.content.Intent;

import com.obtatec.freya.gallery.plugin.cipher.safebox.SafeBox;
import com.obtatec.freya.gallery.plugin.cipher.ui.PatternCompleteListener;

final class SetPasswordListener implements PatternCompleteListener
{
    final SetSafePwdActivity activity;

    SetPasswordListener(SetSafePwdActivity setSafePwdActivity)
    {
        activity = setSafePwdActivity;
    }

    @Override
    public final void onPatternComplete(byte pattern[])
    {
        if(pattern != null)
        {
            SafeBox.saveKey(pattern);
            Intent intent = new Intent();
            intent.putExtra("confirm_result", 0);
            activity.setResult(Activity.RESULT_OK, intent);
            // Checked after saveKey. When it reports no password, the question form is shown and
            // the activity stays open instead of finishing.
            if(!SafeBox.isPasswordSet())
            {
                SetSafePwdActivity.showSecurityQuestionForm(activity);
                return;
            }
        }
        activity.finish();
    }
}
