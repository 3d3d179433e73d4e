package com.obtatec.freya.gallery.core.dialog;

/**
 * Told when a ProgressDialog goes away, whether dismissed by code or cancelled by the user.
 */
public interface DismissCallback {
    void onDismiss();
}
