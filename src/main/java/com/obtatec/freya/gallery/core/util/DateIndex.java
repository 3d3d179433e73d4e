package com.obtatec.freya.gallery.core.util;

import java.util.Random;

/**
 * Random picks for choosing photos.
 */
public class DateIndex {

    private final Random random = new Random();

    /**
     * A value in [0, n); 0 when n is not positive.
     */
    public int nextInt(int n) {
        return n > 0 ? random.nextInt(n) : 0;
    }

    /**
     * For {a, b}: 0 with probability a/b, otherwise 1. For example {1, 4} gives 0 one time in
     * four.
     */
    public int nextInt(int[] chance) {
        int outOf = chance[1];
        if (outOf <= 0) {
            return 1;
        }
        return random.nextInt(outOf) < chance[0] ? 0 : 1;
    }
}
