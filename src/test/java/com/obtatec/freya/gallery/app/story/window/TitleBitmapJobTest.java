package com.obtatec.freya.gallery.app.story.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.graphics.Bitmap;

import com.obtatec.freya.gallery.app.story.view.StoryTitleSpec;
import com.obtatec.freya.gallery.core.app.StoryConfig;
import com.obtatec.freya.gallery.core.util.CancelListener;
import com.obtatec.freya.gallery.core.util.CancelSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleBitmapJobTest {

    @Test
    public void titleNamesTodayYesterdayOrTheDayAndMonth() {
        Application app = RuntimeEnvironment.getApplication();
        Calendar c = Calendar.getInstance();
        assertEquals("Today", TitleBitmapJob.getDayText(app, c.getTimeInMillis()));
        c.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("Yesterday", TitleBitmapJob.getDayText(app, c.getTimeInMillis()));
        c.clear();
        c.set(2024, Calendar.MARCH, 12, 18, 0);
        assertEquals("12", TitleBitmapJob.getDayText(app, c.getTimeInMillis()));

        LayoutConfig config = new LayoutConfig(app);
        config.configure(Locale.US);
        assertEquals("Mar 2024", TitleBitmapJob.getMonthYearText(config, c.getTimeInMillis()));
    }

    @Test
    public void titleBitmapSpansTheRowWithTextOnTheBackground() {
        Application app = RuntimeEnvironment.getApplication();
        StoryTitleSpec spec = StoryConfig.getInstance(app).titleStyle;
        LayoutConfig config = new LayoutConfig(app);
        Bitmap bitmap = (Bitmap) new TitleBitmapJob(config, app, 0L, "Somewhere", "3")
                .run(new CancelSignal() {
                    public boolean isCancelled() {
                        return false;
                    }

                    public boolean setMode(int mode) {
                        return true;
                    }

                    public void onEvent(CancelListener listener) {
                    }
                });
        assertEquals(spec.thumbWidth, bitmap.getWidth());
        assertEquals(spec.titleHeight, bitmap.getHeight());
        // Background at the middle of the row, text near the left edge above the baseline.
        assertEquals(spec.bgColor, bitmap.getPixel(spec.thumbWidth / 2, 1));
        int textPixels = 0;
        for (int x = spec.leftPadding; x < spec.leftPadding + spec.monthSize; x++) {
            for (int y = 0; y < spec.titleHeight; y++) {
                if (bitmap.getPixel(x, y) != spec.bgColor) {
                    textPixels++;
                }
            }
        }
        assertNotEquals(0, textPixels);
    }
}
