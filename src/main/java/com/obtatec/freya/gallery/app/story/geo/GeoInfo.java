/*
 * Plain holder for one reverse-geocoded place: coordinates plus address parts.
 */
package com.obtatec.freya.gallery.app.story.geo;

public final class GeoInfo {
   public String province;
   public String city;
   public String street;
   public double longitude;
   public String district;
   public double latitude;
}
