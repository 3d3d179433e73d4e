/*
 * Serializable record of one feedback entry: its ids, send time, contact, text, attachment strings
 * and replies, plus a checked flag. The flag is read and written under the object's monitor, so
 * threads that share an instance see each other's updates. joinAttachs turns the attachment list
 * into one comma-separated string.
 */
package com.obtatec.sync.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class FeedbackInfo implements Serializable
{
	public long feedbackId;
	public long contentId;
	public String sendTime;
	public String userContact;
	public final List<String> attachs = new ArrayList<>();
	public List<ReplyInfo> replyInfos;
	public String content;
	private boolean checked;

	public final synchronized void setChecked(boolean c) {
		this.checked = c;
	}

	public final synchronized boolean isChecked() {
		return this.checked;
	}

    public final String joinAttachs()
    {
        StringBuilder builder = new StringBuilder();
        int length = attachs.size();
        for (int i = 0; i < length; ++i) {
            builder.append(attachs.get(i));
            // A comma goes after every item but the last, so ["a", "b", "c"] gives "a,b,c", a
            // single item gives just that item, and an empty list gives an empty string.
            if(i != length - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

	@Override
	public String toString() {
		return "FeedbackInfo [mID=" + this.feedbackId + ", " + 
				   "mContentID=" + this.contentId + ", " + 
				   "mSendTime=" + this.sendTime + ", " + 
				   "mUserContact=" + this.userContact + ", " + 
				   "mContent=" + this.content + ", mReplyInfos=" + 
				   this.replyInfos + ", isChecked=" + this.checked + 
				   ", mAttachs = " + this.attachs + "]";
	}
}
