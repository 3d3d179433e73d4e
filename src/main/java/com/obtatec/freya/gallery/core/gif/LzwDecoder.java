package com.obtatec.freya.gallery.core.gif;

import java.io.IOException;
import java.io.InputStream;

/**
 * Incremental LZW decoder for GIF image data.
 */
public final class LzwDecoder {

    private static final int[] MASKS = new int[] { 0x0000, 0x0001, 0x0003, 0x0007, 0x000F, 
                                                   0x001F, 0x003F, 0x007F, 0x00FF,
                                                   0x01FF, 0x03FF, 0x07FF, 0x0FFF };

    private static final int MAX_STACK_SIZE = 4096; // 2^12(4096)
    private static final int NULL_CODE = 4098; // marks an unused table entry

    int blockIndex; // position in the current data block
    int blockSize;

    int bitCount; // number of bits in the bit buffer

    long bitBuffer;

    int oldCode; // previous code 
    int clearCode;
    int maxCode; // code count that triggers the next code size
    int codeSize; // current LZW code size

    int nextCode; // next unused code
    int endCode; // end of information code

    int stackTop; // number of pixels waiting on the pixel stack

    final int[] prefix = new int[MAX_STACK_SIZE];
    private final byte[] pixelStack = new byte[MAX_STACK_SIZE];
    private final byte[] suffix = new byte[MAX_STACK_SIZE];

    private final byte[] block = new byte[512];

    int initCodeSize; // initial code size
    int eof; // 1 once the terminating block has been read

    /**
     * Follows the prefix chain of a code down to its first pixel value.
     */
    private static int firstCode(int[] prefix, int nextCode, int clearCode) {
        int stackTop = 0;
        while (nextCode > clearCode) {
            if (stackTop > MAX_STACK_SIZE - 1) {
                break;
            }
            if (nextCode > MAX_STACK_SIZE - 1) {
                nextCode = NULL_CODE;
                break;
            }
            nextCode = prefix[nextCode];
            stackTop++;
        }
        return nextCode;
    }

    /**
     * Decodes nbyte pixel indices into dst starting at startIndex.
     * Decoder state is kept between calls so a frame can be decoded line by line.
     */
    final void read(InputStream is, byte[] dst, int startIndex, int nbyte) throws IOException {
        int endIndex = startIndex + nbyte;
        final int[] prefix = this.prefix;
        final byte[] suffix = this.suffix;
        final byte[] pixelStack = this.pixelStack;
        final int endCode = this.endCode;
        final int clearCode = this.clearCode;

        int oldCode = this.oldCode; // previous code 

        int stackTop = this.stackTop; // Stack pointer
        // flush pixels left on the stack by the previous call
        while (stackTop != 0 && startIndex < endIndex) {
            dst[startIndex++] = pixelStack[--stackTop];
        }
        while (startIndex < endIndex) {
            // fill the bit buffer until a whole code is available
            while (this.bitCount < this.codeSize) {
                int b;
                if (this.eof == 1) {
                    b = 0;
                } else {
                    final byte[] block = this.block;
                    if (this.blockIndex == this.blockSize) { // read a new data block
                        this.blockSize = is.read();
                        if (this.blockSize == 0) {
                            this.eof = 1;
                            b = 0;
                        } else {
                            int len = is.read(block, 0, this.blockSize);
                            for (int i = len; i < this.blockSize; i++) {
                                block[i] = 0x00; // pad a short block
                            }
                            b = block[0];
                            this.blockIndex = 1;
                            b &= 0xff;
                        }
                    } else {
                        b = block[this.blockIndex++];
                        b &= 0xff;
                    }
                }
                this.bitBuffer |= ((long)b << this.bitCount);
                this.bitCount += 8;
            }
            int code = (int)(this.bitBuffer & MASKS[this.codeSize]);
            this.bitBuffer >>= this.codeSize;
            this.bitCount -= this.codeSize;

            if (this.nextCode < 4097) {
                this.nextCode++;
                if (this.nextCode > this.maxCode && this.codeSize < 12) {
                    this.maxCode <<= 1;
                    this.codeSize++;
                }
            }
            if (code == endCode) { // END
                if (startIndex != endIndex - 1) {
                    return;
                }
                startIndex++;
                continue;
            }
            if (code == clearCode) { // RESET
                for (int j = 0; j <= 4095; j++) {
                    prefix[j] = NULL_CODE;
                }
                this.nextCode = this.endCode + 1;
                this.codeSize = this.initCodeSize + 1;
                this.maxCode = 1 << this.codeSize;

                oldCode = NULL_CODE;
                this.oldCode = oldCode;
            } else {
                int readCode = code;
                if (code < clearCode) { // literal pixel
                    dst[startIndex++] = (byte)code;
                } else {
                    if (code < 0 || code > 4095) {
                        return;
                    }
                    if (prefix[code] == NULL_CODE) {
                        // code not in the table yet: it must be the one being defined now
                        if (code != this.nextCode - 2) {
                            return;
                        }
                        pixelStack[stackTop++] = suffix[this.nextCode - 2] = (byte)firstCode(prefix, oldCode, clearCode);
                        code = oldCode;
                    }
                    // unwind the code onto the pixel stack
                    int steps = -1;
                    while (++steps <= 4095 && code > clearCode && code <= 4095) {
                        pixelStack[stackTop++] = suffix[code];
                        code = prefix[code];
                    }
                    if (steps >= 4095 || code > 4095) {
                        return;
                    }
                    pixelStack[stackTop++] = (byte)code;
                    // POP to dst array.
                    while (stackTop != 0 && startIndex < endIndex) {
                        dst[startIndex++] = pixelStack[--stackTop];
                    }
                }
                // add the new table entry
                int nextCode = this.nextCode - 2;
                if (oldCode != NULL_CODE && prefix[nextCode] == NULL_CODE) {
                    prefix[nextCode] = oldCode;
                    if (readCode == nextCode) {
                        suffix[nextCode] = (byte)firstCode(prefix, oldCode, clearCode);
                    } else {
                        suffix[nextCode] = (byte)firstCode(prefix, readCode, clearCode);
                    }
                }
                oldCode = readCode;
            }
        }
        this.oldCode = oldCode;
        this.stackTop = stackTop;
    }
}
