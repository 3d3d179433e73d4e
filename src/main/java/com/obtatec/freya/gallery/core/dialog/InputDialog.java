/*
 * Collects one line of text in an AlertDialog whose builder is set up in the constructor. Callers
 * add a title and buttons and may prefill the field, then call show(), which creates the dialog
 * from the builder. Every text change rechecks the positive button, so an empty or all-blank entry
 * cannot be confirmed. Clicks are mapped so the listener only sees RESULT_OK or -2.
 */
package com.obtatec.freya.gallery.core.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.obtatec.freya.gallery.R;

/**
 * One-line text input. The positive button passes {@link #RESULT_OK} (2) to {@link #listener} and
 * is enabled only while the trimmed text is not empty; the negative button and back pass -2.
 * The edit field exists from the constructor, so callers can fill and select it before show().
 */
public class InputDialog implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, TextWatcher {
    /** Result of the positive button. */
    public static final int RESULT_OK = 2;

    private final Context context;
    private final View content;
    public final EditText editText;
    public DialogResultListener listener;

    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    public InputDialog(Context context) {
        this.context = context;
        content = LayoutInflater.from(context).inflate(R.layout.dialog_input, null);
        editText = (EditText) content.findViewById(R.id.dialog_input_text);
        // The listener is registered before any setText, so a prefill also passes through
        // afterTextChanged; that call does nothing until show() has made the dialog.
        editText.addTextChangedListener(this);
        builder = new AlertDialog.Builder(context);
        builder.setView(content);
        // Back is reported even when addNegativeButton was never called.
        builder.setOnCancelListener(this);
    }

    public void setTitle(int resId) {
        builder.setTitle(resId);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /** The text as typed, without leading and trailing blanks. */
    public String getText() {
        // For example, "  a " gives "a", while "   " gives "", which disables the positive button.
        return editText.getText().toString().trim();
    }

    public void addPositiveButton() {
        builder.setPositiveButton(R.string.dialog_ok, this);
    }

    public void addNegativeButton() {
        builder.setNegativeButton(R.string.dialog_cancel, this);
    }

    public void show() {
        // Buttons must be added before this call, because the dialog is built from the builder's
        // state at this point.
        dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        editText.requestFocus();
        // This runs after show(), when the buttons exist, and sets the starting enabled state for
        // any prefilled text.
        updatePositiveButton();
    }

    private void updatePositiveButton() {
        // Text set before show() arrives here while there is no dialog yet.
        if (dialog == null) {
            return;
        }
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // There is no positive button when addPositiveButton was not called.
        if (positive != null) {
            positive.setEnabled(getText().length() > 0);
        }
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        if (listener != null) {
            // The positive button (-1) becomes RESULT_OK (2); any other button becomes -2.
            listener.onResult(which == DialogInterface.BUTTON_POSITIVE ? RESULT_OK : DialogInterface.BUTTON_NEGATIVE);
        }
    }

    @Override
    public void onCancel(DialogInterface d) {
        if (listener != null) {
            listener.onResult(DialogInterface.BUTTON_NEGATIVE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updatePositiveButton();
    }
}
