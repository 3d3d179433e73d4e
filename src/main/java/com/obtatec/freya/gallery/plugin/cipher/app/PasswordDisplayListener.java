/*
 * Copies the question the user picked into the activity's question field.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import com.obtatec.freya.gallery.plugin.cipher.question.QuestionListener;

final class PasswordDisplayListener implements QuestionListener
{
    final SetSafePwdActivity activity;

    PasswordDisplayListener(SetSafePwdActivity setSafePwdActivity)
    {
        activity = setSafePwdActivity;
    }

    @Override
    public final void onQuestionSelected(String question)
    {
        // The chosen text replaces whatever the field held before.
        activity.questionEdit.setText(question);
    }
}
