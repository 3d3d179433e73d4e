package com.obtatec.freya.gallery.core.gif;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.obtatec.freya.gallery.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class StandardGifDecoderTest {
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
