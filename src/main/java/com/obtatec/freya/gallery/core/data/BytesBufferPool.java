/*
 * Lends byte buffers of one fixed capacity and keeps returned ones on a bounded free list, so they
 * are reused before new arrays are allocated.
 */
package com.obtatec.freya.gallery.core.data;

import java.util.ArrayList;

/**
 * Keeps a few {@link BytesBuffer}s for reuse: get() one, recycle() it when done.
 */
public class BytesBufferPool {

    private final int poolSize;
    private final int bufferSize;
    private final ArrayList<BytesBuffer> free;

    public BytesBufferPool(int poolSize, int bufferSize) {
        this.poolSize = poolSize;
        this.bufferSize = bufferSize;
        this.free = new ArrayList<BytesBuffer>(poolSize);
    }

    public synchronized BytesBuffer get() {
        int n = free.size();
        // Takes the most recently recycled buffer first; when the list is empty it allocates one,
        // so the result is never null.
        return n > 0 ? free.remove(n - 1) : new BytesBuffer(bufferSize);
    }

    public synchronized void recycle(BytesBuffer buffer) {
        // A buffer whose array was swapped for another size is dropped, so every pooled array
        // stays bufferSize long.
        if (buffer == null || buffer.data.length != bufferSize) {
            return;
        }
        if (free.size() < poolSize) {
            buffer.offset = 0;
            buffer.length = 0;
            free.add(buffer);
        }
    }
}
