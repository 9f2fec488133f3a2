package com.quatelor.train.app;

import java.io.IOException;

import portal.PortalServer;

/**
 * Starts the stand-in portal (stubs/portal) once for the test JVM. The pom's surefire argLine
 * points the app's HTTP at it (http.proxyHost/http.proxyPort) and its hosts, the push host among
 * them, at this machine (jdk.net.hosts.file); the app's code is not changed for it.
 */
public final class TestPortal {

    private TestPortal() {
    }

    /** Starts the portal on a free port, unless it already runs, and points the proxy setting at it. */
    public static synchronized void start() {
        if (PortalServer.httpPort() > 0) {
            return;
        }
        try {
            System.setProperty("http.proxyPort", String.valueOf(PortalServer.start(0)));
            // https (the payment host) through this run's own tunnel, not whichever run holds 443
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(PortalServer.tlsProxyPort()));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in portal did not start", e);
        }
    }
}
