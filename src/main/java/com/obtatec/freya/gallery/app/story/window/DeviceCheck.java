package com.obtatec.freya.gallery.app.story.window;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.story.geo.StoryUtils;

/**
 * The one-time tip on how to enter the private album (a two-finger swipe down on the home
 * screen). Whether it is wanted is decided once, after the first photo went into the safe box
 * (markTipChecked, setTipEnabled); it is then shown over the activity's root view until tapped,
 * and never again.
 */
public final class DeviceCheck {
    private static volatile boolean tipChecked;
    private static volatile boolean tipEnabled;

    private DeviceCheck() {
    }

    /** True once the tip state was decided in this process. */
    public static boolean isTipChecked() {
        return tipChecked;
    }

    public static void markTipChecked() {
        tipChecked = true;
    }

    public static void setTipEnabled(boolean enabled) {
        tipEnabled = enabled;
    }

    /** True while the tip is wanted and not shown yet. */
    public static boolean shouldShowTip() {
        return tipEnabled;
    }

    /**
     * Shows the tip over root (the activity's root view); a tap removes it. Shown once: the tip
     * is marked as shown for good.
     */
    public static void showTip(Activity activity, ViewGroup root) {
        if (!tipEnabled || root == null || activity.isFinishing()) {
            return;
        }
        tipEnabled = false;
        StoryUtils.markPrivateAlbumTipShown(activity);
        final TextView tip = new TextView(activity);
        tip.setText(R.string.story_private_album_tip);
        tip.setTextColor(Color.WHITE);
        tip.setTextSize(18);
        tip.setGravity(Gravity.CENTER);
        tip.setBackgroundColor(0xB3000000);
        tip.setClickable(true);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup parent = (ViewGroup) v.getParent();
                if (parent != null) {
                    parent.removeView(v);
                }
            }
        });
        root.addView(tip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
