package com.obtatec.freya.gallery.core.util;

/**
 * State of a GIF gesture: the focus point and the pointer span now and at its start.
 */
public class GestureEvent {

    public float x;
    public float y;
    public float span;
    public float startSpan;
}
