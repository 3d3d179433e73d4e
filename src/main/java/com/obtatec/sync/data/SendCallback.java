/*
 * Task callback for sending one feedback item. It turns the task's outcome into a send state on
 * the DataManager and a ResultCode for the request's optional callback. A failure sets
 * SEND_FAILED. A positive content id sets SEND_SUCCESS, persists the result of a fresh transport's
 * execute(), and stores the feedback.
 */
package com.obtatec.sync.data;

import com.obtatec.sync.data.model.FeedbackInfo;
import com.obtatec.sync.data.model.Request;
import com.obtatec.sync.data.model.ResultCallback;
import com.obtatec.sync.data.model.ResultCode;
import com.obtatec.sync.task.TaskCallback;
import com.obtatec.sync.Transport;
import com.obtatec.sync.TransportFactory;
import com.obtatec.feedback.util.LogUtil;

final class SendCallback implements TaskCallback {
    final DataManager manager;
    private FeedbackInfo feedback;
    private ResultCallback listener;

    SendCallback(DataManager dataManager, Request request, FeedbackInfo feedbackInfo) {
        this.manager = dataManager;
        this.feedback = feedbackInfo;
        this.listener = request.callback;
    }

    @Override
    public final void onProgress(int code) {
        this.manager.setSendState(SendState.SEND_FAILED);
        if (this.listener == null) {
            return;
        }
        // Codes other than UNKNOWN, TIMEOUT and CANCELLED collapse to FAILURE, so any new error
        // code reaches the listener as FAILURE.
        if (code == ResultCode.UNKNOWN.code) {
            this.listener.onResult(ResultCode.UNKNOWN);
        } else if (code == ResultCode.TIMEOUT.code) {
            this.listener.onResult(ResultCode.TIMEOUT);
        } else if (code == ResultCode.CANCELLED.code) {
            this.listener.onResult(ResultCode.CANCELLED);
        } else {
            this.listener.onResult(ResultCode.FAILURE);
        }
    }

    @Override
    public final void onResult(Object obj) {
        long contentId = ((Long) obj).longValue();
        LogUtil.log("DataManager", "send onResult :contentID = " + contentId + ":" + this.feedback);
        // A missing feedback or a non-positive id is not a success. Only -3 marks the send failed,
        // so an id of 0 leaves the state unchanged and the listener gets no result.
        if (this.feedback == null || contentId <= 0) {
            if (contentId == -3) {
                this.manager.setSendState(SendState.SEND_FAILED);
            }
            return;
        }
        this.manager.setSendState(SendState.SEND_SUCCESS);
        Transport transport = TransportFactory.createTransport(DataManager.appContext);
        transport.persist(transport.execute());
        // The id is stamped before the insert so the stored row carries it.
        this.feedback.contentId = contentId;
        this.manager.database.insert(this.feedback);
        if (this.listener != null) {
            this.listener.onResult(ResultCode.SUCCESS);
        }
    }
}
