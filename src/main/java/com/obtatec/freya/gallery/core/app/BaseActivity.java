package com.obtatec.freya.gallery.core.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtatec.freya.gallery.R;

/**
 * Plain (not drawn) activity under a standard title bar: setContentLayout puts the given layout
 * in the frame's content container below a bar with a back button and the title, which
 * setTitle sets. Subclasses get the clicks of their views in onClick and call super.onClick,
 * where the back button finishes the activity.
 */
public class BaseActivity extends Activity implements View.OnClickListener {
    private TextView titleView;
    private ViewGroup contentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetupEmpty();
        onCreateContent();
    }

    /** Called in onCreate before onCreateContent, before any layout is set. */
    protected void onSetupEmpty() {
    }

    /** Called at the end of onCreate, for a subclass that makes its content there. */
    protected void onCreateContent() {
    }

    /**
     * Sets the standard frame and puts the layout in its content container.
     */
    protected void setContentLayout(int layoutResID) {
        initContentView(layoutResID);
    }

    /**
     * Sets the frame (here the standard one; a subclass may use another with the same title bar
     * and container ids) and then fills it through onContentViewInit.
     */
    public void initContentView(int layoutResID) {
        super.setContentView(R.layout.base_activity_layout);
        onContentViewInit(layoutResID);
    }

    /**
     * Inflates the layout into the frame's content container and wires the title bar.
     */
    protected void onContentViewInit(int layoutResID) {
        contentContainer = (ViewGroup) findViewById(R.id.base_content_container);
        titleView = (TextView) findViewById(R.id.base_title_text);
        View backButton = findViewById(R.id.base_title_back);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        if (titleView != null) {
            titleView.setText(getTitle());
        }
        if (contentContainer != null && layoutResID != 0) {
            getLayoutInflater().inflate(layoutResID, contentContainer, true);
        }
    }

    /** The view that holds the content layout, below the title bar. */
    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    /** setTitle(int) and setTitle(CharSequence) end here; the title bar shows the text. */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_title_back) {
            finish();
        }
    }
}
