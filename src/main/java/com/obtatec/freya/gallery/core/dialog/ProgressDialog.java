package com.obtatec.freya.gallery.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtatec.freya.gallery.R;

/**
 * Determinate progress: a message, a horizontal bar and the percentage. The dialog and its views
 * exist from the constructor. Whenever it goes away (dismiss(), or back when cancelable) the
 * {@link #dismissCallback} is told.
 */
public class ProgressDialog implements DialogInterface.OnDismissListener {
    public final Dialog dialog;
    public final ProgressBar progressBar;
    public final TextView progressText;
    public DismissCallback dismissCallback;

    private final TextView messageView;

    public ProgressDialog(Context context) {
        this(context, true);
    }

    public ProgressDialog(Context context, boolean cancelable) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(this);
        messageView = (TextView) dialog.findViewById(R.id.dialog_progress_message);
        progressBar = (ProgressBar) dialog.findViewById(R.id.dialog_progress_bar);
        progressText = (TextView) dialog.findViewById(R.id.dialog_progress_text);
        setProgress(0);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    public void setMax(int max) {
        progressBar.setMax(max);
        setProgress(progressBar.getProgress());
    }

    /** Moves the bar and shows the share of max as a percentage, e.g. 3 of 12 as " 25%". */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        int max = progressBar.getMax();
        int percent = max <= 0 ? 0 : (int) (progressBar.getProgress() * 100L / max);
        progressText.setText(String.format("%3d%%", percent));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface d) {
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }
}
