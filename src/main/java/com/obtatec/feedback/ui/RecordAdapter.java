package com.obtatec.feedback.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obtatec.sync.data.model.FeedbackInfo;

import java.util.List;

public final class RecordAdapter extends BaseAdapter {
    List infos;
    private boolean selectionMode;
    private Context context;

    public RecordAdapter(Context context, List infos) {
        selectionMode = false;
        this.context = context;
        this.infos = infos;
    }

    public final FeedbackInfo getInfo(int position) {
        return infos != null ? (FeedbackInfo) infos.get(position) : null;
    }

    public final void setInfoChecked(int position, boolean checked) {
        getInfo(position).setChecked(checked);
        notifyDataSetChanged();
    }

    public final void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {

            for (FeedbackInfo info : (List<FeedbackInfo>) infos) {
                info.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    public final int getCount() {
        return infos != null ? infos.size() : 0;
    }

    public final Object getItem(int position) {
        return getInfo(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        com.obtatec.feedback.util.LogUtil.log("RecordAdapter", (new StringBuilder("position=")).append(position).toString());
        FeedbackInfo info = (FeedbackInfo) infos.get(position);
        FeedBackInfoItem item;
        if (convertView == null) {
            item = new FeedBackInfoItem(context);
        } else {
            item = (FeedBackInfoItem) convertView;
        }
        boolean selecting = selectionMode;
        com.obtatec.feedback.util.LogUtil.log("FeedBackInfoItem", (new StringBuilder("updateView info = ")).append(info).toString());
        item.info = info;
        item.contentView.setText(info.content);
        item.timeView.setText(info.sendTime);
        if (FeedBackInfoItem.isSuccess(info))
            item.iconView.setImageResource(com.obtatec.res.drawable.SendSuccess.get(item.context));
        else
            item.iconView.setImageResource(com.obtatec.res.drawable.SendFailure.get(item.context));
        item.checkBox.setVisibility(selecting ? View.VISIBLE : View.GONE);
        item.checkBox.setChecked(item.info.isChecked());

        List attachs = info.attachs;
        if (attachs != null && attachs.size() > 0) {
            com.obtatec.feedback.util.LogUtil.log(
                    "FeedBackInfoItem",
                    (new StringBuilder("updateView attachs = ")).append(attachs).append(attachs.size()).append("  :")
                            .append(item.attachCountView.getText()).append("  :")
                            .append(item.attachCountView.getVisibility()).toString());
            item.attachCountView.setVisibility(View.VISIBLE);
            Resources resources = item.getResources();
            String format = resources.getString(com.obtatec.res.string.AttachCount.get(item.context));
            String attachText = String.format(format, new Object[] { Integer.valueOf(attachs.size()) });
            item.attachCountView.setText(attachText);
        } else {
            item.attachCountView.setVisibility(View.GONE);
        }

        String tag = "FeedBackInfoItem";
        List replies = info.replyInfos;
        int childCount = item.replyLayout.getChildCount();
        com.obtatec.feedback.util.LogUtil.log(tag, (new StringBuilder(String.valueOf(info.contentId))).append("   count = ").append(childCount)
                .toString());
        if (replies == null || replies.isEmpty()) {
            item.replyLayout.removeAllViews();
            item.replyLayout.setVisibility(View.GONE);
        } else {
            item.replyLayout.setVisibility(View.VISIBLE);
            int count = replies.size();
            if (count <= childCount) {
                item.updateReplies(replies, childCount, count);
            } else {
                item.addReplies(replies, childCount, count);
            }
        }
        return item;

    }
}
