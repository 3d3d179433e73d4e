/*
 * Asks an OK/Cancel question in an AlertDialog that is rebuilt on each show() from the title and
 * message set before it, and passes the chosen button code to the listener. Both callbacks clear
 * the stored dialog, so a dismiss() after the user has answered does nothing.
 */
package com.obtatec.freya.gallery.core.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obtatec.freya.gallery.R;

/**
 * OK/Cancel question. OK passes -1 (DialogInterface.BUTTON_POSITIVE) to {@link #listener};
 * Cancel and back pass -2.
 */
public class ConfirmDialog implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    private final Context context;
    public DialogResultListener listener;

    private CharSequence title;
    private CharSequence message;
    private AlertDialog dialog;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle(int resId) {
        title = context.getText(resId);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessage(int resId) {
        message = context.getText(resId);
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The title is optional; the message is set unconditionally.
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_ok, this);
        builder.setNegativeButton(R.string.dialog_cancel, this);
        builder.setOnCancelListener(this);
        // Keeps the shown dialog so dismiss() can close it; calling show() again replaces the
        // stored dialog.
        dialog = builder.show();
    }

    /** Closes the dialog without a result; does nothing if it is not showing. */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // The dialog closes itself after a button click, so the reference is dropped here.
        dialog = null;
        if (listener != null) {
            listener.onResult(which);
        }
    }

    @Override
    public void onCancel(DialogInterface d) {
        // Back closes the dialog without a button, so the result is reported as if Cancel (-2) had
        // been pressed.
        dialog = null;
        if (listener != null) {
            listener.onResult(DialogInterface.BUTTON_NEGATIVE);
        }
    }
}
