/*
 * A RelativeLayout that shows a head area with title and tab slots at the top, and a footer at the
 * bottom that holds a row of up to four buttons above a scrollable drop-down list. setMenu parses
 * a menu XML resource into entries and splits them between the row and the list, adding a "more"
 * button whenever the list has entries. It inflates one TextView per entry, and updateLayout then
 * places those views in the containers and sizes the footer. While the list is closed, the footer
 * is translated down by the list height so only the row is on screen; expand and collapse slide it
 * between that offset and zero. Two ValueAnimators serve showFooter/hideFooter, show/hide slide
 * both areas off screen with TranslateAnimations, and the expanded, footerVisible and
 * actionBarVisible flags tell layout and touch handling which state to restore.
 */
package com.obtatec.freya.gallery.core.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.util.Assertions;

import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FreyaActionBar extends RelativeLayout implements View.OnClickListener {
    private int  headHeight;
    private int  footerHeight;
    /**
     * Height of the button row inside the footer: footerHeight when the row has items, 0
     * otherwise, recomputed by updateLayout.
     */
    private int  showBarHeight;
    /**
     * Height given to the list's ScrollView, and also the footer's downward offset while the list
     * is closed; 0 when there are no list items.
     */
    private int  listHeight;
    private int  tabHeight;

    private int  listItemHeight;
    /**
     * Fixed width of each row button; updateLayout centres the row using this width times the item
     * count.
     */
    private int  showItemWidth;

    FrameLayout headParentLayout;
    private LinearLayout headLayout;
    private FrameLayout  titleLayout;
    private FrameLayout  tabLayout;
    LinearLayout         footerLayout;
    private LinearLayout showContainer;
    private LinearLayout listContainer;
    ScrollView           listScroll;

    private LayoutInflater     inflater;

    /**
     * TextViews for the footer row, in display order, at most four after moveOverflow; the last
     * one may be the "more" button.
     */
    private ArrayList          showViews        = new ArrayList();
    /**
     * TextViews for the drop-down list; both lists are rebuilt by setMenu and emptied on detach.
     */
    private ArrayList          listViews        = new ArrayList();
    private int                menuResId; // the last menu given to setMenu

    /**
     * Shared by both ValueAnimators and by the expand/collapse slides, so all of them accelerate
     * the same way.
     */
    private AccelerateInterpolator interpolator;
    private ValueAnimator          showAnimator;
    private ValueAnimator          hideAnimator;

    /**
     * True while the drop-down list is open, which is when the footer's translation is 0 instead
     * of listHeight.
     */
    public boolean expanded      = false;
    public boolean footerVisible = true;
    /** False while show(boolean)/hide(boolean) has slid head and footer out of view. */
    public boolean actionBarVisible = true;

    /**
     * Both listeners receive the id of every clicked item except the "more" button.
     */
    private MenuItemListener           menuItemListener;
    private OnModeItemSelectedListener modeItemListener;

    public FreyaActionBar(Context context) {
        this(context, null);
    }

    public FreyaActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads all sizes from dimension resources once; each animator gets listeners that hold this
     * bar.
     */
    public FreyaActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources resources = getResources();
        inflater            = LayoutInflater.from(getContext());
        showItemWidth       = resources.getDimensionPixelSize(R.dimen.freya_action_bar_show_item_width);
        headHeight          = resources.getDimensionPixelSize(R.dimen.freya_action_bar_head_height);
        footerHeight        = resources.getDimensionPixelSize(R.dimen.freya_action_bar_footer_height);
        listItemHeight      = resources.getDimensionPixelSize(R.dimen.freya_action_bar_list_item_height);
        tabHeight           = resources.getDimensionPixelSize(R.dimen.freya_action_bar_tab_height);

        interpolator = new AccelerateInterpolator(2.0f);
        showAnimator = ValueAnimator.ofFloat(0f, 1f);
        showAnimator.setInterpolator(interpolator);
        showAnimator.setDuration(180);
        showAnimator.addUpdateListener(new ShowUpdateListener(this));
        showAnimator.addListener(new ShowAnimationListener(this));

        // Mirrors showAnimator, running from 1 to 0 with the same curve and duration.
        hideAnimator = ValueAnimator.ofFloat(1f, 0f);
        hideAnimator.setInterpolator(interpolator);
        hideAnimator.setDuration(180);
        hideAnimator.addUpdateListener(new HideUpdateListener(this));
        hideAnimator.addListener(new HideAnimationListener(this));
    }

    @Override
    protected void onFinishInflate() {
        // The views are looked up by id among the inflated children, and the other methods use
        // these fields without null checks.
        super.onFinishInflate();
        headLayout   = (LinearLayout) findViewById(R.id.freya_action_bar_head_layout);
        headParentLayout = (FrameLayout) findViewById(R.id.freya_action_bar_head_parent_layout);
        titleLayout  = (FrameLayout)  findViewById(R.id.freya_action_bar_head_title_layout);
        tabLayout    = (FrameLayout)  findViewById(R.id.freya_action_bar_head_tab_layout);
        footerLayout = (LinearLayout) findViewById(R.id.freya_action_bar_footer_layout);
        listScroll   = (ScrollView)   findViewById(R.id.freya_action_bar_list);
        showContainer = (LinearLayout) findViewById(R.id.freya_action_bar_showContainer);
        listContainer = (LinearLayout) findViewById(R.id.freya_action_bar_listContainer);
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Row centring and list height depend on getWidth()/getHeight(), so the item layout is
        // rebuilt on every size change.
        if (changed) {
            updateLayout();

            // Puts head and footer back into the INVISIBLE state without animation after the
            // rebuild.
            if (!footerVisible)
                setFooterHiddenAnimated(false);
        }

        // While slid out by hide(boolean), the hidden offsets follow every layout pass, since
        // updateLayout() puts the footer back at its shown offset.
        if (!actionBarVisible)
            applyHiddenOffsets();
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the click listeners that point back to this bar and empties the item lists;
        // onAttachedToWindow builds the last menu again.
        clearViews();
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds only when both lists are empty, which is the state detaching leaves; a
        // menuResId of 0 means there is nothing to rebuild.
        if (menuResId != 0 && showViews.isEmpty() && listViews.isEmpty())
            setMenu(menuResId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consumed = false;

        // While the list is open, a touch anywhere on the bar closes it and is consumed; otherwise
        // RelativeLayout handles it.
        if (expanded) {
            collapse(true);
            consumed = true;
        }

        if (!consumed)
            return super.onTouchEvent(ev);

        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // The "more" button toggles the list, because expand collapses when it is already open.
        if (id == R.id.freya_action_bar_item_more) {
            expand();
        } else {
            // Any other item closes the list first, then both listeners get its id.
            if (expanded)
                collapse(true);

            if (menuItemListener != null)
                menuItemListener.onMenuItemSelected(id);

            if (modeItemListener != null)
                modeItemListener.onModeItemSelected(id);

            postUpdate();
        }
    }

    public int getActionBarHeight() {
        return headHeight;
    }

    public int getFooterHeight() {
        return footerHeight;
    }

    public int getTabHeight() {
        return tabHeight;
    }

    public void setActionBarHeadTopMargin(int margin) {
        // The cast requires the head's layout params to be margin params; setting them again
        // triggers a new layout.
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) headLayout.getLayoutParams();
        params.topMargin = margin;
        headLayout.setLayoutParams(params);
    }

    public void setActionBarFooterBottomMargin(int margin) {
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) footerLayout.getLayoutParams();
        params.bottomMargin = margin;
        footerLayout.setLayoutParams(params);
    }

    public void setOnMenuItemSelectedListener(MenuItemListener listener) {
        menuItemListener = listener;
    }

    public void setOnModeItemSelectedListener(OnModeItemSelectedListener listener) {
        modeItemListener = listener;
    }

    /**
     * Searches the row first, then the list, and returns the first view with a matching id, or
     * null when neither has one.
     */
    public final View findItemById(int id) {
        for (Iterator it = showViews.iterator(); it.hasNext();) {
            TextView child = (TextView) it.next();
            if (child.getId() == id)
                return child;
        }

        for (Iterator it = listViews.iterator(); it.hasNext(); ) {
            TextView child = (TextView) it.next();
            if (child.getId() == id)
                return child;
        }

        return null;
    }

    public final void setHeadBackground(Drawable background, int... res) {
        // At least one resource id must be passed: the first is the title layout and the optional
        // second is the tab layout; 0 leaves that slot empty.
        int titleRes = res[0];
        int tabRes = res.length == 1 ? 0 : res[1];
        headParentLayout.setBackgroundDrawable(background);
        headParentLayout.setVisibility(View.VISIBLE);

        // Resets any alpha left on the head so the new content shows fully.
        headParentLayout.setAlpha(1f);
        titleLayout.removeAllViews();
        if (titleRes != 0) {
            titleLayout.setVisibility(View.VISIBLE);
            inflater.inflate(titleRes, titleLayout);
        } else {
            titleLayout.setVisibility(View.GONE);
        }

        tabLayout.removeAllViews();
        if (tabRes != 0) {
            tabLayout.setVisibility(VISIBLE);
            inflater.inflate(tabRes, tabLayout);
        } else {
            tabLayout.setVisibility(GONE);
        }

        // The background is still set, but the head is GONE when neither slot has content.
        if (titleRes == 0 && tabRes == 0) {
            headParentLayout.setVisibility(GONE);
        } else {
            headParentLayout.setVisibility(VISIBLE);
        }
    }

    public final void showFooter(boolean animated) {
        // No-op while already visible.
        if (footerVisible)
            return;

        footerVisible = true;
        postUpdate();
        // Stops a running hide or show animator so it cannot fight the new one.
        cancelAnimations();

        // Both the head and the footer are affected, not only the footer.
        headParentLayout.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.VISIBLE);

        if (animated) {
            // When not animated, alpha is set straight to 1 instead of running the animator.
            showAnimator.start();
        } else {
            headParentLayout.setAlpha(1f);
            footerLayout.setAlpha(1f);
        }
    }

    public final void hideFooter(boolean animated) {
        if (!footerVisible)
            return;

        // The flag is cleared first, so onLayout keeps reapplying the hidden state after later
        // size changes.
        footerVisible = false;
        setFooterHiddenAnimated(animated);
    }

    private void setFooterHiddenAnimated(boolean animated) {
        // Views are made VISIBLE before hideAnimator starts, so the animator runs on views that
        // are on screen; without animation they go INVISIBLE, which keeps their layout space,
        // unlike GONE.
        cancelAnimations();
        headParentLayout.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.VISIBLE);
        if (animated) {
            hideAnimator.start();
        } else {
            headParentLayout.setVisibility(View.INVISIBLE);
            footerLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Slides the head down and the footer up into view, in 180 ms when animated. Does nothing
     * while already shown. This moves the views (translation); showFooter/hideFooter fade them.
     */
    public final void show(boolean animated) {
        if (actionBarVisible)
            return;

        actionBarVisible = true;
        cancelSlideAnimations();
        // Only views that are VISIBLE are moved back; a head that is GONE keeps whatever
        // translation it has.
        if (headParentLayout.getVisibility() == View.VISIBLE) {
            // The current translation is the hidden offset set by hide, normally minus the head's
            // height.
            float hidden = headParentLayout.getTranslationY();
            headParentLayout.setTranslationY(0f);
            if (animated) {
                // TranslateAnimation offsets are relative to the new translation, so the slide
                // starts at the hidden position.
                Animation animation = new TranslateAnimation(0f, 0f, hidden, 0f);
                animation.setDuration(180);
                headParentLayout.startAnimation(animation);
            }
        }

        if (footerLayout.getVisibility() == View.VISIBLE) {
            float hidden = footerLayout.getTranslationY();
            // The shown footer keeps the list below the screen edge unless it is expanded.
            float shown = expanded ? 0f : listHeight;
            footerLayout.setTranslationY(shown);
            if (animated) {
                // Example: footer height 300 and listHeight 150 give hidden 300 and shown 150, so
                // the slide starts at +150 relative to 150, drawing the footer from 300 up to 150.
                Animation animation = new TranslateAnimation(0f, 0f, hidden - shown, 0f);
                animation.setDuration(180);
                footerLayout.startAnimation(animation);
            }
        }
        // The new layout pass runs with actionBarVisible true, so onLayout stops reapplying the
        // hidden offsets.
        requestLayout();
    }

    /**
     * Slides the head up and the footer down out of view, in 180 ms when animated. Does nothing
     * while already hidden. An open list is closed first.
     */
    public final void hide(boolean animated) {
        if (!actionBarVisible)
            return;

        // Closes the list without animation, so the footer starts from its closed offset and no
        // list slide is left running.
        if (expanded)
            collapse(false);

        actionBarVisible = false;
        cancelSlideAnimations();
        if (headParentLayout.getVisibility() == View.VISIBLE) {
            // The head's current translation, normally 0 when it is shown.
            float shown = headParentLayout.getTranslationY();
            applyHiddenHeadOffset();
            if (animated) {
                // Starts at the shown position, relative to the hidden translation just set.
                Animation animation = new TranslateAnimation(0f, 0f, shown - headParentLayout.getTranslationY(), 0f);
                animation.setDuration(180);
                headParentLayout.startAnimation(animation);
            }
        }

        if (footerLayout.getVisibility() == View.VISIBLE) {
            float shown = footerLayout.getTranslationY();
            applyHiddenFooterOffset();
            if (animated) {
                // Example: shown 150 and footer height 300 give a start of -150 relative to 300,
                // so the footer is drawn moving from 150 down to 300, fully below the edge because
                // its height includes the list and the row.
                Animation animation = new TranslateAnimation(0f, 0f, shown - footerLayout.getTranslationY(), 0f);
                animation.setDuration(180);
                footerLayout.startAnimation(animation);
            }
        }
    }

    /** Head above the top edge, footer below the bottom edge. */
    private void applyHiddenOffsets() {
        applyHiddenHeadOffset();
        applyHiddenFooterOffset();
    }

    private void applyHiddenHeadOffset() {
        // Uses the measured height, which is 0 before the first layout; onLayout reapplies the
        // offset once real sizes exist.
        headParentLayout.setTranslationY(-headParentLayout.getHeight());
    }

    private void applyHiddenFooterOffset() {
        footerLayout.setTranslationY(footerLayout.getHeight());
    }

    /** Stops the slides of show/hide (and a list slide on the footer) where they are. */
    private void cancelSlideAnimations() {
        Animation animation = headParentLayout.getAnimation();
        if (animation != null)
            animation.cancel();

        animation = footerLayout.getAnimation();
        if (animation != null)
            animation.cancel();
    }

    /**
     * Only stops the two ValueAnimators; TranslateAnimations started by show, hide, expand and
     * collapse keep running.
     */
    public final void cancelAnimations() {
        if (hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }

        if (showAnimator.isRunning()){
            showAnimator.cancel();
        }
    }

    public final void setMenu(int resId) {
        // Stored so onAttachedToWindow can rebuild the same menu after a detach.
        menuResId = resId;
        cancelAnimations();
        // Every new menu starts collapsed, with the footer fully opaque and untranslated.
        expanded = false;
        footerLayout.setVisibility(View.VISIBLE);
        footerLayout.setAlpha(1f);
        footerLayout.setTranslationY(0f);

        clearViews();
        // With resId 0 both lists stay empty and the footer shows no items.
        if (resId != 0) {
            ArrayList showEntries = new ArrayList();
            ArrayList moreEntries = new ArrayList();
            ArrayList listEntries = new ArrayList();

            // Entries are sorted by type, type-1 entries fill free row slots, overflow and the
            // "more" button are settled, and only then are the views inflated.
            parseMenu(resId, showEntries, moreEntries, listEntries);

            distributeItems(showEntries, moreEntries, listEntries);
            moveOverflow(showEntries, listEntries);
            addShowItems(showEntries);
            addListItems(listEntries);
        }

        // A width of 0 means the bar has not been laid out yet; the first onLayout with changed
        // true runs updateLayout instead.
        if (footerLayout.getWidth() != 0){
            updateLayout();
        }
    }

    /**
     * Type-1 entries fill the row until it has four; the rest go to the end of the list, after the
     * type-0 entries. Example: two type-2 and three type-1 entries put two type-1 entries in the
     * row and the third in the list.
     */
    private static void distributeItems(ArrayList showItems, ArrayList moreItems, ArrayList listItems) {
        for (Iterator it = moreItems.iterator(); it.hasNext(); ) {
            MenuEntry entry = (MenuEntry) it.next();
            if (showItems.size() < 4)
                showItems.add(entry);
            else
                listItems.add(entry);
        }

        moreItems.clear();
    }

    private void addShowItems(ArrayList items) {
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            MenuEntry entry = (MenuEntry) it.next();
            // Inflated without a parent; updateLayout supplies the layout params when it adds the
            // view.
            TextView  view  = (TextView) inflater.inflate(R.layout.freya_action_bar_show_item, null);
            bindMenuItem(entry, view);

            int iconId = entry.iconRes;
            // iconRes is 0 when the menu gives no icon, and that item gets none; the icon is
            // tinted with the row's text colour list so it follows the text colour in every state.
            if (iconId > 0) {
                Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), iconId));
                DrawableCompat.setTintList(icon, getResources().getColorStateList(R.color.freya_action_bar_show_item_text_color));
                view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            }

            showViews.add(view);
        }
    }

    private void addListItems(ArrayList items) {
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            MenuEntry entry = (MenuEntry) it.next();
            TextView  view  = (TextView)  inflater.inflate(R.layout.freya_action_bar_list_item, null);

            bindMenuItem(entry, view);
            listViews.add(view);
        }
    }

    /**
     * Example: six type-2 entries and one type-0 entry leave four in the row and move the fifth
     * and sixth to the list. Because the list is then non-empty, the fourth row item also moves to
     * the list and "more" takes its slot, giving a row of three plus "more" and a list of four.
     */
    private void moveOverflow(ArrayList showItems, ArrayList listItems) {
        int count = showItems.size();
        if (count > 4) {
            int extra = count - 4;
            for (int i = 0; i < extra; i++) {
                listItems.add((MenuEntry) showItems.remove(4));
            }
        }

        // a "more" button is needed once anything lands in the drop-down list
        MenuEntry moreEntry = null;
        if (listItems.size() > 0) {
            moreEntry      = new MenuEntry();
            // The "more" entry gets type 2 and its own id, which onClick checks to tell it apart
            // from menu items.
            moreEntry.type = 2;
            moreEntry.iconRes = R.mipmap.menu_icon_more_hide;
            moreEntry.id = R.id.freya_action_bar_item_more;
            moreEntry.text = getResources().getText(R.string.freya_action_bar_item_more_hide_list);
        }

        if (moreEntry != null) {
            count = showItems.size();
            if (count < 4) {
                showItems.add(moreEntry);
            } else {
                // The first step leaves at most four row items, so the only case left here is
                // exactly four.
                Assertions.assertTrue(count == 4);
                listItems.add((MenuEntry) showItems.remove(3));
                showItems.add(moreEntry);
            }
        }
    }

    private void bindMenuItem(MenuEntry entry, TextView view) {
        // The id from the menu is what both listeners receive, and this bar is the click listener
        // of every item.
        view.setId(entry.id);
        view.setText(entry.text);
        view.setOnClickListener(this);
    }

    /**
     * Views still inside the containers are removed only when updateLayout calls removeAllViews.
     */
    private void clearViews() {
        for (Iterator it = showViews.iterator(); it.hasNext();) {
            View child = (View) it.next();
            child.setOnClickListener(null);
        }

        showViews.clear();

        for (Iterator it = listViews.iterator(); it.hasNext(); ) {
            View child = (View) it.next();
            child.setOnClickListener(null);
        }

        listViews.clear();
    }

    /**
     * The parameter shadows the field; it swaps the "more" button between its open and closed icon
     * and label, and does nothing when the menu has no "more" button.
     */
    final void updateMoreIcon(boolean expanded) {
        TextView view = (TextView) findItemById(R.id.freya_action_bar_item_more);
        if (view != null) {
            if (expanded) {
                Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.mipmap.menu_icon_more_show));
                DrawableCompat.setTintList(icon, getResources().getColorStateList(R.color.freya_action_bar_show_item_text_color));
                view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                view.setText(R.string.freya_action_bar_item_more_show_list);
            } else {
                Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(),R.mipmap.menu_icon_more_hide));
                DrawableCompat.setTintList(icon, getResources().getColorStateList(R.color.freya_action_bar_show_item_text_color));
                view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                view.setText(R.string.freya_action_bar_item_more_hide_list);
            }
        }
    }

    private void postUpdate() {
        // Posted to the view's message queue, so the task runs after the current event or layout
        // pass finishes.
        post(new PostUpdateTask(this));
    }

    public final void collapse(boolean animated) {
        cancelAnimations();
        // The footer jumps to its closed offset, and the animation starts at -listHeight relative
        // to it, so it is drawn sliding from open down to closed.
        footerLayout.setTranslationY(listHeight);
        expanded = false;

        if (animated) {
            TranslateAnimation  animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, -listHeight, Animation.ABSOLUTE, 0.0F);
            // 45 ms per list item; for example six items take 270 ms, and an empty list gives 0.
            animation.setDuration(listViews.size() * 180 / 4);
            animation.setInterpolator(interpolator);
            animation.setAnimationListener(new CollapseAnimationListener(this));
            footerLayout.startAnimation(animation);
        } else {
            updateMoreIcon(false);
        }
    }

    public final void expand() {
        // Ignored when there are no items or while a fade animator runs.
        if (showViews.size() + listViews.size() == 0 || showAnimator.isRunning() || hideAnimator.isRunning())
            return;

        if (expanded) {
            collapse(true);
        } else {
            cancelAnimations();

            // The footer jumps to its open position, and the animation starts at +listHeight
            // relative to it, so it is drawn rising from the closed offset.
            footerLayout.setTranslationY(0f);
            listScroll.setVisibility(View.VISIBLE);
            expanded = true;
            // Leaves the list scrolled to its top each time it opens.
            listScroll.setScrollY(1);
            listScroll.setScrollY(0);
            TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, listHeight, Animation.ABSOLUTE, 0f);
            animation.setDuration(listViews.size() * 180 / 4);
            animation.setInterpolator(interpolator);
            animation.setAnimationListener(new ExpandAnimationListener(this));
            footerLayout.startAnimation(animation);
            // Runs the layout animation that listContainer has, if any, on the list rows.
            listContainer.startLayoutAnimation();
        }
    }

    private void parseMenu(int resId, ArrayList showItems, ArrayList moreItems, ArrayList listItems) {
        Context   context = getContext();
        Resources res     = getResources();
        XmlResourceParser parser = null;

        try {
            try {
                parser = res.getXml(resId);
                AttributeSet attrs = Xml.asAttributeSet(parser);

                int eventTag;
                // Skips the prolog to the first start tag; a document without one is an error.
                do {
                    eventTag = parser.next();
                } while (eventTag != XmlPullParser.START_TAG && eventTag != XmlPullParser.END_DOCUMENT);

                if (eventTag != XmlPullParser.START_TAG) {
                    throw new XmlPullParserException("No start tag found");
                }

                String name = parser.getName();

                if (!name.equals("menu")) {
                    throw new XmlPullParserException((new StringBuilder()).append("Unexpected start tag: found ").append(parser.getName()).append(", expected menu").toString());
                }

                // Reads until the end tag at the root's depth or the end of the document, so item
                // tags nested at any depth are also collected.
                final int outerDepth = parser.getDepth();
                while (((eventTag = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > outerDepth) && eventTag != XmlPullParser.END_DOCUMENT) {
                    if (eventTag != XmlPullParser.START_TAG) {
                        continue;
                    }

                    String tagName = parser.getName();
                    // Attributes are read through the FreyaMenu styleable for every start tag, and
                    // recycled after each one; index 0 is the id, 1 the icon, 2 the text and 3 the
                    // type.
                    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FreyaMenu);
                    if ("item".equals(tagName)) {
                        MenuEntry entry = new MenuEntry();
                        entry.iconRes   = array.getResourceId(1, 0);
                        entry.id        = array.getResourceId(0, 0);
                        entry.text      = array.getText(2);
                        entry.type      = array.getInt(3, 0);

                        // type 2 always goes to the bar, 1 to the bar while there is room, 0 to the list
                        if(entry.type == 2) {
                          showItems.add(entry);
                        } else if (entry.type == 1) {
                          moreItems.add(entry);
                        } else if (entry.type == 0) {
                          listItems.add(entry);
                        }
                    }

                    array.recycle();
                }

            } finally {
                if (parser != null) {
                    parser.close();
                }
            }

        } catch (Exception e) {
          Log.d("FreyaActionBar", "", e);
        }
    }

    private void updateLayout() {
        // Both containers are emptied and all views are added again, so repeated calls do not
        // duplicate items.
        showContainer.removeAllViews();
        listContainer.removeAllViews();
        listScroll.setVisibility(View.GONE);
        showContainer.setVisibility(View.GONE);
        listHeight  = 0;
        showBarHeight = 0;

        if (showViews.size() != 0) {
            ArrayList showItems = showViews;
            showContainer.setVisibility(View.VISIBLE);
            int barWidth   = getWidth();
            int itemWidth  = showItemWidth;
            int count      = showItems.size();
            showBarHeight = footerHeight;
            // Example: width 1080, item width 200 and four items give (1080 - 800) / 2 = 140,
            // applied as the left margin of the first item only; a row wider than the bar gives a
            // negative margin.
            int startMargin = (barWidth - itemWidth * count) / 2;
            for (int i = 0; i < count; i++) {
                View child = (View) showItems.get(i);
                // -1 is MATCH_PARENT, so each button fills the row's height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, -1);
                params.leftMargin = i != 0 ? 0 : startMargin;
                showContainer.addView(child, params);
            }
        }

        if (listViews.size() != 0)
            layoutListItems(listViews);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) footerLayout.getLayoutParams();
        // The footer holds the list above the row, so its height is their sum.
        params.height = listHeight + showBarHeight;
        footerLayout.setLayoutParams(params);

        if (expanded) {
            footerLayout.setTranslationY(0f);
            listScroll.setVisibility(View.VISIBLE);
        } else {
            // Closed: the footer moves down by the list height, which leaves only the row on
            // screen, and the list becomes INVISIBLE.
            footerLayout.setTranslationY(listHeight);
            listScroll.setVisibility(View.INVISIBLE);
        }

        postUpdate();
        postInvalidate();
    }

    private void layoutListItems(ArrayList items) {
        listScroll.setVisibility(View.VISIBLE);
        // Up to four visible rows when the bar is portrait or square, two when it is wider than
        // tall.
        int maxItem = getWidth() <= getHeight() ? 4 : 2;
        int itemH   = listItemHeight;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, itemH);
        int count   = items.size();
        Iterator it = items.iterator();
        // All rows share one params object: full width, height listItemHeight.
        for (; it.hasNext(); listContainer.addView((TextView) it.next(), params))
            ;
        int maxH = count * itemH;
        // Example: itemH 120 and six items in portrait give 4 * 120 + 60 = 540 instead of 720; the
        // half row shows that the list scrolls. Three items give 360.
        if (count > maxItem)
            maxH = itemH * maxItem + itemH / 2;
        params = (LinearLayout.LayoutParams) listScroll.getLayoutParams();
        params.height = maxH;
        listHeight    = maxH;
        listScroll.setLayoutParams(params);
    }
}
