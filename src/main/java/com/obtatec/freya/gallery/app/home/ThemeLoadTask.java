/*
 * Background job that picks a media item for the home header, builds its cover and date strip, and
 * posts the results to the loader's handler. Message 1 carries the cover and strip, message 2 the
 * blurred preview and message 3 the item. The first run takes the album's cover item. Later runs
 * prefer a photo from one of today's festivals in the past two years, then fall back to a photo
 * for today or a random item. When no item or no bitmap is found, null messages clear what is
 * shown; message 3 is sent on every return path, which frees the loader for its next load.
 */
package com.obtatec.freya.gallery.app.home;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.home.festival.CalendarDate;
import com.obtatec.freya.gallery.app.home.festival.FestivalCalendar;
import com.obtatec.freya.gallery.app.story.data.StoryCoverAlbum;
import com.obtatec.freya.gallery.core.data.BitmapPool;
import com.obtatec.freya.gallery.core.data.DecodeUtils;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.util.BitmapUtils;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.IntentUtils;
import com.obtatec.freya.gallery.core.util.Job;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

final class ThemeLoadTask
    implements Job
{
    final ThemeBitmapLoader owner;

 ThemeLoadTask(ThemeBitmapLoader bitmaploader)
    {
        super();
        owner = bitmaploader;
    }

    @Override
    public final Object run(CancelSignal cancelsignal)
    {
        FestivalCalendar.updateFestivals();
        // The root album and its DatePhotoFinder are created on the first run and reused after
        // that.
        if(owner.rootAlbum == null)
        {
            owner.rootAlbum = owner.host.getDataManager().getMediaSet(StoryCoverAlbum.COVER_PATH);
            owner.thumbPicker = new DatePhotoFinder(owner.rootAlbum);
        }
        MediaItem mediaitem;
        // break search leaves this block with mediaitem set and skips the today and random picks.
        search:
        {
        // Using the cover item on the first run avoids enumerating the album.
        if(owner.firstLoad)
        {
            owner.firstLoad = false;
            mediaitem = owner.rootAlbum.getCoverMediaItem();
        } else {
                DatePhotoFinder datephotofinder = owner.thumbPicker;
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Only the previous two years are searched: for year Y that is Y - 1, then Y - 2.
        int lastYear = year - 1;
        int yearBeforeLast = year - 2;
        int festivalIds[] = FestivalCalendar.getFestivalDays(new CalendarDate(year, month, day));
        ArrayList arraylist = new ArrayList();
        // Every item of the album is collected again on each run and sorted before searching.
        datephotofinder.album.enumerateItems(new PhotoCollector(datephotofinder, arraylist));
        Collections.sort(arraylist, DatePhotoFinder.COMPARATOR);
        // Prefer a photo taken on one of today's festivals in the last two years
        if(festivalIds != null) {
            // Festivals are tried in order, and for each one last year is tried before the year
            // before; the first photo found wins.
            for(int j1 = 0; j1 < festivalIds.length; j1++)
            {
                for(int pastYear = lastYear; pastYear >= yearBeforeLast; pastYear--)
                {
                    CalendarDate festivalDate = null;
                    // In the Chinese locale the date from findFestivalDate is tried first, with
                    // findWesternFestivalDate used when it returns null; other locales use only
                    // the latter.
                    if(IntentUtils.isChineseLocale())
                    {
                        festivalDate = FestivalCalendar.findFestivalDate(pastYear, festivalIds[j1]);
                    }
                    if(festivalDate == null)
                    {
                        festivalDate = FestivalCalendar.findWesternFestivalDate(pastYear, festivalIds[j1]);
                    }
                    MediaItem photo = datephotofinder.findPhotoOnDate(arraylist, festivalDate);
                    if(photo != null)
                    {
                        mediaitem = photo;
                        break search;
                    }
                }

            }

        }
        // With the todayChance odds (1 in 4) a photo for today is tried first. Otherwise, or when none
        // is found, a random item is used. An empty list yields no item.
        if(datephotofinder.random.nextInt(datephotofinder.todayChance) != 0 || (mediaitem = datephotofinder.findPhotoForToday(arraylist)) == null)
        {
            // nextInt(itemCount) picks an index from 0 to itemCount - 1, and the size check avoids
            // nextInt(0), which would throw.
            int itemCount = arraylist.size();
            if(itemCount > 0)
                mediaitem = (MediaItem)arraylist.get(datephotofinder.random.nextInt(itemCount));
             else
                mediaitem = null;
        }
        }
        }
          
        // With no item, null messages empty both cover slots and the preview, and message 3 resets
        // currentItem and currentVersion to null and 0.
        if(mediaitem == null)
        {
            owner.handler.sendMessage(owner.handler.obtainMessage(1, null));
            owner.handler.sendMessage(owner.handler.obtainMessage(2, null));
            owner.handler.sendMessage(owner.handler.obtainMessage(3, null));
            return null;
        }
        // For the same object at the same dataVersion, the shown bitmaps are kept and only message
        // 3 is sent to end the load.
        if(owner.currentItem == mediaitem && owner.currentVersion == mediaitem.dataVersion)
        {
            owner.handler.sendMessage(owner.handler.obtainMessage(3, mediaitem));
            return null;
        }
        // Cache type 5 holds covers keyed by path, data version and rotation; saveToCache below
        // writes to the same key.
        Bitmap bitmap = owner.getCachedBitmap(cancelsignal, mediaitem.path, mediaitem.getDataVersion(), mediaitem.getRotation(), 5);
        if(bitmap == null)
        {
            bitmap = ThemeBitmapLoader.decodeItemBitmap(mediaitem, owner.bitmapWidth, owner.bitmapHeight);
            if(bitmap != null)
            {
                int targetWidth = owner.bitmapWidth;
                int targetHeight = owner.bitmapHeight;
                // The larger ratio fills the target box: a 2160 by 1620 decode into 1080 by 600
                // gives max(0.5, 0.37) = 0.5, so 1080 by 810.
                float f = Math.max((float)targetWidth / (float)bitmap.getWidth(), (float)targetHeight / (float)bitmap.getHeight());
                bitmap = DecodeUtils.normalize(BitmapUtils.resizeByScale(bitmap, f, true));
                owner.saveToCache(bitmap, mediaitem, 5);
            }
        }
        // On a failed decode the display is cleared and message 4 is queued as a retry after one
        // second, with earlier 4s removed so only one retry waits. Message 3 is handled first, so
        // pendingLoad is clear when the retry runs.
        if(bitmap == null)
        {
            owner.handler.sendMessage(owner.handler.obtainMessage(1, null));
            owner.handler.sendMessage(owner.handler.obtainMessage(2, null));
            owner.handler.sendMessage(owner.handler.obtainMessage(3, null));
            owner.handler.removeMessages(4);
            owner.handler.sendEmptyMessageDelayed(4, 1000L);
            return null;
        }
        // Index 0 is the title, 1 the subtitle and 2 the date line; drawText skips null lines.
        String textLines[] = {
            null, null, null
        };
        boolean chineseLocale = IntentUtils.isChineseLocale();
        Resources resources = owner.host.getResources();
        StringBuilder stringbuilder = new StringBuilder();
        long dateTaken = mediaitem.getDateTaken();
        // Today's year, month and day are read before setTimeInMillis reuses the calendar for the
        // taken date, so this order matters.
        Calendar calendar1 = Calendar.getInstance();
        int year = calendar1.get(Calendar.YEAR);
        int month = calendar1.get(Calendar.MONTH) + 1;
        int day = calendar1.get(Calendar.DAY_OF_MONTH);
        calendar1.setTimeInMillis(dateTaken);
        int takenYear = calendar1.get(Calendar.YEAR);
        int takenMonth = calendar1.get(Calendar.MONTH) + 1;
        int takenDay = calendar1.get(Calendar.DAY_OF_MONTH);
        int takenHour = calendar1.get(Calendar.HOUR_OF_DAY);
        int festivalIds[] = FestivalCalendar.getFestivalDays(new CalendarDate(takenYear, takenMonth, takenDay));
        int timeOfDayId = FestivalCalendar.getTimeRegionStringId(takenHour);
        String timeOfDay = resources.getString(timeOfDayId);
        // Text is chosen in this order: a festival on the taken date, then the same month and day
        // this year, last year or the year before, and otherwise a full date line.
        if(festivalIds != null)
        {
            String yearWord;
            String festivalName;
            // The year word exists only for one or two years back, so older festival photos get no
            // year label.
            if(takenYear == year - 1)
                yearWord = resources.getString(R.string.last_year);
            else
            if(takenYear == year - 2)
                yearWord = resources.getString(R.string.qian_year);
            else
                yearWord = null;
            // Only the first festival of the taken date is named.
            festivalName = resources.getString(festivalIds[0]);
            // The Chinese layout joins the year word and festival into one subtitle; other locales
            // put the year word on its own title line.
            if(chineseLocale)
            {
                if(yearWord != null)
                    festivalName = (new StringBuilder()).append(yearWord).append(festivalName).toString();
                textLines[1] = festivalName;
            } else
            {
                textLines[0] = yearWord;
                textLines[1] = festivalName;
            }
            textLines[2] = timeOfDay;
        } else
        if(takenYear == year && takenMonth == month && takenDay == day)
        {
            textLines[1] = resources.getString(R.string.this_year_today);
            textLines[2] = timeOfDay;
        } else
        if(takenYear == year - 1 && takenMonth == month && takenDay == day)
        {
            textLines[1] = resources.getString(R.string.last_year_today);
            textLines[2] = timeOfDay;
        } else
        if(takenYear == year - 2 && takenMonth == month && takenDay == day)
        {
            textLines[1] = resources.getString(R.string.qian_year_today);
            textLines[2] = timeOfDay;
        } else
        {
            // The full date line holds year, month and day, each followed by its suffix string,
            // then the weekday name in the default locale and the time of day.
            stringbuilder.append(takenYear).append(resources.getString(R.string.date_year)).append(takenMonth).append(resources.getString(R.string.date_month)).append(takenDay).append(resources.getString(R.string.date_day)).append(" ");
            stringbuilder.append(calendar1.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())).append(" ").append(timeOfDay);
            textLines[2] = stringbuilder.toString();
        }
        String title = textLines[0];
        String subtitle = textLines[1];
        String dateLine = textLines[2];
        boolean chineseStrip = IntentUtils.isChineseLocale();
        int stripWidth = owner.bitmapWidth;
        int stripHeight = owner.rowHeight;
        // A mutable pooled bitmap of the strip size is reused after being erased; otherwise a new
        // ARGB_8888 bitmap is made.
        Bitmap strip = BitmapPool.getInstance().get(stripWidth, stripHeight);
        if(strip == null || !strip.isMutable())
        {
            strip = Bitmap.createBitmap(stripWidth, stripHeight, android.graphics.Bitmap.Config.ARGB_8888);
        } else
        {
            strip.eraseColor(0);
        }
        Canvas canvas = new Canvas(strip);
        Drawable drawable = owner.dateBackground.getDrawable();
        drawable.setBounds(0, 0, stripWidth, stripHeight);
        drawable.draw(canvas);
        // The baseline starts at the strip's bottom and drawText raises it for each line, so the
        // date line sits lowest and the title highest.
        int baseline[] = {
            stripHeight
        };
        // Only two lines are drawn here; textLines[0] is set only in the non-Chinese festival
        // branch, so nothing is lost.
        if(chineseStrip)
        {
            owner.drawText(dateLine, canvas, stripWidth, owner.digitalTextColor, owner.digitalDateSize, baseline, owner.digitalDateOffset);
            owner.drawText(subtitle, canvas, stripWidth, owner.digitalTextColor, owner.digitalTitleSize, baseline, owner.digitalTitleOffset);
        } else
        {
            owner.drawText(dateLine, canvas, stripWidth, owner.dateTextColor, owner.dateTextSize, baseline, owner.dateOffset);
            owner.drawText(subtitle, canvas, stripWidth, owner.subtitleTextColor, owner.subtitleTextSize, baseline, owner.subtitleOffset);
            owner.drawText(title, canvas, stripWidth, owner.titleTextColor, owner.titleTextSize, baseline, owner.titleOffset);
        }
        // Cover and strip travel in one message so the handler swaps them together.
        owner.handler.sendMessage(owner.handler.obtainMessage(1, new Bitmap[] {
            bitmap, strip
        }));
        // The preview is built after the cover is posted, so the cover does not wait for the blur;
        // the preview may be null.
        Bitmap preview = owner.loadBlurredPreview(mediaitem, cancelsignal);
        owner.handler.sendMessage(owner.handler.obtainMessage(2, preview));
        // Message 3 goes last, after both results are queued, and clears pendingLoad.
        owner.handler.sendMessage(owner.handler.obtainMessage(3, mediaitem));
        return null;
    }

   
}
