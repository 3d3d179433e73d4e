/*
 * Process-wide reverse geocoder, created once by initialize and read through getInstance.
 * Construction starts a GeocodeWorker thread and submits ProviderLoadTask to fill the static
 * coordinate cache from stored rows, and getCached blocks until ReadyListener marks that load
 * done. queryGeocoder asks the platform Geocoder for one address. On success, saveLocation writes
 * it to both the provider and the cache, so the same point is answered from the cache next time.
 */
package com.obtatec.freya.gallery.app.story.geo;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.app.story.provider.StoryContentColumns;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class ReverseGeocoder {
   /**
    * Shared with ProviderLoadTask; keys come from toKey, so a lookup hits only for coordinates
    * that truncate to the same key.
    */
   static ConcurrentHashMap cache = new ConcurrentHashMap();
   private static volatile ReverseGeocoder instance;
   private ConnectivityManager connectivity;
   public final GeocodeWorker worker;
   private Geocoder geocoder;
   /**
    * False until the initial cache load completes; getCached waits on this object's monitor while
    * it is false.
    */
   volatile boolean ready = false;
   /**
    * queryGeocoder runs a lookup only when this is true and a network connection is active;
    * otherwise it returns null.
    */
   public boolean requireNetwork = false;
   ContentResolver resolver;
   /**
    * Order matters: ProviderLoadTask reads this projection by index, and the zone column holds
    * GeoInfo.district.
    */
   static final String[] COLUMNS = new String[]{"_id", "latitude", "longitude", "province", "city", "zone", "street"};

   private ReverseGeocoder(AppComponents comp) {
      this.geocoder = new Geocoder(comp.getAppContext());
      this.resolver = comp.getContentResolver();
      this.connectivity = (ConnectivityManager)comp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      this.worker = new GeocodeWorker(this);
      this.worker.start();
      // The worker may already be taking requests at this point; its getCached calls block until
      // this load finishes and ReadyListener sets ready.
      comp.getThreadPool().submit(new ProviderLoadTask(this), new ReadyListener(this));
   }

   public static ReverseGeocoder getInstance() {
      return instance;
   }

   /**
    * Synchronized on the same monitor that getCached waits on. A failed insert is only logged, and
    * the cache is still updated.
    */
   private synchronized void saveLocation(GeoInfo location) {
      double latitude = location.latitude;
      double longitude = location.longitude;

      try {
         ContentValues e = new ContentValues();
         e.put("latitude", Double.valueOf(latitude));
         e.put("longitude", Double.valueOf(longitude));
         e.put("province", location.province);
         e.put("city", location.city);
         e.put("zone", location.district);
         e.put("street", location.street);
         this.resolver.insert(StoryContentColumns.contentUri, e);
      } catch (Exception ex) {
         Log.d("ReverseGeoDecoder", "insert DATABASE Err!!" + ex);
      }

      long key = toKey(latitude, longitude);
      cache.put(Long.valueOf(key), location);
   }

   public static void initialize(AppComponents comp) {
      if(instance == null) {
         instance = new ReverseGeocoder(comp);
      }

   }

   /**
    * Exact zero on either axis counts as invalid, as do values outside ±90 latitude or ±180
    * longitude; (0.0, 10.0) and (45, -200) both give false.
    */
   public static boolean isValidCoordinate(double latitude, double longitude) {
      return longitude != 0.0D && latitude != 0.0D && !(latitude < -90.0D) && !(latitude > 90.0D) && !(longitude < -180.0D) && !(longitude > 180.0D);
   }

   // Packs a coordinate pair into a single cache key
   static long toKey(double latitude, double longitude) {
      // Example: latitude 0.5, longitude 1.0 gives (181 + 90.5 × 360) × 6378137 = 208954146257;
      // the cast truncates, so very close points share a key.
      return (long)((longitude + 180.0D + (latitude + 90.0D) * 2.0D * 180.0D) * 6378137.0D);
   }

   public final GeoInfo getCached(double latitude, double longitude) {
      synchronized(this) {
         // A loop rather than a single wait, so wakeups and logged interrupts go back to waiting
         // until ready is true.
         while(!this.ready) {
            try {
               this.wait();
            } catch (InterruptedException ex) {
               Log.w("ReverseGeoDecoder", "unexpected interrupt: " + this);
            }
         }
      }

      long key = toKey(latitude, longitude);
      return (GeoInfo)cache.get(Long.valueOf(key));
   }

   public final GeoInfo queryGeocoder(double latitude, double longitude) {
      boolean cannotQuery = true;

      try {
         if(this.requireNetwork) {
            NetworkInfo networkInfo = this.connectivity.getActiveNetworkInfo();
            if(networkInfo != null && networkInfo.isConnected()) {
               cannotQuery = false;
            }
         }

         if(!cannotQuery) {
            GeoInfo info = new GeoInfo();
            // At most one address is requested. An empty list, or any exception, ends with null.
            List addresses = this.geocoder.getFromLocation(latitude, longitude, 1);
            if(!addresses.isEmpty()) {
               Address address = (Address)addresses.get(0);
               info.latitude = latitude;
               info.longitude = longitude;
               info.province = address.getAdminArea();
               info.city = address.getLocality();
               info.district = address.getSubLocality();
               info.street = address.getThoroughfare();
               // When province and city carry the same name, city is set to an empty string, so
               // the name is stored only once.
               if(info.province != null && info.city != null && info.province.equals(info.city)) {
                  info.city = "";
               }

               this.saveLocation(info);
               return info;
            }
         }
      } catch (Exception ignored) {
         ;
      }

      return null;
   }
}
