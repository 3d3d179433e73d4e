package com.obtatec.feedback.ui;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obtatec.feedback.callback.DataListener;
import com.obtatec.sync.data.DataManager;
import com.obtatec.sync.data.SendState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FeedBackActivity extends BaseActivity {
	private final HashMap tabPages = new HashMap();
	private Tab currentTab;
	private ActionBar actionBar;
	private View actionBarView;
	private RedDot redDot;
	private DataManager feedbackManager;
	private DataListener infoListener;
	/** The records last given by the manager (FeedbackInfo, newest first). */
	List infos;

	public FeedBackActivity() {
		currentTab = Tab.FEEDBACK;
		infoListener = new DataChangeListener(this);
	}

	// Each screen has its own pages: a second screen (e.g. opened from the notification) must not re-add the first one's fragments.
	{
		tabPages.put(Tab.FEEDBACK, FeedbackTabFactory.newInstance(Tab.FEEDBACK));
		tabPages.put(Tab.REPLY, ReplyTabFactory.newInstance(Tab.REPLY));
	}

	private void applyTab(Tab tab) {
		if (tab.equals(Tab.REPLY)) {
			actionBarView.setVisibility(View.GONE);
			actionBar.setTitle(com.obtatec.res.string.ReplyTitle.get(context));
			hideKeyboard();
		} else {
			actionBarView.setVisibility(View.VISIBLE);
			actionBar.setTitle(com.obtatec.res.string.FeedbackTitle.get(context));
		}
	}

	private void handleBack() {
		TabFragment page = currentPage();
		page.leave();

		if (page.tab == Tab.FEEDBACK) {
			super.onBackPressed();
		} else {
			switchTab(Tab.FEEDBACK);
		}
	}

	private TabFragment currentPage() {
		return (TabFragment) tabPages.get(currentTab);
	}

	private void updateRedDot() {
		if (redDot != null) {
			if (feedbackManager.database.hasRecords(
					"select count(*) from reply where is_read = ?",
					new String[] { "false" })) {
				redDot.setVisibility(View.VISIBLE);
			} else {
				redDot.setVisibility(View.GONE);
			}
		}
	}

	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View decorView = getWindow().getDecorView();

		IBinder windowToken = decorView.getWindowToken();
		inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
	}

	protected final void createContentView() {
		FrameLayout frame = new FrameLayout(context);
		int id = com.obtatec.res.id.ContentFrame.get(context);
		frame.setId(id);
		setContentView(frame);
	}

	public final void switchTab(Tab tab) {
		hideKeyboard();
		TabFragment fragment = currentPage();
		fragment.beforeTabSwitch();
		fragment.leave();
		Set set = tabPages.keySet();

		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
			Tab key = (Tab) iterator.next();
			if (key == tab) {
				currentTab = tab;
				fragment = (TabFragment) tabPages.get(key);
				transaction.show(fragment);
			} else {
				fragment = (TabFragment) tabPages.get(key);
				transaction.hide(fragment);
			}
		}

		transaction.commitAllowingStateLoss();
		applyTab(currentTab);
	}

	protected final void onDataLoaded(List list) {
		for (Iterator iterator = tabPages.values().iterator(); iterator
				.hasNext(); ((TabFragment) iterator.next()).loadData(list)) {
		}
	}

	protected final void initData() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		feedbackManager = DataManager.getInstance(context);
	}

	protected final void setupActionBar() {
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		int title = com.obtatec.res.string.FeedbackTitle.get(context);
		actionBar.setTitle(title);
		LayoutInflater inflater = LayoutInflater.from(this);
		int layout = com.obtatec.res.layout.ActionBarView.get(context);
		ViewGroup root = null;
		actionBarView = inflater.inflate(layout, root);
		ImageView replyButton = actionBarView
				.findViewById(com.obtatec.res.id.ReplyButton.get(context));
		replyButton.setOnClickListener(new ReplyTabClickListener(this));
		redDot = new RedDot(context, replyButton);
		updateRedDot();
		android.app.ActionBar.LayoutParams params = new android.app.ActionBar.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		actionBar.setCustomView(actionBarView, params);
	}

	protected final void initFragments() {
		String extrasKey = "gn_fb_notification_extras";
		String extras = getIntent().getStringExtra(extrasKey);
		com.obtatec.feedback.util.LogUtil.log("FeedBackActivity", (new StringBuilder("extras:"))
				.append(extras).toString());
		SendState sendState = feedbackManager.getSendState();
		TabFragment feedbackPage = (TabFragment) tabPages.get(Tab.FEEDBACK);
		TabFragment replyPage = (TabFragment) tabPages.get(Tab.REPLY);
		boolean fromNotification = "gn_fb_intent_from_notification".equals(extras);
		if (sendState == SendState.SEND_SUCCESS || fromNotification) {
			currentTab = Tab.REPLY;
			if (!fromNotification) {
				feedbackManager.resetSendState();
			}
		}
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		int feedbackContainer = com.obtatec.res.id.ContentFrame.get(context);
		FragmentTransaction withFeedback = transaction.add(feedbackContainer,
				feedbackPage);
		int replyContainer = com.obtatec.res.id.ContentFrame.get(context);
		FragmentTransaction withReply = withFeedback.add(replyContainer,
				replyPage);
		withReply.commitAllowingStateLoss();
		switchTab(currentTab);
		applyTab(currentTab);
	}

	protected final void onDataRefreshed() {
		updateRedDot();
		for (Iterator iterator = tabPages.values().iterator(); iterator
				.hasNext(); ((TabFragment) iterator.next()).refresh()) {
		}
	}

	public void onBackPressed() {
		handleBack();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			handleBack();
		return true;
	}

	protected void onPause() {
		feedbackManager.pause();
		feedbackManager.unregisterListener(infoListener);
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		feedbackManager.registerListener(infoListener);
		feedbackManager.resume();
	}

}
