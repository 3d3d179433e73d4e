package com.obtatec.feedback.ui;

import android.text.SpannableStringBuilder;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ExpandableTextView extends LinearLayout {
	private TextView textView;
	private boolean needRelayout;
	private int expandedLines;

	protected final void onFinishInflate() {
		super.onFinishInflate();
	}

	public final void setExpandedLines(int i) {
		expandedLines = i;
	}

	public final void setText(SpannableStringBuilder spannablestringbuilder) {
		textView.setText(spannablestringbuilder);
		needRelayout = true;
	}

	public final void setText(String s) {
		textView.setText(s);
		needRelayout = true;
	}

	public final void setTextColor(int i) {
		textView.setTextColor(i);
		needRelayout = true;
	}

	public final void setTextSize(float f) {
		textView.setTextSize(f);
		needRelayout = true;
	}

	protected ExpandableTextView() {
		super(null);
	}
}
