package com.obtatec.freya.gallery.plugin.cipher.app;

import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.BaseActivity;
import com.obtatec.freya.gallery.plugin.cipher.ui.SetPatternLockView;

/**
 * Draw a new pattern twice; it replaces the stored safe-box key (ModifyPwdCallback), cancel keeps
 * the old one. Reached from VerifySQActivity (forgotten pattern) and SafeSettingActivity.
 */
public class ModifyPwdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.set_pattern_lock_ly);
        setTitle(R.string.modify_pwd_activity_title);
        SetPatternLockView setPatternLock = (SetPatternLockView) findViewById(R.id.setPatternLockView);
        setPatternLock.setSetPatternLockListener(new ModifyPwdCallback(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
