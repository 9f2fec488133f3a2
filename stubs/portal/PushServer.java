package portal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in portal's push socket (ws://push.example:7272 in the app), speaking the JSON the
 * app's TrainOnlineMessageService and SocketClient handle:
 * <pre>
 *  app -> portal  {"type":"ping"}                         portal answers {"type":"pong"}
 *                 {"type":"pong"}                         (answer to the portal's ping) logged
 *                 {"type":"FMessageUserNotify","username","system_maxid","comment_maxid"}
 *                     binds the socket to the user; answers loginReply, FMessageHSystemMsg and
 *                     FMessageHCommentMsg (messages above the max ids) and FMessageNoReadMsgCount
 *                 {"type":"FMessageUserLogout","username"} unbinds; answers logoutReply
 *                 {"type":"readovermessage"}              marks all read; echoed back
 *                 anything else (stats_conn, ...)          logged
 *  portal -> app  {"type":"ping"} every portal.pingSeconds (default 30) s;
 *                 FMessageSystemMsg / FMessageCommentMsg {"type","data":{id,title,content,ptime,
 *                 isread,mtype,...}} when a message is added for a bound user, then the count.
 * </pre>
 */
final class PushServer extends WebSocketServer {

    private final PortalState state;
    private final Map<WebSocket, String> users = new ConcurrentHashMap<WebSocket, String>();
    private Timer pinger;

    PushServer(int port, PortalState state) {
        super(new InetSocketAddress("127.0.0.1", port), Collections.<Draft>singletonList(new Draft_17()));
        this.state = state;
    }

    @Override
    public void start() {
        super.start();
        int seconds = Integer.getInteger("portal.pingSeconds", 30);
        pinger = new Timer("portal-push-ping", true);
        pinger.schedule(new TimerTask() {
            @Override
            public void run() {
                for (WebSocket c : connections()) {
                    send(c, "{\"type\":\"ping\"}");
                }
            }
        }, seconds * 1000L, seconds * 1000L);
    }

    @Override
    public void stop(int timeout) throws java.io.IOException, InterruptedException {
        if (pinger != null) {
            pinger.cancel();
        }
        super.stop(timeout);
        // Java-WebSocket 1.3.0 closes its server channel but not its selector, and a channel still
        // registered with an open selector keeps its port; closing the selector frees it for the
        // next start.
        try {
            java.lang.reflect.Field f = WebSocketServer.class.getDeclaredField("selector");
            f.setAccessible(true);
            java.nio.channels.Selector selector = (java.nio.channels.Selector) f.get(this);
            if (selector != null) {
                selector.close();
            }
        } catch (ReflectiveOperationException e) {
            PortalServer.log("push: selector not closed: " + e);
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        PortalServer.log("push: open " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        users.remove(conn);
        PortalServer.log("push: close " + code + " " + reason);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        PortalServer.log("push: error " + ex);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        PortalServer.log("push <- " + message);
        JSONObject in;
        try {
            in = JSON.parseObject(message);
        } catch (Exception e) {
            return;
        }
        String type = in == null ? null : in.getString("type");
        if (type == null) {
            return;
        }
        if ("ping".equals(type)) {
            send(conn, "{\"type\":\"pong\"}");
        } else if ("FMessageUserNotify".equals(type)) {
            String user = in.getString("username");
            if (user == null || user.isEmpty()) {
                user = in.getString("tel");
            }
            if (user == null || user.isEmpty()) {
                return;
            }
            users.put(conn, user);
            send(conn, reply("loginReply", null));
            history(conn, user, "FMessageHSystemMsg", state.messagesFor(state.systemMessages, user, in.getString("system_maxid")));
            history(conn, user, "FMessageHCommentMsg", state.messagesFor(state.commentMessages, user, in.getString("comment_maxid")));
            count(conn, user);
        } else if ("FMessageUserLogout".equals(type)) {
            users.remove(conn);
            send(conn, reply("logoutReply", null));
        } else if ("readovermessage".equals(type)) {
            String user = users.get(conn);
            if (user != null) {
                state.markAllRead(user);
            }
            send(conn, reply("readovermessage", null));
        }
    }

    /** Pushes a message to every socket bound to the user (to all sockets when user is empty). */
    void deliver(String user, String type, JSONObject message) {
        for (Map.Entry<WebSocket, String> e : users.entrySet()) {
            if (user == null || user.isEmpty() || user.equals(e.getValue())) {
                send(e.getKey(), reply(type, message));
                count(e.getKey(), e.getValue());
            }
        }
    }

    private void history(WebSocket conn, String user, String type, List<JSONObject> list) {
        if (list.isEmpty()) {
            return;
        }
        JSONObject o = reply(type, list);
        o.put("maxid", list.get(list.size() - 1).getString("id"));
        send(conn, o);
    }

    private void count(WebSocket conn, String user) {
        JSONObject o = reply("FMessageNoReadMsgCount", null);
        o.put("notreadcount", String.valueOf(state.unread(user)));
        PortalState.Account a = state.account(user);
        o.put("issigncount", a != null && PortalState.now().substring(0, 10).equals(a.lastSign) ? "1" : "0");
        send(conn, o);
    }

    private static JSONObject reply(String type, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("type", type);
        if (data != null) {
            o.put("data", data);
        }
        return o;
    }

    private void send(WebSocket conn, Object message) {
        String text = message instanceof String ? (String) message : JSON.toJSONString(message, SerializerFeature.DisableCircularReferenceDetect);
        try {
            conn.send(text);
            PortalServer.log("push -> " + text);
        } catch (Exception e) {
            PortalServer.log("push: send failed " + e);
        }
    }
}
