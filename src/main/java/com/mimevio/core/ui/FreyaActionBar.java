/*
 * A RelativeLayout action bar with a header frame, a footer row of icon buttons and a drop-down
 * list, all filled from a menu XML resource. setCurMenu parses the resource into TextViews, each
 * tagged with its item info (id, icon, title, showAs). Once the footer has a width, recorded in
 * onLayout, updateLayout places items by showAs: values 2 and 1 take footer slots as icons, while
 * 0 and any overflow become list rows behind a "more" button. Footer and list clicks meet in
 * onClick, which either toggles the list or notifies both listeners. hide and show slide the
 * header and footer with translations and 180 ms animations; onFinishInflate must bind the three
 * child views before anything else runs.
 */
package com.mimevio.core.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimevio.app.story.util.DrawableLoader;
import com.mimevio.core.util.DeviceUtil;
import com.obtatec.ui.res.StyleConstants;
import com.obtatec.freya.gallery.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FreyaActionBar extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    public ListView listView;
    private int curFooterLayoutBackgroundId;
    private int curMenuId;
    private int curTitleLayoutId;
    /**
     * Footer width seen at the last onLayout, 0 until then; updateLayout divides it by itemWidth
     * to get the number of footer slots.
     */
    private int footerHeight;
    private int footerWidth;
    private LinearLayout footerLayout;
    private FrameLayout headLayout;
    private int headHeight;
    private int itemWidth;
    private int listItemLeftPadding;
    private int moreItemDrawableId;
    /**
     * Resting vertical translation of the header while the bar is visible.
     */
    private int titleOffset;
    /**
     * TextViews of the current menu, each tagged with its MenuItemInfo; the same views are moved
     * between footer and list on every updateLayout.
     */
    private ArrayList items;
    private DrawableLoader drawableLoader;
    private LayoutInflater inflater;
    /**
     * One "more" button shared by every menu and never part of items; its text size is the
     * reference size for list rows.
     */
    private TextView moreView;
    private Resources resources;
    private MenuItemSelectedListener menuItemListener;
    private ModeItemSelectedListener modeItemListener;
    /**
     * Read by onLayout, which re-applies the hidden position while this is false.
     */
    public boolean actionBarVisible;

    public FreyaActionBar(Context context) {
        this(context, null);
    }

    public FreyaActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreyaActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        items = new ArrayList(10);
        footerHeight = 0;
        footerWidth = 0;
        actionBarVisible = true;
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        itemWidth = resources.getDimensionPixelSize(R.dimen.freya_action_bar_item_width);
        headHeight = resources.getDimensionPixelSize(R.dimen.freya_action_bar_head_height);
        footerHeight = resources.getDimensionPixelSize(R.dimen.freya_action_bar_footer_height);
        listItemLeftPadding = resources.getDimensionPixelSize(R.dimen.freya_action_bar_list_item_left_padding);
        // Inflated without a parent; updateLayout adds it to the footer only when some items
        // overflow into the list.
        moreView = (TextView)inflater.inflate(R.layout.freya_aciton_bar_item_layout, null);
        moreView.setId(R.id.freya_action_bar_item_more);
        moreView.setOnClickListener(this);
        drawableLoader = new DrawableLoader(context);
        // When DeviceUtil asks for it, or on the device named in the check, the navigation bar is
        // hidden.
        if (DeviceUtil.shouldHideNavigation() || "mx2".equalsIgnoreCase(Build.DEVICE)) {
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Returns an empty list for menuId 0. On a parse error the error is logged and the items
     * collected so far are still returned.
     */
    private ArrayList inflateMenuItems(Context context, int menuId) {
        ArrayList menuViews = new ArrayList(10);
        if (menuId != 0) {
            XmlResourceParser parser = null;
            try {
                parser = resources.getXml(menuId);
                AttributeSet attrs = Xml.asAttributeSet(parser);
                skipToStartTag(parser, "menu");
                int outerDepth = parser.getDepth();
                do {
                    int event = parser.next();
                    // The loop stops at the end tag of "menu" or at the end of the document, so
                    // nested tags do not end it early.
                    if (event == XmlPullParser.END_TAG && parser.getDepth() <= outerDepth || event == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                    if (event == XmlPullParser.START_TAG) {
                        String tagName = parser.getName();
                        // Attributes are read for every start tag, but only "item" tags produce a
                        // view; the array is recycled either way.
                        TypedArray array = context.obtainStyledAttributes(attrs, StyleConstants.FreyaMenu);
                        if ("item".equals(tagName)) {
                            MenuItemInfo info = new MenuItemInfo(this, (byte)0);
                            // Attribute indices follow StyleConstants.FreyaMenu: 0 id, 1 icon, 2
                            // title, 3 showAs, with 0 as the default for missing values.
                            info.iconId = array.getResourceId(1, 0);
                            info.id = array.getResourceId(0, 0);
                            info.title = array.getText(2);
                            info.showAs = array.getInt(3, 0);
                            // The view id is the menu item id, which onClick later passes to the
                            // listeners.
                            TextView view = (TextView)inflater.inflate(R.layout.freya_aciton_bar_item_layout, null);
                            view.setId(info.id);
                            view.setTag(info);
                            menuViews.add(view);
                        }
                        array.recycle();
                    }
                } while (true);
            }
            catch (Exception exception) {
                Log.d("FreyaMenuView", "", exception);
            }
            finally {
                if (parser != null) {
                    parser.close();
                }
            }
        }
        return menuViews;
    }

    /**
     * Keeps the items whose showAs equals i, in menu order; e.g. showAs values [2, 0, 2] with i =
     * 2 give the first and third views.
     */
    private static ArrayList filterByFlag(ArrayList list, int i) {
        ArrayList arraylist = new ArrayList(5);
        TextView textview;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            textview = (TextView)iterator.next();
            if (((MenuItemInfo) textview.getTag()).showAs == i) {
                arraylist.add(textview);
            }
        }

        return arraylist;
    }

    /**
     * Turns an item into an icon-only footer button; styleListItems reverses this styling when the
     * item moves to the list.
     */
    private void addFooterItem(android.widget.RelativeLayout.LayoutParams layoutparams, TextView textview) {
        Drawable drawable;
        MenuItemInfo menuiteminfo = (MenuItemInfo)textview.getTag();
        // With no declared icon, the default from iconForId is loaded through DrawableLoader,
        // keyed by the item id.
        if (menuiteminfo.iconId == 0) {
            drawable = drawableLoader.loadDrawable(iconForId(menuiteminfo.id), menuiteminfo.id);
        } else {
            drawable = resources.getDrawable(menuiteminfo.iconId);
        }
        setBounds(drawable);
        textview.setCompoundDrawables(null, drawable, null, null);
        // Text is cleared and sized to zero so only the top icon shows in the slot.
        textview.setText(null);
        textview.setTextSize(0.0F);
        textview.setClickable(true);
        textview.setPadding(0, 0, 0, 0);
        textview.setOnClickListener(this);
        footerLayout.addView(textview, layoutparams);
    }

    /**
     * Rows are full width (-1) and footerHeight tall, with text instead of an icon.
     */
    private void styleListItems(ArrayList list) {
        AbsListView.LayoutParams layoutparams = new android.widget.AbsListView.LayoutParams(-1, footerHeight);
        TextView textview;
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            textview = (TextView)iterator.next();
            MenuItemInfo menuiteminfo = (MenuItemInfo)textview.getTag();
            textview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textview.setText(menuiteminfo.title);
            // A footer placing zeroed the text size; moreView keeps the item layout's size.
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, moreView.getTextSize());
            textview.setLayoutParams(layoutparams);
            textview.setPadding(listItemLeftPadding, 0, 0, 0);
            // Row views take no clicks themselves; the ListView's onItemClick receives them and
            // forwards to onClick.
            textview.setOnClickListener(null);
            textview.setClickable(false);
            textview.setBackgroundDrawable(null);
        }
    }

    /**
     * Advances to the first START_TAG. Throws if the document ends first or that tag is not
     * tagName.
     */
    private static void skipToStartTag(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        int event;
        do {
            event = parser.next();
        } while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT);
        if (event != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        if (!parser.getName().equals(tagName)) {
            throw new XmlPullParserException((new StringBuilder()).append("Unexpected start tag: found ").append(parser.getName()).append(", expected ").append(tagName).toString());
        } else {
            return;
        }
    }

    /**
     * Moves both parts off screen. With flag true, each slides from its old place: a header with
     * headHeight 96 and titleOffset 24 ends at -96 while its animation starts 120 lower, at 24.
     */
    private void animateHide(boolean flag) {
        cancelAnimations();
        if (headLayout.getVisibility() == View.VISIBLE) {
            headLayout.setTranslationY(-headHeight);
            if (flag) {
                Animation animation = new TranslateAnimation(0.0F, 0.0F, headHeight + titleOffset, 0.0F);
                animation.setDuration(180L);
                headLayout.startAnimation(animation);
            }
        }
        if (footerLayout.getVisibility() == View.VISIBLE) {
            // The footer is pushed down by its own height, and the animation starts footerHeight
            // higher, at its old place.
            footerLayout.setTranslationY(footerLayout.getHeight());
            if (flag) {
                Animation animation1 = new TranslateAnimation(0.0F, 0.0F, -footerHeight, 0.0F);
                animation1.setDuration(180L);
                footerLayout.startAnimation(animation1);
            }
        }
    }

    // Default icon for items whose menu entry declares no icon.
    private static int iconForId(int i) {
        int j = 0;
        switch (i) {
            case R.id.action_delete:
                j = R.drawable.ic_menu_trash_holo_light;
                break;
            case R.id.action_plug:
                j = R.drawable.plug_function;
                break;
            case R.id.action_share:
                j = R.drawable.ic_menu_share_holo_light;
                break;
            case R.id.freya_action_bar_item_more:
                j = R.drawable.more_black;
                break;
            case R.id.safe_action_recover:
                j = R.drawable.plug_decrypt;
                break;
            default:
                break;
        }
        return j;
    }

    /**
     * The for-update clears each tag after its listener is removed, so no view keeps its
     * MenuItemInfo.
     */
    private void clearItems() {
        TextView textview;
        for (Iterator iterator = items.iterator(); iterator.hasNext(); textview.setTag(null)) {
            textview = (TextView)iterator.next();
            textview.setOnClickListener(null);
        }
        items.clear();
    }

    private void postLayoutUpdate() {
        post(new LayoutRunnable(this));
    }

    /**
     * Decides footer and list contents from items and footerWidth; called from onLayout when the
     * width changes and from setCurMenu once the footer has a width.
     */
    private void updateLayout() {
        ArrayList allItems = items;
        // No items: the list is emptied and both list and footer are hidden.
        if (allItems.size() == 0) {
            this.listView.setAdapter(null);
            hideList();
            hideFooter();
        } else {
            ArrayList alwaysItems = filterByFlag(allItems, 2);
            ArrayList ifRoomItems = filterByFlag(allItems, 1);
            ArrayList listItems = filterByFlag(allItems, 0);
            int alwaysCount = alwaysItems.size();
            int ifRoomCount = ifRoomItems.size();
            int listCount = listItems.size();
            // Only showAs 0 items: they all become list rows and the footer stays hidden.
            if (alwaysCount == 0 && ifRoomCount == 0) {
                if (listCount > 0) {
                    styleListItems(listItems);
                    hideFooter();
                    // Without a footer the list is anchored to the parent's bottom centre. The
                    // above-footer and right-align rules are cleared.
                    android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams)listView.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ABOVE, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    this.listView.setAdapter(new ItemAdapter(this, listItems));
                    postLayoutUpdate();
                }
            } else {
                // E.g. footerWidth 480 and itemWidth 96 give 5 slots.
                int slotCount = footerWidth / itemWidth;
                // Clearing the footer also detaches moreView, so the parent check further down
                // shows whether "more" was added in this pass.
                footerLayout.removeAllViews();
                listView.setAdapter(null);
                footerLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
                TextView textview;
                // Items with showAs 2 fill slots before those with showAs 1, so they win when
                // slots run short; items that do not fit are appended to the list.
                for (Iterator iterator2 = alwaysItems.iterator(); iterator2.hasNext(); ) {
                    textview = (TextView) iterator2.next();
                    if (getFooterItemCount() < slotCount)
                        addFooterItem(layoutparams, textview);
                    else
                        listItems.add(textview);
                }

                for (Iterator iterator3 = ifRoomItems.iterator(); iterator3.hasNext(); ) {
                    textview = (TextView) iterator3.next();
                    if (getFooterItemCount() < slotCount)
                        addFooterItem(layoutparams, textview);
                    else
                        listItems.add(textview);
                }

                // Overflowing items go to the list; the last footer slot is given to the "more" button.
                if (listItems.size() > 0) {
                    int footerCount = getFooterItemCount();
                    if (footerCount == slotCount) {
                        TextView lastItem = (TextView) footerLayout.getChildAt(footerCount - 1);
                        footerLayout.removeView(lastItem);
                        listItems.add(lastItem);
                    }
                    footerLayout.addView(moreView, layoutparams);
                }
                // removeAllViews detached moreView earlier, so it has a parent only if it was
                // added just above. Without it the footer items are centred; with it they are
                // right-aligned next to "more".
                if (moreView.getParent() == null) {
                    footerLayout.setHorizontalGravity(Gravity.CENTER);
                } else {
                    footerLayout.setHorizontalGravity(Gravity.RIGHT);
                }

                styleListItems(listItems);
                // With a footer, the list sits right-aligned directly above it instead of at the
                // bottom centre.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.freya_action_bar_footer_layout);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                listView.setAdapter(new ItemAdapter(this, listItems));
                postLayoutUpdate();
            }
        }
    }

    private void hideFooter() {
        footerLayout.setVisibility(View.GONE);
    }

    /**
     * Counts every footer child, moreView included once it has been added.
     */
    private int getFooterItemCount() {
        return footerLayout.getChildCount();
    }

    /**
     * Centres the icon vertically in a footerHeight-tall slot: footerHeight 120 and a 48 px icon
     * give bounds (0, 36, 48, 84).
     */
    private void setBounds(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        int top = (footerHeight - height) / 2;
        drawable.setBounds(0, top, width, top + height);
    }

    /**
     * Called before each hide or show so that a running slide does not play over the new one.
     */
    public final void cancelAnimations() {
        Animation animation = headLayout.getAnimation();
        if (animation != null) {
            animation.cancel();
        }
        animation = footerLayout.getAnimation();
        if (animation != null) {
            animation.cancel();
        }
    }

    /**
     * Layout id 0 hides the header; any other id replaces its children. The translation is reset
     * to titleOffset even while the bar is hidden, and the next onLayout moves the header back out
     * of view.
     */
    public final void setCurTitleLayout(int i) {
        curTitleLayoutId = i;
        headLayout.removeAllViews();
        headLayout.setTranslationY(titleOffset);
        if (i == 0) {
            headLayout.setVisibility(View.GONE);
        } else {
            headLayout.setVisibility(View.VISIBLE);
            inflater.inflate(i, headLayout);
        }
    }

    /**
     * Does nothing if the bar is already hidden; flag chooses animated or instant.
     */
    public final void hide(boolean flag) {
        if (actionBarVisible) {
            actionBarVisible = false;
            animateHide(flag);
        }
    }

    public final void hideList() {
        listView.setVisibility(View.GONE);
    }

    /**
     * The footer is only rebuilt when it already has a width. Otherwise onLayout sees the new
     * width and calls updateLayout.
     */
    public final void setCurMenu(int i) {
        curMenuId = i;
        footerLayout.setTranslationY(0.0F);
        hideList();
        clearItems();
        items = inflateMenuItems(getContext(), i);
        if (footerLayout.getWidth() != 0) {
            updateLayout();
        }
    }

    /**
     * Mirror of hide: each part jumps to its visible place, and with flag true it slides in from
     * its hidden offset, the header from -headHeight and the footer from footerHeight below.
     */
    public final void show(boolean flag) {
        if (!actionBarVisible) {
            actionBarVisible = true;
            cancelAnimations();
            if (headLayout.getVisibility() == View.VISIBLE) {
                headLayout.setTranslationY(titleOffset);
                if (flag) {
                    Animation animation = new TranslateAnimation(0.0F, 0.0F, -headHeight - titleOffset, 0.0F);
                    animation.setDuration(180L);
                    headLayout.startAnimation(animation);
                }
            }
            if (footerLayout.getVisibility() == View.VISIBLE) {
                footerLayout.setTranslationY(0.0F);
                if (flag) {
                    Animation animation1 = new TranslateAnimation(0.0F, 0.0F, footerHeight, 0.0F);
                    animation1.setDuration(180L);
                    footerLayout.startAnimation(animation1);
                }
            }
            requestLayout();
        }
    }

    /**
     * Searches only the current menu's items, so the "more" button is never found; returns null
     * when no item has the id.
     */
    public final View findItemById(int i) {
        TextView textview;
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            textview = (TextView)iterator.next();
            if (textview.getId() == i) {
                return textview;
            }
        }

        return null;
    }

    /**
     * Ignored when the menu is empty or while a header animation is still running.
     */
    public final void toggleList() {
        if (items.size() != 0) {
            Animation animation = headLayout.getAnimation();
            if (animation == null || animation.hasEnded()) {
                if (listView.getVisibility() == View.GONE) {
                    listView.setVisibility(View.VISIBLE);
                } else {
                    hideList();
                }
            }
        }
    }

    public int getActionBarHeight() {
        return headHeight;
    }

    public int getCurFooterLayoutBackgroundId() {
        return curFooterLayoutBackgroundId;
    }

    public int getCurMenuId() {
        return curMenuId;
    }

    public int getCurTitleLayoutId() {
        return curTitleLayoutId;
    }

    public int getMoreItemDrawableId() {
        return moreItemDrawableId;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * "more" only toggles the list. Any other id closes the list and is passed to the menu
     * listener first, then the mode listener.
     */
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.freya_action_bar_item_more) {
            toggleList();
        } else {
            hideList();
            if (menuItemListener != null) {
                menuItemListener.onItemSelected(i);
            }
            if (modeItemListener != null) {
                modeItemListener.onItemSelected(i);
            }
        }
    }

    /**
     * Drops listeners and tags of the menu views; curMenuId is kept, but items stays empty until
     * setCurMenu is called again.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearItems();
    }

    /**
     * The layout must contain the head, footer and list ids; every other method relies on these
     * three fields.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        headLayout = (FrameLayout)findViewById(R.id.freya_action_bar_head_layout);
        footerLayout = (LinearLayout)findViewById(R.id.freya_action_bar_footer_layout);
        listView = (ListView)findViewById(R.id.freya_action_bar_list);
        listView.setOnItemClickListener(this);
    }

    /**
     * Forwards the clicked row view, so its id decides the action just as a footer click would.
     */
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        onClick(view);
    }

    /**
     * A new footer width, on the first layout or a size change, rebuilds the footer and list.
     * While hidden, the off-screen position is re-applied without animation.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = footerLayout.getWidth();
        if (footerWidth != width) {
            footerWidth = width;
            updateLayout();
        }
        if (!actionBarVisible) {
            animateHide(false);
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * A touch on the bar while the list is open only closes the list and is consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = listView.getVisibility() == View.VISIBLE;
        if (flag) {
            hideList();
        }
        if (flag) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * While hidden, the header stays at -headHeight and the new offset takes effect at the next
     * show.
     */
    public void setActionBarTitleOffset(int offset) {
        titleOffset = offset;
        if (actionBarVisible) {
            headLayout.setTranslationY(titleOffset);
        } else {
            headLayout.setTranslationY(-headHeight);
        }
    }

    /**
     * Id 0 removes the background; the id is stored for getCurFooterLayoutBackgroundId.
     */
    public void setFooterLayoutBackground(int i) {
        curFooterLayoutBackgroundId = i;
        if (i == 0) {
            footerLayout.setBackgroundDrawable(null);
        } else {
            footerLayout.setBackgroundResource(i);
        }
    }

    /**
     * Id 0 falls back to the default "more" icon from iconForId; bounds are centred like those of
     * the footer icons.
     */
    public void setMoreItemDrawable(int i) {
        Drawable drawable;
        moreItemDrawableId = i;
        if (moreItemDrawableId == 0) {
            drawable = drawableLoader.loadDrawable(iconForId(R.id.freya_action_bar_item_more), R.id.freya_action_bar_item_more);
        } else {
            drawable = resources.getDrawable(i);
        }
        setBounds(drawable);
        moreView.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Receives the ids of item clicks other than "more", before the mode listener.
     */
    public void setOnMenuItemSelectedListener(MenuItemSelectedListener menuitemselectedlistener) {
        menuItemListener = menuitemselectedlistener;
    }

    public void setOnModeItemSelectedListener(ModeItemSelectedListener modeitemselectedlistener) {
        modeItemListener = modeitemselectedlistener;
    }
}
