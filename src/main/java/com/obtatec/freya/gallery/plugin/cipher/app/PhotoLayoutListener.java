/*
 * Lays out the page's single photo view so that it fills this content view's whole area.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import com.obtatec.freya.gallery.core.ui.ContentView;

final class PhotoLayoutListener extends ContentView
{

    final SafePhotoPage page;

    PhotoLayoutListener(SafePhotoPage page) {
        super();
        this.page = page;
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int l = 0, t = 0;
        // The child is placed at the local origin. For example, bounds 0..1080 by 100..1920 give
        // layout(0, 0, 1080, 1820).
        page.pageView.layout(l, t, right - left, bottom - top);
    }

}
