package com.obtatec.sync;

import android.content.Context;

import com.obtatec.feedback.sync.model.SyncRecord;

/**
 * The cursor of the records fetch: next() gives the stored SyncRecord (id = the server's cursor
 * after the last fetch, 0 before the first; token = the device identity), accept(SyncRecord)
 * keeps the cursor the server answered.
 */
public final class SourceImpl implements Source {
    private static final String KEY_CURSOR = "records_cursor";

    private final Context context;

    public SourceImpl(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    @Override
    public Object next() {
        SyncRecord record = new SyncRecord();
        record.id = TransportImpl.prefs(context).getLong(KEY_CURSOR, 0L);
        record.token = TransportImpl.deviceId(context);
        return record;
    }

    @Override
    public void accept(Object obj) {
        SyncRecord record = (SyncRecord) obj;
        TransportImpl.prefs(context).edit().putLong(KEY_CURSOR, record.id).apply();
    }
}
