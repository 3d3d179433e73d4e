/*
 * Shows the preset security questions, read from a string array, in a titled list dialog; tapping
 * one dismisses the dialog and passes that question's text to the public listener field, which the
 * caller sets before or after show().
 */
package com.obtatec.freya.gallery.plugin.cipher.question;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obtatec.freya.gallery.R;

/**
 * List of preset security questions; a tap hands the question text to {@link #listener}.
 */
public final class QuestionDialog implements DialogInterface.OnClickListener {
    public QuestionListener listener;
    private final Activity activity;
    private final String[] questions;

    public QuestionDialog(Activity activity) {
        this.activity = activity;
        questions = activity.getResources().getStringArray(R.array.cq_questions);
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.set_security_question_title)
                .setItems(questions, this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The index is checked against the array bounds so only a listed question is passed on;
        // with no listener set, the pick is dropped after the dialog closes.
        if (listener != null && which >= 0 && which < questions.length) {
            listener.onQuestionSelected(questions[which]);
        }
    }
}
