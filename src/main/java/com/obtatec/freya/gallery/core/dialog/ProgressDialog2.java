package com.obtatec.freya.gallery.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.obtatec.freya.gallery.R;

/**
 * Indeterminate "please wait" dialog (spinner and message) that the user cannot cancel. The
 * dialog exists from the constructor, so callers may ask {@code dialog.isShowing()} at any time.
 */
public class ProgressDialog2 {
    public final Dialog dialog;
    private final TextView messageView;

    public ProgressDialog2(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress_indeterminate);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        messageView = (TextView) dialog.findViewById(R.id.dialog_progress_message);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
