/*
 * Serializable record of one reply to feedback content: ids, reply time as a long, author, text
 * and read flag. toString prints every field, but its labels differ from the field names.
 */
package com.obtatec.sync.data.model;

import java.io.Serializable;

public final class ReplyInfo implements Serializable
{
	public long contentId;
	public int infoId;
	public long replyTime;
	public long replyId;
	public String replyPerson;
	public String replyContent;
	public boolean read;

	@Override
	public String toString() {
		return "ReplyInfo [mContentID=" + this.contentId + ", " + 
				   "mID=" + this.infoId + ", " + 
				   "mReplyTime=" + this.replyTime + ", " + 
				   "mReplyID=" + this.replyId + ", " + 
				   "mReplyPerson=" + this.replyPerson + ", " + 
				   "mReplyContent=" + this.replyContent + ", " + 
				   "isRead=" + this.read + "]";
	}
}
