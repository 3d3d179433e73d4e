/*
 * Builds the page that lists the stored feedback records, lets the user select and delete them,
 * and marks replies read while it is visible. The record list comes from FeedBackActivity when a
 * view is first built, or later through loadData, which the screen calls when the stored records
 * change; both feed one RecordAdapter, and refresh redraws it. Selection lives in a flag that
 * outlasts the views, while the bar and the adapter follow it through setSelectionMode. Deleting
 * and marking read go to DataManager, whose changes come back to the page as new records through
 * loadData.
 */
package com.obtatec.feedback.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obtatec.res.id;
import com.obtatec.res.string;
import com.obtatec.sync.data.DataManager;
import com.obtatec.sync.data.model.FeedbackInfo;
import com.obtatec.sync.data.model.ReplyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the REPLY page: the records sent from this device with the developer's replies.
 */
public final class ReplyTabFactory {
    private ReplyTabFactory() {
    }

    /**
     * The given tab replaces the REPLY value the constructor sets.
     */
    static TabFragment newInstance(Tab tab) {
        ReplyPage page = new ReplyPage();
        page.tab = tab;
        return page;
    }

    /**
     * The list of records (RecordAdapter rows). A long press starts selecting (check boxes and a
     * bar with Delete and Cancel); taps then check and uncheck rows. While the page is shown,
     * unread replies are marked read, which clears the red dot.
     */
    public static final class ReplyPage extends TabFragment {
        /**
         * Main-thread handler used to post the read-marking after the current step ends.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * The records shown, null until a list arrives; the adapter is given this same list, not a
         * copy.
         */
        private List infos;
        private RecordAdapter adapter;
        private ListView listView;
        private View selectionBar;
        /**
         * Outlasts the views; a rebuilt selection bar takes its visibility from it.
         */
        private boolean selectionMode;

        public ReplyPage() {
            tab = Tab.REPLY;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            Context context = getActivity();
            // Records already given by loadData win; otherwise the activity's current list is
            // used.
            if (infos == null && context instanceof FeedBackActivity) {
                infos = ((FeedBackActivity) context).infos;
            }
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);

            FrameLayout listFrame = new FrameLayout(context);
            // Height 0 with weight 1: the list fills whatever height the selection bar leaves.
            column.addView(listFrame, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            listView = new ListView(context);
            listView.setId(id.RecordList.get(context));
            listFrame.addView(listView);
            TextView emptyView = new TextView(context);
            emptyView.setId(id.EmptyText.get(context));
            emptyView.setText(string.NoRecords.get(context));
            emptyView.setGravity(Gravity.CENTER);
            listFrame.addView(emptyView);
            // The no-records text takes the list's place whenever the adapter has no rows.
            listView.setEmptyView(emptyView);

            adapter = new RecordAdapter(context, infos);
            listView.setAdapter(adapter);
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                        long itemId) {
                    // A long press enters selection if needed and checks the pressed row;
                    // returning true keeps a plain tap from firing as well.
                    if (!selectionMode) {
                        setSelectionMode(true);
                    }
                    adapter.setInfoChecked(position, true);
                    return true;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long itemId) {
                    // Outside selection a tap does nothing; inside it flips the row's check.
                    if (selectionMode) {
                        adapter.setInfoChecked(position, !adapter.getInfo(position).isChecked());
                    }
                }
            });

            LinearLayout bar = new LinearLayout(context);
            bar.setId(id.SelectionBar.get(context));
            bar.setOrientation(LinearLayout.HORIZONTAL);
            // A bar rebuilt while selection was on appears at once.
            bar.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            Button delete = new Button(context);
            delete.setId(id.DeleteButton.get(context));
            delete.setText(string.Delete.get(context));
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteChecked();
                }
            });
            bar.addView(delete, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            Button cancel = new Button(context);
            cancel.setId(id.CancelButton.get(context));
            cancel.setText(string.Cancel.get(context));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectionMode(false);
                }
            });
            bar.addView(cancel, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            column.addView(bar, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            selectionBar = bar;
            return column;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // With these nulled, setSelectionMode, refresh and deleteChecked skip view work until
            // a new view is built.
            adapter = null;
            listView = null;
            selectionBar = null;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Coming back into view with the page shown counts as reading its replies.
            markRepliesReadIfShown();
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            // Hiding the page ends any selection; showing it again marks its replies read.
            if (hidden) {
                setSelectionMode(false);
            } else {
                markRepliesReadIfShown();
            }
        }

        @Override
        void leave() {
            setSelectionMode(false);
        }

        @Override
        void loadData(List infos) {
            // The adapter takes the new list directly; refresh must follow for the rows to redraw.
            this.infos = infos;
            if (adapter != null) {
                adapter.infos = infos;
            }
            // New records may bring unread replies, which are marked read at once if the page is
            // on screen.
            markRepliesReadIfShown();
        }

        @Override
        void refresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        void setSelectionMode(boolean selecting) {
            selectionMode = selecting;
            if (selectionBar != null) {
                selectionBar.setVisibility(selecting ? View.VISIBLE : View.GONE);
            }
            // Without records the adapter is left as it is; the flag and the bar still change.
            if (adapter != null && adapter.infos != null) {
                adapter.setSelectionMode(selecting);
            }
        }

        /** Deletes the checked records and leaves selection. */
        void deleteChecked() {
            Activity activity = getActivity();
            if (activity == null || adapter == null) {
                return;
            }
            // Checked records are gathered before selection ends, then handed to the manager; with
            // none checked an empty list is still passed.
            List<FeedbackInfo> checked = new ArrayList<FeedbackInfo>();
            for (int i = 0; i < adapter.getCount(); i++) {
                FeedbackInfo info = adapter.getInfo(i);
                if (info.isChecked()) {
                    checked.add(info);
                }
            }
            setSelectionMode(false);
            DataManager.getInstance(activity).delete(checked);
        }

        /** Marks the replies read once the page is on screen with unread ones. */
        private void markRepliesReadIfShown() {
            // Pages not attached or hidden behind the other tab skip the write, and so does a list
            // without unread replies.
            if (!isAdded() || isHidden() || !hasUnreadReplies(infos)) {
                return;
            }
            // Posted: the manager tells the screen about the change, which must not happen
            // while the screen is still handing out the current records.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    // Checked again when the post runs, since the page may have been hidden or
                    // detached in between.
                    if (activity != null && isAdded() && !isHidden()) {
                        DataManager.getInstance(activity).markRepliesRead();
                    }
                }
            });
        }

        /**
         * Returns true at the first unread reply; a null list, or a record with a null reply list,
         * counts as none. Example: records with replies [read] and [read, unread] give true.
         */
        private static boolean hasUnreadReplies(List infos) {
            if (infos == null) {
                return false;
            }
            for (Object item : infos) {
                List<ReplyInfo> replies = ((FeedbackInfo) item).replyInfos;
                if (replies == null) {
                    continue;
                }
                for (ReplyInfo reply : replies) {
                    if (!reply.read) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
