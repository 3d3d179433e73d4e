/*
 * Hosts the safe-box album. onCreate loads its own layout and asks the state manager to open
 * SafeAlbumPage on the "/safebox/all" media path. Each lifecycle step is logged under the tag
 * SafeBoxActivity, and pause and resume are reported to StatService. onStop calls finish, so
 * leaving the screen ends the activity and coming back requires a new onCreate.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import android.os.Bundle;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.app.PageRequest;

public class SafeBoxActivity extends GalleryActivity {

	@Override
	public void finish() {
		super.finish();
		Log.d("SafeBoxActivity", "finish");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.d("SafeBoxActivity", "onBackPressed");
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Log.d("SafeBoxActivity", "onCreate");
        setContentView(R.layout.safe_box_main_layout);
        Bundle data = new Bundle();
        // This is the same path whose SafeBoxAlbum CipherSelectionController toggles active during
        // a restore.
        data.putString("media-path", "/safebox/all");
        PageRequest pageRequest = new PageRequest(data);
        getStateManager().startState(SafeAlbumPage.class, pageRequest);
    }

	@Override
	protected void onDestroy () {
		super.onDestroy();
		Log.d("SafeBoxActivity", "onDestroy");
		
	}

	
	@Override
    protected void onPause() {
        super.onPause();
		Log.d("SafeBoxActivity", "onPause");
        StatService.onPause(this);
        
    }

	@Override
    protected void onResume() {
        super.onResume();
		Log.d("SafeBoxActivity", "onResume");
        StatService.onResume(this);
    }

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("SafeBoxActivity", "onStop");
		// Any move to the background, including another activity covering this one, finishes it.
		finish();
	}

	

}
