/*
 * Puts the question picked from the question list into ModifySQActivity's question field,
 * replacing its text.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import com.obtatec.freya.gallery.plugin.cipher.question.QuestionListener;

final class SqTextSetter implements QuestionListener {

    final ModifySQActivity activity;
    SqTextSetter(ModifySQActivity modify) {
        activity = modify ;
    }

    @Override
    public void onQuestionSelected(String question) {
        activity.questionEdit.setText(question);
    }
}
