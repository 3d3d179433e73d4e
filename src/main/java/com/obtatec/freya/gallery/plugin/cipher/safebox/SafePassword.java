/*
 * Immutable pair of a security question and its encrypted answer, set once in the constructor.
 */
package com.obtatec.freya.gallery.plugin.cipher.safebox;

public final class SafePassword {
    public SafePassword(String question, String encryptedAnswer) {
        this.question = question;
        this.encryptedAnswer = encryptedAnswer;
    }

    public final String question;
    public final String encryptedAnswer;
}
