/*
 * Hosts the trash screen: after the shared layout is set, it starts TrashPage on the activity's
 * state manager with "media-path" set to "/trash/all", the key TrashPage reads to find its album.
 * Resume and pause also report to StatService, each after the superclass call.
 */
package com.obtatec.freya.gallery.app.trash.app;

import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.app.PageRequest;

/**
 * The trash screen (opened from the settings' trash row): one page, the grid of "/trash/all".
 */
public class TrashActivity extends GalleryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout);
        Bundle data = new Bundle();
        data.putString("media-path", "/trash/all");
        getStateManager().startState(TrashPage.class, new PageRequest(data));
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
