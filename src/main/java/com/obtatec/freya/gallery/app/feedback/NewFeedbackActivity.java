package com.obtatec.freya.gallery.app.feedback;

import com.obtatec.feedback.ui.FeedBackActivity;

/**
 * The feedback screen as reached from the FAQ's "new feedback" link: it opens on the FEEDBACK tab
 * (FeedBackActivity's first tab), or once on the REPLY tab when a send succeeded while the
 * screen was closed.
 */
public class NewFeedbackActivity extends FeedBackActivity {
}
