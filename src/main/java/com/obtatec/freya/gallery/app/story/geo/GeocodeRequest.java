/*
 * Queued lookup for GeocodeWorker: the coordinates to resolve, a caller tag, and the callback to
 * run when a place is found.
 */
package com.obtatec.freya.gallery.app.story.geo;

public final class GeocodeRequest {
   public double latitude;
   public double longitude;
   public Object tag;
   public GeocodeCallback callback;

   public GeocodeRequest(double latitude, double longtitude, Object tag, GeocodeCallback callback) {
      this.latitude = latitude;
      this.longitude = longtitude;
      this.tag = tag;
      this.callback = callback;
   }
}
