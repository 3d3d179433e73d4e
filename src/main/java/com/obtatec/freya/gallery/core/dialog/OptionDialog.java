package com.obtatec.freya.gallery.core.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.obtatec.freya.gallery.R;

/**
 * Confirmation with a check box (such as "don't ask again") under the message. OK calls
 * {@link ConfirmListener#onConfirm()}; the caller reads {@link #checkBox} there. Cancel and back
 * do nothing.
 */
public class OptionDialog implements DialogInterface.OnClickListener {
    public final CheckBox checkBox;
    public ConfirmListener listener;

    private final AlertDialog.Builder builder;

    public OptionDialog(Context context) {
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_option, null);
        checkBox = (CheckBox) content.findViewById(R.id.dialog_option_checkbox);
        builder = new AlertDialog.Builder(context);
        builder.setView(content);
    }

    public void setTitle(int resId) {
        builder.setTitle(resId);
    }

    public void setMessage(int resId) {
        builder.setMessage(resId);
    }

    public void setCheckboxText(int resId) {
        checkBox.setText(resId);
    }

    /** Adds the OK and Cancel buttons. */
    public void addButtons() {
        builder.setPositiveButton(R.string.dialog_ok, this);
        builder.setNegativeButton(R.string.dialog_cancel, this);
    }

    public void show() {
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE && listener != null) {
            listener.onConfirm();
        }
    }
}
