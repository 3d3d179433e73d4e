package com.obtatec.feedback.ui;

import android.view.View;

final class ReplyTabClickListener implements View.OnClickListener {
    final FeedBackActivity activity;

    ReplyTabClickListener(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.switchTab(Tab.REPLY);
    }
}
