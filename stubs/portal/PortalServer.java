/*
 * STAND-IN FOR THE TRAIN PORTAL. This is not the real portal server: the app's real server can't
 * be had, so this small server answers the app's requests on this machine, from the catalogue in
 * stubs/portal/portal-data.json and from the state it keeps while it runs (accounts, sessions,
 * likes, comments, orders, ...). SMS codes are printed to its log instead of being sent, and the
 * payment service always answers "unpaid".
 *
 * How the app reaches it (the hosts in the app's code stay as they are):
 *   -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<http port>    HTTP goes through it as a proxy, so
 *        requests arrive with absolute URIs ("POST http://app.portal.example:81/appmember/login").
 *   -Djdk.net.hosts.file=stubs/portal/hosts                      every *.example host (the push
 *        host push.example among them) resolves to 127.0.0.1; the push socket listens there on
 *        7272, and a client that ignores the proxy setting reaches the direct ports 80, 81 and
 *        7878 (the train box, carbox.example) when the stand-in could bind them
 *        (-Dportal.directPorts=... changes the list, "" turns it off).
 *   The payment service is https (sdk.*.example): the stand-in answers it on 127.0.0.1:443 with a
 *        self-signed certificate it makes with the JDK's keytool on first start, kept in
 *        ${java.io.tmpdir}/portal-tls.p12; the app's run trusts it with
 *        -Djavax.net.ssl.trustStore=<that file> -Djavax.net.ssl.trustStorePassword=portal-stand-in.
 *        Only one process can hold 443, so several runs at once (or a run that may not bind 443)
 *        would reach another run's portal, or nothing once that run ends; each run therefore also
 *        has its own https side on a free port behind a CONNECT tunnel:
 *        -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<tlsProxyPort()> (TestPortal sets both).
 *
 * Start: java -cp <class path with fastjson and Java-WebSocket> portal.PortalServer [httpPort [pushPort]]
 * or in-process: PortalServer.start(port) ... PortalServer.stop(). Default HTTP port 8781 (0 picks
 * a free one), push port 7272 (-Dportal.pushPort), catalogue -Dportal.data=<file>. A run can read
 * the last SMS code with PortalServer.state().lastSmsCode(phone), and push a system message with
 * state().addSystemMessage(user, title, text) or POST /portal/message (username, title, content).
 */
