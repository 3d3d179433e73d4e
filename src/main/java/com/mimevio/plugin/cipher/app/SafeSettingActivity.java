/*
 * Settings screen for the private album: a show-short switch backed by StoryPrefs, and three
 * entries that open the album, set the pattern, or show the about page. The album and pattern
 * entries start background threads, while the about entry starts its activity directly. The static
 * helpers build the intents for SafeBoxActivity and SetPatternLockActivity with the extra keys
 * those activities read, and a handler on the main looper is created in onCreate.
 */
package com.mimevio.plugin.cipher.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.mimevio.app.story.prefs.StoryPrefs;
import com.mimevio.core.app.BaseActivity;
import com.obtatec.freya.gallery.R;

public class SafeSettingActivity extends BaseActivity {
    /**
     * Created in onCreate on the main looper, so messages posted to it run on the UI thread.
     */
    Handler mainHandler;

    // Opens the safe box, which asks for the given pattern
    static void startSafeBox(SafeSettingActivity activity, byte[] pattern) {
        Intent intent = new Intent(activity, SafeBoxActivity.class);
        intent.putExtra("key_safe_pattern_lock", pattern);
        // False makes SafeBoxActivity show the lock on its first resume instead of skipping it.
        intent.putExtra("key_force_show_safe_album", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    // Opens the pattern setup; a non-null pattern means the existing one is changed
    static void startSetPattern(SafeSettingActivity activity, byte[] pattern, boolean autoStartSafeBox) {
        Intent intent = new Intent(activity, SetPatternLockActivity.class);
        intent.putExtra("key_safe_pattern_lock", pattern);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // SetPatternLockActivity forwards this flag only when the pattern is null, i.e. on the
        // create path.
        intent.putExtra("key_auto_start_safe_box", autoStartSafeBox);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Ids other than these three fall through with no action beyond super.onClick.
        switch (view.getId()) {
            case R.id.going_private_album: {
                new GoingPrivateAlbumThread(this).start();
            }
                break;

            case R.id.set_pattern: {
                new SetPatternThread(this).start();
            }
                break;

            case R.id.safe_about: {
                Intent intent = new Intent(this, SafeAboutActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safe_setting);
        mainHandler = new SafeSettingHandler(this, getMainLooper());

        Switch showShort = (Switch)findViewById(R.id.show_short);
        // The checked state is set before the listener is attached, so loading the stored value
        // does not fire a change event.
        showShort.setChecked(StoryPrefs.isShowShort(this));
        showShort.setOnCheckedChangeListener(new ShowShortChangeListener(this));


        TextView goingPrivateAlbum = (TextView)findViewById(R.id.going_private_album);
        goingPrivateAlbum.setText(R.string.float_private_album);
        TextView setPattern = (TextView)findViewById(R.id.set_pattern);
        setPattern.setText(R.string.safe_setting_set_pattern);
        TextView safeAbout = (TextView)findViewById(R.id.safe_about);
        safeAbout.setText(R.string.safe_setting_encrypt_tip);

        goingPrivateAlbum.setOnClickListener(this);
        setPattern.setOnClickListener(this);
        safeAbout.setOnClickListener(this);
        setTitle(R.string.encrypt);
    }



}
