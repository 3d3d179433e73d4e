/*
 * Handles a tap in the share dialog by closing the dialog and then launching either the picked app
 * or the system chooser. A row is identified only by its icon resource, which separates the "more"
 * row from the real targets.
 */
package com.obtatec.freya.gallery.core.i;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.util.IntentUtils;
import com.obtatec.freya.gallery.core.dialog.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;

final class ShareItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final ShareHelper helper;
    public Intent intent;


    public ShareItemClickListener(ShareHelper helper, Intent intent) {
        this.helper = helper;
        this.intent = intent;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        ShareDialog dialog = helper.dialog;
        // 关闭分享对话框
        if (dialog.dialog.isShowing()) {
            dialog.dialog.dismiss();
        }
        // The helper keeps its dialog, so a later show() offers the list again.

        if (intent == null) {
            return;
        }

        // 获取app icon
        HashMap item = (HashMap) parent.getItemAtPosition(position);
        // The value is the Integer resource id that ShareHelper.buildAdapter stored; the cast
        // unboxes it.
        int iconRes = (Integer) item.get("Icon");

        // 判断是否为更多按键
        if (iconRes == R.mipmap.share_more) {
            IntentUtils.startChooser(helper.context, intent);
            return;
        }

        // 查找对应的分享应用
        ArrayList<ShareAppInfo> appInfos = helper.shareTargets;
        // The first target with a matching icon wins, so two targets sharing an icon would both
        // launch the earlier one.
        for (int i = 0; i < appInfos.size(); i++) {
            ShareAppInfo target = appInfos.get(i);
            if (target.iconRes == iconRes) {
                // A copy, so the flag and component set below for this target stay off the
                // caller's intent and off a later pick.
                Intent launchIntent = new Intent(intent);

                // setFlags replaces every flag copied from the caller's intent, leaving only
                // SINGLE_TOP.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                try {
                    // A target with an activity name goes to that exact component; otherwise the
                    // intent is limited to the package, and Android picks a matching activity
                    // there.
                    if (target.activityName != null) {
                        launchIntent.setComponent(new ComponentName(
                                target.packageName, target.activityName));
                    } else {
                        launchIntent.setPackage(target.packageName);
                    }
                    helper.context.startActivity(launchIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(helper.context, R.string.shared_fail,
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
