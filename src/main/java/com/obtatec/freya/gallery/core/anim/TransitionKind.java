/*
 * Selects which TransitionView class TransitionManager instantiates from the request's
 * animation-kind key.
 */
package com.obtatec.freya.gallery.core.anim;

public enum TransitionKind {
  Outgoing, Incoming
}
