package com.obtatec.feedback.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.obtatec.res.id;
import com.obtatec.res.string;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows a feedback's attachments (image files) one per page. A tap on a page shows or hides the
 * panel (the action bar with the page count and the Delete item); Delete asks, then removes the
 * current attachment and returns the remaining paths as the result (extra {@link #EXTRA_ATTACHS}).
 */
public class PanelActivity extends Activity {
    /** Intent extra: the attachment paths (ArrayList of String). */
    public static final String EXTRA_ATTACHS = "attachs";
    private static final int MENU_DELETE = 1;

    /** The panel over the pages; null when the theme has no action bar. */
    ActionBar panel;
    private ViewPager pager;
    private ViewPagerAdapter adapter;
    private ArrayList<String> paths;
    private PanelUpdateListener updateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        panel = getActionBar();
        if (panel != null) {
            panel.setDisplayHomeAsUpEnabled(true);
        }
        paths = getIntent().getStringArrayListExtra(EXTRA_ATTACHS);
        if (paths == null) {
            paths = new ArrayList<String>();
        }
        adapter = new ViewPagerAdapter(this, (byte) 0);
        PanelToggleListener toggle = new PanelToggleListener(this);
        for (String path : paths) {
            ImageView view = new ImageView(this);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setImageURI(Uri.fromFile(new File(path)));
            view.setOnClickListener(toggle);
            adapter.views.add(view);
        }
        pager = new ViewPager(this);
        pager.setId(id.AttachmentPager.get(this));
        pager.setAdapter(adapter);
        setContentView(pager);
        updateListener = new PanelCallback(this);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateListener.onPanelUpdate();
            }
        });
        onPanelUpdated();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (panel != null && panel.isShowing() && adapter.getCount() > 0) {
            menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, string.Delete.get(this));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == MENU_DELETE) {
            new AlertDialog.Builder(this)
                    .setMessage(string.RemoveAttachment.get(this))
                    .setPositiveButton(android.R.string.ok, new DialogConfirmListener(this))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The removal was confirmed: drops the current attachment. */
    void onDialogConfirmed() {
        int position = pager.getCurrentItem();
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        adapter.views.remove(position);
        paths.remove(position);
        adapter.notifyDataSetChanged();
        Intent result = new Intent();
        result.putStringArrayListExtra(EXTRA_ATTACHS, paths);
        setResult(RESULT_OK, result);
        if (adapter.getCount() == 0) {
            finish();
        } else {
            updateListener.onPanelUpdate();
        }
    }

    /** Shows which page is on screen of how many, and the fitting menu. */
    void onPanelUpdated() {
        if (panel != null) {
            panel.setTitle(getString(string.PanelTitle.get(this), pager.getCurrentItem() + 1,
                    adapter.getCount()));
        }
        invalidateOptionsMenu();
    }
}
