package com.obtatec.freya.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obtatec.freya.gallery.app.story.data.StoryAlbumSet;
import com.obtatec.freya.gallery.app.story.page.Gallery;
import com.obtatec.freya.gallery.core.data.StateLock;
import com.obtatec.freya.gallery.stubs.FakeMediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Test set-up as a device has it: the MediaStore stand-in holding real photo files in folders of
 * the external storage, and the storage permissions the user granted.
 */
public final class TestMedia {

    private TestMedia() {
    }

    public static Application install() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FakeMediaStore.class, FakeMediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    /** A width by height photo of one colour in a folder of the external storage. */
    public static Uri addPhoto(String folder, String name, int width, int height, int color,
            long dateTakenMs) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        FakeMediaStore.writeImage(file, width, height, color);
        return FakeMediaStore.addImage(RuntimeEnvironment.getApplication(), file, dateTakenMs);
    }

    /** Runs loaders and animations for a while, drawing frames as a device would; returns the last. */
    public static Bitmap settle(Gallery gallery) {
        View root = gallery.uiHandler;
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(40));
            frame.eraseColor(0);
            root.draw(new Canvas(frame));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return frame;
    }

    /**
     * Whether the area of the screen shows the text as the paint draws it somewhere: each pixel the
     * glyphs cover wholly has the paint's colour, and none they leave bare (4 px to the sides, 2 px
     * above and below included) comes near it.
     */
    public static boolean showsText(Bitmap screen, Rect area, String text, Paint paint) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int w = (int) Math.ceil(paint.measureText(text)) + 8;
        int h = metrics.descent - metrics.ascent + 4;
        Bitmap glyphs = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(glyphs).drawText(text, 4, 2 - metrics.ascent, paint);
        int[] ink = new int[w * h];
        glyphs.getPixels(ink, 0, w, 0, 0, w, h);
        int[] shown = new int[area.width() * area.height()];
        screen.getPixels(shown, 0, area.width(), area.left, area.top, area.width(), area.height());
        int c = paint.getColor();
        for (int x = 0; x + w <= area.width(); x++) {
            for (int y = 0; y + h <= area.height(); y++) {
                boolean same = true;
                for (int i = 0; same && i < ink.length; i++) {
                    int p = shown[(y + i / w) * area.width() + x + i % w];
                    int off = Math.max(Math.abs(Color.red(p) - Color.red(c)), Math.max(
                            Math.abs(Color.green(p) - Color.green(c)), Math.abs(Color.blue(p) - Color.blue(c))));
                    same = ink[i] >>> 24 == 255 ? p == c : ink[i] >>> 24 > 0 || off >= 48;
                }
                if (same) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A press on the slot's centre of the home screen held for the given time (800 ms is a long press). */
    public static void touch(Gallery gallery, Rect slot, long holdMillis) {
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    slot.centerX(), slot.centerY(), 0);
            gallery.uiHandler.dispatchTouchEvent(event);
            event.recycle();
            if (action == MotionEvent.ACTION_DOWN) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(holdMillis));
            }
        }
    }

    /** A GIF of two 2x2 frames over a four-colour table (red, green, blue, white): 100, 200 ms. */
    public static byte[] twoFrameGif() {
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

    /** Lets the main looper and the background jobs run until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The stories loaded as the home page's loader loads them: reload starts the job, a later one swaps it in. */
    public static StoryAlbumSet loadStories(StateLock dataManager) throws InterruptedException {
        StoryAlbumSet set = (StoryAlbumSet) dataManager.getMediaSet("/story/all");
        set.reload();
        for (int i = 0; i < 500 && set.isLoading(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        set.reload();
        return set;
    }

    public static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
