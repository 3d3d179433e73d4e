/*
 * Home screen page that holds two swipeable pages, a HomeController and a HomeTabController, in a
 * HomePager, with a scroll indicator and an action-bar tab strip kept in step with it. Tab taps
 * move the pager through onTabSelected, and pager moves update the tabs through onPageSelected,
 * with currentTab recording the selected index. Lifecycle calls are forwarded to the pages, and
 * slot and scroll queries go to the first page. Scrolling past the end starts the SafeBox password
 * flow.
 */
package com.obtatec.freya.gallery.app.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.story.page.SettingActivity;
import com.obtatec.freya.gallery.app.story.window.DeviceCheck;
import com.obtatec.freya.gallery.core.app.AbstractPage;
import com.obtatec.freya.gallery.core.app.ContentSource;
import com.obtatec.freya.gallery.core.app.SlotViewHost;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.core.ui.FreyaActionBar;
import com.obtatec.freya.gallery.plugin.cipher.safebox.SafeBox;

import java.util.ArrayList;

public class HomeFragment extends AbstractPage implements View.OnClickListener, TabSelectionListener, PagerListener, SlotViewHost {
    private FreyaTabView tabView;
    HomePager pager;
    private final ContentView contentView = new HomeContentView(this);
    ScrollIndicatorView indicatorView;
    ThemeTransitionRenderer headerRenderer;
    private int currentTab;
    private ImageView settingButton;
    private ImageView cameraButton;

    public final void onScrolled(int offsetX, int offsetY) {
        this.pager.getCurrentPage().onScrollChanged(offsetX, offsetY);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 is handled here and never forwarded. The SafeBox opens only when the
        // result is OK and the confirm_result extra is 0; a missing extra reads as -1. Every other
        // request code goes to the page on screen.
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getIntExtra("confirm_result", -1) == 0) {
                    SafeBox.startSafeBox(this.activity);
                }
            }
        } else {
            this.pager.getCurrentPage().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onCreate(Bundle data, Bundle state) {
        super.onCreate(data, state);
        // The pager must exist before the indicator, which takes it in its constructor. Both pages
        // are added before pageCount is read, so the indicator ratio counts them.
        this.pager = new HomePager(this.activity);
        this.indicatorView = new ScrollIndicatorView(this.activity, this.pager);
        HomePage page1 = new HomeController();
        page1.attach(this.activity, this);
        this.pager.addPage(page1);
        HomePage page2 = new HomeTabController();
        page2.attach(this.activity, this);
        this.pager.addPage(page2);
        this.pager.listener = this;
        indicatorView.pageCount = pager.pages.size();
        indicatorView.updateRatio();
        this.contentView.addComponent(this.pager);
        this.contentView.addComponent(this.indicatorView);
        this.headerRenderer = this.activity.getTransitionRenderer();
    }

    @Override
    public final void setCallback(ContentSource callback) {
        // The content source, slot rects and scroll position all go to the first page, whichever
        // page is showing.
        this.pager.getFirstPage().setCallback(callback);
    }

    @Override
    public final void onTabSelected(int index) {
        if (this.pager != null) {
            // The UI handler stays locked while the pager changes page. The null check skips taps
            // that arrive before onCreate has built the pager.
            this.activity.uiHandler.lock();
            this.pager.goToPage(index);
            this.activity.uiHandler.unlock();
        }
    }

    @Override
    public final ContentView getContentView() {
        return this.contentView;
    }

    @Override
    public final void onPageSelected(int pageIndex) {
        // currentTab is written only here, so a move to the page already selected leaves the tab
        // view untouched.
        if (this.currentTab != pageIndex) {
            this.currentTab = pageIndex;
            this.tabView.setTabSelected(pageIndex);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.pager.getCurrentPage().onEnter();

        // The tip is added to the activity's root view after the current page has been entered.
        boolean demoMode = DeviceCheck.shouldShowTip();
        if (demoMode) {
            ViewGroup layout = (ViewGroup) this.activity.findViewById(R.id.activity_root_view);
            DeviceCheck.showTip(this.activity, layout);
        }
    }

    @Override
    public final Rect getSlotRect(int slotIndex) {
        return this.pager.getFirstPage().getItemRect(slotIndex);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Every page is told to leave, not only the visible one, whereas onResume enters only the
        // current page.
        for (HomePage page : (ArrayList<HomePage>) pager.pages) page.onLeave();
    }

    @Override
    public final void onScrollEnd() {
        // Which SafeBox screen opens depends only on whether a key is already stored.
        if (SafeBox.hasKey()) {
            SafeBox.startConfirmPassword(this.activity);
        } else {
            SafeBox.startSetPassword(this.activity);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        ArrayList pages = this.pager.pages;
        for (Object object : pages) {
            ((HomePage) object).onPause();
        }
        // After each page is paused, the pager's list is emptied. Pages are added only in
        // onCreate.
        pages.clear();
    }

    @Override
    public final void setScrollPosition(int position) {
        this.pager.getFirstPage().onPageSelected(position);
    }

    @Override
    public final void setupActionBar() {
        // Listeners are removed from the views of any earlier call before the header is set up
        // again and the views are looked up afresh, so old views stop calling back here.
        if (tabView != null) tabView.setTabListener(null);
        if (settingButton != null) settingButton.setOnClickListener(null);
        if (cameraButton != null) cameraButton.setOnClickListener(null);

        FreyaActionBar actionbar = this.activity.actionBar;
        actionbar.setHeadBackground(null,
                R.layout.home_page_title_layout, R.layout.freya_home_page_tab_layout);
        tabView = (FreyaTabView) actionbar.findViewById(R.id.freya_tab_layout);
        tabView.setTabListener(this);
        // Reapplies the selected tab from currentTab to the tab view just looked up.
        tabView.setTabSelected(this.currentTab);
        settingButton = (ImageView) actionbar.findViewById(R.id.freya_float_bar_setting);
        settingButton.setOnClickListener(this);
        cameraButton = (ImageView) actionbar.findViewById(R.id.freya_float_bar_camera);
        cameraButton.setOnClickListener(this);
    }

    @Override
    public final void onBackPressed() {
        HomePage page = this.pager.getCurrentPage();
        // Back is consumed while the current page reports content; the default handling runs only
        // when hasContent is false.
        if (!page.hasContent()) super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.freya_float_bar_setting:
                Intent settingIntent = new Intent(this.activity, SettingActivity.class);
                settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.activity.startActivity(settingIntent);
                break;

            case R.id.freya_float_bar_camera:
                // With no camera app, startActivity throws ActivityNotFoundException, which
                // becomes a short toast instead of a crash.
                Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    this.activity.startActivity(cameraIntent);

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, R.string.start_camera_activity_fail, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
