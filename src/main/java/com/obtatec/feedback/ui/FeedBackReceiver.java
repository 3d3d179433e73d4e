package com.obtatec.feedback.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtatec.sync.data.DataManager;

public class FeedBackReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        com.obtatec.feedback.util.LogUtil.log("TAGFeedBackReceiver",
                "onReceive action = " + intent.getAction() + "  package = " + context.getPackageName());
        DataManager.getInstance(context).refresh();
        new FeedbackUpdater().update(context);
    }
}
