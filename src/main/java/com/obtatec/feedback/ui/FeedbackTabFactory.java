/*
 * Builds the page where a feedback is written and handed to DataManager for sending. newInstance
 * makes a FeedbackPage for a tab; the page builds its form in code, send checks the text and packs
 * a FeedbackInfo and a RequestBuilder for the manager, and onResult, as the request's callback,
 * turns the button back on and either clears the form and moves to the REPLY tab or reports the
 * failure. The sending flag lives in the page, not its views, so a view rebuilt while a send runs
 * comes back with the button off and the sending status shown.
 */
package com.obtatec.feedback.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtatec.res.id;
import com.obtatec.res.string;
import com.obtatec.sync.data.DataManager;
import com.obtatec.sync.data.model.FeedbackInfo;
import com.obtatec.sync.data.model.RequestBuilder;
import com.obtatec.sync.data.model.ResultCallback;
import com.obtatec.sync.data.model.ResultCode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Makes the FEEDBACK page: writing a new feedback.
 */
public final class FeedbackTabFactory {
    private FeedbackTabFactory() {
    }

    /**
     * The given tab replaces the FEEDBACK value the constructor sets.
     */
    static TabFragment newInstance(Tab tab) {
        FeedbackPage page = new FeedbackPage();
        page.tab = tab;
        return page;
    }

    /**
     * The text of the feedback, the user's contact and the send button. An empty text is not
     * sent (a hint says so). While sending the button is off and the status says so; on success
     * the text is cleared and the screen goes to the REPLY tab, on failure the status shows it
     * and the text stays for another try.
     */
    public static final class FeedbackPage extends TabFragment implements ResultCallback {
        private EditText contentEdit;
        private EditText contactEdit;
        private Button sendButton;
        private TextView statusView;
        /**
         * True from the moment a request goes to the manager until onResult; unlike the view
         * fields it survives onDestroyView.
         */
        private boolean sending;

        /**
         * The framework recreates pages through this public no-argument constructor, so the page
         * sets its own tab here.
         */
        public FeedbackPage() {
            tab = Tab.FEEDBACK;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            Context context = getActivity();
            // Sixteen dp in pixels for the column padding, e.g. 32 px at density 2.0.
            int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setPadding(padding, padding, padding, padding);

            contentEdit = new EditText(context);
            contentEdit.setId(id.ContentEdit.get(context));
            contentEdit.setHint(string.ContentHint.get(context));
            contentEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            contentEdit.setMinLines(5);
            contentEdit.setGravity(Gravity.TOP | Gravity.START);
            column.addView(contentEdit, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            contactEdit = new EditText(context);
            contactEdit.setId(id.ContactEdit.get(context));
            contactEdit.setHint(string.ContactHint.get(context));
            contactEdit.setSingleLine(true);
            contactEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            column.addView(contactEdit, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            sendButton = new Button(context);
            sendButton.setId(id.SendButton.get(context));
            sendButton.setText(string.Send.get(context));
            // A view rebuilt during a running send keeps the button off until onResult.
            sendButton.setEnabled(!sending);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    send();
                }
            });
            column.addView(sendButton, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            statusView = new TextView(context);
            statusView.setId(id.SendStatus.get(context));
            statusView.setGravity(Gravity.CENTER_HORIZONTAL);
            // Same for the status: a rebuilt view shows that the earlier send is still running.
            if (sending) {
                statusView.setText(string.Sending.get(context));
            }
            column.addView(statusView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ScrollView scroll = new ScrollView(context);
            scroll.setFillViewport(true);
            scroll.addView(column);
            return scroll;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // With the views nulled, send and onResult see by the null checks that there is no
            // view to update.
            contentEdit = null;
            contactEdit = null;
            sendButton = null;
            statusView = null;
        }

        /** Sends what was written, unless it is empty or a send is running. */
        void send() {
            Activity activity = getActivity();
            // No activity, no view or a send already running turns the tap into a no-op, so a
            // second tap during a send sends nothing more.
            if (activity == null || contentEdit == null || sending) {
                return;
            }
            // Surrounding spaces are trimmed, so a text of only spaces counts as empty.
            String content = contentEdit.getText().toString().trim();
            if (content.length() == 0) {
                statusView.setText(string.EmptyContent.get(activity));
                Toast.makeText(activity, string.EmptyContent.get(activity), Toast.LENGTH_SHORT).show();
                contentEdit.requestFocus();
                return;
            }
            FeedbackInfo feedback = new FeedbackInfo();
            feedback.content = content;
            // The contact is optional; an empty one is sent as an empty string.
            feedback.userContact = contactEdit.getText().toString().trim();
            // Send time in local time and the default locale, in the same year-month-day
            // hours:minutes pattern the rows use for reply times.
            feedback.sendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                    .format(new Date());
            RequestBuilder builder = new RequestBuilder();
            // The app's package name is the request key.
            builder.key = activity.getPackageName();
            // The summary is at most the first 40 characters: a 55-character text is cut to
            // characters 0 to 39, a 30-character one is kept whole.
            builder.summary = content.length() > 40 ? content.substring(0, 40) : content;
            // This page receives onResult for the request.
            builder.callback = this;
            // The flag and the disabled button are set before the hand-off, so onResult, whenever
            // it runs, clears them after rather than before they are set.
            sending = true;
            sendButton.setEnabled(false);
            statusView.setText(string.Sending.get(activity));
            DataManager.getInstance(activity).send(builder.build(), feedback);
        }

        @Override
        public void onResult(ResultCode resultCode) {
            // Cleared first, even without a view, so a page rebuilt later can send again.
            sending = false;
            Activity activity = getActivity();
            if (activity == null || sendButton == null) {
                // The screen is gone; a success shows the REPLY tab when it opens next.
                return;
            }
            sendButton.setEnabled(true);
            if (resultCode == ResultCode.SUCCESS) {
                contentEdit.setText("");
                statusView.setText("");
                Toast.makeText(activity, string.SendSucceeded.get(activity), Toast.LENGTH_SHORT).show();
                // Reschedules the periodic reply check from now, since a send just succeeded.
                new FeedbackUpdater().update(activity);
                // A finishing activity, or one that is not the feedback screen, is left on its
                // current tab.
                if (activity instanceof FeedBackActivity && !activity.isFinishing()) {
                    DataManager.getInstance(activity).resetSendState();
                    ((FeedBackActivity) activity).switchTab(Tab.REPLY);
                }
            } else {
                // The typed text stays in place, so the next tap sends it again.
                statusView.setText(string.SendFailed.get(activity));
                Toast.makeText(activity, string.SendFailed.get(activity), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        void loadData(List infos) {
            // This page does not show records.
        }
    }
}
