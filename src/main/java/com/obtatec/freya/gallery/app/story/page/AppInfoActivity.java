/*
 * Shows the app's version and a grid of apps parsed from life_app.xml. onCreate reads the version
 * name from the package manager and puts the info_version string in front of it. It then parses
 * the list, hands the list and this activity to the LoadAppLayout, and lays the apps out at once
 * if the view is already measured. onResume asks the layout to load again each time the page comes
 * back to the front.
 */
package com.obtatec.freya.gallery.app.story.page;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.BaseActivity;
import com.obtatec.freya.gallery.core.ui.LoadAppLayout;

import java.util.ArrayList;

public class AppInfoActivity extends BaseActivity {
    private LoadAppLayout loadLayout;
    private TextView versionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.app_info);
        setTitle(R.string.setting_info_app_content);
        versionView = (TextView)findViewById(R.id.app_info_version);
        loadLayout = (LoadAppLayout)findViewById(R.id.app_info_load_container);
        // Stays a single space if the package lookup throws, so the label still shows the prefix.
        String versionName = " ";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            
        }
        String verionString = getString(R.string.info_version);
        versionView.setText(verionString + versionName);
        
        LoadAppLayout layout = loadLayout;
        // An empty or missing list is not allowed: creation throws instead of showing an empty
        // page.
        ArrayList appList = layout.parseAppList("life_app.xml");
        if (appList == null || appList.size() == 0) {
            throw new RuntimeException();
        }
        layout.appList = appList;
        layout.activity = this;
        // Lay out and load right away only once the view has been measured
        if (layout.getWidth() != 0) {
            layout.layoutApps();
            layout.loadApp();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadLayout.loadApp();
        StatService.onResume(this);
    }
}
