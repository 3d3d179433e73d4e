package com.obtatec.feedback;

import android.content.Context;

import com.obtatec.feedback.ui.FeedbackUpdater;
import com.obtatec.sync.data.DataManager;

/**
 * Entry point of the feedback feature for the rest of the app.
 */
public final class FeedbackHelper {
    private FeedbackHelper() {
    }

    /**
     * Readies the feedback feature before one of its screens opens: builds the manager over the
     * application context (its database and tasks need it) and arms the periodic reply check.
     */
    public static void prepare(Context context) {
        DataManager.getInstance(context);
        new FeedbackUpdater().update(context);
    }
}
