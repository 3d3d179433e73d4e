/*
 * Stand-in for the upgrade manager of the maker's app-upgrade library
 * (com.obtatec.appupgrade.common), whose update server is a host. This replacement reads a
 * version descriptor from the update address that the app's settings give (see
 * getUpdateAddress), compares it with the installed version, downloads the package with
 * progress into the app's files dir and hands it to the installer. Every callback reaches the
 * UpgradeListener on the main thread.
 *
 * The version descriptor is a JSON object:
 *   {"versionCode": 2, "versionName": "1.1", "releaseNote": "...", "url": "freya-1.1.apk",
 *    "size": 123456, "md5": "..."}
 * "url" may be relative to the update address; "size" and "md5" are optional and, when given,
 * verify the download.
 */
package com.obtatec.appupgrade.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UpgradeManager {
    /** SharedPreferences file and key that may hold the update address (the descriptor's URL). */
    public static final String PREFS_NAME = "appupgrade";
    public static final String KEY_UPDATE_URL = "update_url";
    /** Name of the app's string resource that gives the update address when no preference is set. */
    public static final String UPDATE_URL_RESOURCE = "upgrade_update_url";

    private static final int TIMEOUT_MS = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Held by a running check or download. */
    private final AtomicBoolean busy = new AtomicBoolean();

    private volatile UpgradeListener listener;
    private volatile Context context;
    private volatile String packageName;
    private volatile boolean shutDown;

    // The newer version that the last check found.
    private volatile long versionCode;
    private volatile String versionName;
    private volatile String releaseNote;
    private volatile URL packageUrl;
    private volatile long packageSize = -1;
    private volatile String packageMd5;
    /** The downloaded package, set once the download is verified. */
    private volatile File packageFile;

    UpgradeManager() {
    }

    /**
     * @param packageName the package whose installed version the check compares with
     */
    public void init(UpgradeListener listener, Context context, String packageName) {
        this.listener = listener;
        this.context = context.getApplicationContext();
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    /**
     * Reads the descriptor and reports EVENT_NEW_VERSION or EVENT_NO_NEW_VERSION. Every failure of
     * the check reports ERROR_NETWORK, the code for which the settings screen closes its checking
     * dialog.
     */
    public Runnable getCheckRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                if (!busy.compareAndSet(false, true)) {
                    postError(UpgradeListener.ERROR_BUSY);
                    return;
                }
                try {
                    postEvent(check() ? UpgradeListener.EVENT_NEW_VERSION
                            : UpgradeListener.EVENT_NO_NEW_VERSION);
                } catch (IOException | JSONException | PackageManager.NameNotFoundException
                        | OutOfMemoryError e) {
                    postError(UpgradeListener.ERROR_NETWORK);
                } finally {
                    busy.set(false);
                }
            }
        };
    }

    /** Downloads the package that the last check found, with progress, and verifies it. */
    public Runnable getDownloadRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                if (!busy.compareAndSet(false, true)) {
                    postError(UpgradeListener.ERROR_BUSY);
                    return;
                }
                try {
                    int result = download();
                    if (result == 0) {
                        postEvent(UpgradeListener.EVENT_DOWNLOADED);
                    } else if (result > 0) {
                        postError(result);
                    }
                } catch (OutOfMemoryError e) {
                    postError(UpgradeListener.ERROR_LOW_MEMORY);
                } finally {
                    busy.set(false);
                }
            }
        };
    }

    /**
     * Checks the downloaded package again and starts the installer for it from the activity (on
     * the main thread).
     */
    public Runnable newUpdateTask(final Activity activity) {
        return new Runnable() {
            @Override
            public void run() {
                final File file = packageFile;
                if (file == null || !file.isFile()) {
                    postError(UpgradeListener.ERROR_FILE_NOT_FOUND);
                    return;
                }
                try {
                    if (!matches(file)) {
                        postError(UpgradeListener.ERROR_LOCAL_VERIFY);
                        return;
                    }
                } catch (IOException e) {
                    postError(UpgradeListener.ERROR_LOCAL_VERIFY);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!shutDown && !activity.isFinishing()) {
                            activity.startActivity(installIntent(file));
                        }
                    }
                });
            }
        };
    }

    /** Stops callbacks and a running download (UpgradeManagers.release). */
    void shutdown() {
        shutDown = true;
        listener = null;
    }

    /**
     * The preference {@link #KEY_UPDATE_URL} in {@link #PREFS_NAME}, else the app's string
     * resource {@link #UPDATE_URL_RESOURCE}; null when neither is set.
     */
    String getUpdateAddress() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String address = prefs.getString(KEY_UPDATE_URL, null);
        if (address == null || address.isEmpty()) {
            int id = context.getResources().getIdentifier(UPDATE_URL_RESOURCE, "string",
                    context.getPackageName());
            address = id == 0 ? null : context.getString(id);
        }
        return address == null || address.isEmpty() ? null : address;
    }

    /** Reads the descriptor; true (and the fields set) when it offers a newer version. */
    private boolean check() throws IOException, JSONException, PackageManager.NameNotFoundException {
        String address = getUpdateAddress();
        if (address == null) {
            throw new IOException("no update address");
        }
        URL descriptorUrl = new URL(address);
        HttpURLConnection connection = open(descriptorUrl);
        String text;
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            text = readText(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
        JSONObject descriptor = new JSONObject(text);
        long offered = descriptor.getLong("versionCode");
        if (offered <= installedVersionCode()) {
            return false;
        }
        versionCode = offered;
        versionName = descriptor.optString("versionName", String.valueOf(offered));
        releaseNote = descriptor.optString("releaseNote", "");
        packageUrl = new URL(descriptorUrl, descriptor.getString("url"));
        packageSize = descriptor.optLong("size", -1);
        packageMd5 = descriptor.has("md5") ? descriptor.getString("md5") : null;
        packageFile = null;
        return true;
    }

    private long installedVersionCode() throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode()
                : info.versionCode;
    }

    /** 0 when the package is downloaded and verified, -1 when shut down, else an error code. */
    private int download() {
        URL url = packageUrl;
        if (url == null) {
            return UpgradeListener.ERROR_DOWNLOAD_SERVER;
        }
        File dir = new File(context.getFilesDir(), "upgrade");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return UpgradeListener.ERROR_NO_SDCARD;
        }
        if (packageSize > 0 && dir.getUsableSpace() < packageSize) {
            return UpgradeListener.ERROR_NO_SPACE;
        }
        File target = new File(dir, packageName + "-" + versionCode + ".apk");
        File part = new File(dir, target.getName() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            if (connection.getResponseCode() / 100 != 2) {
                return UpgradeListener.ERROR_DOWNLOAD_SERVER;
            }
            long length = connection.getContentLengthLong();
            long total = length > 0 ? length : packageSize;
            if (total > 0 && dir.getUsableSpace() < total) {
                return UpgradeListener.ERROR_NO_SPACE;
            }
            int written = copy(connection.getInputStream(), part, total);
            if (written < 0) {
                return written == -1 ? -1 : UpgradeListener.ERROR_WRITE;
            }
            if ((length > 0 && written != length) || !matches(part)) {
                part.delete();
                return UpgradeListener.ERROR_VERIFY;
            }
            if (target.exists()) {
                target.delete();
            }
            if (!part.renameTo(target)) {
                return UpgradeListener.ERROR_WRITE;
            }
            packageFile = target;
            return 0;
        } catch (IOException e) {
            part.delete();
            return UpgradeListener.ERROR_NETWORK;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Copies the body into the file, posting progress whenever the percentage changes. Returns the
     * bytes written, -1 when shut down, -2 when writing fails. Reading failures throw.
     */
    private int copy(InputStream in, File file, long total) throws IOException {
        OutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (IOException e) {
            in.close();
            return -2;
        }
        int done = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[16 * 1024];
        try {
            int count;
            while ((count = in.read(buffer)) != -1) {
                if (shutDown) {
                    file.delete();
                    return -1;
                }
                try {
                    out.write(buffer, 0, count);
                } catch (IOException e) {
                    file.delete();
                    return -2;
                }
                done += count;
                if (total > 0) {
                    int percent = (int) (done * 100L / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        postProgress((int) total, done);
                    }
                }
            }
        } finally {
            in.close();
            try {
                out.close();
            } catch (IOException e) {
                // A failed flush shows up in the verification below.
            }
        }
        if (total <= 0) {
            postProgress(done, done);
        }
        return done;
    }

    /** Whether the file has the descriptor's size and md5 (each only when given). */
    private boolean matches(File file) throws IOException {
        if (packageSize > 0 && file.length() != packageSize) {
            return false;
        }
        String md5 = packageMd5;
        return md5 == null || md5.equalsIgnoreCase(md5Of(file));
    }

    private Intent installIntent(File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Needs the app's FileProvider with this authority, sharing files-path "upgrade/".
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setUseCaches(false);
        return connection;
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static String md5Of(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[16 * 1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private void postEvent(final int event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                UpgradeListener l = listener;
                if (l != null) {
                    l.onUpgradeEvent(event);
                }
            }
        });
    }

    private void postProgress(final int total, final int done) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                UpgradeListener l = listener;
                if (l != null) {
                    l.onProgress(total, done);
                }
            }
        });
    }

    private void postError(final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                UpgradeListener l = listener;
                if (l != null) {
                    l.onError(code);
                }
            }
        });
    }
}
