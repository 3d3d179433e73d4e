/*
 * Background thread that takes queued requests one at a time, resolves each from the shared cache
 * or else through the platform geocoder, and calls the request's callback only when a place was
 * found. The loop never exits; an interrupt while waiting is printed and the wait starts again.
 */
package com.obtatec.freya.gallery.app.story.geo;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public final class GeocodeWorker extends Thread {
   public LinkedBlockingDeque queue = new LinkedBlockingDeque();
   private final ReverseGeocoder decoder;

   public GeocodeWorker(ReverseGeocoder decoder) {
      this.decoder = decoder;
   }

   public final void run() {
      while(true) {
         try {
            GeocodeRequest request = (GeocodeRequest)this.queue.pollFirst(Long.MAX_VALUE, TimeUnit.MICROSECONDS);
            GeoInfo info = this.decoder.getCached(request.latitude, request.longitude);
            if(info == null) {
               info = this.decoder.queryGeocoder(request.latitude, request.longitude);
            }

            if(info != null) {
               request.callback.onComplete();
            }
         } catch (InterruptedException ex) {
            ex.printStackTrace();
         }
      }
   }
}
