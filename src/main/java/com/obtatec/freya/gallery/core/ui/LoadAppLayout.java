package com.obtatec.freya.gallery.core.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The app list of the about screen (AppInfoActivity). The entries come from an asset read by
 * parseAppList, in this form:
 *
 * <pre>
 * &lt;apps&gt;
 *     &lt;app title="..." subtitle="..." message="..." footer="..." /&gt;
 * &lt;/apps&gt;
 * </pre>
 *
 * Each entry becomes one row (title, subtitle, message and footer lines; empty ones are left out),
 * stacked from top to bottom. The owner sets appList and activity, then calls layoutApps to build
 * the rows and loadApp to fill them.
 */
public class LoadAppLayout extends ViewGroup {
    /** The entries (LoadAppState) shown, as parseAppList returned them. */
    public ArrayList appList;
    /** The activity that shows the list. */
    public Activity activity;

    /** The list the rows were built for. */
    private ArrayList builtList;

    public LoadAppLayout(Context context) {
        super(context);
    }

    public LoadAppLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadAppLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reads the entries from the asset.
     *
     * @return the entries in file order, or null when the asset is missing or malformed
     */
    public ArrayList parseAppList(String asset) {
        ArrayList<LoadAppState> list = new ArrayList<LoadAppState>();
        InputStream in = null;
        try {
            in = getContext().getAssets().open(asset);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT;
                    type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "app".equals(parser.getName())) {
                    LoadAppState state = new LoadAppState(this, (byte) 0);
                    state.title = parser.getAttributeValue(null, "title");
                    state.subtitle = parser.getAttributeValue(null, "subtitle");
                    state.message = parser.getAttributeValue(null, "message");
                    state.footer = parser.getAttributeValue(null, "footer");
                    list.add(state);
                }
            }
        } catch (IOException e) {
            return null;
        } catch (XmlPullParserException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Nothing to do.
                }
            }
        }
        return list;
    }

    /** Builds one (empty) row per entry of appList, replacing the rows built before. */
    public void layoutApps() {
        removeAllViews();
        builtList = appList;
        if (appList == null) {
            return;
        }
        Context context = getContext();
        for (int i = 0; i < appList.size(); i++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            row.setPadding(0, padding, 0, padding);
            for (int line = 0; line < 4; line++) {
                TextView text = new TextView(context);
                text.setTextSize(line == 0 ? 16 : 14);
                if (line == 0) {
                    text.setTypeface(Typeface.DEFAULT_BOLD);
                }
                row.addView(text);
            }
            addView(row);
        }
    }

    /**
     * Fills the rows with the entries' texts (building the rows first when appList changed) and
     * asks for a new layout.
     */
    public void loadApp() {
        if (appList == null) {
            return;
        }
        if (builtList != appList || getChildCount() != appList.size()) {
            layoutApps();
        }
        for (int i = 0; i < appList.size(); i++) {
            LoadAppState state = (LoadAppState) appList.get(i);
            ViewGroup row = (ViewGroup) getChildAt(i);
            setLine((TextView) row.getChildAt(0), state.title);
            setLine((TextView) row.getChildAt(1), state.subtitle);
            setLine((TextView) row.getChildAt(2), state.message);
            setLine((TextView) row.getChildAt(3), state.footer);
        }
        post(new LayoutRequester(this));
    }

    private static void setLine(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** The rows take the full width and their own height, one below the other. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int childWidthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            height += child.getMeasuredHeight();
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
    }
}
