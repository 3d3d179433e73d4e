package com.obtatec.feedback.ui;

import android.support.v4.view.be;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

final class ViewPagerAdapter extends be {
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

	public final int a() {
		return views.size();
	}

	// -2 marks a view that is no longer in the adapter
	public final int a(Object obj) {
		int i = views.indexOf(obj);
		return i != -1 ? i : -2;
	}

	public final Object a(ViewGroup viewgroup, int i) {
		View view = (View) views.get(i);
		viewgroup.addView(view);
		return view;
	}

	public final boolean a(View view, Object obj) {
		return view == obj;
	}

	public final void b(ViewGroup viewgroup, int i) {
		viewgroup.removeView((View) views.get(i));
	}
}
