/*
 * Tests the GIF decoder on the shared two-frame test GIF and on small streams built here byte by
 * byte. header() writes a 2x2 logical screen with an optional four-colour global table, and
 * control() writes a graphic control extension. image() writes an image whose pixels are
 * colour-table indexes, and decode() appends the trailer and reads the stream. Frames are read by
 * calling advance() and then getNextFrame(), in order, so one frame's disposal shapes the next.
 */
package com.obtatec.freya.gallery.core.gif;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.obtatec.freya.gallery.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StandardGifDecoderTest {
    /**
     * Opaque ARGB values matching the global table's entries 0 to 3.
     */
    private static final int RED = 0xFFFF0000;
    private static final int GREEN = 0xFF00FF00;
    private static final int BLUE = 0xFF0000FF;
    private static final int WHITE = 0xFFFFFFFF;

    @Test
    public void decodesFramesDelaysAndPixels() throws Exception {
        StandardGifDecoder decoder = new StandardGifDecoder();
        decoder.read(new ByteArrayInputStream(TestMedia.twoFrameGif()));
        assertEquals(2, decoder.getFrameCount());
        assertEquals(2, decoder.getWidth());

        decoder.advance();
        // Delays come out in milliseconds: 100 for the first frame and 200 for the second.
        assertEquals(100, decoder.getNextDelay());
        Bitmap first = decoder.getNextFrame();
        assertEquals(RED, first.getPixel(0, 0));
        assertEquals(GREEN, first.getPixel(1, 0));
        assertEquals(BLUE, first.getPixel(0, 1));
        assertEquals(WHITE, first.getPixel(1, 1));

        decoder.advance();
        assertEquals(200, decoder.getNextDelay());
        Bitmap second = decoder.getNextFrame();
        assertEquals(WHITE, second.getPixel(0, 0));
        assertEquals(RED, second.getPixel(1, 1));
    }

    @Test
    public void framesWithoutControlExtensionsKeepTheirOwnPixels() throws Exception {
        ByteArrayOutputStream out = header(true);
        // Indexes 0, 1, 2 and 3 paint red, green, blue and white row by row; the second frame
        // reverses them, so (0,0) turns white.
        image(out, 0, 0, 2, 2, 0, 1, 2, 3);
        image(out, 0, 0, 2, 2, 3, 2, 1, 0);
        StandardGifDecoder decoder = decode(out);

        decoder.advance();
        assertEquals(RED, decoder.getNextFrame().getPixel(0, 0));
        decoder.advance();
        assertEquals(WHITE, decoder.getNextFrame().getPixel(0, 0));
    }

    @Test
    public void framesAfterARestoreToPreviousAreShown() throws Exception {
        ByteArrayOutputStream out = header(true);
        // In the GIF packed field, bits 2 to 4 hold the disposal method: 3 << 2 is restore to
        // previous, 1 << 2 leaves the frame in place, and 2 << 2 restores to background.
        control(out, 3 << 2);
        image(out, 0, 0, 2, 2, 0, 1, 2, 3);
        control(out, 1 << 2);
        image(out, 0, 0, 2, 2, 3, 2, 1, 0);
        control(out, 1 << 2);
        image(out, 0, 0, 2, 2, 1, 1, 1, 1);
        StandardGifDecoder decoder = decode(out);

        decoder.advance();
        decoder.getNextFrame();
        decoder.advance();
        // Frame 2 replaces every pixel, so after frame 1's restore-to-previous its own white
        // shows; frame 3 is all index 1, which is green.
        assertEquals(WHITE, decoder.getNextFrame().getPixel(0, 0));
        decoder.advance();
        assertEquals(GREEN, decoder.getNextFrame().getPixel(0, 0));
    }

    @Test
    public void restoreToBackgroundKeepsTheRestOfTheImage() throws Exception {
        ByteArrayOutputStream out = header(true);
        control(out, 1 << 2);
        image(out, 0, 0, 2, 2, 0, 1, 2, 3);
        control(out, 2 << 2);
        // Frame 2 covers only (0,0) and is cleared to background afterwards. Frame 3 covers only
        // (1,1), so (1,0) must still show frame 1's green.
        image(out, 0, 0, 1, 1, 3);
        control(out, 1 << 2);
        image(out, 1, 1, 1, 1, 0);
        StandardGifDecoder decoder = decode(out);

        decoder.advance();
        // Every frame is rendered in turn, since the third frame's picture builds on what the
        // first two left.
        decoder.getNextFrame();
        decoder.advance();
        decoder.getNextFrame();
        decoder.advance();
        Bitmap third = decoder.getNextFrame();
        assertEquals(GREEN, third.getPixel(1, 0));
        assertEquals(RED, third.getPixel(1, 1));
    }

    @Test(expected = FormatException.class)
    public void aTransparentFrameWithoutAColorTableIsAFormatError() throws Exception {
        ByteArrayOutputStream out = header(false);
        // Bit 0 of the packed field marks a transparent index, but header(false) gave no colour
        // table at all, so getNextFrame must throw FormatException.
        control(out, 1);
        image(out, 0, 0, 2, 2, 0, 1, 2, 3);
        StandardGifDecoder decoder = decode(out);
        decoder.advance();
        decoder.getNextFrame();
    }

    /** Ends the stream and reads it. */
    private static StandardGifDecoder decode(ByteArrayOutputStream out) {
        out.write(0x3B);
        StandardGifDecoder decoder = new StandardGifDecoder();
        decoder.read(new ByteArrayInputStream(out.toByteArray()));
        return decoder;
    }

    /** A 2x2 screen, with a global table of red, green, blue and white when asked for. */
    private static ByteArrayOutputStream header(boolean globalTable) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("GIF89a".getBytes());
        out.writeBytes(new byte[] {2, 0, 2, 0, (byte) (globalTable ? 0x81 : 0), 0, 0});
        if (globalTable) {
            out.writeBytes(new byte[] {(byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255,
                    (byte) 255, (byte) 255, (byte) 255});
        }
        return out;
    }

    /** A graphic control extension with the given packed fields and a 100 ms delay. */
    private static void control(ByteArrayOutputStream out, int packed) {
        out.writeBytes(new byte[] {0x21, (byte) 0xF9, 4, (byte) packed, 10, 0, 0, 0});
    }

    /** An image without a local table; a clear code before every two pixels keeps the codes 3 bits wide. */
    private static void image(ByteArrayOutputStream out, int x, int y, int w, int h, int... pixels) {
        out.writeBytes(new byte[] {0x2C, (byte) x, 0, (byte) y, 0, (byte) w, 0, (byte) h, 0, 0, 2});
        // Codes are packed low bit first into a long, 3 bits each, so at most 21 codes fit; that
        // is 13 pixels at most, since 7 clears, 13 pixels and the end code make 21.
        long bits = 0;
        int n = 0;
        for (int i = 0; i < pixels.length; i++) {
            if (i % 2 == 0) {
                // 4 is the clear code for an LZW minimum code size of 2, the last byte of the
                // descriptor above, and 5 below is the end code.
                bits |= 4L << (3 * n++);
            }
            bits |= (long) pixels[i] << (3 * n++);
        }
        bits |= 5L << (3 * n++);
        // Four pixels give clear, p0, p1, clear, p2, p3, end: 7 codes and 21 bits, so size is (21
        // + 7) / 8 = 3 bytes.
        int size = (3 * n + 7) / 8;
        out.write(size);
        for (int i = 0; i < size; i++) {
            out.write((int) (bits >> (8 * i)));
        }
        // A zero-length sub-block closes the image data.
        out.write(0);
    }

    @Test(expected = RuntimeException.class)
    public void rejectsAGifWithoutFrames() {
        // These are the bytes header(false) and decode() would produce with no image in between,
        // and read must throw on them.
        byte[] empty = {'G', 'I', 'F', '8', '9', 'a', 2, 0, 2, 0, 0, 0, 0, 0x3B};
        new StandardGifDecoder().read(new ByteArrayInputStream(empty));
    }
}
