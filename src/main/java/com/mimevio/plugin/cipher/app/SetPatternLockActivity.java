/*
 * Chooses the pattern flow from the incoming intent. A non-null "key_safe_pattern_lock" array
 * starts ChangePatternState with that pattern. Otherwise CreatePatternState starts with the
 * "key_auto_start_safe_box" flag, which defaults to false.
 */
package com.mimevio.plugin.cipher.app;

import android.content.Intent;
import android.os.Bundle;

import com.mimevio.core.app.StateActivity;
import com.mimevio.core.app.StateData;
import com.mimevio.core.util.MathUtils;
import com.obtatec.freya.gallery.R;

public class SetPatternLockActivity extends StateActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout);

        Intent intent = getIntent();
        byte[] byteArray = intent.getByteArrayExtra("key_safe_pattern_lock");
        // A present but empty array still counts as an existing pattern here, since only null is
        // checked.
        if (byteArray != null) {
            // A pattern already exists: change it
            Bundle bundle = new Bundle();
            bundle.putByteArray("key_safe_pattern_lock", byteArray);
            StateData stateData = new StateData(bundle);
            getStateManager().startState(ChangePatternState.class, stateData);
        } else {
            Bundle bundle = new Bundle();
            boolean fromAlbumSetting = intent.getBooleanExtra("key_auto_start_safe_box", false);
            bundle.putBoolean("key_auto_start_safe_box", fromAlbumSetting);
            StateData stateData = new StateData(bundle);
            getStateManager().startState(CreatePatternState.class, stateData);
        }
        
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume on every resume, so it happens before the base class's resume
        // work.
        MathUtils.refresh();
        super.onResume();


    }
    
}