package portal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PortalServer {

    public static final int DEFAULT_HTTP_PORT = 8781;
    public static final int DEFAULT_PUSH_PORT = 7272;

    private static HttpServer http;
    private static final List<HttpServer> directServers = new ArrayList<HttpServer>();
    private static PushServer push;
    private static PortalRoutes routes;
    private static ServerSocket tlsTunnel;
    private static final List<Req> seen = new ArrayList<Req>();

    private PortalServer() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("portal.port", DEFAULT_HTTP_PORT);
        if (args.length > 1) {
            System.setProperty("portal.pushPort", args[1]);
        }
        int bound = start(port);
        System.out.println("portal: HTTP (proxy) port " + bound);
        System.out.println("portal: push WebSocket port " + pushPort());
        System.out.println("portal: app JVM flags: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + bound
                + " -Djdk.net.hosts.file=stubs/portal/hosts -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + tlsProxyPort()
                + " -Djavax.net.ssl.trustStore=" + trustStore()
                + " -Djavax.net.ssl.trustStorePassword=" + TLS_PASSWORD);
        Thread.currentThread().join();
    }

    /**
     * Starts the HTTP side on 127.0.0.1:port (0 picks a free port) and the push socket on
     * portal.pushPort (default 7272). Returns the HTTP port.
     */
    public static synchronized int start(int port) throws IOException {
        if (http != null) {
            return http.getAddress().getPort();
        }
        PortalData data = PortalData.load();
        PortalState state = new PortalState(data);
        routes = new PortalRoutes(data, state);
        HttpHandler handler = new Handler();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        http.createContext("/", handler);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        for (String p : System.getProperty("portal.directPorts", "80,81,7878").split(",")) {
            if (p.trim().isEmpty()) {
                continue;
            }
            try {
                HttpServer direct = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(p.trim())), 64);
                direct.createContext("/", handler);
                direct.setExecutor(Executors.newCachedThreadPool());
                direct.start();
                directServers.add(direct);
                log("direct port " + p.trim() + " open");
            } catch (IOException e) {
                log("direct port " + p.trim() + " not open: " + e.getMessage());
            }
        }
        int tlsPort = Integer.getInteger("portal.tlsPort", 443);
        if (tlsPort > 0) {
            try {
                HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", tlsPort), 64);
                tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
                tls.createContext("/", handler);
                tls.setExecutor(Executors.newCachedThreadPool());
                tls.start();
                directServers.add(tls);
                log("https port " + tlsPort + " open; trust store " + trustStore() + " (password " + TLS_PASSWORD + ")");
            } catch (Exception e) {
                log("https port " + tlsPort + " not open: " + e);
            }
        }
        try {
            HttpsServer own = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 64);
            own.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
            own.createContext("/", handler);
            own.setExecutor(Executors.newCachedThreadPool());
            own.start();
            directServers.add(own);
            tlsTunnel = startTunnel(own.getAddress().getPort());
            log("https tunnel (CONNECT) port " + tlsTunnel.getLocalPort());
        } catch (Exception e) {
            log("https tunnel not open: " + e);
        }
        int pushPort = Integer.getInteger("portal.pushPort", DEFAULT_PUSH_PORT);
        push = new PushServer(pushPort, state);
        state.setPush(push);
        push.start();
        log("started: http " + http.getAddress().getPort() + ", push " + pushPort);
        return http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        for (HttpServer s : directServers) {
            s.stop(0);
        }
        directServers.clear();
        if (tlsTunnel != null) {
            try {
                tlsTunnel.close();
            } catch (IOException e) {
                log("tunnel stop: " + e);
            }
            tlsTunnel = null;
        }
        if (push != null) {
            try {
                push.stop(1000);
            } catch (Exception e) {
                log("push stop: " + e);
            }
            push = null;
        }
        routes = null;
        log("stopped");
    }

    static final String TLS_PASSWORD = "portal-stand-in";

    /** The key store with the stand-in's self-signed certificate; the app's run trusts this file. */
    public static File trustStore() {
        return new File(System.getProperty("java.io.tmpdir"), "portal-tls.p12");
    }

    private static SSLContext tlsContext() throws Exception {
        File ks = trustStore();
        if (!ks.isFile()) {
            // made under another name and linked into place, so runs starting together keep one key
            File made = new File(ks.getPath() + "." + System.nanoTime() + ".tmp");
            Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
                    "-genkeypair", "-alias", "portal", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=portal.example", "-storetype", "PKCS12", "-keystore", made.getPath(),
                    "-storepass", TLS_PASSWORD, "-keypass", TLS_PASSWORD,
                    "-ext", "SAN=dns:sdk.service.example,dns:sdk.railnet.example,dns:sdk.payhost.example,dns:localhost")
                    .redirectErrorStream(true).start();
            readAll(p.getInputStream());
            if (p.waitFor() == 0 && made.isFile()) {
                try {
                    Files.createLink(ks.toPath(), made.toPath());
                } catch (IOException e) {
                    // another run linked its key first: use that one
                }
            }
            made.delete();
            if (!ks.isFile()) {
                throw new IOException("keytool could not make " + ks);
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(ks);
        try {
            store.load(in, TLS_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, TLS_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    public static synchronized int httpPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    /** The CONNECT tunnel to this run's own https side (the https.proxyPort for the app), or -1. */
    public static synchronized int tlsProxyPort() {
        return tlsTunnel == null ? -1 : tlsTunnel.getLocalPort();
    }

    /**
     * The parameters of the requests this run received whose path ends with pathEnd (case
     * ignored), oldest first, with the host under "@host": a run can check that a request reached
     * the portal and what it carried.
     */
    public static List<Map<String, String>> requests(String pathEnd) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        synchronized (seen) {
            for (Req r : seen) {
                if (r.path != null && r.path.toLowerCase().endsWith(pathEnd.toLowerCase())) {
                    Map<String, String> m = new LinkedHashMap<String, String>(r.params);
                    m.put("@host", r.host);
                    out.add(m);
                }
            }
        }
        return out;
    }

    private static ServerSocket startTunnel(final int tlsPort) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.bind(new InetSocketAddress("127.0.0.1", Integer.getInteger("portal.tlsProxyPort", 0)));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket client = server.accept();
                        Thread one = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                tunnel(client, tlsPort);
                            }
                        }, "portal-tunnel");
                        one.setDaemon(true);
                        one.start();
                    } catch (IOException e) {
                        if (!server.isClosed()) {
                            log("tunnel: " + e);
                        }
                    }
                }
            }
        }, "portal-tunnel-accept");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    /** Answers one "CONNECT host:port" (any host) with a byte pipe to this run's https side. */
    private static void tunnel(Socket client, int tlsPort) {
        try {
            final InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            int b;
            while (head.indexOf("\r\n\r\n") < 0 && head.length() < 8192 && (b = in.read()) >= 0) {
                head.append((char) b);
            }
            OutputStream out = client.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            final Socket tls = new Socket("127.0.0.1", tlsPort);
            try {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread up = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        pipe(in, tls);
                    }
                }, "portal-tunnel-up");
                up.setDaemon(true);
                up.start();
                pipe(tls.getInputStream(), client);
                up.join();
            } finally {
                tls.close();
            }
        } catch (Exception e) {
            // the client or the https side went away
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = from.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // one side closed
        }
    }

    public static synchronized int pushPort() {
        return push == null ? -1 : push.getPort();
    }

    /** The running state, for a run that wants to read an SMS code or push a message. */
    public static synchronized PortalState state() {
        return routes == null ? null : routes.state;
    }

    static void log(String text) {
        System.out.println("[portal " + new SimpleDateFormat("HH:mm:ss").format(new Date()) + "] " + text);
    }

    /** One request: where it went, and every parameter from the query and the body. */
    static final class Req {
        String method;
        String host;
        String path;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        String body = "";
        /** The session cookie the app's HTTP client sent back (set by a login reply), or "". */
        String cookieSid = "";

        /** The first non-empty value among the given names. */
        String param(String... names) {
            for (String n : names) {
                String v = params.get(n);
                if (v != null && !v.isEmpty() && !"null".equals(v)) {
                    return v;
                }
            }
            return "";
        }

        int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        boolean ajax() {
            return "1".equals(params.get("ajax"));
        }
    }

    /** A reply that is not JSON: bytes and their content type. */
    static final class Raw {
        final byte[] bytes;
        final String type;

        Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    private static final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            Req r = new Req();
            Object reply;
            try {
                read(ex, r);
                synchronized (seen) {
                    if (seen.size() >= 5000) {
                        seen.remove(0);
                    }
                    seen.add(r);
                }
                reply = routes.dispatch(r);
            } catch (Exception e) {
                log("error on " + ex.getRequestURI() + ": " + e);
                JSONObject o = new JSONObject(true);
                o.put("status", 0);
                o.put("result", "ERROR");
                o.put("info", "服务器内部错误");
                reply = o;
            }
            byte[] bytes;
            String type;
            if (reply instanceof Raw) {
                bytes = ((Raw) reply).bytes;
                type = ((Raw) reply).type;
            } else {
                String text = reply instanceof String ? (String) reply : JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect);
                bytes = text.getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            java.util.regex.Matcher range = java.util.regex.Pattern.compile("bytes=([0-9]+)-([0-9]*)")
                    .matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
            int status = 200;
            if (reply instanceof Raw && range.matches() && Long.parseLong(range.group(1)) < bytes.length) { // a resumed download: the rest
                int from = Integer.parseInt(range.group(1));
                int to = range.group(2).isEmpty() ? bytes.length - 1 : (int) Math.min(Long.parseLong(range.group(2)), bytes.length - 1);
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
                bytes = java.util.Arrays.copyOfRange(bytes, from, to + 1);
                status = 206;
            }
            String sid = reply instanceof JSONObject ? sessionOf((JSONObject) reply) : null;
            if (sid != null) { // a login: the HTTP client keeps the session as a cookie, as a portal's would
                ex.getResponseHeaders().add("Set-Cookie", "sId=" + sid + "; Path=/");
            }
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static void read(HttpExchange ex, Req r) throws IOException {
        URI uri = ex.getRequestURI();
        r.method = ex.getRequestMethod();
        r.host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
        r.path = uri.getRawPath() == null ? "/" : decode(uri.getRawPath());
        parseForm(uri.getRawQuery(), r.params);
        for (String c : String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).split(";")) {
            if (c.trim().startsWith("sId=")) {
                r.cookieSid = c.trim().substring(4);
            }
        }
        byte[] raw = readAll(ex.getRequestBody());
        String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (ctype.startsWith("multipart/")) {
            parseMultipart(raw, ctype, r);
            return;
        }
        r.body = new String(raw, StandardCharsets.UTF_8).trim();
        if (r.body.startsWith("{")) {
            try {
                flatten(JSON.parseObject(r.body), r.params);
            } catch (Exception e) {
                log("unreadable JSON body: " + r.body);
            }
        } else if (!r.body.isEmpty()) {
            parseForm(r.body, r.params);
        }
    }

    /** The sId a login reply hands out ({"data":{"sId":...}}), else null. */
    private static String sessionOf(JSONObject reply) {
        Object d = reply.get("data");
        return d instanceof JSONObject && ((JSONObject) d).get("sId") instanceof String ? ((JSONObject) d).getString("sId") : null;
    }

    /** Puts every field of a JSON body into params; a nested object's fields too, unless taken. */
    private static void flatten(JSONObject o, Map<String, String> params) {
        for (Map.Entry<String, Object> e : o.entrySet()) {
            Object v = e.getValue();
            if (v == null) {
                continue;
            }
            params.put(e.getKey(), v instanceof String ? (String) v : JSON.toJSONString(v));
            if (v instanceof JSONObject) {
                for (Map.Entry<String, Object> n : ((JSONObject) v).entrySet()) {
                    if (n.getValue() != null && !params.containsKey(n.getKey())) {
                        params.put(n.getKey(), String.valueOf(n.getValue()));
                    }
                }
            }
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)).trim();
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!k.isEmpty()) {
                into.put(k, v.trim());
            }
        }
    }

    private static void parseMultipart(byte[] raw, String ctype, Req r) {
        int b = ctype.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = "--" + ctype.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                r.files.put(name.group(1), bytes);
            } else {
                r.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8).trim());
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** A small solid-colour PNG; the colour follows the path, so images tell apart. */
    static byte[] png(String path) {
        int w = 64, h = 64;
        int hash = path.hashCode();
        byte r = (byte) (80 + (hash & 0x7f)), g = (byte) (80 + ((hash >> 8) & 0x7f)), bl = (byte) (80 + ((hash >> 16) & 0x7f));
        byte[] rows = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            int o = y * (1 + w * 3);
            rows[o] = 0;
            for (int x = 0; x < w; x++) {
                rows[o + 1 + x * 3] = r;
                rows[o + 2 + x * 3] = g;
                rows[o + 3 + x * 3] = bl;
            }
        }
        Deflater d = new Deflater();
        d.setInput(rows);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /** A small zip with one text entry: a package the app unpacks (the offline map). */
    static byte[] zip(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("amap/stand-in.txt"));
            z.write(("stand-in package " + path + "\n").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        int n = data.length;
        out.write(new byte[] {(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n}, 0, 4);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c}, 0, 4);
    }
}
