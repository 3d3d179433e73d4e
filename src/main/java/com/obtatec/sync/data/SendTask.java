/*
 * Builds a form from the Request and the FeedbackInfo, posts it to the feedback endpoint and turns
 * the JSON answer into the server's content id. A refusal and a caught exception both post message
 * 102 with a result code but return different values, so the caller can tell them apart. codeOf
 * and add are also used by RecordsTask, so both tasks map failures and build form fields the same
 * way.
 */
package com.obtatec.sync.data;

import android.content.Context;

import com.obtatec.feedback.util.LogUtil;
import com.obtatec.sync.TransportImpl;
import com.obtatec.sync.data.model.ErrorInfo;
import com.obtatec.sync.data.model.FeedbackInfo;
import com.obtatec.sync.data.model.NameValue;
import com.obtatec.sync.data.model.Request;
import com.obtatec.sync.data.model.ResultCode;
import com.obtatec.sync.error.ParseException;
import com.obtatec.sync.error.SyncException;
import com.obtatec.sync.task.AsyncTask;
import com.obtatec.sync.task.NamedValue;
import com.obtatec.sync.task.TaskCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends one feedback to the server (POST feedback, see TransportImpl) in the background.
 * Returns the server's content id (above 0) on success; otherwise posts the error code (what 102:
 * FAILURE, TIMEOUT, CANCELLED or UNKNOWN) and returns -3 when the server refused the feedback,
 * -1 on any other failure.
 */
final class SendTask extends AsyncTask {
    private static final String TAG = "DataManager";

    private final TransportImpl transport;
    private final Context context;
    private final Request request;
    private final FeedbackInfo feedback;

    SendTask(TaskCallback callback, Context context, Request request, FeedbackInfo feedback)
            throws SyncException {
        super(callback);
        this.context = context;
        this.transport = new TransportImpl(context);
        this.request = request;
        this.feedback = feedback;
    }

    @Override
    public Object doInBackground() {
        try {
            List<NamedValue> form = new ArrayList<NamedValue>();
            add(form, "appKey", request.key);
            // The device id comes from TransportImpl here, while RecordsTask sends the token of
            // its sync cursor.
            add(form, "deviceId", TransportImpl.deviceId(context));
            add(form, "content", feedback.content);
            add(form, "contact", feedback.userContact);
            add(form, "sendTime", feedback.sendTime);
            // All attachment paths go in one field built by joinAttachs, not one field per path.
            add(form, "attachs", feedback.joinAttachs());
            add(form, "summary", request.summary);
            add(form, "tag", request.tag);
            // Only NamedValue items are added; other objects are skipped, and a null list adds
            // nothing.
            if (request.items != null) {
                for (Object item : request.items) {
                    if (item instanceof NamedValue) {
                        form.add((NamedValue) item);
                    }
                }
            }
            String answer = transport.post("feedback", form, request.timeout);
            JSONObject json;
            try {
                json = new JSONObject(answer);
            } catch (JSONException e) {
                throw new ParseException(answer);
            }
            // A missing code reads as -1, a refusal.
            int code = json.optInt("code", -1);
            if (code != 0) {
                ErrorInfo error = new ErrorInfo();
                error.errorCode = code;
                error.errorMsg = json.optString("msg", null);
                LogUtil.error(TAG, "server refused the feedback: " + error);
                postMessage(102, ResultCode.FAILURE.code);
                return -3L;
            }
            long contentId = json.optLong("contentId", 0L);
            // A success answer without a positive contentId is treated like an unreadable one, so
            // the result is -1 instead of an id of 0.
            if (contentId <= 0) {
                throw new ParseException(answer);
            }
            return contentId;
        } catch (IOException | SyncException | RuntimeException e) {
            fail(codeOf(e), e);
        }
        return -1L;
    }

    private void fail(ResultCode code, Exception e) {
        LogUtil.error(TAG, "send failed (" + code + "): " + e);
        postMessage(102, code.code);
    }

    /** The error code of a failed exchange with the server. */
    static ResultCode codeOf(Exception e) {
        // SocketTimeoutException is a subclass of InterruptedIOException, so it has to be tested
        // first or timeouts would read as CANCELLED; any other non-runtime exception becomes
        // FAILURE.
        return e instanceof SocketTimeoutException ? ResultCode.TIMEOUT
                : e instanceof InterruptedIOException ? ResultCode.CANCELLED
                : e instanceof RuntimeException ? ResultCode.UNKNOWN : ResultCode.FAILURE;
    }

    /**
     * A null value is still added as a field, as happens when the contact or summary is null.
     */
    static void add(List<NamedValue> form, String name, String value) {
        NameValue pair = new NameValue();
        pair.name = name;
        pair.value = value;
        form.add(pair);
    }
}
