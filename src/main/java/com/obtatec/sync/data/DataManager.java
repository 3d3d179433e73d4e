package com.obtatec.sync.data;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.obtatec.feedback.callback.DataListener;
import com.obtatec.feedback.util.LogUtil;
import com.obtatec.sync.data.model.FeedbackInfo;
import com.obtatec.sync.data.model.Request;
import com.obtatec.sync.data.model.ResultCode;
import com.obtatec.sync.error.SyncException;
import com.obtatec.sync.task.AsyncExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The feedback manager: one per process (see DataManagerHolder). It keeps the records in
 * {@link #database}, sends new feedback and fetches records with their replies from the feedback
 * server in background tasks, tracks the state of the last send, and tells the registered
 * {@link DataListener}s (on the main thread) whenever the stored records change.
 * <p>
 * Tasks must be started from the main thread (their callbacks come back to it).
 */
public class DataManager {
    private static final String TAG = "DataManager";

    /** The application context, set by {@link #getInstance}. */
    static Context appContext;

    /** The records, attachments and replies on this device. */
    public FeedbackDatabase database;

    private final AsyncExecutor executor = new AsyncExecutor();
    private final List<DataListener> listeners = new CopyOnWriteArrayList<DataListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean fetching = new AtomicBoolean(false);
    private volatile SendState sendState = SendState.INITIAL;
    private ConnectivityReceiver connectivityReceiver;

    DataManager() {
    }

    /**
     * The manager, bound to the application context of context (a new application context,
     * as a fresh process or test has, gets a fresh database helper).
     */
    public static DataManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        DataManager manager = DataManagerHolder.instance;
        synchronized (DataManager.class) {
            if (appContext != app || manager.database == null) {
                appContext = app;
                manager.database = new FeedbackDatabase(app, manager);
            }
        }
        return manager;
    }

    public SendState getSendState() {
        return sendState;
    }

    public void setSendState(SendState state) {
        LogUtil.log(TAG, "send state " + sendState + " -> " + state);
        sendState = state;
    }

    /** Back to INITIAL once the result of the last send has been shown. */
    public void resetSendState() {
        setSendState(SendState.INITIAL);
    }

    public void registerListener(DataListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(DataListener listener) {
        listeners.remove(listener);
    }

    /**
     * A screen shows the records: gives the listeners the stored records, watches the network
     * and fetches new replies.
     */
    public void resume() {
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver(this);
            appContext.registerReceiver(connectivityReceiver,
                    new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
        notifyDataChanged();
        refresh();
    }

    /** The screen is gone: stops watching the network. */
    public void pause() {
        if (connectivityReceiver != null) {
            try {
                appContext.unregisterReceiver(connectivityReceiver);
            } catch (IllegalArgumentException e) {
                LogUtil.error(TAG, "receiver was not registered: " + e.getMessage());
            }
            connectivityReceiver = null;
        }
    }

    /**
     * Fetches the records that got replies since the last fetch; when there are some they are
     * stored and the reply notification is posted. Does nothing while a fetch is running.
     */
    public void refresh() {
        if (!fetching.compareAndSet(false, true)) {
            LogUtil.log(TAG, "refresh: a fetch is already running");
            return;
        }
        try {
            executor.execute(new RecordsTask(new RecordsCallback(this, true), appContext, fetching));
        } catch (SyncException e) {
            fetching.set(false);
            LogUtil.error(TAG, "refresh failed: " + e.getMessage());
        }
    }

    /** The network is back: fetch what was missed. */
    void onNetworkConnected() {
        refresh();
    }

    /**
     * Sends a feedback. It is stored at once as not sent (contentId 0); the answer comes to
     * request.callback (main thread) and moves the send state to SEND_SUCCESS or SEND_FAILED.
     */
    public void send(Request request, FeedbackInfo feedback) {
        setSendState(SendState.SENDING);
        feedback.contentId = 0L;
        database.insert(feedback);
        SendCallback callback = new SendCallback(this, request, feedback);
        try {
            executor.execute(new SendTask(callback, appContext, request, feedback));
        } catch (SyncException e) {
            LogUtil.error(TAG, "send failed: " + e.getMessage());
            callback.onProgress(ResultCode.FAILURE.code);
        }
    }

    /** Deletes records (with their attachments and replies) from this device. */
    public void delete(List<FeedbackInfo> infos) {
        database.delete(infos);
    }

    /** Marks every reply as read (clears the red dot). */
    public void markRepliesRead() {
        database.markRepliesRead();
    }

    /** Loads the stored records and gives them to the listeners on the main thread. */
    void notifyDataChanged() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataChanged();
                }
            });
            return;
        }
        if (listeners.isEmpty() || database == null) {
            return;
        }
        List<FeedbackInfo> infos = database.queryAll();
        for (DataListener listener : listeners) {
            listener.onDataChange(infos);
        }
    }
}
