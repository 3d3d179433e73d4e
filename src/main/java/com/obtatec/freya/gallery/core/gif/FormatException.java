package com.obtatec.freya.gallery.core.gif;

/**
 * Decoding error, parsing exception.
 */
public final class FormatException extends Exception {
}
