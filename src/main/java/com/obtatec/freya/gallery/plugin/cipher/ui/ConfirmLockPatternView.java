package com.obtatec.freya.gallery.plugin.cipher.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.obtatec.freya.gallery.plugin.cipher.crypto.PatternEncoder;

import java.util.Arrays;
import java.util.List;

/**
 * Lock pattern grid that checks each drawn pattern against the stored key (set with
 * {@link #setConfirmPwd}) and reports the outcome to the {@link ResultCallback}. A wrong pattern
 * stays on screen in the error colour for 2 s, then is cleared.
 */
public class ConfirmLockPatternView extends LockPatternView {
    Runnable clearRunnable = new ConfirmClearTask(this);
    private byte[] confirmPwd;
    private ResultCallback confirmListener;

    public ConfirmLockPatternView(Context context) {
        this(context, null);
    }

    public ConfirmLockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPatternListener(new ConfirmPatternListener(this));
    }

    /** The encoded pattern to compare with (SafeBox.getKey()). */
    public void setConfirmPwd(byte[] pwd) {
        confirmPwd = pwd;
    }

    public void setOnConfirmListener(ResultCallback listener) {
        confirmListener = listener;
    }

    boolean checkPattern(List pattern) {
        return confirmPwd != null && Arrays.equals(PatternEncoder.encode(pattern), confirmPwd);
    }

    void notifyResult(boolean match) {
        if (confirmListener != null) {
            confirmListener.onResult(match);
        }
    }

    void onWrongPattern() {
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, 2000);
    }
}
