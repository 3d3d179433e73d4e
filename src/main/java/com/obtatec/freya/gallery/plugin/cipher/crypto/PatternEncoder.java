package com.obtatec.freya.gallery.plugin.cipher.crypto;

import com.obtatec.freya.gallery.plugin.cipher.ui.LockPatternView;

import java.util.List;

/**
 * Turns a drawn lock pattern into the bytes stored as the safe-box key (SafeBox.saveKey) and
 * compared on unlock (ConfirmLockPatternView.checkPattern).
 */
public final class PatternEncoder {

    private PatternEncoder() {
    }

    /**
     * One byte per cell, in drawing order: {@code row * 3 + column}. For example the pattern
     * top-left, top-middle, top-right, centre gives {0, 1, 2, 4}.
     */
    public static byte[] encode(List cells) {
        byte[] res = new byte[cells.size()];
        for (int i = 0; i < res.length; i++) {
            LockPatternView.Cell cell = (LockPatternView.Cell) cells.get(i);
            res[i] = (byte) (cell.row * 3 + cell.column);
        }
        return res;
    }
}
