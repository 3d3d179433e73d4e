/*
 * Settings screen that links to the album and cover pickers, trash, hidden folders, FAQ and app
 * info, holds the photo auto-rotate toggle and runs the in-app upgrade. The upgrade uses a
 * checking dialog, an update dialog whose confirmation goes to SettingDownloadDialogListener, a
 * download progress dialog and an install dialog whose confirmation goes to
 * SettingConfirmListener. The listener classes, each built with this activity, can reach the
 * static show-dialog methods and the package-private dialog fields. The dialog methods skip their
 * work once the activity is finishing, and the manager is released in onDestroy.
 */
package com.obtatec.freya.gallery.app.story.page;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obtatec.appupgrade.common.UpdateState;
import com.obtatec.appupgrade.common.UpgradeListener;
import com.obtatec.appupgrade.common.UpgradeManager;
import com.obtatec.appupgrade.common.UpgradeManagers;
import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.story.geo.StoryUtils;
import com.obtatec.freya.gallery.app.trash.app.TrashActivity;
import com.obtatec.freya.gallery.app.trash.util.TrashCleaner;
import com.obtatec.freya.gallery.core.app.BaseActivity;
import com.obtatec.freya.gallery.core.dialog.MessageDialog;
import com.obtatec.freya.gallery.core.dialog.ProgressDialog;
import com.obtatec.freya.gallery.core.dialog.ProgressDialog2;
import com.obtatec.freya.gallery.core.util.IntentUtils;
import com.obtatec.freya.gallery.core.util.ActionStrings;
import com.zcw.togglebutton.ToggleButton;

public class SettingActivity extends BaseActivity {
    /**
     * Starts at INITIAL and becomes CHECKING when a check begins; package-private like the dialog
     * fields, so other classes in the package can read and change it.
     */
    UpdateState updateState = UpdateState.INITIAL;
    /**
     * Obtained and initialised in onCreate with the upgrade listener, then cleared and released in
     * onDestroy.
     */
    UpgradeManager updateManager;
    ProgressDialog2 checkingDialog;
    ProgressDialog downloadDialog;
    /**
     * Built at construction with this activity, so it exists before onCreate hands it to the
     * manager.
     */
    private UpgradeListener updateListener = new SettingUpgradeListener(this);

    /**
     * A total of 0 yields 100 to avoid dividing by zero. Integer math truncates: 512 of 2048 gives
     * 25, and 1 of 3 gives 33.
     */
    static int toPercent(int current, int total) {
        // Multiplying by 100L widens to long first: 30,000,000 of 60,000,000 would overflow int as
        // 3,000,000,000, but here yields 50.
        return total == 0 ? 100 : (int) (current * 100L / total);
    }

    void dismissCheckingDialog() {
        // Makes repeated or late calls, after the activity starts finishing, into no-ops.
        if (checkingDialog != null && isActivityAlive()
                && checkingDialog.dialog.isShowing()) {
            checkingDialog.dismiss();
        }
    }

