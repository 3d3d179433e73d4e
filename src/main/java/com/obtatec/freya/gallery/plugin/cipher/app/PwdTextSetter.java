/*
 * Puts the question picked from the question list into ConfirmSafePwdActivity's question field,
 * replacing its text.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import com.obtatec.freya.gallery.plugin.cipher.question.QuestionListener;

final class PwdTextSetter implements QuestionListener {

    final ConfirmSafePwdActivity activity ;
    PwdTextSetter(ConfirmSafePwdActivity lock) {
        activity = lock ;
    }

    @Override
    public void onQuestionSelected(String question) {
        activity.questionEdit.setText(question);
    }
}
