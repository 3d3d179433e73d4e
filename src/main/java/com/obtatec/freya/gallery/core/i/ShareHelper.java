/*
 * Builds a share list of the installed apps named in ShareTarget and offers it in a ShareDialog.
 * When none of them is installed, it falls back to the system chooser. The constructor collects
 * the installed targets, appends a fixed "more" entry, and binds both to a SimpleAdapter keyed by
 * "Icon" and "AppName". It creates the dialog only when at least one target exists. show() then
 * opens either the chooser or the dialog. Taps go to ShareItemClickListener, which reads
 * shareTargets, context and dialog from this helper.
 */
package com.obtatec.freya.gallery.core.i;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.SimpleAdapter;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.util.IntentUtils;
import com.obtatec.freya.gallery.core.dialog.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ShareHelper {

    private Intent intent;
    final ArrayList shareTargets;
    private final ShareAppInfo moreTarget;
    Context context;
    private SimpleAdapter adapter;
    ShareDialog dialog;

    public ShareHelper(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        this.shareTargets = loadTargets();

        // 加载更多信息条目
        ShareAppInfo more = new ShareAppInfo();
        more.iconRes = R.mipmap.share_more;
        more.label = this.context.getString(R.string.share_more);
        this.moreTarget = more;

        // Runs only after shareTargets and moreTarget are both set, since the rows are read from
        // them; the "more" row always comes last.
        buildAdapter(); // 生成分享列表适配器

        // With no installed target, dialog stays null, so show() must check the list before
        // touching it.
        if (this.shareTargets.size() != 0) {
            dialog = new ShareDialog(this.context);
            dialog.titleView.setVisibility(View.VISIBLE);
            dialog.titleView.setText(R.string.share);
            dialog.listView.setAdapter(this.adapter);

            ShareItemClickListener listener = new ShareItemClickListener(this,
                    intent);
            dialog.listView.setOnItemClickListener(listener);
        }
    }

    private void buildAdapter() {
        ArrayList<Map<String, Object>> data = new ArrayList<>();

        int size = this.shareTargets.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("Icon", ((ShareAppInfo) this.shareTargets.get(i)).iconRes);
            item.put("AppName", ((ShareAppInfo) this.shareTargets.get(i)).label);
            data.add(item);
        }

        Map<String, Object> more = new HashMap<>();
        more.put("Icon", moreTarget.iconRes);
        more.put("AppName", moreTarget.label);
        data.add(more);

        this.adapter = new SimpleAdapter(this.context, data,
                R.layout.share_item_layout, new String[]{
                "Icon", "AppName"}, new int[]{R.id.share_app_icon,
                R.id.share_app_name});
    }

    private ArrayList loadTargets() {
        ArrayList targets = new ArrayList();

        // Rows keep the enum's declaration order. Two entries share one package, so if that
        // package is installed it yields two rows, told apart by activity.
        for (ShareTarget target : ShareTarget.values()) {
            // 判断相应应用是否安装
            if (IntentUtils.isPackageInstalled(this.context, target.packageName)) {
                ShareAppInfo info = new ShareAppInfo();

                info.iconRes = target.iconRes;
                info.label = this.context.getString(target.labelRes);
                info.packageName = target.packageName;
                info.activityName = target.activityName;

                targets.add(info);
            }
        }
        return targets;
    }

    public final void show() {
        if (this.shareTargets.size() == 0) {
            IntentUtils.startChooser(context, this.intent);
            return;
        }

        if (!this.dialog.dialog.isShowing()) {
            this.dialog.dialog.show();
        }
    }
}
