/*
 * Runs one records fetch in the background. It reads the sync cursor from the Source, posts
 * appKey, deviceId and since to the records endpoint, parses the JSON answer into FeedbackInfo
 * objects and saves the new cursor. The running flag shared with the caller is cleared in finally
 * on every path, so a later fetch can start. A server refusal and any caught exception both post
 * message 102 with a result code taken from SendTask.codeOf, and the task then returns null.
 */
package com.obtatec.sync.data;

import android.content.Context;

import com.obtatec.feedback.sync.model.SyncRecord;
import com.obtatec.feedback.util.LogUtil;
import com.obtatec.sync.Source;
import com.obtatec.sync.TransportFactory;
import com.obtatec.sync.TransportImpl;
import com.obtatec.sync.data.model.ErrorInfo;
import com.obtatec.sync.data.model.FeedbackInfo;
import com.obtatec.sync.data.model.ReplyInfo;
import com.obtatec.sync.data.model.ResultCode;
import com.obtatec.sync.error.ParseException;
import com.obtatec.sync.error.SyncException;
import com.obtatec.sync.task.AsyncTask;
import com.obtatec.sync.task.NamedValue;
import com.obtatec.sync.task.TaskCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fetches from the server (POST records, see TransportImpl) this device's records that got
 * replies since the cursor of the last fetch, and keeps the new cursor. Returns the records
 * (each with all its replies; empty when nothing is new), or null after posting an error code.
 */
final class RecordsTask extends AsyncTask {
    /**
     * Shares the tag with SendTask, so both tasks log under the same name.
     */
    private static final String TAG = "DataManager";

    private final Context context;
    private final TransportImpl transport;
    /**
     * Shared with whoever starts fetches; this task only ever clears it.
     */
    private final AtomicBoolean running;

    RecordsTask(TaskCallback callback, Context context, AtomicBoolean running)
            throws SyncException {
        super(callback);
        this.context = context;
        // A SyncException from the transport propagates out of the constructor, so no task is
        // created.
        this.transport = new TransportImpl(context);
        this.running = running;
    }

    @Override
    public Object doInBackground() {
        try {
            Source source = TransportFactory.createSource(context);
            // The source's next record is the cursor: its token is sent as deviceId and its id as
            // since.
            SyncRecord cursor = (SyncRecord) source.next();
            List<NamedValue> form = new ArrayList<NamedValue>();
            SendTask.add(form, "appKey", context.getPackageName());
            SendTask.add(form, "deviceId", cursor.token);
            SendTask.add(form, "since", String.valueOf(cursor.id));
            // Passes 0L as the timeout, where SendTask passes the request's own timeout.
            String answer = transport.post("records", form, 0L);
            List<FeedbackInfo> infos = new ArrayList<FeedbackInfo>();
            long next;
            try {
                JSONObject json = new JSONObject(answer);
                int code = json.optInt("code", -1);
                // A missing code reads as -1, so an answer without one counts as refused.
                if (code != 0) {
                    ErrorInfo error = new ErrorInfo();
                    error.errorCode = code;
                    error.errorMsg = json.optString("msg", null);
                    LogUtil.error(TAG, "server refused the records query: " + error);
                    // A refusal returns before the cursor is saved, so the next fetch asks again
                    // from the same point.
                    postMessage(102, ResultCode.FAILURE.code);
                    return null;
                }
                JSONArray records = json.optJSONArray("records");
                // A missing records array counts as none; one malformed entry throws JSONException
                // and fails the whole fetch.
                for (int i = 0; records != null && i < records.length(); i++) {
                    infos.add(parseRecord(records.getJSONObject(i)));
                }
                // With no cursor in the answer the old id is kept, so the check below saves
                // nothing.
                next = json.optLong("cursor", cursor.id);
            } catch (JSONException e) {
                throw new ParseException(answer);
            }
            // The cursor is saved only after every record has parsed, and only when it moved; a
            // failed parse leaves it unchanged so the same records come again.
            if (next != cursor.id) {
                cursor.id = next;
                source.accept(cursor);
            }
            LogUtil.log(TAG, "fetched " + infos.size() + " records, cursor " + next);
            return infos;
        } catch (IOException | SyncException | RuntimeException e) {
            fail(SendTask.codeOf(e), e);
        } finally {
            // Runs on success and on every failure, so a fetch that throws never blocks later
            // refreshes.
            running.set(false);
        }
        return null;
    }

    /**
     * contentId and each replyId are required, since getLong throws when they are missing; the
     * other fields fall back to null or 0.
     */
    private static FeedbackInfo parseRecord(JSONObject record) throws JSONException {
        FeedbackInfo info = new FeedbackInfo();
        info.contentId = record.getLong("contentId");
        info.content = record.optString("content", null);
        info.sendTime = record.optString("sendTime", null);
        info.userContact = record.optString("contact", null);
        JSONArray attachs = record.optJSONArray("attachs");
        for (int i = 0; attachs != null && i < attachs.length(); i++) {
            info.attachs.add(attachs.getString(i));
        }
        info.replyInfos = new ArrayList<ReplyInfo>();
        JSONArray replies = record.optJSONArray("replies");
        for (int i = 0; replies != null && i < replies.length(); i++) {
            JSONObject r = replies.getJSONObject(i);
            ReplyInfo reply = new ReplyInfo();
            reply.replyId = r.getLong("replyId");
            // The reply's contentId comes from its record, not from the reply JSON.
            reply.contentId = info.contentId;
            reply.replyTime = r.optLong("replyTime", 0L);
            reply.replyPerson = r.optString("replyPerson", null);
            reply.replyContent = r.optString("replyContent", null);
            info.replyInfos.add(reply);
        }
        return info;
    }

    private void fail(ResultCode code, Exception e) {
        LogUtil.error(TAG, "get records failed (" + code + "): " + e);
        postMessage(102, code.code);
    }
}
