package com.obtatec.freya.gallery.core.app;

public class BaseLayoutActivity extends BaseActivity {
	public int layoutId;
	
	/**
	 * The layout comes from layoutId, which must be set first; layoutResID only reaches onContentViewInit.
	 */
	public final void initContentView(int layoutResID) {
        super.setContentView(layoutId);
        onContentViewInit(layoutResID);
    }
	

}
