package com.obtatec.freya.gallery.core.app;

public class BaseLayoutActivity extends BaseActivity {
	public int layoutId;
	
	/**
	 * The layout comes from layoutId, which must be set first; i only reaches onContentViewInit.
	 */
	public final void initContentView(int i) {
        super.setContentView(layoutId);
        onContentViewInit(i);
    }
	

}
