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

	public final void setExpandedLines(int lines) {
		expandedLines = lines;
	}

	public final void setText(SpannableStringBuilder text) {
		textView.setText(text);
		needRelayout = true;
	}

	public final void setText(String text) {
		textView.setText(text);
		needRelayout = true;
	}

	public final void setTextColor(int color) {
		textView.setTextColor(color);
		needRelayout = true;
	}

	public final void setTextSize(float size) {
		textView.setTextSize(size);
		needRelayout = true;
	}

	protected ExpandableTextView() {
		super(null);
	}
}
