package com.obtatec.freya.gallery.app.feedback;

import android.os.Bundle;

import com.obtatec.feedback.ui.FeedBackActivity;

/**
 * The feedback screen as reached from the FAQ's "feedback records" link: it opens on the REPLY
 * tab (sent records with their replies).
 */
public class FeedbackRecordActivity extends FeedBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FeedBackActivity opens on the REPLY tab for this extra (as from the reply notification).
        getIntent().putExtra("gn_fb_notification_extras", "gn_fb_intent_from_notification");
        super.onCreate(savedInstanceState);
    }
}
