package portal;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * What the stand-in portal remembers while it runs: accounts, SMS codes, sessions, likes and
 * favourites, comments, ticket contacts, orders, rebates and cash-outs, gold, messages. Nothing is
 * written to disk; a restart starts empty.
 */
public final class PortalState {

    /** One member. The phone number is the user name. */
    static final class Account {
        final String phone;
        final String guid = UUID.randomUUID().toString();
        final String userId;
        String pwd = "";
        String nickname;
        String sex = "男";
        String face = "";
        int points = 0;
        int gold = 0;
        String alipay = "";
        String realName = "";
        String identity = "";
        String lastSign = "";
        int signDays = 0;
        long loginAt = System.currentTimeMillis();
        final String created = now();
        final Set<String> likes = new LinkedHashSet<String>();
        final Set<String> favourites = new LinkedHashSet<String>();
        final Set<String> collections = new LinkedHashSet<String>();
        final List<JSONObject> contacts = new ArrayList<JSONObject>();
        final Set<String> readMessages = new LinkedHashSet<String>();

        Account(String phone, int no) {
            this.phone = phone;
            this.userId = String.valueOf(10000 + no);
            this.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        }

        JSONObject info() {
            JSONObject o = new JSONObject(true);
            o.put("guid", guid);
            o.put("UserGuid", guid);
            o.put("UserId", userId);
            o.put("lzid", userId);
            o.put("phoneno", phone);
            o.put("username", phone);
            o.put("nickname", nickname);
            o.put("sex", sex);
            o.put("face", face);
            o.put("faceurl", face);
            o.put("points", String.valueOf(points));
            o.put("balance", String.valueOf(gold));
            JSONObject merchant = new JSONObject(true);
            merchant.put("ismerchant", "0");
            o.put("merchant", merchant);
            return o;
        }
    }

    final PortalData data;
    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
    final Map<String, String> sessions = new LinkedHashMap<String, String>();
    final Map<String, Integer> likeCounts = new LinkedHashMap<String, Integer>();
    final List<JSONObject> comments = new ArrayList<JSONObject>();
    final List<JSONObject> orders = new ArrayList<JSONObject>();
    final List<JSONObject> cashOuts = new ArrayList<JSONObject>();
    final List<JSONObject> usedCodes = new ArrayList<JSONObject>();
    final List<JSONObject> systemMessages = new ArrayList<JSONObject>();
    final List<JSONObject> commentMessages = new ArrayList<JSONObject>();
    private final Random random = new Random();
    private int nextId = 1;
    private PushServer push;

    PortalState(PortalData data) {
        this.data = data;
        for (JSONObject m : data.list("systemMessages")) {
            m.put("mtype", "1");
            m.put("touser", "");
            systemMessages.add(m);
            nextId = Math.max(nextId, Integer.parseInt(m.getString("id")) + 1);
        }
    }

