/*
 * Checks the two POST paths of NetConnect against a JDK HttpServer bound to a free loopback port.
 * Each @Before starts a server whose single handler records the query string and body of the last
 * request in volatile fields and answers with the fixed JSON REPLY. Tests then compare the
 * returned object with REPLY and parse the recorded body with fastjson. The server-down test stops
 * the server itself and clears the field so that @After skips it.
 */
package com.quatelor.train.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatelor.train.app.pojo.RegisterInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/** NetConnect against a local HTTP server: the JSON body goes out, the reply text comes back. */
@RunWith(RobolectricTestRunner.class)
public class NetConnectTest {

    /**
     * Holds non-ASCII data, so the round trip also checks that the client decodes the reply as
     * UTF-8.
     */
    private static final String REPLY = "{\"status\":1,\"info\":\"SUCCESS\",\"data\":\"列车\"}";

    private HttpServer server;
    private String base;
    /**
     * volatile because the handler writes these on the server's thread and the test reads them
     * after the call returns.
     */
    private volatile String lastBody;
    private volatile String lastQuery;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                lastQuery = exchange.getRequestURI().getQuery();
                lastBody = read(exchange.getRequestBody());
                byte[] out = REPLY.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                // The length sent is the UTF-8 byte count, not the character count, because REPLY
                // holds multi-byte characters.
                exchange.sendResponseHeaders(200, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        // base uses the port actually bound, which is known only once the server exists.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void doPostSendsMapAsJsonWithSessionAndReturnsReply() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes the session id synchronously before NetConnect is built with this context.
        context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("sId", "abc123").commit();
        Map<String, String> body = new HashMap<String, String>();
        body.put("p", "1");
        body.put("username", "13800000000");

        Object reply = new NetConnect(base + "/live/list?ajax=1", context).doPost(body);

        assertEquals(REPLY, reply);
        // The request's own ajax=1 gains &sId=abc123, so the session travels in the query while
        // the map travels as the JSON body.
        assertEquals("ajax=1&sId=abc123", lastQuery);
        JSONObject sent = JSON.parseObject(lastBody);
        assertEquals("1", sent.getString("p"));
        assertEquals("13800000000", sent.getString("username"));
    }

    @Test
    public void doHttpClientPostSendsPojo() {
        RegisterInfo info = new RegisterInfo();
        info.setUsername("13800000000");
        info.setSmscode("1234");

        // Built without a Context; only the reply and the body are checked here.
        Object reply = new NetConnect(base + "/appmember/applogin?ajax=1").doHttpClientPost(info);

        assertEquals(REPLY, reply);
        // The bean's username and smscode properties appear as JSON keys of the same names.
        JSONObject sent = JSON.parseObject(lastBody);
        assertEquals("13800000000", sent.getString("username"));
        assertEquals("1234", sent.getString("smscode"));
    }

    @Test
    public void nullWhenServerIsDown() {
        String url = base + "/net/check";
        // The server is stopped before the calls, so the connection fails; both methods must
        // return null rather than throw.
        server.stop(0);
        // Cleared so that stopServer does not stop the server a second time.
        server = null;
        assertNull(new NetConnect(url).doPost(null));
        assertNull(new NetConnect(url).doHttpClientPost(null));
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and decodes the bytes as UTF-8; an empty
     * body gives an empty string.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return new String(bos.toByteArray(), "UTF-8");
    }
}
