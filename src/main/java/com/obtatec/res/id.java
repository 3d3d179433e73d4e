package com.obtatec.res;

import android.content.Context;

/**
 * Ids of the feedback screens' views.
 */
public enum id {
    ContentFrame("fb_content_frame"),
    ReplyButton("fb_reply_button"),
    ContentEdit("fb_content_edit"),
    ContactEdit("fb_contact_edit"),
    SendButton("fb_send_button"),
    SendStatus("fb_send_status"),
    RecordList("fb_record_list"),
    EmptyText("fb_empty_text"),
    SelectionBar("fb_selection_bar"),
    DeleteButton("fb_delete_button"),
    CancelButton("fb_cancel_button");

    private final String resourceName;

    id(String resourceName) {
        this.resourceName = resourceName;
    }

    /** The id of the app's id resource of this name, or 0 if there is none. */
    public int get(Context context) {
        return ResourceLookup.lookup(context, "id", resourceName);
    }
}
