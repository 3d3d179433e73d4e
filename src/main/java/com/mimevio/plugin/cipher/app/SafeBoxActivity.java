/*
 * Hosts the private album behind a pattern lock. The album state for path "/safebox/all" is always
 * started in onCreate, and the topLayout overlay holding the pattern view sits over it. The
 * expected pattern arrives as a byte array in the intent and is handed to the pattern view, whose
 * confirm listener handles the check. Each resume clears the pattern and shows the overlay again.
 * The only exception is the first resume after a launch with "key_force_show_safe_album" set,
 * which hides the overlay and consumes the flag.
 */
package com.mimevio.plugin.cipher.app;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mimevio.core.app.StateActivity;
import com.mimevio.core.app.StateData;
import com.mimevio.core.util.AppInitializer;
import com.mimevio.plugin.cipher.ui.ConfirmLockPatternView;
import com.mimevio.plugin.cipher.ui.LinearLayoutWithDefaultTouchRecepient;
import com.obtatec.freya.gallery.R;

public class SafeBoxActivity extends StateActivity {
    
    /**
     * Lock overlay; its visibility decides whether back closes the activity or goes to the state
     * stack.
     */
    LinearLayoutWithDefaultTouchRecepient topLayout;
    TextView headerText;
    int headerErrorColor;
    private int appNameColor;
    private ConfirmLockPatternView lockPatternView;
    /**
     * One-shot flag: set from the intent in onCreate and cleared by the next onResume.
     */
    private boolean forceShowSafeAlbum = false;

    @Override
    public void onBackPressed() {
        // While the lock is showing, back leaves the activity instead of handing the event to the
        // album states underneath.
        if (topLayout.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safe_box_main_layout);
        
        Resources res=getResources();
        appNameColor=res.getColor(R.color.info_app_name_color);
        headerErrorColor=res.getColor(R.color.lock_header_message_err_color);
        topLayout = ((LinearLayoutWithDefaultTouchRecepient) findViewById(R.id.topLayout));
        // Top padding equal to the status bar height keeps the overlay content out from under the
        // status bar.
        topLayout.setPadding(0, AppInitializer.getStatusBarHeight(this), 0, 0);
        headerText = (TextView) findViewById(R.id.headerText);
        final ConfirmLockPatternView lockPatternView = (ConfirmLockPatternView) 
                findViewById(R.id.lockPattern);
        
        this.lockPatternView=lockPatternView;
        topLayout.setDefaultTouchRecepient(lockPatternView);

        ((TextView)findViewById(R.id.freya_title_title))
        .setText(R.string.lockpattern_confirm_your_pattern_header);
        
        ((ImageButton) findViewById(R.id.freya_title_home)).setOnClickListener(
                new HomeClickListener(this));
        
        lockPatternView.setOnConfirmListener(new PatternConfirmListener(this));
        
        Intent intent = getIntent();
        forceShowSafeAlbum = intent.getBooleanExtra("key_force_show_safe_album", false);
        if (forceShowSafeAlbum) {
            // INVISIBLE rather than GONE, so the overlay keeps its layout space while hidden.
            topLayout.setVisibility(View.INVISIBLE);
        }
        Bundle bundle = new Bundle();
        String path = "/safebox/all";
        bundle.putString("media-path", path);
        StateData albumSetData = new StateData(bundle);

        // The album state starts under the overlay whether or not the lock is shown; the overlay
        // only hides it until the pattern is confirmed.
        getStateManager().startState(SafeAlbumState.class, albumSetData);
        
        // Null if the caller put no pattern extra; it is passed on to the pattern view unchecked.
        byte[] byteArray = intent.getByteArrayExtra("key_safe_pattern_lock");
        lockPatternView.setConfirmPwd(byteArray);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        AppInitializer.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (forceShowSafeAlbum) {
            // The album was requested directly, so skip the lock screen once
            forceShowSafeAlbum = false;
        } else {
            // Resets any half-drawn pattern and the error header colour left from an earlier
            // attempt before showing the lock again.
            lockPatternView.clearPattern();
            headerText.setText(R.string.lockpattern_need_to_unlock);
            headerText.setTextColor(appNameColor);
            topLayout.setVisibility(View.VISIBLE);
        }
        // Paired with onActivityPause in onPause, and called after the lock state is set up.
        AppInitializer.onActivityResume(SafeBoxActivity.this);
        AppInitializer.trackPage(SafeBoxActivity.this, "私密相册");
        
        
    }

}
