package com.obtatec.res;

import android.content.Context;

/**
 * Strings of the feedback screens.
 */
public enum string {
    FeedbackTitle("fb_feedback_title"),
    ReplyTitle("fb_reply_title"),
    AttachCount("fb_attach_count"),
    ServerUrl("fb_server_url"),
    ContentHint("fb_content_hint"),
    ContactHint("fb_contact_hint"),
    Send("fb_send"),
    Sending("fb_sending"),
    SendSucceeded("fb_send_succeeded"),
    SendFailed("fb_send_failed"),
    EmptyContent("fb_empty_content"),
    NoRecords("fb_no_records"),
    Delete("fb_delete"),
    Cancel("fb_cancel"),
    ReplyHeader("fb_reply_header");

    private final String resourceName;

    string(String resourceName) {
        this.resourceName = resourceName;
    }

    /** The id of the app's string resource of this name, or 0 if there is none. */
    public int get(Context context) {
        return ResourceLookup.lookup(context, "string", resourceName);
    }
}
