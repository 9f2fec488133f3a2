/*
 * Makes TLS sockets for an HttpClient connection manager. connectSocket binds and connects a plain
 * socket, then hands it to createLayeredSocket, which wraps it with the platform's default SSL
 * socket factory, runs the handshake and checks the peer certificate against the host name with
 * the platform's default hostname verifier. A socket that is already an SSLSocket after connecting
 * is only verified, not wrapped again. A failed check closes the SSL socket and throws
 * SSLException. No state is kept, so every call reads the current platform defaults.
 */
package com.quatelor.train.app.net;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS sockets for NetConnect's HttpClient, from the platform's default SSL socket factory and
 * hostname verifier (the ones HttpsURLConnection uses).
 */
class PlatformSslSocketFactory implements LayeredConnectionSocketFactory {

    @Override
    public Socket createSocket(HttpContext context) throws IOException {
        // Returns an unconnected plain socket; TLS is added only after the TCP connect, in
        // createLayeredSocket.
        return new Socket();
    }

    @Override
    public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
            InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
            throws IOException {
        // Uses the socket the connection manager passed in, or makes a new one if it passed none.
        Socket sock = socket != null ? socket : createSocket(context);
        if (localAddress != null) {
            sock.bind(localAddress);
        }
        // connectTimeout is in milliseconds, and 0 means wait with no limit, as Socket.connect
        // defines.
        sock.connect(remoteAddress, connectTimeout);
        if (sock instanceof SSLSocket) {
            verify((SSLSocket) sock, host.getHostName());
            return sock;
        }
        // Passes the host name rather than the resolved address, so the name check in verify is
        // made against the name the caller asked for.
        return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
    }

    @Override
    public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
            throws IOException {
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // autoClose is true, so closing the SSL socket also closes the plain socket under it.
        SSLSocket ssl = (SSLSocket) factory.createSocket(socket, target, port, true);
        // The handshake runs here, so the session read in verify already holds the peer
        // certificate.
        ssl.startHandshake();
        verify(ssl, target);
        return ssl;
    }

    private static void verify(SSLSocket ssl, String host) throws IOException {
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        if (!verifier.verify(host, ssl.getSession())) {
            // Closes the socket before throwing, so a connection that failed the check is not left
            // open.
            ssl.close();
            throw new SSLException("Certificate does not match host " + host);
        }
    }
}