    void setPush(PushServer push) {
        this.push = push;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    synchronized int nextId() {
        return nextId++;
    }

    synchronized Account account(String phone) {
        return phone == null ? null : accounts.get(phone);
    }

    synchronized Account accountByGuid(String guid) {
        for (Account a : accounts.values()) {
            if (a.guid.equals(guid)) {
                return a;
            }
        }
        return null;
    }

    synchronized Account createAccount(String phone) {
        Account a = accounts.get(phone);
        if (a == null) {
            a = new Account(phone, accounts.size() + 1);
            accounts.put(phone, a);
            PortalServer.log("account created: " + phone);
        }
        return a;
    }

    /**
     * Makes a 4-digit code for the phone (the app's SMS auto-fill takes the first four digits of
     * the message), never the one sent just before, and prints it to the log instead of sending
     * an SMS.
     */
    public synchronized String sendSmsCode(String phone) {
        String code;
        do {
            code = String.format("%04d", random.nextInt(10000));
        } while (code.equals(smsCodes.get(phone)));
        smsCodes.put(phone, code);
        PortalServer.log("SMS to " + phone + ": code " + code + " (not sent; read it here)");
        return code;
    }

    /** The last code sent to this phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    synchronized boolean checkSmsCode(String phone, String code) {
        String c = smsCodes.get(phone);
        return c != null && c.equals(code);
    }

    synchronized String newSession(Account a) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, a.phone);
        a.loginAt = System.currentTimeMillis();
        PortalServer.log("session " + sid + " for " + a.phone);
        return sid;
    }

    synchronized Account bySession(String sid) {
        String phone = sessions.get(sid);
        return phone == null ? null : accounts.get(phone);
    }

    synchronized boolean knownSession(String sid) {
        return sessions.containsKey(sid);
    }

    synchronized void endSessions(String phone) {
        sessions.values().removeIf(p -> p.equals(phone));
    }

    /** Adds a system message for one user (or all, when toUser is empty) and pushes it. */
    public synchronized JSONObject addSystemMessage(String toUser, String title, String content) {
        JSONObject m = new JSONObject(true);
        m.put("id", String.valueOf(nextId()));
        m.put("mtype", "1");
        m.put("title", title);
        m.put("content", content);
        m.put("ptime", now());
        m.put("time", m.getString("ptime"));
        m.put("isread", "0");
        m.put("touser", toUser == null ? "" : toUser);
        systemMessages.add(m);
        if (push != null) {
            push.deliver(toUser, "FMessageSystemMsg", m);
        }
        return m;
    }

    /** Records a comment message for the owner of a discover item and pushes it. */
    synchronized void addCommentMessage(String toUser, Account from, JSONObject find, String content) {
        if (toUser == null || toUser.isEmpty()) {
            return;
        }
        JSONObject m = new JSONObject(true);
        m.put("id", String.valueOf(nextId()));
        m.put("mtype", "2");
        m.put("title", "评论消息");
        m.put("content", content);
        m.put("ptime", now());
        m.put("time", m.getString("ptime"));
        m.put("isread", "0");
        m.put("touser", toUser);
        JSONObject sinfo = new JSONObject(true);
        sinfo.put("sendnickname", from == null ? "游客" : from.nickname);
        sinfo.put("sendusername", from == null ? "" : from.phone);
        sinfo.put("faceurl", from == null ? "" : from.face);
        m.put("sinfo", sinfo);
        JSONObject fd = new JSONObject(true);
        for (String k : new String[] {"id", "title", "imgurl", "atype", "aurl", "actionid", "remark", "flag", "orderby", "lcount", "dcount", "version", "utime", "ctime"}) {
            fd.put(k, find.getString(k) == null ? "" : find.getString(k));
        }
        m.put("finddata", fd);
        commentMessages.add(m);
        if (push != null) {
            push.deliver(toUser, "FMessageCommentMsg", m);
        }
    }

    /** Messages for this user with an id above maxId. */
    synchronized List<JSONObject> messagesFor(List<JSONObject> from, String user, String maxId) {
        int max = 0;
        try {
            max = Integer.parseInt(maxId);
        } catch (Exception e) {
            max = 0;
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        Account a = accounts.get(user);
        for (JSONObject m : from) {
            String to = m.getString("touser");
            if ((to == null || to.isEmpty() || to.equals(user)) && Integer.parseInt(m.getString("id")) > max) {
                JSONObject c = (JSONObject) m.clone();
                c.put("isread", a != null && a.readMessages.contains(m.getString("id")) ? "1" : "0");
                out.add(c);
            }
        }
        return out;
    }

    synchronized int unread(String user) {
        int n = 0;
        Account a = accounts.get(user);
        for (JSONObject m : messagesFor(systemMessages, user, "0")) {
            n += "0".equals(m.getString("isread")) ? 1 : 0;
        }
        for (JSONObject m : messagesFor(commentMessages, user, "0")) {
            n += "0".equals(m.getString("isread")) ? 1 : 0;
        }
        return a == null ? 0 : n;
    }

    synchronized void markAllRead(String user) {
        Account a = accounts.get(user);
        if (a == null) {
            return;
        }
        for (JSONObject m : systemMessages) {
            a.readMessages.add(m.getString("id"));
        }
        for (JSONObject m : commentMessages) {
            a.readMessages.add(m.getString("id"));
        }
    }
}
