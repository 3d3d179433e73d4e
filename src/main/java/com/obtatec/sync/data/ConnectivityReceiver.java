/*
 * Broadcast receiver that forwards connectivity changes to the DataManager it was built with. On
 * each broadcast it logs the action. It calls onNetworkConnected only for a connectivity-change
 * action that finds the network connected, so disconnections and other actions are logged and then
 * ignored.
 */
package com.obtatec.sync.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtatec.feedback.net.NetworkUtils;
import com.obtatec.feedback.util.LogUtil;

final class ConnectivityReceiver extends BroadcastReceiver {
    final DataManager manager;

    ConnectivityReceiver(DataManager dataManager) {
        this.manager = dataManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.log("DataManager", "onReceive==>" + action);
        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            LogUtil.log("DataManager", "network connect change!");
            // Only a change that ends connected is forwarded, so the manager is never woken by a
            // network loss.
            if (NetworkUtils.isConnected(context)) {
                this.manager.onNetworkConnected();
            }
        }
    }
}