    void showToast(int resId) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
    }

    static void showUpdateDialog(SettingActivity activity) {
        if (activity.isActivityAlive()) {
            MessageDialog dialog = new MessageDialog(activity);
            // The message is the completion text plus the version name, a blank line, the release
            // note, then the confirm question.
            StringBuffer buffer = new StringBuffer();
            buffer.append(activity.getString(R.string.dialog_update_compelete))
                    .append(activity.updateManager.getVersionName());
            StringBuffer message = buffer.append("\n\n").append(activity.updateManager.getReleaseNote())
                    .append(activity.getString(R.string.dialog_update_or_not));
            dialog.setTitle(R.string.version_update);
            dialog.setMessage(message.toString());
            dialog.setPositiveText(R.string.dialog_update);
            dialog.setNegativeText(R.string.dialog_negative_text);
            dialog.listener = new SettingDownloadDialogListener(activity);
            dialog.show();
        }
    }

    final boolean isActivityAlive() {
        return !isFinishing();
    }

    private void checkForUpdate() {
        updateState = UpdateState.CHECKING;
        if (isActivityAlive()) {
            // Created once and reused across checks; only showing it depends on the activity being
            // alive, while the check itself always starts on a fresh thread.
            if (checkingDialog == null) {
                checkingDialog = new ProgressDialog2(this);
                checkingDialog.setMessage(R.string.progress_checking);
            }
            checkingDialog.show();
        }
        new Thread(updateManager.getCheckRunnable()).start();
    }

    void dismissDownloadDialog() {
        if (downloadDialog != null && isActivityAlive()
                && downloadDialog.dialog.isShowing()) {
            downloadDialog.dismiss();
        }
    }

    static void showInstallDialog(SettingActivity activity) {
        if (activity.isActivityAlive()) {
            MessageDialog dialog = new MessageDialog(activity);
            dialog.setTitle(R.string.dialog_update);
            dialog.setMessage(R.string.dialog_install_or_not);
            dialog.setPositiveText(R.string.dialog_install);
            dialog.setNegativeText(R.string.dialog_negative_text);
            dialog.listener = new SettingConfirmListener(activity);
            dialog.show();
        }
    }

    static void showDownloadDialog(SettingActivity activity) {
        if (activity.isActivityAlive()) {
            // Created once with max 100, the same 0 to 100 range toPercent returns; progress is
            // reset to 0 on every show, so a second download starts empty.
            if (activity.downloadDialog == null) {
                ProgressDialog dialog = new ProgressDialog(activity, false);
                dialog.setMax(100);
                dialog.setMessage(R.string.down_load_dialog_msg);
                activity.downloadDialog = dialog;
            }
            activity.downloadDialog.setProgress(0);
            activity.downloadDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        Intent intent = null;
        // Most entries open a screen with NEW_TASK and CLEAR_TOP; the trash entry uses CLEAR_TOP
        // with CLEAR_TASK instead, and upgrade_app starts a check rather than a screen.
        switch (viewId) {
            case R.id.album_select:
                intent = new Intent(this, PathSelectActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.cover_select:
                intent = new Intent(this, CoverPathSelectActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.trash_manager_id:
                intent = new Intent(this, TrashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case R.id.hide_folder_manager_id:
                intent = new Intent(this, HideFolderManagerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.common_problems:
                intent = new Intent(this, FAQActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.upgrade_app:
                // Without READ_PHONE_STATE the check waits for onRequestPermissionsResult with
                // request code 1.
                if (!IntentUtils.isPhoneStateGranted()) {
                    ActivityCompat.requestPermissions(this,
                            new String[] { Manifest.permission.READ_PHONE_STATE }, 1);
                    return;
                }
                checkForUpdate();
                break;
            case R.id.info_app_content:
                intent = new Intent(this, AppInfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up before the layout, so the manager is ready by the time any click can start a
        // check.
        updateManager = UpgradeManagers.obtain();
        updateManager.init(updateListener,getApplicationContext(), getPackageName());
        setContentLayout(R.layout.app_setting);        
        ToggleButton toggleButton = (ToggleButton) findViewById(R.id.rotate_switch);
        // The listener is attached before the initial state is set, then called by hand with the
        // resulting toggleOn, so it sees the stored auto-rotate setting at startup.
        toggleButton.setOnToggleChanged(new SettingToggleListener(this));
        
        boolean isEnable = StoryUtils.isPhotoAutoRotate(this);
        if (isEnable) {
            toggleButton.setToggleOn(true);
            if (toggleButton.listener != null) {
                toggleButton.listener.onToggle(toggleButton.toggleOn);
            }
        }else{
            toggleButton.setToggleOff(true);
            if (toggleButton.listener != null) {
                toggleButton.listener.onToggle(toggleButton.toggleOn);
            }
        }
        
        findViewById(R.id.album_select).setOnClickListener(this);
        findViewById(R.id.cover_select).setOnClickListener(this);
        findViewById(R.id.info_app_content).setOnClickListener(this);
        findViewById(R.id.common_problems).setOnClickListener(this);
        findViewById(R.id.hide_folder_manager_id).setOnClickListener(this);
        findViewById(R.id.upgrade_app).setOnClickListener(this);
        findViewById(R.id.trash_manager_id).setOnClickListener(this);
        setTitle(R.string.gallery_setting);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateManager = null;
        // Releases the shared manager obtained in onCreate; updateManager is nulled first, so this
        // activity holds no reference to it afterwards.
        UpgradeManagers.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty result array counts as a refusal and only shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkForUpdate();
                } else {
                    Toast.makeText(this, R.string.authorization_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Expired trash is cleaned on every resume, before the analytics session starts.
        TrashCleaner.cleanExpired();
        StatService.onResume(this);
        // The event name is cached in a static field on the first resume and logged with the same
        // id and label each time.
        if (ActionStrings.settingAction == null) {
            ActionStrings.settingAction = ActionStrings.getString(R.string.youju_setting);
        }
        StatService.onEvent(this, ActionStrings.settingAction, ActionStrings.settingAction);
    }

}
