/*
 * Background job that fills ReverseGeocoder's static cache from every stored location row in the
 * provider, so later lookups can skip the geocoder. Each row becomes a GeoInfo keyed by toKey of
 * its coordinates, and rows that share a key overwrite one another. ReverseGeocoder submits it
 * together with ReadyListener, which releases callers waiting in getCached.
 */
package com.obtatec.freya.gallery.app.story.geo;

import android.database.Cursor;

import com.obtatec.freya.gallery.app.story.provider.StoryContentColumns;
import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.Job;

final class ProviderLoadTask implements Job {
   final ReverseGeocoder decoder;

   ProviderLoadTask(ReverseGeocoder decoder) {
      this.decoder = decoder;
   }

   @Override
   public final Object run(CancelSignal cancel) {
      Cursor cursor = this.decoder.resolver.query(StoryContentColumns.contentUri, ReverseGeocoder.COLUMNS, null, null, null);
      if(cursor != null) {
         try {
            while(cursor.moveToNext()) {
               GeoInfo e = new GeoInfo();
               // Column indices follow ReverseGeocoder.COLUMNS: index 0 is the _id and is skipped,
               // and the zone column fills district.
               e.latitude = cursor.getDouble(1);
               e.longitude = cursor.getDouble(2);
               e.province = cursor.getString(3);
               e.city = cursor.getString(4);
               e.district = cursor.getString(5);
               e.street = cursor.getString(6);
               long key = ReverseGeocoder.toKey(e.latitude, e.longitude);
               ReverseGeocoder.cache.put(Long.valueOf(key), e);
            }
         } finally {
            Assertions.closeSilently(cursor);
         }
      }

      return null;
   }
}
