package com.obtatec.freya.gallery.plugin.cipher.question;

/**
 * Receives the security question picked in a {@link QuestionDialog}.
 */
public interface QuestionListener {
    void onQuestionSelected(String question);
}
