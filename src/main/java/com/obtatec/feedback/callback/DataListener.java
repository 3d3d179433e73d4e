package com.obtatec.feedback.callback;

import java.util.List;

/**
 * Told on the main thread whenever the stored feedback records change.
 */
public interface DataListener {
    /**
     * @param infos all stored records (FeedbackInfo, newest first), each with its replies
     */
    void onDataChange(List infos);
}
