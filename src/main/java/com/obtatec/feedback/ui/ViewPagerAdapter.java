package com.obtatec.feedback.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

final class ViewPagerAdapter extends PagerAdapter {
	final PanelActivity owner;
	ArrayList views;

	private ViewPagerAdapter(PanelActivity panelactivity) {
		super();
		views = new ArrayList();
		owner = panelactivity;
	}

	ViewPagerAdapter(PanelActivity panelactivity, byte marker) {
		this(panelactivity);
	}

	public final int getCount() {
		return views.size();
	}

	// -2 marks a view that is no longer in the adapter
	public final int getItemPosition(Object obj) {
		int i = views.indexOf(obj);
		return i != -1 ? i : -2;
	}

	public final Object instantiateItem(ViewGroup viewgroup, int i) {
		View view = (View) views.get(i);
		viewgroup.addView(view);
		return view;
	}

	public final boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	public final void destroyItem(ViewGroup viewgroup, int i, Object obj) {
		viewgroup.removeView((View) obj);
	}
}
