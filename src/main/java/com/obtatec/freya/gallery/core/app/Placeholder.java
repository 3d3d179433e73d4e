/*
 * Declares an empty final class with no fields or methods.
 */
package com.obtatec.freya.gallery.core.app;

public final class Placeholder {
}
