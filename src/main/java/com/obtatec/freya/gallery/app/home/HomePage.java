/*
 * Contract for a page hosted by HomePager: the pager lays the pages' views side by side, its
 * handler calls onEnter on the settled page and onLeave on every other one, and touch paging is
 * refused while isTransitioning returns true.
 */
package com.obtatec.freya.gallery.app.home;

import android.content.Intent;
import android.graphics.Rect;

import com.obtatec.freya.gallery.core.app.AbstractPage;
import com.obtatec.freya.gallery.core.app.ContentSource;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.ui.ContentView;

public interface HomePage {

    void onEnter();

    void onScrollChanged(int x, int y);

    void onPause();

    boolean isTransitioning();

    Rect getItemRect(int index);

    ContentView getView();

    boolean hasContent();

    void onLeave();

    void onPageSelected(int page);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void attach(GalleryActivity activity, AbstractPage page);

    void setCallback(ContentSource source);
}
