/*
 * Notification that a worker lookup found a place; it carries no result.
 */
package com.obtatec.freya.gallery.app.story.geo;

public interface GeocodeCallback {
   void onComplete();
}
