package com.obtatec.freya.gallery.core.gif;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StandardGifDecoderTest {
    private static final int RED = 0xFFFF0000;
    private static final int GREEN = 0xFF00FF00;
    private static final int BLUE = 0xFF0000FF;
    private static final int WHITE = 0xFFFFFFFF;

    /** Two 2x2 frames over a four-colour table, 100 ms and 200 ms. */
    private static byte[] twoFrameGif() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("GIF89a".getBytes());
        out.writeBytes(new byte[] {2, 0, 2, 0, (byte) 0x81, 0, 0});
        out.writeBytes(new byte[] {(byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255,
                (byte) 255, (byte) 255, (byte) 255});
        frame(out, 10, new int[] {0, 1, 2, 3});
        frame(out, 20, new int[] {3, 2, 1, 0});
        out.write(0x3B);
        return out.toByteArray();
    }

    /** A graphic control extension and a full-size image; its LZW codes stay 3 bits wide. */
    private static void frame(ByteArrayOutputStream out, int delayCs, int[] pixels) {
        out.writeBytes(new byte[] {0x21, (byte) 0xF9, 4, 4, (byte) delayCs, 0, 0, 0});
        out.writeBytes(new byte[] {0x2C, 0, 0, 0, 0, 2, 0, 2, 0, 0, 2});
        int[] codes = {4, pixels[0], pixels[1], 4, pixels[2], pixels[3], 5};
        long bits = 0;
        for (int i = 0; i < codes.length; i++) {
            bits |= (long) codes[i] << (3 * i);
        }
        out.writeBytes(new byte[] {3, (byte) bits, (byte) (bits >> 8), (byte) (bits >> 16), 0});
    }

    @Test
    public void decodesFramesDelaysAndPixels() throws Exception {
        StandardGifDecoder decoder = new StandardGifDecoder();
        decoder.read(new ByteArrayInputStream(twoFrameGif()));
        assertEquals(2, decoder.getFrameCount());
        assertEquals(2, decoder.getWidth());

        decoder.advance();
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

    @Test(expected = RuntimeException.class)
    public void rejectsAGifWithoutFrames() {
        byte[] empty = {'G', 'I', 'F', '8', '9', 'a', 2, 0, 2, 0, 0, 0, 0, 0x3B};
        new StandardGifDecoder().read(new ByteArrayInputStream(empty));
    }
}
