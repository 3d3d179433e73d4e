package com.obtatec.feedback.ui;

import java.util.List;

import com.obtatec.feedback.callback.DataListener;

final class DataChangeListener implements DataListener {
    final FeedBackActivity activity;

    DataChangeListener(FeedBackActivity activity) {
        this.activity = activity;
    }

    public final void onDataChange(List infos) {
        activity.infos = infos;
        com.obtatec.feedback.util.LogUtil.log("FeedBackActivity", "onDataChange infos = " + infos);
        activity.onDataLoaded(infos);
        activity.onDataRefreshed();
    }
}
