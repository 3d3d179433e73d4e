/*
 * Builds one row of the records list in code: a check box and an icon side by side with a weighted
 * column holding the text, the time, the attachment count and a reply container, the check box,
 * count and container starting hidden. Its view fields are package-visible and left for the
 * binding code to fill. Reply views are reused between binds: updateReplies trims extra ones,
 * addReplies appends missing ones, and both fill each reply view through bindReply. Sizes come
 * from dp, which scales density-independent values to pixels.
 */
package com.obtatec.feedback.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtatec.res.string;
import com.obtatec.sync.data.model.FeedbackInfo;
import com.obtatec.sync.data.model.ReplyInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A row of the records list (filled by RecordAdapter): the selection check box, the send-state
 * icon, the feedback's text, its send time, the attachment count and its replies (unread ones
 * in bold).
 */
final class FeedBackInfoItem extends LinearLayout {
    FeedbackInfo info;
    final Context context;
    final CheckBox checkBox;
    final ImageView iconView;
    final TextView contentView;
    final TextView timeView;
    final TextView attachCountView;
    final LinearLayout replyLayout;
    private final DateFormat replyTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
            Locale.getDefault());
    /**
     * Eight dp in pixels, reused for the row padding and the icon's end margin, and halved for
     * each reply's vertical padding and top margin.
     */
    private final int padding;

    FeedBackInfoItem(Context context) {
        super(context);
        this.context = context;
        padding = dp(8);
        setOrientation(HORIZONTAL);
        setPadding(padding, padding, padding, padding);
        // Children never take focus, so the list's item taps and long presses reach the row
        // itself.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        checkBox = new CheckBox(context);
        // The row takes the taps; the box only shows the state.
        checkBox.setFocusable(false);
        checkBox.setClickable(false);
        // GONE rather than invisible, so the hidden box takes no width in the row.
        checkBox.setVisibility(GONE);
        addView(checkBox, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0f));

        iconView = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0f);
        iconParams.gravity = Gravity.TOP;
        // Pushed four dp down from the row's top; the end margin keeps it off the text column.
        iconParams.setMargins(0, dp(4), padding, 0);
        addView(iconView, iconParams);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        // Zero width with weight 1: the column takes all the width that the check box and icon
        // leave.
        addView(column, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        contentView = new TextView(context);
        contentView.setTextSize(16f);
        contentView.setTextColor(Color.BLACK);
        column.addView(contentView);

        timeView = new TextView(context);
        timeView.setTextSize(12f);
        timeView.setTextColor(Color.GRAY);
        column.addView(timeView);

        attachCountView = new TextView(context);
        attachCountView.setTextSize(12f);
        attachCountView.setTextColor(Color.GRAY);
        attachCountView.setVisibility(GONE);
        column.addView(attachCountView);

        replyLayout = new LinearLayout(context);
        replyLayout.setOrientation(VERTICAL);
        replyLayout.setVisibility(GONE);
        column.addView(replyLayout);
    }

    /** Sent rows carry the server's id; rows that were not sent have none. */
    static boolean isSuccess(FeedbackInfo info) {
        // Example: a contentId of 0 or below reads as not sent, 17 as sent.
        return info.contentId > 0;
    }

    /** Shows count replies in the first count of the childCount reply views and drops the rest. */
    void updateReplies(List replies, int childCount, int count) {
        // Requires count <= childCount and at least count replies; each child must come from
        // newReplyView, since bindReply casts its first two children to TextView.
        for (int i = 0; i < count; i++) {
            bindReply(replyLayout.getChildAt(i), (ReplyInfo) replies.get(i));
        }
        // Example: 5 reply views and 3 replies bind views 0 to 2, then removeViews(3, 2) drops
        // views 3 and 4.
        if (childCount > count) {
            replyLayout.removeViews(count, childCount - count);
        }
    }

    /** Shows count replies: in the childCount reply views there are, then in new ones. */
    void addReplies(List replies, int childCount, int count) {
        // Requires childCount <= count <= replies.size(); the existing views are rebound first,
        // then each missing reply gets a new view appended in order.
        for (int i = 0; i < childCount; i++) {
            bindReply(replyLayout.getChildAt(i), (ReplyInfo) replies.get(i));
        }
        // Example: 2 views and 5 replies bind views 0 and 1, then append three new views for
        // replies 2 to 4.
        for (int i = childCount; i < count; i++) {
            View view = newReplyView();
            replyLayout.addView(view);
            bindReply(view, (ReplyInfo) replies.get(i));
        }
    }

    /**
     * Child 0 is the header and child 1 the reply text; bindReply reads them by that order.
     */
    private View newReplyView() {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(VERTICAL);
        view.setBackgroundColor(0xFFEFEFEF);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Half the padding above each reply keeps stacked replies apart.
        params.topMargin = padding / 2;
        view.setLayoutParams(params);
        TextView header = new TextView(context);
        header.setTextSize(12f);
        header.setTextColor(Color.DKGRAY);
        view.addView(header);
        TextView content = new TextView(context);
        content.setTextSize(14f);
        content.setTextColor(Color.BLACK);
        view.addView(content);
        return view;
    }

    private void bindReply(View view, ReplyInfo reply) {
        LinearLayout group = (LinearLayout) view;
        TextView header = (TextView) group.getChildAt(0);
        TextView content = (TextView) group.getChildAt(1);
        // A null person becomes empty text and a time of 0 or below shows no date, so the header
        // format always gets two strings.
        String person = reply.replyPerson != null ? reply.replyPerson : "";
        String time = reply.replyTime > 0 ? replyTimeFormat.format(new Date(reply.replyTime)) : "";
        // getString fills the ReplyHeader format resource with the person and the time as its two
        // arguments.
        header.setText(getResources().getString(string.ReplyHeader.get(context), person, time));
        content.setText(reply.replyContent);
        // Both lines are set every bind, so a reused view that showed an unread reply in bold goes
        // back to normal for a read one.
        Typeface face = reply.read ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD;
        header.setTypeface(face);
        content.setTypeface(face);
    }

    /**
     * Example: 8 dp at density 2.0 gives 16 px, at 1.5 gives 12 px; rounding picks the nearest
     * pixel instead of cutting the fraction.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
