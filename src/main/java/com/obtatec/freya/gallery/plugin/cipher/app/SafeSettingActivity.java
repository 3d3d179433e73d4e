/*
 * Safe-box settings screen with two entries: one opens ModifyPwdActivity to change the pattern and
 * the other opens ModifySQActivity to change the security question. Both launches use NEW_TASK and
 * CLEAR_TOP. If the target activity is missing, the ActivityNotFoundException is logged as a
 * warning instead of crashing the click. This screen does not finish itself when it launches
 * either one.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.BaseActivity;

public class SafeSettingActivity extends BaseActivity{
	

    
	@Override
	public void onClick(View v) {
		super.onClick(v);
        switch (v.getId()) {
		case R.id.modify_pwd_id:
		    try {
                Intent intent = new Intent(this, ModifyPwdActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // The log message is empty; the attached exception carries the detail.
                Log.w("SafeSettingActivity", "", e);
            }
			break;
		case R.id.modify_sq_id:
		    try {
                Intent intent = new Intent(this, ModifySQActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w("SafeSettingActivity", "", e);
            }
			break;
		default:
			break;
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.safe_setting_activity_ly);
        setTitle(R.string.gallery_setting);
        // Only these two views are routed to onClick; any other id falls to the default case and
        // does nothing.
        findViewById(R.id.modify_pwd_id).setOnClickListener(this);
        findViewById(R.id.modify_sq_id).setOnClickListener(this);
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
