package com.obtatec.freya.gallery.app.google;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.app.PageRequest;
import com.obtatec.freya.gallery.core.app.PhotoPage;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.LocalImage;
import com.obtatec.freya.gallery.core.data.LocalVideo;

/**
 * Opens one picture by ACTION_VIEW with its MediaStore Uri as data (the doodle editor opens its
 * saved picture here) in the photo viewer (PhotoPage). With the extra "SingleItemOnly" false (the
 * default) the other items of its folder can be browsed too; true shows the item alone. Without
 * data, or with a Uri that is no MediaStore item, there is nothing to show, and it closes.
 */
public class GoogleGalleryActivity extends GalleryActivity {
    private static final String TAG = "GoogleGalleryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout);
        final CacheKey item = toItemPath(getIntent().getData());
        if (item == null || getDataManager().getMediaObject(item) == null) {
            Log.w(TAG, "nothing to show at " + getIntent().getData());
            finish();
            return;
        }
        final Bundle data = new Bundle();
        data.putString("media-item-path", item.toString());
        if (!getIntent().getBooleanExtra("SingleItemOnly", false)) {
            data.putString("media-set-path", getDataManager().getParentPath(item).toString());
        }
        getStateManager().startState(PhotoPage.class, new PageRequest(data));
    }

    /** The path of a MediaStore image or video Uri, else null. */
    private static CacheKey toItemPath(Uri uri) {
        if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                || !MediaStore.AUTHORITY.equals(uri.getAuthority())) {
            return null;
        }
        final long id;
        try {
            id = ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            return null;
        }
        if (id < 0) {
            return null;
        }
        final boolean video = uri.getPathSegments().contains("video");
        return (video ? LocalVideo.ITEM_PATH : LocalImage.ITEM_PATH).getChild((int) id);
    }
}
