package com.obtatec.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.obtatec.feedback.sync.model.SyncRecord;
import com.obtatec.res.string;
import com.obtatec.sync.error.NetworkException;
import com.obtatec.sync.task.NamedValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

/**
 * The device's transport to the feedback server.
 * <p>
 * {@link #post} talks HTTP (HttpURLConnection) to the address of the setting: the preference
 * {@code server_url} of the {@code fb_sync} preferences when set, else the string resource
 * {@code fb_server_url}, which points at this machine. It sends a form and reads
 * the answer; it refuses to run on the main thread.
 * <p>
 * The Transport members are local and may run on any thread: {@link #execute} makes the record of
 * a successful send (id = its time in ms, token = the device identity), {@link #persist} keeps it,
 * {@link #resolveId} reads a record's id; {@link #accept} has nothing to do.
 */
public final class TransportImpl implements Transport {
    static final String PREFS = "fb_sync";
    static final String KEY_SERVER_URL = "server_url";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_LAST_SEND_TIME = "last_send_time";
    private static final String KEY_LAST_SEND_TOKEN = "last_send_token";
    /** Connect and read timeout (ms) when the request names none. */
    private static final int DEFAULT_TIMEOUT = 15000;

    private final Context context;

    public TransportImpl(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    @Override
    public Object execute() {
        SyncRecord record = new SyncRecord();
        record.id = System.currentTimeMillis();
        record.token = deviceId(context);
        return record;
    }

    @Override
    public void persist(Object obj) {
        SyncRecord record = (SyncRecord) obj;
        prefs(context).edit().putLong(KEY_LAST_SEND_TIME, record.id)
                .putString(KEY_LAST_SEND_TOKEN, record.token).apply();
    }

    @Override
    public long resolveId(Object obj) {
        return obj instanceof SyncRecord ? ((SyncRecord) obj).id : 0L;
    }

    @Override
    public void accept(Object obj) {
    }

    /** The record of the last successful send, or one with id 0 when nothing was sent yet. */
    public SyncRecord lastSend() {
        SharedPreferences prefs = prefs(context);
        SyncRecord record = new SyncRecord();
        record.id = prefs.getLong(KEY_LAST_SEND_TIME, 0L);
        record.token = prefs.getString(KEY_LAST_SEND_TOKEN, null);
        return record;
    }

    /** The server's base address, ending with '/'. */
    public String serverUrl() {
        String url = prefs(context).getString(KEY_SERVER_URL, null);
        if (url == null || url.length() == 0) {
            int id = string.ServerUrl.get(context);
            url = id != 0 ? context.getString(id) : "";
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * POSTs the form (application/x-www-form-urlencoded, UTF-8) to serverUrl() + path and returns
     * the body of a 200 answer.
     *
     * @param timeout connect and read timeout in ms; 0 or less means the default
     * @throws NetworkException on an answer other than 200
     * @throws IOException when the server cannot be reached or does not answer in time
     */
    public String post(String path, List<NamedValue> form, long timeout)
            throws IOException, NetworkException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("feedback server called on the main thread");
        }
        StringBuilder body = new StringBuilder();
        for (NamedValue pair : form) {
            if (pair == null || pair.getName() == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
            String value = pair.getValue();
            body.append(URLEncoder.encode(value != null ? value : "", "UTF-8"));
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        int millis = timeout > 0 ? (int) Math.min(timeout, Integer.MAX_VALUE) : DEFAULT_TIMEOUT;
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl() + path).openConnection();
        try {
            connection.setConnectTimeout(millis);
            connection.setReadTimeout(millis);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new NetworkException(status);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    answer.write(buffer, 0, n);
                }
                return answer.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The identity this device sends with its feedback: ANDROID_ID, or a random id kept in the
     * preferences where there is none.
     */
    public static String deviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0) {
            return id;
        }
        SharedPreferences prefs = prefs(context);
        synchronized (TransportImpl.class) {
            id = prefs.getString(KEY_DEVICE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_DEVICE_ID, id).apply();
            }
        }
        return id;
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
