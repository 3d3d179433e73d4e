package com.obtatec.freya.gallery.core.data;

/**
 * A reusable byte window: the bytes are data[offset, offset + length).
 */
public class BytesBuffer {
    public byte[] data;
    public int offset;
    public int length;

    public BytesBuffer(int capacity) {
        data = new byte[capacity];
    }
}
