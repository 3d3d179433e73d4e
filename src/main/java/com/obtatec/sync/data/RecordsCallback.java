/*
 * Task callback that stores fetched feedback records and can alert the user about them. A
 * non-empty result list is written to the manager's database in one batch. When the callback was
 * built with showNotification set, it then posts a notification that opens FeedBackActivity with
 * an extra marking the launch as coming from a notification. Errors are only logged with their
 * code.
 */
package com.obtatec.sync.data;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import com.obtatec.sync.data.model.FeedbackInfo;
import com.obtatec.sync.task.TaskCallback;
import com.obtatec.feedback.ui.FeedBackActivity;
import com.obtatec.feedback.util.LogUtil;
import com.obtatec.res.Drawables;
import com.obtatec.res.Ids;
import com.obtatec.res.Strings;

import java.util.List;

final class RecordsCallback implements TaskCallback {
    final DataManager manager;
    private boolean showNotification;

    protected RecordsCallback(DataManager dataManager, boolean showNotification) {
        this.manager = dataManager;
        this.showNotification = showNotification;
    }

    @Override
    public final void onProgress(int code) {
        LogUtil.log("DataManager", "get records error == " + code);
    }

    @Override
    public final void onResult(Object obj) {
        List<FeedbackInfo> list = (List) obj;
        // A null or empty list stores nothing and raises no notification, so a fetch that returns
        // no records stays silent.
        if (list != null && !list.isEmpty()) {
            FeedbackInfo[] feedbackInfoArr = new FeedbackInfo[list.size()];
            this.manager.database.insertAll(list.toArray(feedbackInfoArr));
            if (this.showNotification) {
                Context context = DataManager.appContext;
                // -1 marks the icon as not found; it stays -1 only when the package lookup throws,
                // and the check below then substitutes the bundled default icon.
                int icon = -1;
                try {
                    icon = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).icon;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Notification.Builder builder = new Notification.Builder(context);
                if (icon == -1) {
                    icon = Drawables.DEFAULT_ICON.getId(context);
                }
                builder.setSmallIcon(icon);
                builder.setAutoCancel(true);
                Resources resources = context.getResources();
                builder.setTicker(resources.getString(Strings.NOTIFICATION_TICKER.getId(context)));
                builder.setContentTitle(resources.getString(Strings.NOTIFICATION_TITLE.getId(context)));
                builder.setContentText(resources.getString(Strings.NOTIFICATION_TEXT.getId(context)));
                Intent intent = new Intent(context, FeedBackActivity.class);
                Bundle bundle = new Bundle();
                // This extra lets the opened activity tell a notification tap apart from other
                // launches.
                bundle.putString("gn_fb_notification_extras", "gn_fb_intent_from_notification");
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtras(bundle);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes
                // its extras, and the fixed notification id makes a later batch replace the
                // earlier notification instead of stacking a new one.
                builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(Ids.NOTIFICATION.getId(context), builder.build());
            }
        }
    }
}
