/*
 * Receives the pattern drawn in ModifyPwdActivity, stores it as the new safe box key and closes
 * the activity.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import com.obtatec.freya.gallery.plugin.cipher.safebox.SafeBox;
import com.obtatec.freya.gallery.plugin.cipher.ui.PatternCompleteListener;

final class ModifyPwdCallback implements PatternCompleteListener {

    final ModifyPwdActivity activity ;
    ModifyPwdCallback(ModifyPwdActivity modify) {
        activity = modify ;
    }

    @Override
    public void onPatternComplete(byte[] bytePattern) {
        // A null pattern leaves the key as it was, but the activity is still finished.
        if (bytePattern != null) {
            SafeBox.updateKey(bytePattern) ;
        }
        activity.finish() ;
    }
}
