/*
 * Part of the stand-in servers in stubs/ (FeedbackServer, and the update server
 * com.obtatec.appupgrade.server.UpdateServer): a JDK HttpServer on 127.0.0.1 that hands every
 * request to the subclass's serve.
 */
package com.obtatec.feedback.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** S is the subclass, so that {@code new FeedbackServer().start()} keeps its type. */
public abstract class LoopbackServer<S extends LoopbackServer<S>> {
    private final HttpServer server;

    /** A server on the port of 127.0.0.1 (0: a free one), not started. */
    protected LoopbackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
    }

    protected abstract void serve(HttpExchange exchange) throws IOException;

    @SuppressWarnings("unchecked")
    public S start() {
        server.start();
        return (S) this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }
}
