/*
 * Maps request paths to handlers that answer the app's portal calls from the PortalData catalogue
 * and the mutable PortalState (accounts, sessions, orders, comments, likes). dispatch() first
 * serves image and zip paths through PortalServer helpers and other media as a short text. It
 * answers the car box's music and movie pages, absorbs unrouted stats and .php hits with an empty
 * success, and gives other unrouted paths a failure (ajax or POST) or a generated HTML page. A
 * routed call that is not open and sends an unknown sId gets the 2005 reply; every handler runs
 * holding the state's lock. register() fills the table, and the first registration of a normalized
 * path wins.
 */
package portal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import portal.PortalServer.Raw;
import portal.PortalServer.Req;
import portal.PortalState.Account;

/**
 * Every service the app calls, by path. The host is ignored: the app names one service under
 * several hosts. The paths are the stand-in's own copy of those the app's code names (its URL
 * constants and literals); the stand-in loads none of the app's classes.
 *
 * Replies follow the portal's shape: {"status":1,"info":"SUCCESS","data":...}; errors carry a
 * negative or zero status and an info text; an unknown sId gets {"result":"ERROR","msgcode":2005}.
 */
final class PortalRoutes {

    interface RouteHandler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final RouteHandler handler;
        final boolean open;

        Route(RouteHandler handler, boolean open) {
            this.handler = handler;
            this.open = open;
        }
    }

    final PortalData data;
    final PortalState state;
    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();

    PortalRoutes(PortalData data, PortalState state) {
        this.data = data;
        this.state = state;
        register();
    }

    // ------------------------------------------------------------------ dispatch

    Object dispatch(Req r) throws Exception {
        String path = norm(r.path);
        PortalServer.log(r.method + " " + r.host + r.path + (r.params.isEmpty() ? "" : " " + r.params)
                + (r.files.isEmpty() ? "" : " files=" + r.files.keySet()));
        if (path.matches(".*\\.(png|jpg|jpeg|gif|webp|bmp)$") || path.startsWith("/imgs/") && !path.matches(".*\\.(apk|zip)$")) {
            return new Raw(PortalServer.png(path), "image/png");
        }
        if (path.endsWith(".zip")) { // the offline map package (RhUpdateService unpacks it)
            return new Raw(PortalServer.zip(path), "application/zip");
        }
        if (path.matches(".*\\.(apk|mp3|mp4|m3u8|ts|flv)$")) {
            // Audio, video and app files come back as one line of text naming the path, so a
            // download finishes but holds no playable media or installable package.
            return new Raw(("stand-in file " + path + "\n").getBytes(StandardCharsets.UTF_8), "application/octet-stream");
        }
        Route route = routes.get(path);
        java.util.regex.Matcher carMusic = java.util.regex.Pattern.compile("/music/([0-9]+)\\.html").matcher(path);
        if (route == null && carMusic.matches()) {
            return music(r, carMusic.group(1)); // the train box's music file (Constants.CAR_MUSIC_FILE_URL + id + ".html")
        }
        java.util.regex.Matcher carMovie = java.util.regex.Pattern.compile("/movie/([0-9]+)\\.html").matcher(path);
        if (route == null && carMovie.matches()) {
            return carMovie(carMovie.group(1)); // the train box's movie file (PlayMoviesCarActivity's url)
        }
        // Unrouted .php calls and hits on stats. or hits. hosts are only logged and answered with
        // an empty success, so nothing is counted or stored.
        if (route == null && (path.endsWith(".php") || r.host.startsWith("stats.") || r.host.startsWith("hits."))) {
            PortalServer.log("stats " + r.host + path + " " + r.params + (r.params.isEmpty() ? " " + r.body : ""));
            return ok("");
        }
        if (route == null) {
            if (r.ajax() || "POST".equals(r.method)) {
                PortalServer.log("no service at " + path);
                return fail(0, "没有这个服务");
            }
            return page(path);
        }
        String sid = r.param("sId");
        if (!route.open && !sid.isEmpty() && !state.knownSession(sid)) {
            PortalServer.log("unknown sId " + sid + ": 2005");
            JSONObject o = new JSONObject(true);
            o.put("status", -1);
            o.put("result", "ERROR");
            o.put("msgcode", 2005);
            o.put("info", "登录已过期，请重新登录");
            return o;
        }
        synchronized (state) { // one request at a time: the state is plain collections
            return route.handler.handle(r);
        }
    }

    static String norm(String path) {
        String p = path.replaceAll("/+", "/").toLowerCase();
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    /**
     * A plain page for the app's web views: the catalogue items its path names, each a link to the
     * call for it that the bridge ("jsbridge") of the screen loading the page has: call() takes the
     * first of the named methods that the bridge has (a movie: the find tab's openMovie, the station
     * list's playMovie, the portal shells' playVideo, the train-online list's downLE; a song:
     * openMusic, playMusic, downDUOMI; a game: the game platform's getDownloadDetail and
     * requestDetail, the find tab's openDetail, the train-online list's toAppsDetail, the portal
     * shell's downloadApp, the old portal shell's openGameList). The station find tab's page lists
     * movies, songs and games. The functions the app calls into the page: returnBack() on Back
     * (history back, else the bridge's goBack, closeActivity or, on the game platform, isExit),
     * startCountTime() and stopCountTime().
     */
    private Object page(String path) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(path).append("</title><script>\n"
                        + "function call(){var a=[].slice.call(arguments);for(var i=0;i<a.length;i+=2){var f=window.jsbridge&&window.jsbridge[a[i]];"
                        + "if(f){return f.apply(window.jsbridge,a[i+1]);}}}\n"
                        + "function returnBack(){if(history.length>1){history.back();}else{call('goBack',[],'closeActivity',[],'isExit',[]);}}\n"
                        + "var counted=0,since=0;function startCountTime(){since=Date.now();}\n"
                        + "function stopCountTime(){if(since){counted+=Date.now()-since;since=0;}}\n"
                        + "</script></head><body><h3>").append(path).append("</h3><ul>");
        String[] kinds = path.startsWith("/movie") ? new String[] {"movies"} : path.startsWith("/music") ? new String[] {"music"}
                : path.startsWith("/game") ? new String[] {"games"} : path.startsWith("/news") ? new String[] {"news"}
                : path.startsWith("/find") ? new String[] {"movies", "music", "games"} : new String[] {"ads"};
        for (String kind : kinds) for (JSONObject o : data.list(kind)) {
            String id = o.getString("id");
            String js = "movies".equals(kind) ? "call('openMovie',['" + id + "'],'playMovie',['" + id + "'],'playVideo',['" + id + "'],'downLE',['" + id + "'])"
                    : "music".equals(kind) ? "call('openMusic',['" + id + "'],'playMusic',['" + id + "'],'downDUOMI',['" + id + "',''])"
                    : "games".equals(kind) ? "call('getDownloadDetail',['" + id + "'],'requestDetail',['" + id + "'],'openDetail',['1','" + id
                            + "'],'toAppsDetail',['" + id + "','1'],'downloadApp',['" + id + "'],'openGameList',['1'])" : null;
            b.append("<li>");
            if (js != null) {
                b.append("<a href=\"javascript:void(0)\" onclick=\"").append(js).append("\">").append(o.getString("name")).append("</a>");
            } else {
                b.append(o.getString("name"));
            }
            b.append("</li>");
        }
        b.append("</ul><p>stand-in portal page</p></body></html>");
        return new Raw(b.toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    // ------------------------------------------------------------------ replies

    static JSONObject ok(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("status", 1);
        o.put("result", "SUCCESS");
        o.put("info", "SUCCESS");
        o.put("data", data == null ? "" : data);
        return o;
    }

    static JSONObject fail(int status, String info) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        o.put("result", "ERROR");
        o.put("info", info);
        o.put("data", "");
        return o;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return o;
    }

    /** A paged list: {allrow, glist, list, allnum, allpage, p}. */
    static JSONObject paged(List<JSONObject> all, int p, int psize) {
        if (psize < 1) {
            psize = 10;
        }
        List<JSONObject> one = PortalData.page(all, p, psize);
        return obj("allrow", one, "glist", one, "list", one, "allnum", String.valueOf(all.size()),
                "total", String.valueOf(all.size()), "allpage", String.valueOf((all.size() + psize - 1) / psize), "p", String.valueOf(Math.max(p, 1)));
    }

    private static int page(Req r) {
        int p = r.intParam("p", 0);
        return p > 0 ? p : r.intParam("page", 1);
    }

    private static int psize(Req r, int def) {
        int s = r.intParam("psize", 0);
        if (s <= 0) {
            s = r.intParam("pagesize", 0);
        }
        if (s <= 0) {
            s = r.intParam("pageSize", 0);
        }
        return s > 0 ? s : def;
    }

    /** The caller: by session id (query, else the session cookie), else by the user name, phone or guid it sends. */
    Account user(Req r) {
        Account a = state.bySession(r.param("sId"));
        if (a == null && !r.cookieSid.isEmpty()) {
            a = state.bySession(r.cookieSid);
        }
        if (a == null) {
            a = state.account(phone(r));
        }
        if (a == null) {
            a = state.accountByGuid(r.param("userGuid", "guid", "UserGuid"));
        }
        return a;
    }

    private static String phone(Req r) {
        return r.param("username", "userName", "phoneNo", "phone", "mobile", "tel", "userID", "phoneStr", "phoneno", "uName");
    }

    private static final JSONObject NEED_LOGIN = fail(-1, "请先登录");

    // ------------------------------------------------------------------ registration

    private void on(String path, RouteHandler h) {
        put(path, new Route(h, false));
    }

    private void open(String path, RouteHandler h) {
        put(path, new Route(h, true));
    }

    private void put(String path, Route r) {
        String p = norm(path);
        if (!routes.containsKey(p)) {
            routes.put(p, r);
        }
    }

    private void register() {
        // the stand-in's own: a system message for one user (or all), pushed to the app's socket
        open("/portal/message", r -> ok(state.addSystemMessage(r.param("username"),
                r.param("title").isEmpty() ? "系统消息" : r.param("title"), r.param("content"))));

        // start-up, network and station checks
        open("/net/check", r -> ok(""));
        on("/net/checkstation", r -> ok(obj("isstation", "1", "station", data.list("stations").get(0).getString("name"))));
        // The appkey is fixed per device: it is built from the hash of the mac (else appkey)
        // parameter, so the same value always gives the same key, and the isct, iscd and isstation
        // flags never change.
        on("/net/checkct", r -> ok(obj("appkey", "train-" + r.param("mac", "appkey").hashCode(), "isct", "1", "iscd", 1, "isstation", 0)));
        on("/train/stationname", r -> ok(obj("isstation", "1", "isstationkey", "1",
                "station", data.list("stations").get(0).getString("name"), "nowcity", data.list("cities").get(0).getString("region_name"))));
        on("/net/weblogin", r -> ok(obj("mac", r.param("mac"), "login", "1")));
        on("/app/version", r -> ok(data.object("version")));
        on("/app/getappnum", r -> {
            JSONObject o = ok("");
            o.put("num", data.list("apps").size() + data.list("games").size());
            return o;
        });
        on("/app/getappinfo", r -> ok(apps()));
        on("/app/allapplist", r -> ok(paged(apps(), page(r), psize(r, 10))));

        // ads and home sections
        on("/api/homeapi", this::homeApi);
        on("/ads/index", r -> ok(obj("ppt", ads("switch"))));
        on("/app/ads", r -> {
            List<JSONObject> l = ads("app");
            l.addAll(ads("game"));
            return ok(obj("ppt", l));
        });
        on("/movie/ads", r -> { // the player reads one list per place: 1 below the video, 2 before it, 3 its corner, 4 on pause
            List<Object> places = new ArrayList<Object>();
            for (String pos : new String[] {"1", "2", "3", "4"}) {
                places.add(data.where("movieAds", "pos", pos));
            }
            return ok(places);
        });
        on("/api/discovers", this::discover);
        on("/api/addliked", r -> like(r, r.param("aid", "id", "fid")));

        // the new home page, service page and city list (MainNewUtil)
        on("/api/mainindex", r -> {
            String pos = r.param("pos");
            if ("2".equals(pos)) {
                return ok(ads("shortcut"));
            }
            if ("3".equals(pos)) {
                return ok(homeSections(user(r)));
            }
            if ("4".equals(pos)) {
                return ok(ads("33"));
            }
            return ok(ads("1"));
        });
        on("/api/checkflow", r -> ok(obj("flowNum", data.text("flowNum"), "username", r.param("username"))));
        on("/api/citylist", r -> {
            List<JSONObject> cities = data.plain("cities");
            return ok(obj("selec", obj("title", "热门城市", "sub", cities), "allcity", new Object[] {obj("title", "全部", "sub", cities)}));
        });
        on("/api/serviceindex", r -> {
            List<JSONObject> sub = new ArrayList<JSONObject>();
            for (JSONObject t : data.list("travel")) {
                sub.add(obj("id", t.getString("id"), "title", t.getString("product_name"), "src", t.getString("product_img"),
                        "action_type", "0", "url", "/goods/detail?id=" + t.getString("id"))); // 0: the url's page
            }
            String travelTitle = "沿途旅游"; // the chosen city's page (city = its region_id) names the city
            for (JSONObject c : data.plain("cities")) {
                if (c.getString("region_id").equals(r.param("city"))) {
                    travelTitle = c.getString("region_name") + "旅游";
                }
            }
            return ok(obj("server", data.plain("services"), "travel", obj("title", travelTitle, "sub", sub), "city", r.param("city")));
        });

        // trains and stations
        on("/train/index", this::trainInfo);
        on("/train/stationlistmap", this::trainInfo);
        on("/train/stationlist", this::trainInfo);

        // movies and music
        on("/api/movies", r -> movie(r.param("mid", "id", "movieid")));
        on("/movie/mdetailbyid", r -> movie(r.param("id", "mid", "movieid")));
        on("/movie/parts", r -> {
            JSONObject m = data.byId("movies", r.param("id", "mid"));
            if (m == null) {
                return fail(0, "无该影片信息");
            }
            String part = r.param("partsid", "part").isEmpty() ? "1" : r.param("partsid", "part");
            return ok(obj("id", m.getString("id"), "partsid", part, "title", m.getString("title") + " 第" + part + "集",
                    "url", m.getString("url").replaceAll("/[0-9]+\\.mp4$", "/" + part + ".mp4")));
        });
        on("/music/mdetailbyid", r -> music(r, r.param("id", "musicid", "mid")));
        on("/music/alltjmusics", r -> musicList(r, data.search("music", r.param("keyword", "key", "name"))));
        on("/music/appalbummusic", r -> musicList(r, data.where("music", "albumid", r.param("albumid", "id", "singerid"))));
        on("/music/appmusicbysiger", r -> musicList(r, data.where("music", "singerid", r.param("singerid", "id", "albumid"))));
        on("/music/appmyfavorite", this::favourites);
        on("/music/delmyfavorite", r -> {
            Account a = user(r);
            if (a == null) {
                return NEED_LOGIN;
            }
            if (r.param("ids", "id", "musicid", "mid").isEmpty()) {
                a.favourites.clear(); // "clear the favourites list" names no song
            }
            for (String id : r.param("ids", "id", "musicid", "mid").split(",")) {
                a.favourites.remove(id.trim());
            }
            return ok(obj("num", String.valueOf(a.favourites.size())));
        });

        // games and apps
        on("/app/detail", r -> item(r.param("id", "appid")));
        on("/game/getdetail", r -> item(r.param("id", "appid", "gameId")));
        on("/game/informations", r -> {
            JSONObject d = paged(apps(), page(r), psize(r, 10));
            return ok(obj("allrow", d.get("allrow"), "allnum", d.get("allnum"), "title", new String[] {"热门推荐", "最新上架"}));
        });
        on("/app/down", r -> {
            JSONObject a = data.byId("apps", r.param("id", "appid"));
            if (a == null) {
                a = data.byId("games", r.param("id", "appid"));
            }
            return ok(obj("url", a == null ? "" : a.getString("appurl")));
        });
        on("/game/tjgame", r -> {
            List<JSONObject> l = "2".equals(r.param("type")) ? data.list("apps") : data.list("games"); // the lists' type: 1 games, 2 apps
            JSONObject d = paged(l, page(r), psize(r, 10));
            d.put("ppt", ads("game"));
            // the train-online download centre (games host) reads "data" as the page's array
            JSONObject o = ok(r.host.startsWith("app.games.") ? d.get("allrow") : d);
            o.put("allnum", l.size());
            return o;
        });
        on("/game/checkisexitadd", r -> {
            JSONObject o = ok("");
            o.put("status", data.list("games").size());
            return o;
        });
        on("/game/checkexist", r -> {
            boolean found = data.byId("games", r.param("id", "appid")) != null;
            return found ? ok(obj("exist", "1")) : fail(0, "游戏不存在");
        });
        on("/game/downsuccess", r -> ok(""));
        on("/game/commitgame", r -> ok(""));
        on("/member/messnum", r -> {
            Account a = user(r);
            JSONObject o = ok("");
            o.put("num", a == null ? 0 : state.unread(a.phone));
            return o;
        });
        on("/game/news", r -> {
            List<JSONObject> l = r.param("gameId", "id").isEmpty() ? data.list("news") : data.where("news", "gameId", r.param("gameId", "id"));
            JSONObject d = paged(l, page(r), psize(r, 10));
            JSONObject o = ok(d.get("allrow")); // the game home reads "data" as the array of news
            o.put("allrow", d.get("allrow"));
            return o;
        });
        on("/game/giftpacklist", r -> ok(giftPacks(user(r))));
        on("/game/getgiftpack", this::takeGiftPack);
        on("/cash/drawrecord", r -> {
            Account a = user(r);
            if (a == null) {
                return NEED_LOGIN;
            }
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject c : state.cashOuts) {
                if (c.getString("username").equals(a.phone)) {
                    l.add(obj("id", c.getString("id"), "money", c.getString("money"), "ctime", c.getString("createTime"),
                            "status", c.getString("status")));
                }
            }
            return ok(l);
        });

        // discover items, likes and comments
        on("/api/findlist", r -> ok(paged(finds(user(r), r.param("mtype")), page(r), psize(r, 10))));
        on("/api/findtype", r -> ok(data.list("findTypes")));
        on("/api/finddetail", this::findDetail);
        on("/api/findliked", r -> like(r, r.param("fid", "id", "aid")));
        on("/api/addcomment", this::comment);

        // travel products, collections and shares
        on("/train/travellist", r -> ok(paged(travel(user(r)), page(r), psize(r, 10))));
        on("/goods/guessyoulike", r -> ok(PortalData.page(travel(user(r)), 1, psize(r, 4))));
        on("/goods/detail", r -> {
            for (JSONObject t : travel(user(r))) {
                if (t.getString("id").equals(r.param("goodsId", "id", "pid"))) {
                    if (r.ajax()) {
                        return ok(t);
                    }
                    String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t.getString("product_name")
                            + "</title></head><body><h3>" + t.getString("product_name") + "</h3><p>" + t.getString("product_remark")
                            + "</p><p>" + t.getString("price") + " 元</p></body></html>";
                    return new Raw(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
                }
            }
            return fail(0, "商品不存在");
        });
        on("/goods/collect", r -> {
            Account a = user(r);
            if (a == null) {
                return NEED_LOGIN;
            }
            String id = r.param("goodsId", "id", "pid");
            boolean now = !a.collections.remove(id);
            if (now) {
                a.collections.add(id);
            }
            return ok(obj("iscollect", now ? "1" : "0", "iscollet", now ? "1" : "0", "collectcount", String.valueOf(a.collections.size())));
        });
        on("/goods/iscollect", r -> {
            Account a = user(r);
            boolean c = a != null && a.collections.contains(r.param("goodsId", "goodsid", "id", "pid"));
            return ok(obj("iscollect", c ? "1" : "0", "iscollet", c ? "1" : "0"));
        });
        on("/appmember/mycollect", r -> {
            Account a = user(r);
            if (a == null) {
                return NEED_LOGIN;
            }
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject t : travel(a)) {
                if (a.collections.contains(t.getString("id"))) {
                    l.add(t);
                }
            }
            return ok(paged(l, page(r), psize(r, 10)));
        });
        on("/api/share", this::share);
        on("/app/share", this::share);

        // accounts
        open("/appmember/login", this::oldLogin);
        open("/appmember/againgetphonecode", r -> {
            String phone = phone(r);
            if (phone.isEmpty()) {
                return fail(-1, "请输入手机号");
            }
            state.sendSmsCode(phone);
            return ok("");
        });
        open("/appmember/smslogin", r -> {
            String phone = phone(r);
            if (!state.checkSmsCode(phone, r.param("code", "smscode"))) {
                JSONObject f = fail(-1, "验证码错误");
                f.put("data", "验证码错误"); // the user centre shows "data" as the reason
                return f;
            }
            Account a = state.createAccount(phone);
            if (!r.param("pwd", "password").isEmpty()) {
                a.pwd = r.param("pwd", "password");
            }
            return ok(loginData(a));
        });
        open("/appmember/getphonecode", this::getCode);
        open("/appmember/applogin", this::login);
        open("/appmember/register", r -> {
            String phone = phone(r);
            Account a = state.account(phone);
            if (a != null && !a.pwd.isEmpty()) {
                return fail(-12, "该账号已注册，请直接登录");
            }
            if (!state.checkSmsCode(phone, r.param("smscode", "code"))) {
                return fail(-1, "验证码错误");
            }
            return ok(loginData(state.createAccount(phone)));
        });
        open("/appmember/losepwd", r -> {
            String phone = phone(r);
            if (state.account(phone) == null) {
                return fail(-113, "该手机号未注册");
            }
            if (!state.checkSmsCode(phone, r.param("smscode", "code"))) {
                return fail(-1, "验证码错误");
            }
            return ok(loginData(state.account(phone)));
        });
        on("/appmember/userpwd", r -> {
            Account a = user(r);
            if (a == null) {
                return NEED_LOGIN;
            }
            if (r.param("pwd", "password").length() < 6) {
                return fail(-1, "密码至少6位");
            }
            a.pwd = r.param("pwd", "password");
            PortalServer.log("password set for " + a.phone);
            return ok(loginData(a));
        });
        on("/appmember/editinfo", r -> {
            Account a = user(r);
            if (a == null) {
                return NEED_LOGIN;
            }
            if (!r.param("nickname", "nickName").isEmpty()) {
                a.nickname = r.param("nickname", "nickName");
            }
            if (!r.param("sex").isEmpty()) {
                a.sex = r.param("sex");
            }
            return ok(a.info());
        });
        on("/appmember/logout", r -> {
            Account a = user(r);
            if (a != null) {
                state.endSessions(a.phone);
            }
            return ok("");
        });
        on("/appmember/userinfo", this::userInfo);
        on("/appmember/points", this::userInfo);
        on("/appmember/taskpoints", this::userInfo);
        on("/appmember/checkuser", r -> user(r) == null ? fail(-1, "未登录") : ok(""));
        on("/appmember/uploadface", this::uploadFace);

        // sign-in, online time, tasks, coupons, stores
        on("/sign/daysign", this::daySign);
        on("/sign/signdata", r -> {
            Account a = user(r);
            if (a == null) {
                return NEED_LOGIN;
            }
            return ok(obj("signdays", String.valueOf(a.signDays), "issign", today().equals(a.lastSign) ? "1" : "0", "points", String.valueOf(a.points)));
        });
        on("/sign/onlinedata", r -> {
            Account a = user(r);
            if (a == null) {
                return NEED_LOGIN;
            }
            return ok(obj("onlinetime", String.valueOf((System.currentTimeMillis() - a.loginAt) / 60000), "points", String.valueOf(a.points)));
        });
        on("/sign/onlinegift", r -> {
            Account a = user(r);
            if (a == null) {
                return NEED_LOGIN;
            }
            a.points += 2;
            return ok(obj("points", String.valueOf(a.points), "add", "2"));
        });
        on("/sign/coupon", r -> {
            double total = number(r.param("totalprice", "totalPrice"));
            JSONObject best = null;
            for (JSONObject c : coupons()) {
                if (number(c.getString("limit")) <= total && (best == null || number(c.getString("amount")) > number(best.getString("amount")))) {
                    best = c;
                }
            }
            return best == null ? fail(0, "暂无可用的优惠券") : ok(best);
        });
        on("/appmember/mycoupon", r -> user(r) == null ? NEED_LOGIN : ok(coupons()));
        on("/task/list", this::tasks);
        on("/task/finish", r -> {
            Account a = user(r);
            if (a == null) {
                return NEED_LOGIN;
            }
            JSONObject t = data.byId("tasks", r.param("taskid", "id"));
            if (t == null) {
                return fail(0, "任务不存在");
            }
            if (!a.collections.add("task-" + t.getString("id"))) {
                return fail(0, "任务已完成");
            }
            a.points += Integer.parseInt(t.getString("point"));
            return ok(obj("points", String.valueOf(a.points)));
        });
        // Always the first store of the catalogue, whatever store the request names.
        on("/store/detail", r -> ok(data.list("stores").get(0)));
        on("/store/codedetail", r -> storeCode(r, false));
        on("/store/usecode", r -> storeCode(r, true));
        on("/store/codehistory", r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject u : state.usedCodes) {
                if (r.param("cid").isEmpty() || r.param("cid").equals(u.getString("cid"))) {
                    l.add(u);
                }
            }
            return ok(paged(l, page(r), 10));
        });

        // rebates and cash-out
        on("/cash/rebate", r -> {
            Account a = user(r);
            if (a == null) {
                return NEED_LOGIN;
            }
            return ok(rebate(a));
        });
        on("/cash/myalipay", r -> {
            Account a = user(r);
            if (a == null) {
                return NEED_LOGIN;
            }
            return ok(obj("alipay", a.alipay, "name", a.realName, "identity", a.identity));
        });
        on("/cash/bindidentity", r -> {
            Account a = user(r);
            if (a == null) {
                return NEED_LOGIN;
            }
            a.realName = r.param("name");
            a.identity = r.param("identity");
            return ok(obj("rename", a.realName, "identity", a.identity));
        });
        on("/cash/bindalipay", r -> {
            Account a = user(r);
            if (a == null) {
                return NEED_LOGIN;
            }
            a.alipay = r.param("alipay");
            return ok("");
        });
        on("/cash/valiphonecode", r -> {
            Account a = user(r);
            if (a == null) {
                return NEED_LOGIN;
            }
            return state.checkSmsCode(a.phone, r.param("smscode", "code")) ? ok("") : fail(-1, "验证码错误");
        });
        on("/cash/account", this::cashOut);
        on("/cash/order", this::rebateRecords);

        // orders, contacts and payment (payment always answers unpaid)
        on("/order/make", this::makeOrder);
        on("/order/list", this::orderList);
        on("/order/detail", r -> {
            JSONObject o = order(r.param("orderNum", "ordernum"));
            return o == null ? fail(0, "订单不存在") : ok(detail(o));
        });
        on("/lzpayment/ordercancel", r -> {
            JSONObject o = order(r.param("orderNum"));
            if (o == null) {
                return fail(0, "订单不存在");
            }
            if (!"1".equals(o.getString("orderStatus"))) {
                return fail(0, "订单不能取消");
            }
            o.put("orderStatus", "-1");
            PortalServer.log("order " + o.getString("orderNum") + " cancelled");
            return ok(o);
        });
        on("/order/refund", r -> {
            JSONObject o = order(r.param("orderNum", "ordernum"));
            if (o == null) {
                return fail(0, "订单不存在");
            }
            int st = Integer.parseInt(o.getString("orderStatus"));
            if (st < 2 || st > 4) {
                return fail(0, "该订单不能退款");
            }
            o.put("orderStatus", "6");
            PortalServer.log("refund requested for " + o.getString("orderNum") + ": " + r.param("detail", "reason", "desc") + " (refundType " + r.param("refundType") + ")");
            return ok(o);
        });
        on("/person/list", r -> {
            Account a = user(r);
            return a == null ? NEED_LOGIN : ok(a.contacts);
        });
        on("/person/add", r -> editContact(r, true));
        on("/person/edit", r -> editContact(r, false));
        // Both payment calls answer "not paid" and leave the order at status 1. No route here ever
        // moves an order to 2 (paid), so the refund route, which needs status 2 to 4, always
        // refuses orders made here.
        on("/lzpayment/orderpay", this::unpaid);
        on("/liveradiorec/orderpay", this::unpaid);
        on("/unionpaywap/index", r -> { // UnpayActivity shows the answer as a page
            PortalServer.log("UnionPay asked for " + r.param("orderId") + ": answered unpaid (billing stand-in)");
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>银联支付</title></head><body>"
                    + "<h3>支付未完成</h3><p>订单" + r.param("orderId") + "尚未支付，请返回重新选择支付方式。</p></body></html>";
            return new Raw(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });
        on("/lzpayment/getorderstatus", r -> {
            JSONObject o = order(r.param("orderNum"));
            // payStatus is always 0, and an unknown order number reports status 1 rather than an
            // error.
            return ok(obj("orderNum", r.param("orderNum"), "orderStatus", o == null ? 1 : Integer.parseInt(o.getString("orderStatus")), "payStatus", 0));
        });
        // Lists the order's stored state; no payment is recorded, so a fresh order's status line
        // reads 待付款.
        on("/payment/apppaysuccesscall", r -> {
            JSONObject o = order(r.param("orderNum", "orderId"));
            if (o == null) {
                return fail(0, "订单不存在");
            }
            int st = Integer.parseInt(o.getString("orderStatus"));
            List<String> l = new ArrayList<String>();
            l.add("订单号：" + o.getString("orderNum"));
            l.add("商品：" + o.getString("goodsName").replace(",", " "));
            l.add("数量：" + o.getString("goodsNum"));
            l.add("总价：" + o.getString("totalPrice") + "元");
            l.add("状态：" + statusText(st));
            return ok(l);
        });

        // live rooms, gifts and gold
        on("/live/list", r -> {
            // category 0 is the "all" tab
            List<JSONObject> l = r.param("category").isEmpty() || "0".equals(r.param("category")) ? data.list("live")
                    : data.where("live", "category_id", r.param("category"));
            return ok(PortalData.page(l, page(r), psize(r, 10)));
        });
        on("/live/desc", r -> {
            JSONObject l = data.byId("live", r.param("id"));
            if (l == null) {
                l = data.where("live", "sid", r.param("sid")).isEmpty() ? null : data.where("live", "sid", r.param("sid")).get(0);
            }
            if (l == null) {
                return fail(0, "直播不存在");
            }
            l.put("totime", "0");
            return ok(l);
        });
        on("/live/barrage", r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject c : state.comments) {
                if (("live-" + r.param("sid", "id")).equals(c.getString("fid"))) {
                    l.add(c);
                }
            }
            if (!r.param("content").isEmpty()) {
                Account a = user(r);
                JSONObject c = obj("id", String.valueOf(state.nextId()), "fid", "live-" + r.param("sid", "id"), "content", r.param("content"),
                        "nickname", a == null ? "游客" : a.nickname, "ctime", PortalState.now());
                state.comments.add(c);
                l.add(c);
            }
            return ok(l);
        });
        on("/live/logout", r -> ok(data.list("live"))); // the stream-ended page lists the rooms to watch next
        on("/live/giftlist", r -> ok(data.list("gifts")));
        on("/live/checkpay", r -> {
            List<JSONObject> l = data.where("live", "sid", r.param("sid"));
            boolean free = !l.isEmpty() && "0".equals(l.get(0).getString("is_pay"));
            return ok(obj("is_pay", free ? "1" : "0", "sid", r.param("sid")));
        });
        on("/live/payvideo", r -> {
            Account a = state.account(r.param("mobile", "username"));
            if (a == null) {
                a = user(r);
            }
            if (a == null) {
                return NEED_LOGIN;
            }
            int price = (int) number(r.param("price"));
            if (a.gold < price) {
                return fail(-2, "金币不足");
            }
            a.gold -= price;
            return ok(obj("balance", String.valueOf(a.gold)));
        });
        on("/live/pricelist", r -> {
            // the recharge page reads each package as p (gold), m (price), f (traffic), d (price paid)
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject g : data.list("goldPrices")) {
                JSONObject p = (JSONObject) g.clone();
                p.put("p", g.getString("gold"));
                p.put("m", g.getString("money"));
                p.put("f", g.containsKey("flow") ? g.getString("flow") : "0");
                p.put("d", g.getString("money"));
                l.add(p);
            }
            JSONObject o = ok(l);
            o.put("isFirst", "0");
            o.put("discount", "10");
            return o;
        });
        // A fixed rate of 10 gold per unit of money, cut to an int: money 6 gives 60 gold, 0.55
        // gives 5, and unreadable money gives 0.
        on("/live/goldcount", r -> ok(obj("gold", String.valueOf((int) (number(r.param("money")) * 10)), "money", r.param("money"),
                "price", r.param("money"), "discount_p", r.param("money"))));
        on("/live/ordernum", r -> {
            Account a = state.account(r.param("mobile", "username"));
            if (a == null) {
                a = user(r);
            }
            if (a == null) {
                return NEED_LOGIN;
            }
            JSONObject o = newOrder(a, "3", "金币充值", r.param("totalPrice"), "1", "", r.param("totalPrice"));
            return ok(obj("orderNum", o.getString("orderNum"), "totalPrice", o.getString("totalPrice")));
        });
        on("/live/flowtouser", r -> ok(obj("flow", r.param("flow"), "flowNum", r.param("flow"))));
    }

    // ------------------------------------------------------------------ catalogue

    private List<JSONObject> apps() {
        List<JSONObject> l = new ArrayList<JSONObject>(data.list("games"));
        l.addAll(data.list("apps"));
        return l;
    }

    private List<JSONObject> ads(String pos) {
        List<JSONObject> l = data.where("ads", "pos", pos);
        for (JSONObject a : l) {
            if (!a.containsKey("adstype")) {
                a.put("adstype", "0");
            }
        }
        return l;
    }

    /**
     * Ads by position, as an array (8, the start image, and 33, the event banners, too: their
     * readers take element 0 or loop); 30 (splash) is a single ad, 100 the train. The other
     * positions as the older service tab reads them: 1 top, 2 travel top, 3 travel, 4 movies,
     * 5 music, 6 reading, 7 games. An ad's action_type is the screen the app opens for it: 1 app
     * or game, 2 movie, 3 music, 4 reading, 13 travel, 16 discover, 18 the actionurl's page.
     */
    private Object homeApi(Req r) throws Exception {
        String pos = r.param("pos");
        if (r.host.startsWith("app.railnet.")) { // the station app's portal: 2 movies, 3 games, 9 music, 17 reading
            pos = "2".equals(pos) ? "4" : "3".equals(pos) ? "7" : "9".equals(pos) ? "5" : "17".equals(pos) ? "6" : pos;
        }
        if ("100".equals(pos)) {
            return trainInfo(r);
        }
        List<JSONObject> l = ads(pos.isEmpty() ? "1" : pos);
        if ("30".equals(pos)) {
            return l.isEmpty() ? fail(0, "暂无广告") : ok(l.get(0));
        }
        if (r.intParam("p", 0) > 0) {
            return ok(PortalData.page(l, r.intParam("p", 1), psize(r, 10)));
        }
        return ok(l);
    }

    /** Sections of the home page, each {type, sortname, data:[items as ads of the section's action_type]} from one collection. */
    private List<JSONObject> homeSections(Account a) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject sec : data.plain("homeSections")) {
            String kind = sec.getString("from");
            List<JSONObject> items = "travel".equals(kind) ? travel(a) : data.list(kind);
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject i : items) {
                JSONObject o = (JSONObject) i.clone();
                o.put("adname", i.getString("name"));
                o.put("action_id", i.getString("id"));
                o.put("action_type", sec.getString("action_type"));
                o.put("actionurl", "/" + kind + "/detail?id=" + i.getString("id"));
                if (!o.containsKey("pnum")) {
                    o.put("pnum", "0");
                }
                l.add(o);
            }
            sec.remove("from");
            sec.put("data", l);
            out.add(sec);
        }
        return out;
    }

    private Object trainInfo(Req r) {
        List<JSONObject> trains = data.list("trains");
        JSONObject t = trains.get(0);
        for (JSONObject c : trains) {
            if (c.getString("trainno").equalsIgnoreCase(r.param("trainno", "trainNo"))) {
                t = c;
            }
        }
        List<JSONObject> stations = new ArrayList<JSONObject>();
        for (Object id : t.getJSONArray("stations")) {
            JSONObject st = data.byId("stations", String.valueOf(id));
            st.put("dzxh", String.valueOf(stations.size() + 1));
            st.put("region_name", st.getString("name"));
            stations.add(st);
        }
        JSONObject city = data.list("cities").get(0);
        // The delay ("0"), run time ("02:45"), flags and map scale are fixed, and the current city
        // is always the first catalogue city, whichever train is asked for.
        JSONObject info = obj("trainno", t.getString("trainno"), "carnum", t.getString("carnum"), "carno", t.getString("carnum"),
                "bstation", t.getString("bstation"), "estation", t.getString("estation"), "btime", t.getString("btime"),
                "etime", t.getString("etime"), "nextstation", stations.size() > 1 ? stations.get(1).getString("name") : "",
                "timedelay", "0", "runtime", "02:45", "iscd", "0", "scale", "10",
                "center_lat", city.getString("center_lat"), "center_lng", city.getString("center_lng"));
        JSONObject d = (JSONObject) info.clone();
        d.put("traininfo", info);
        d.put("stationlist", stations);
        d.put("nowcity", city.getString("region_name"));
        d.put("nowcityimg", "http://res.portal.example/imgs/city-" + city.getString("region_id") + ".png");
        d.put("isstation", stations.get(0).getString("name"));
        d.put("isstationkey", "1");
        d.put("allcity", data.list("cities"));
        return ok(d);
    }

    private Object movie(String id) {
        JSONObject m = data.byId("movies", id);
        if (m == null) {
            return ok("");
        }
        JSONObject d = (JSONObject) m.clone();
        d.put("moives", m);
        return ok(d);
    }

    /** The car box's movie: type, name, path and image under the box's address, length as HH:mm:ss. */
    private Object carMovie(String id) {
        JSONObject m = data.byId("movies", id);
        if (m == null) {
            return fail(0, "无该影片信息");
        }
        return ok(obj("id", id, "vname", m.getString("title"), "colstr", m.getString("types"), "ivpath", m.getString("url"),
                "vimg", "imgs/movie-" + id + ".png", "vdetail", m.getString("content"), "direcotr", m.getString("director"),
                "cast", m.getString("performer"), "play_time", m.getString("runtime")));
    }

    private Object music(Req r, String id) {
        JSONObject m = data.byId("music", id);
        if (m == null) {
            return fail(0, "无该歌曲信息");
        }
        Account a = user(r);
        m.put("favorite", a != null && a.favourites.contains(id) ? "1" : "0");
        JSONObject d = (JSONObject) m.clone();
        d.put("music", m);
        d.put("musiclist", data.where("music", "singerid", m.getString("singerid")));
        return ok(d);
    }

    private Object musicList(Req r, List<JSONObject> l) {
        JSONObject d = paged(l, page(r), psize(r, 20));
        d.put("musiclist", d.get("allrow"));
        d.put("albumlsit", albums());
        return ok(d);
    }

    private List<JSONObject> albums() {
        Map<String, JSONObject> a = new LinkedHashMap<String, JSONObject>();
        for (JSONObject m : data.list("music")) {
            if (!a.containsKey(m.getString("albumid"))) {
                a.put(m.getString("albumid"), obj("id", m.getString("albumid"), "albumid", m.getString("albumid"),
                        "name", m.getString("albumname"), "singer", m.getString("singer"), "singerid", m.getString("singerid"),
                        "imgurl", m.getString("singerimg")));
            }
        }
        return new ArrayList<JSONObject>(a.values());
    }

    /** A user's favourite songs; a request naming a song adds it, or removes it with del=1. */
    private Object favourites(Req r) {
        Account a = user(r);
        if (a == null) {
            JSONObject o = fail(-1, "请先登录");
            o.put("msgcode", 2005);
            return o;
        }
        String id = r.param("musicid", "mid");
        if (!id.isEmpty()) {
            if ("1".equals(r.param("del")) || "del".equals(r.param("action"))) {
                a.favourites.remove(id);
            } else {
                a.favourites.add(id);
            }
        }
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (String f : a.favourites) {
            JSONObject m = data.byId("music", f);
            if (m != null) {
                m.put("favorite", "1");
                m.put("musicid", f);
                l.add(m);
            }
        }
        JSONObject d = paged(l, page(r), psize(r, 20));
        d.put("musiclist", d.get("allrow"));
        // the favourites pages (MusicLikeActivityNew, TrainOnlineMusicLikeActivity) read "favorite", each with musicid
        d.put("favorite", d.get("allrow"));
        return ok(d);
    }

    private Object item(String id) {
        JSONObject a = data.byId("games", id);
        if (a == null) {
            a = data.byId("apps", id);
        }
        if (a == null) {
            return fail(0, "应用不存在");
        }
        a.put("app", a.clone());
        JSONObject info = (JSONObject) a.clone(); // the game platform's download reads data.info (TrainGameMainActivity what 42)
        info.remove("app");
        info.put("appid", a.getString("id"));
        info.put("adetail", a.getString("desc"));
        a.put("info", info);
        return ok(a);
    }

    private List<JSONObject> giftPacks(Account a) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject g : data.list("giftPacks")) {
            JSONObject game = data.byId("games", g.getString("gameId"));
            if (game != null) {
                g.put("appname", game.getString("appname"));
                g.put("imgurl", game.getString("imgurl"));
                g.put("appid", game.getString("id"));
            }
            g.put("hasrecive", a != null && a.collections.contains("pack-" + g.getString("id")) ? "1" : "0");
            g.put("getstatus", g.getString("hasrecive"));
            l.add(g);
        }
        return l;
    }

    private Object takeGiftPack(Req r) {
        Account a = user(r);
        if (a == null) {
            return NEED_LOGIN;
        }
        String id = r.param("packid", "id");
        if (data.byId("giftPacks", id) == null) {
            return fail(0, "礼包不存在");
        }
        if (!a.collections.add("pack-" + id)) {
            return fail(0, "您已领取过该礼包");
        }
        return ok(obj("code", "GIFT-" + id + "-" + a.userId, "packid", id));
    }

    // ------------------------------------------------------------------ discover items

    private List<JSONObject> finds(Account a, String mtype) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject f : data.list("finds")) {
            if (!mtype.isEmpty() && !"0".equals(mtype) && !mtype.equals(f.getString("mtype"))) {
                continue;
            }
            l.add(withCounts(f, a));
        }
        return l;
    }

    private JSONObject withCounts(JSONObject f, Account a) {
        String id = f.getString("id");
        Integer likes = state.likeCounts.get(id);
        f.put("lcount", String.valueOf(likes == null ? 0 : likes));
        int comments = 0;
        for (JSONObject c : state.comments) {
            comments += id.equals(c.getString("fid")) ? 1 : 0;
        }
        f.put("dcount", String.valueOf(comments));
        f.put("isliked", a != null && a.likes.contains(id) ? "1" : "0");
        return f;
    }

    /** flag 1 likes, 0 takes the like back, none toggles; a caller with no account only adds. */
    private Object like(Req r, String id) {
        Account a = user(r);
        if (data.byId("finds", id) == null && data.byId("discovers", id) == null) {
            return fail(0, "内容不存在");
        }
        synchronized (state) {
            int n = state.likeCounts.containsKey(id) ? state.likeCounts.get(id) : 0;
            boolean has = a != null && a.likes.contains(id);
            String flag = r.param("flag");
            boolean want = "1".equals(flag) || !"0".equals(flag) && !has;
            if (want && !has) {
                n++;
                if (a != null) {
                    a.likes.add(id);
                }
            } else if (!want && has) {
                n--;
                a.likes.remove(id);
            }
            state.likeCounts.put(id, n);
            return ok(obj("lcount", String.valueOf(n), "isliked", want ? "1" : "0", "id", id));
        }
    }

    /** pos 1 detail, 2 who liked it, 3 comments (paged), 4 the product it links to. */
    private Object findDetail(Req r) {
        Account a = user(r);
        String fid = r.param("fid", "id");
        JSONObject f = data.byId("finds", fid);
        if (f == null) {
            return fail(0, "内容不存在");
        }
        withCounts(f, a);
        String pos = r.param("pos");
        if ("2".equals(pos)) {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (Account u : state.accounts.values()) {
                if (u.likes.contains(fid)) {
                    l.add(obj("id", u.userId, "fid", fid, "username", u.phone, "nickname", u.nickname, "face", u.face, "faceurl", u.face,
                            "flag", "1", "ctime", PortalState.now()));
                }
            }
            JSONObject o = ok(l);
            o.put("num", String.valueOf(l.size()));
            return o;
        }
        if ("3".equals(pos)) {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject c : state.comments) {
                if (fid.equals(c.getString("fid"))) {
                    l.add(c);
                }
            }
            JSONObject d = paged(l, page(r), psize(r, 20));
            return ok(obj("allnum", d.get("allnum"), "allrow", d.get("allrow")));
        }
        if ("4".equals(pos)) {
            List<JSONObject> t = travel(a);
            // The linked product is picked from the fid's hash, so one fid always gets the same
            // product: with 3 products, a fid whose hash is 10 gives index 1.
            return ok(t.isEmpty() ? "" : t.get(Math.abs(fid.hashCode()) % t.size()));
        }
        return ok(f);
    }

    private Object comment(Req r) {
        Account a = user(r);
        if (a == null) {
            return NEED_LOGIN;
        }
        String fid = r.param("fid", "id", "aid");
        JSONObject f = data.byId("finds", fid);
        if (f == null) {
            f = data.byId("discovers", fid);
        }
        if (f == null) {
            return fail(0, "内容不存在");
        }
        String content = r.param("content", "comment");
        if (content.isEmpty()) {
            return fail(0, "评论内容不能为空");
        }
        JSONObject c = obj("id", String.valueOf(state.nextId()), "fid", fid, "username", a.phone, "nickname", a.nickname,
                "face", a.face, "faceurl", a.face, "content", content, "dcontent", r.param("dcontent"), "to_username", r.param("atwho", "to_username", "touser"),
                "atwho", r.param("atwho", "to_username", "touser"), "atnickname", r.param("atnickname", "rename"), "ip", r.param("ip"),
                "rename", r.param("atnickname", "rename"), "ctime", String.valueOf(System.currentTimeMillis() / 1000), "ctimeStr", PortalState.now(), "ptime", PortalState.now(),
                "ads_id", fid, "addtime", PortalState.now());
        synchronized (state) {
            state.comments.add(c);
        }
        String to = r.param("atwho", "to_username", "touser");
        if (!to.isEmpty() && !to.equals(a.phone)) {
            state.addCommentMessage(to, a, f, content);
        }
        PortalServer.log("comment on " + fid + " by " + a.phone + ": " + content);
        return ok(c);
    }

    /**
     * The discover item (WXEntryActivity's page, aid 51): pos 1 the item, 2 the faces of those who
     * liked it, 3 its comments (paged; an empty array past the last page).
     */
    private Object discover(Req r) {
        String aid = r.param("aid", "id");
        JSONObject d = data.byId("discovers", aid);
        if (d == null) {
            return fail(0, "内容不存在");
        }
        String pos = r.param("pos");
        if ("2".equals(pos)) {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (Account u : state.accounts.values()) {
                if (u.likes.contains(aid)) {
                    l.add(obj("photo", u.face, "nickname", u.nickname));
                }
            }
            return ok(PortalData.page(l, 1, psize(r, 20)));
        }
        if ("3".equals(pos)) {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (int i = state.comments.size() - 1; i >= 0; i--) {
                JSONObject c = state.comments.get(i);
                if (aid.equals(c.getString("fid"))) {
                    l.add(obj("ads_id", aid, "content", c.getString("content"), "addtime", c.getString("addtime"),
                            "username", c.getString("nickname"), "to_username", c.getString("atnickname")));
                }
            }
            return ok(PortalData.page(l, page(r), psize(r, 10)));
        }
        return ok(d);
    }

    /** Coupons with the names the order screen (code_name, description, amount) and the "me" page read. */
    private List<JSONObject> coupons() {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject c : data.list("coupons")) {
            c.put("code_name", c.getString("name"));
            c.put("amount", c.getString("price"));
            c.put("product_name", c.getString("name"));
            c.put("product_remark", c.getString("description"));
            c.put("product_time", c.getString("etime"));
            l.add(c);
        }
        return l;
    }

    private List<JSONObject> travel(Account a) {
        List<JSONObject> l = data.list("travel");
        for (JSONObject t : l) {
            boolean c = a != null && a.collections.contains(t.getString("id"));
            t.put("iscollect", c ? "1" : "0");
            t.put("iscollet", c ? "1" : "0");
            t.put("isonsale", t.getString("onsale"));
            if (!t.containsKey("typeTitle")) {
                t.put("typeTitle", "旅游"); // the travel list shows each product's kind
            }
            t.put("pid", t.getString("id"));
            t.put("goodsName", t.getString("product_name"));
            t.put("goodsPrice", t.getString("price"));
            t.put("goodsDetail", t.getString("product_remark"));
        }
        return l;
    }

    private Object share(Req r) {
        String id = r.param("id", "aid");
        // Every share gets the same fixed title and text and a URL and image built only from the
        // id.
        return ok(obj("url", "http://share.train.example/share?id=" + id, "title", "分享", "desc", "来自列车上的分享", "content", "来自列车上的分享",
                "imgurl", "http://res.portal.example/imgs/share-" + id + ".png"));
    }

    // ------------------------------------------------------------------ accounts

    private JSONObject loginData(Account a) {
        JSONObject d = a.info();
        d.put("sId", state.newSession(a));
        d.put("linkId", "link-" + a.userId);
        d.put("pass", 0);
        return d;
    }

    private Object oldLogin(Req r) {
        String phone = phone(r);
        Account a = state.account(phone);
        String pwd = r.param("password", "pwd", "passwordPlain", "passwd");
        if (a == null || a.pwd.isEmpty() || !a.pwd.equals(pwd)) {
            // the old login screen shows "data" as the reason
            JSONObject f = fail(-1, "用户名或密码错误");
            f.put("data", "用户名或密码错误");
            return f;
        }
        return ok(loginData(a));
    }

    /** mode 1 SMS login, 2 registration, 3 password reset or cash-out check. */
    private Object getCode(Req r) {
        String phone = phone(r);
        if (!phone.matches("1[0-9]{10}")) {
            return fail(-22, "手机号格式不正确");
        }
        Account a = state.account(phone);
        String mode = r.param("mode");
        if ("2".equals(mode) && a != null && !a.pwd.isEmpty()) {
            return fail(-12, "该账号已注册，请直接登录");
        }
        if ("3".equals(mode) && a == null) {
            return fail(-113, "该手机号未注册");
        }
        state.sendSmsCode(phone);
        JSONObject o = ok("");
        o.put("info", "验证码已发送");
        return o;
    }

    /** mode 1: password; otherwise an SMS code (a first SMS login makes the account). */
    private Object login(Req r) {
        String phone = phone(r);
        if ("1".equals(r.param("mode"))) {
            Account a = state.account(phone);
            if (a == null) {
                return fail(-113, "该手机号未注册");
            }
            if (a.pwd.isEmpty() || !a.pwd.equals(r.param("pwd", "password"))) {
                return fail(-1, "用户名或密码错误");
            }
            return ok(loginData(a));
        }
        if (!state.checkSmsCode(phone, r.param("smscode", "code"))) {
            return fail(-1, "验证码错误");
        }
        return ok(loginData(state.createAccount(phone)));
    }

    private Object userInfo(Req r) {
        Account a = user(r);
        return a == null ? NEED_LOGIN : ok(a.info());
    }

    /** The upload carries no sId: the session cookie of the login names the user; without one, the latest login's account takes it. */
    private Object uploadFace(Req r) {
        Account a = user(r);
        if (a == null) {
            for (Account c : state.accounts.values()) {
                if (a == null || c.loginAt > a.loginAt) {
                    a = c;
                }
            }
        }
        if (a == null) {
            JSONObject o = fail(-1, "请先登录");
            o.put("msgcode", -1);
            return o;
        }
        if (r.files.isEmpty()) {
            return fail(-14, "没有收到图片");
        }
        a.face = "http://res.portal.example/imgs/face-" + a.userId + "-" + state.nextId() + ".png";
        PortalServer.log("avatar of " + a.phone + ": " + r.files.values().iterator().next().length + " bytes");
        return ok(obj("face", a.face)); // the profile screen reads data.face
    }

    private static String today() {
        return PortalState.now().substring(0, 10);
    }

    private Object daySign(Req r) {
        Account a = user(r);
        if (a == null) {
            return NEED_LOGIN;
        }
        if (today().equals(a.lastSign)) {
            return fail(0, "今天已签到");
        }
        a.lastSign = today();
        a.signDays++;
        a.points += 5;
        return ok(obj("points", String.valueOf(a.points), "signdays", String.valueOf(a.signDays), "add", "5"));
    }

    /** Tasks of one list (pos 1 today, 2 achievements); complete "1" once done (sign-in: signed today). */
    private Object tasks(Req r) {
        Account a = user(r);
        List<JSONObject> l = data.where("tasks", "pos", r.param("pos").isEmpty() ? "1" : r.param("pos"));
        for (JSONObject t : l) {
            boolean done = a != null && ("9".equals(t.getString("actiontype")) ? today().equals(a.lastSign)
                    : a.collections.contains("task-" + t.getString("id")));
            t.put("complete", done ? "1" : "0");
            t.put("icon", t.getString("imgurl"));
            if (!t.containsKey("actionurl")) {
                t.put("actionurl", "");
            }
        }
        JSONObject d = obj("list", l, "points", a == null ? "0" : String.valueOf(a.points));
        return ok(d);
    }

    /** A coupon code of the store: its product (name, remark, dates) and whether it was used. */
    private Object storeCode(Req r, boolean use) {
        String code = r.param("code");
        JSONObject store = data.list("stores").get(0);
        if (!store.getJSONArray("codes").contains(code)) {
            return fail(0, "券码无效");
        }
        boolean used = false;
        for (JSONObject u : state.usedCodes) {
            used |= code.equals(u.getString("code"));
        }
        if (use) {
            if (used) {
                return fail(0, "券码已使用");
            }
            state.usedCodes.add(obj("code", code, "cid", r.param("cid"), "code_name", store.getString("code_name"), "name", store.getString("code_name"),
                    "sale", store.getString("sale"), "saletxt", store.getString("saletxt"), "usetime", PortalState.now(), "code_status", "1"));
            used = true;
        }
        return ok(obj("status", "1", "code", code, "code_name", store.getString("code_name"), "code_status", used ? "1" : "0", "cid", r.param("cid"),
                "name", store.getString("code_name"), "remark", store.getString("remark"), "product_img", store.getString("product_img"),
                "stime", store.getString("stime"), "etime", store.getString("etime")));
    }

    /** Rebate records: 1 returned, 2 pending, 3 invalid. A new account starts with one returned. */
    private List<JSONObject> rebates(Account a) {
        // Every account has the same single returned rebate, its amount taken from the catalogue's
        // newAccount entry. No order adds a record, so the pending amount in rebate() is always 0,
        // and only cash-outs lower the available sum.
        List<JSONObject> l = new ArrayList<JSONObject>();
        l.add(obj("dataSource", "新用户", "name", "新用户返利", "desc", "注册奖励", "number", "1", "orderStatus", "1",
                "rebateMoney", data.object("newAccount").getString("rebate"), "createTime", a.created,
                "pic", "http://res.portal.example/imgs/rebate-new.png"));
        return l;
    }

    private double cashedOut(Account a) {
        double n = 0;
        for (JSONObject c : state.cashOuts) {
            if (c.getString("username").equals(a.phone)) {
                n += number(c.getString("money"));
            }
        }
        return n;
    }

    private JSONObject rebate(Account a) {
        double all = 0, pending = 0;
        for (JSONObject r : rebates(a)) {
            if ("1".equals(r.getString("orderStatus"))) {
                all += number(r.getString("rebateMoney"));
            } else if ("2".equals(r.getString("orderStatus"))) {
                pending += number(r.getString("rebateMoney"));
            }
        }
        double available = all - cashedOut(a);
        return obj("allRebate", money(all), "availableRebate", money(available), "waitRebate", money(pending),
                "rebateMoney", money(available), "cashed", money(cashedOut(a)), "alipay", a.alipay);
    }

    private Object rebateRecords(Req r) {
        Account a = user(r);
        if (a == null) {
            return NEED_LOGIN;
        }
        String tab = r.param("orderStatus");
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject x : rebates(a)) {
            if (tab.isEmpty() || "0".equals(tab) || tab.equals(x.getString("orderStatus"))) {
                l.add(x);
            }
        }
        JSONObject d = paged(l, page(r), psize(r, 10));
        return ok(obj("total", d.get("allnum"), "orderInfo", d.get("allrow"), "allpage", d.get("allpage")));
    }

    private Object cashOut(Req r) {
        Account a = user(r);
        if (a == null) {
            return NEED_LOGIN;
        }
        if (a.alipay.isEmpty()) {
            return fail(-2, "请先绑定支付宝账号");
        }
        double m = number(r.param("money"));
        if (m <= 0 || m > number(rebate(a).getString("availableRebate"))) {
            return fail(-3, "可提现金额不足");
        }
        JSONObject c = obj("id", String.valueOf(state.nextId()), "username", a.phone, "money", money(m), "amount", money(m),
                "alipay", a.alipay, "createTime", PortalState.now(), "status", "审核中", "msg", "提现申请已提交，" + money(m) + "元将转入支付宝" + a.alipay);
        synchronized (state) {
            state.cashOuts.add(c);
        }
        PortalServer.log("cash-out request " + c);
        return ok(c);
    }

    // ------------------------------------------------------------------ orders

    /** total: the order's total as the app sends it (the order screen's takes the coupon off). */
    private JSONObject newOrder(Account a, String goodsType, String name, String price, String num, String goodsId, String total) {
        JSONObject o = obj("orderNum", "LZ" + System.currentTimeMillis() + state.nextId(), "username", a.phone, "userGuid", a.guid,
                "goodsId", goodsId, "goodsType", goodsType, "goodsName", name, "goodsNum", num.isEmpty() ? "1" : num,
                "price", price, "totalPrice", money(number(total)), "orderStatus", "1", "status", "1", "goodsStr", name,
                "goingTime", String.valueOf(System.currentTimeMillis() / 1000 + 86400), "goingStr", "出行日期",
                "createTime", PortalState.now(), "imgurl", "", "goodsImageUrl", "");
        synchronized (state) {
            state.orders.add(o);
        }
        PortalServer.log("order " + o.getString("orderNum") + " for " + a.phone + ": " + name + " " + o.getString("totalPrice"));
        return o;
    }

    private Object makeOrder(Req r) {
        Account a = user(r);
        if (a == null) {
            return NEED_LOGIN;
        }
        JSONObject t = null;
        for (JSONObject c : data.list("travel")) {
            if (c.getString("id").equals(r.param("goodsId", "id", "pid"))) {
                t = c;
            }
        }
        if (t == null) {
            return fail(0, "商品不存在");
        }
        JSONObject o = newOrder(a, t.getString("goodsType"), t.getString("product_name"), t.getString("price"),
                r.param("goodsNum", "num", "number"), t.getString("id"), r.param("totalPrice"));
        o.put("imgurl", t.getString("product_img"));
        o.put("goodsImageUrl", t.getString("product_img"));
        if (!r.param("goingTime", "usetime", "date").isEmpty()) {
            o.put("goingTime", r.param("goingTime", "usetime", "date"));
        }
        List<String> names = new ArrayList<String>();
        for (String id : r.param("ticketId", "contacts", "persons", "personIds").split(",")) {
            for (JSONObject c : a.contacts) {
                if (c.getString("id").equals(id.trim())) {
                    names.add(c.getString("name"));
                }
            }
        }
        o.put("ticketId", r.param("ticketId"));
        o.put("contacts", String.join(",", names));
        return ok(obj("orderNum", o.getString("orderNum"), "totalPrice", o.getString("totalPrice"), "orderInfo", o));
    }

    /**
     * orderStatus: 1 waiting for payment, 2 paid, 3 ticket issued, 4 issue failed, 5 done,
     * 6 refunding, 7 refunded, -1 cancelled (the app reads -1 and -2 as cancelled). unfinish lists
     * 1-4 and 6; history lists 5, 7 and the cancelled.
     */
    private Object orderList(Req r) {
        Account a = user(r);
        if (a == null) {
            return NEED_LOGIN;
        }
        boolean unfinished = "unfinish".equals(r.param("orderClassify"));
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (int i = state.orders.size() - 1; i >= 0; i--) {
            JSONObject o = state.orders.get(i);
            String st = o.getString("orderStatus");
            if (o.getString("username").equals(a.phone) && unfinished != ("5".equals(st) || "7".equals(st) || st.startsWith("-"))) {
                l.add(o);
            }
        }
        JSONObject d = paged(l, page(r), psize(r, 10));
        return ok(obj("totalNum", String.valueOf(l.size()), "orderList", d.get("allrow"), "allpage", d.get("allpage")));
    }

    private JSONObject order(String orderNum) {
        synchronized (state) {
            for (JSONObject o : state.orders) {
                if (o.getString("orderNum").equals(orderNum)) {
                    return o;
                }
            }
        }
        return null;
    }

    private static final String[] STATUS_TEXT = {"", "待付款", "已付款待出票", "已出票", "已付款出票失败", "交易成功", "退款中", "已退款"};

    private static String statusText(int st) {
        return st < 0 ? "已取消" : STATUS_TEXT[st];
    }

    /** The order with its detail page in four parts of short texts (no commas in them). */
    private static JSONObject detail(JSONObject o) {
        JSONObject d = (JSONObject) o.clone();
        int st = Integer.parseInt(o.getString("orderStatus"));
        d.put("orderInfo", o);
        d.put("firstPart", st == 1 ? new String[] {statusText(st), "请尽快完成支付"} : new String[] {statusText(st)});
        d.put("secondPart", new String[] {o.getString("goodsName"), o.getString("createTime")});
        d.put("thirdPart", new String[] {"订单号：" + o.getString("orderNum"), "数量：" + o.getString("goodsNum"), "总价：" + o.getString("totalPrice") + "元"});
        String contacts = o.getString("contacts");
        // the ticket holders; none (a gold recharge) gives an empty part, "[]"
        d.put("fourthPart", contacts == null || contacts.isEmpty() ? new String[0] : new String[] {"联系人：" + contacts.replace(",", " ")});
        return d;
    }

    private Object unpaid(Req r) {
        PortalServer.log("payment asked for " + r.param("orderNum", "orderId") + ": answered unpaid (billing stand-in)");
        JSONObject o = fail(0, "支付未完成");
        o.put("data", obj("orderNum", r.param("orderNum", "orderId"), "orderStatus", "1", "payStatus", "0"));
        return o;
    }

    /**
     * A ticket contact: {id, name, phone, papersNum, papersType, isDefault} (ints where the order
     * screen reads ints). The app sends ticketGetterName, phone, papersNum, papersType and, to edit,
     * ticketGetterId.
     */
    private Object editContact(Req r, boolean add) {
        Account a = user(r);
        if (a == null) {
            return NEED_LOGIN;
        }
        JSONObject c = null;
        if (!add) {
            for (JSONObject x : a.contacts) {
                if (x.getString("id").equals(r.param("ticketGetterId", "id", "pid"))) {
                    c = x;
                }
            }
            if (c == null) {
                return fail(0, "联系人不存在");
            }
            if ("1".equals(r.param("del", "isdel"))) {
                a.contacts.remove(c);
                return ok(a.contacts);
            }
        } else {
            c = obj("id", state.nextId(), "name", "", "phone", "", "papersNum", "", "papersType", 1, "isDefault", a.contacts.isEmpty() ? 1 : 0);
            a.contacts.add(c);
        }
        if (!r.param("ticketGetterName", "name").isEmpty()) {
            c.put("name", r.param("ticketGetterName", "name"));
        }
        if (!r.param("papersNum", "identity").isEmpty()) {
            c.put("papersNum", r.param("papersNum", "identity"));
        }
        if (!r.param("phone", "mobile").isEmpty()) {
            c.put("phone", r.param("phone", "mobile"));
        }
        if (!r.param("papersType").isEmpty()) {
            c.put("papersType", r.intParam("papersType", 1));
        }
        if (!r.param("isDefault").isEmpty()) {
            c.put("isDefault", r.intParam("isDefault", 0));
        }
        return ok(c);
    }

    // ------------------------------------------------------------------ small helpers

    private static double number(String s) {
        try {
            return Double.parseDouble(s.replace("元", "").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String money(double d) {
        return String.format("%.2f", d);
    }

    @Override
    public String toString() {
        return JSON.toJSONString(routes.keySet());
    }
}
