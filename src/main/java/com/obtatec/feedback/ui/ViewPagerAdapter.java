package com.obtatec.feedback.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

final class ViewPagerAdapter extends PagerAdapter {
	final PanelActivity owner;
	ArrayList views;

	private ViewPagerAdapter(PanelActivity owner) {
		super();
		views = new ArrayList();
		this.owner = owner;
	}

	ViewPagerAdapter(PanelActivity owner, byte marker) {
		this(owner);
	}

	public final int getCount() {
		return views.size();
	}

	// A view that is no longer in the adapter answers POSITION_NONE.
	public final int getItemPosition(Object obj) {
		int index = views.indexOf(obj);
		return index != -1 ? index : POSITION_NONE;
	}

	public final Object instantiateItem(ViewGroup viewgroup, int position) {
		View view = (View) views.get(position);
		viewgroup.addView(view);
		return view;
	}

	public final boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	public final void destroyItem(ViewGroup viewgroup, int position, Object obj) {
		viewgroup.removeView((View) obj);
	}
}
