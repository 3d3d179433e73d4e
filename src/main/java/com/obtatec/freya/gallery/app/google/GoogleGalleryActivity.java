package com.obtatec.freya.gallery.app.google;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Opens one picture by ACTION_VIEW with its Uri as data (the doodle editor opens its saved
 * picture here). For now it shows that picture on its own, fitted to the screen; the photo viewer
 * (PhotoPage) takes it over when the album-and-photo-viewer work lands, and the extra
 * "SingleItemOnly" (false: the item's neighbours may be browsed too) is for that viewer.
 * Without data there is nothing to show, and it closes.
 */
public class GoogleGalleryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
            return;
        }
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageURI(uri);
        setContentView(imageView);
    }
}
