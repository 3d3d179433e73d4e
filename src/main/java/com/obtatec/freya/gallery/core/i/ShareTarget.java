/*
 * A fixed catalogue of share destinations. Each one names a package, an optional activity (null
 * means the package alone), an icon and a label resource.
 */
package com.obtatec.freya.gallery.core.i;

import com.obtatec.freya.gallery.R;

enum ShareTarget {

    WEIBO("com.sina.weibo", null, R.mipmap.share_sina_weibo, R.string.share_sina_weibo), // 新浪微博
    MOBILEQQ("com.tencent.mobileqq", null, R.mipmap.share_qq, R.string.share_qq), // qq
    WEIXIN("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI",
            R.mipmap.share_weixin, R.string.share_weixin), // 微信
    QQZONE("com.qzone", null, R.mipmap.share_qqzone, R.string.share_qqzone), // qq空间
    /**
     * This entry shares its package with WEIXIN and differs only by activity.
     */
    WEIXIN_FRIEND_CIRCLE("com.tencent.mm",
            "com.tencent.mm.ui.tools.ShareToTimeLineUI",
            R.mipmap.share_friend_circle, R.string.share_friend_circle); // 微信朋友圈

    String packageName;
    String activityName;
    int labelRes;
    int iconRes;

    /**
     * The constructor takes the icon before the label, while the fields declare the label first.
     */
    ShareTarget(String packageName, String activityName, int iconRes, int labelRes) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.labelRes = labelRes;
        this.iconRes = iconRes;
    }

}
