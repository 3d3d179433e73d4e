package com.obtatec.freya.gallery.core.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obtatec.freya.gallery.R;

/**
 * Message box with up to two buttons. Each show() builds a fresh AlertDialog from the title,
 * message and button texts set before; a click passes the button (-1 positive, -2 negative) to
 * {@link #listener}, and so does cancelling with back (-2).
 */
public class MessageDialog implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    private final Activity activity;
    public DialogResultListener listener;

    private CharSequence title;
    private CharSequence message;
    private int positiveText = R.string.dialog_ok;
    private int negativeText;

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(int resId) {
        title = activity.getText(resId);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessage(int resId) {
        message = activity.getText(resId);
    }

    public void setPositiveText(int resId) {
        positiveText = resId;
    }

    /** Without a negative text the dialog has only the positive button. */
    public void setNegativeText(int resId) {
        negativeText = resId;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, this);
        if (negativeText != 0) {
            builder.setNegativeButton(negativeText, this);
        }
        builder.setOnCancelListener(this);
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onResult(which);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onResult(DialogInterface.BUTTON_NEGATIVE);
        }
    }
}
