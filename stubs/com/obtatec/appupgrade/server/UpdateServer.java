/*
 * Stand-in for the update server (a network host) that the app-upgrade library
 * (stubs/com/obtatec/appupgrade/common) asks for a newer version: the maker's server is not
 * available, so this small server on 127.0.0.1 (JDK HttpServer) offers one version, built from
 * a version, a release note and a package file handed to it.
 *
 * It serves only what UpgradeManager asks for (GET, answers 200):
 *   {base}version.json  -> {"versionCode":N,"versionName":"..","releaseNote":"..",
 *                            "url":"<package file's name>","size":bytes,"md5":".."}
 *                          size and md5 are the package's own.
 *   {base}<package file's name> -> the package's bytes (application/vnd.android.package-archive)
 * with {base} = /freya/, as the app's string upgrade_update_url names it. Unknown paths answer 404.
 */
package com.obtatec.appupgrade.server;

import com.obtatec.feedback.server.FeedbackServer;
import com.obtatec.feedback.server.LoopbackServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Usage: {@code UpdateServer server = new UpdateServer(2, "1.1", "note", apk).start();} then
 * point the app at {@link #getUrl()} (preference update_url in file appupgrade); {@link #stop()}
 * ends it. Run alone: {@code java com.obtatec.appupgrade.server.UpdateServer versionCode
 * versionName releaseNote package.apk [port]} (default 8080, the app's default address).
 */
public final class UpdateServer extends LoopbackServer<UpdateServer> {
    private static final String BASE = "/freya/";
    private static final String DESCRIPTOR = "version.json";

    private final String packageName;
    private final byte[] packageBytes;
    private final byte[] descriptor;

    /** A server on a free port of 127.0.0.1. */
    public UpdateServer(long versionCode, String versionName, String releaseNote, File apk)
            throws IOException {
        this(0, versionCode, versionName, releaseNote, apk);
    }

    public UpdateServer(int port, long versionCode, String versionName, String releaseNote,
            File apk) throws IOException {
        super(port);
        packageName = apk.getName();
        packageBytes = Files.readAllBytes(apk.toPath());
        String md5;
        try {
            md5 = String.format("%032x",
                    new BigInteger(1, MessageDigest.getInstance("MD5").digest(packageBytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        descriptor = ("{\"versionCode\":" + versionCode
                + ",\"versionName\":" + FeedbackServer.quote(versionName)
                + ",\"releaseNote\":" + FeedbackServer.quote(releaseNote)
                + ",\"url\":" + FeedbackServer.quote(packageName)
                + ",\"size\":" + packageBytes.length
                + ",\"md5\":\"" + md5 + "\"}").getBytes("UTF-8");
    }

    /** The descriptor's address for the app, e.g. "http://127.0.0.1:41234/freya/version.json". */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + BASE + DESCRIPTOR;
    }

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] bytes;
            String type;
            if (path.equals(BASE + DESCRIPTOR)) {
                bytes = descriptor;
                type = "application/json; charset=utf-8";
            } else if (path.equals(BASE + packageName)) {
                bytes = packageBytes;
                type = "application/vnd.android.package-archive";
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 4 ? Integer.parseInt(args[4]) : 8080;
        UpdateServer server = new UpdateServer(port, Long.parseLong(args[0]), args[1], args[2],
                new File(args[3])).start();
        System.out.println("update server on " + server.getUrl());
    }
}
