/*
 * Loads the catalogue JSON and hands out shallow copies of its entries, so keys a caller adds to
 * an item do not reach the loaded tree. list() copies each item through expand(), which adds the
 * other key names the app's screens read (name, image, text and per-kind ids), while plain() and
 * object() copy entries as written. where(), byId() and search() filter list() results, and page()
 * cuts 1-based pages. A missing collection gives an empty list, and a missing object gives an
 * empty one.
 */
package portal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The stand-in portal's catalogue, read once from portal-data.json (property portal.data, else
 * stubs/portal/portal-data.json from the working directory or one of its parents).
 */
final class PortalData {

    private final JSONObject root;

    private PortalData(JSONObject root) {
        this.root = root;
    }

    static PortalData load() throws IOException {
        File f = null;
        String prop = System.getProperty("portal.data");
        if (prop != null) {
            f = new File(prop);
        } else {
            for (File dir = new File("").getAbsoluteFile(); dir != null && f == null; dir = dir.getParentFile()) {
                File c = new File(dir, "stubs/portal/portal-data.json");
                if (c.isFile()) {
                    f = c;
                }
            }
        }
        if (f == null || !f.isFile()) {
            throw new IOException("portal-data.json not found (set -Dportal.data=<path>)");
        }
        PortalServer.log("catalogue " + f.getPath());
        return new PortalData(JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
    }

    String text(String name) {
        return root.getString(name);
    }

    /** A copy of a list as it stands in the file, without added names. */
    List<JSONObject> plain(String name) {
        JSONArray a = root.getJSONArray(name);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; a != null && i < a.size(); i++) {
            out.add((JSONObject) a.getJSONObject(i).clone());
        }
        return out;
    }

    JSONObject object(String name) {
        JSONObject o = root.getJSONObject(name);
        return o == null ? new JSONObject(true) : (JSONObject) o.clone();
    }

    /** A copy of one collection, each item with the other names the app's screens read. */
    List<JSONObject> list(String name) {
        JSONArray a = root.getJSONArray(name);
        if (a == null) {
            return Collections.emptyList();
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < a.size(); i++) {
            out.add(expand(name, a.getJSONObject(i)));
        }
        return out;
    }

    List<JSONObject> where(String name, String key, String value) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : list(name)) {
            if (value != null && value.equals(o.getString(key))) {
                out.add(o);
            }
        }
        return out;
    }

    JSONObject byId(String name, String id) {
        List<JSONObject> l = where(name, "id", id);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Items whose text fields contain the search term (all when the term is empty). */
    List<JSONObject> search(String name, String term) {
        if (term == null || term.isEmpty()) {
            return list(name);
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : list(name)) {
            for (Object v : o.values()) {
                if (v instanceof String && ((String) v).contains(term)) {
                    out.add(o);
                    break;
                }
            }
        }
        return out;
    }

    /** Page p (from 1) of size psize. */
    static <T> List<T> page(List<T> all, int p, int psize) {
        if (p < 1) {
            p = 1;
        }
        if (psize < 1) {
            psize = 10;
        }
        int from = (p - 1) * psize;
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + psize)));
    }

    private static final String[] NAMES = {"title", "mname", "appname", "adname", "aname", "product_name", "name"};
    private static final String[] IMAGES = {"imgurl", "cover", "img", "product_img", "singerimg", "header", "pic"};
    private static final String[] TEXTS = {"introduction", "content", "desc", "product_remark", "remark"};

    /** Fills the other names under which callers read the same value (name, image, text, id). */
    private static JSONObject expand(String kind, JSONObject src) {
        JSONObject o = new JSONObject(true);
        o.putAll(src);
        fill(o, NAMES, "name", "title", "adname");
        fill(o, IMAGES, "imgurl", "img", "cover", "pic", "iconurl", "vimg");
        fill(o, TEXTS, "introduction", "desc", "description", "content", "remark");
        String id = o.getString("id");
        if ("music".equals(kind)) {
            o.put("musicid", id);
            o.put("url", o.getString("mpath"));
            o.put("mvurl", o.getString("mpath"));
            o.put("music_type", "1");
        } else if ("movies".equals(kind)) {
            o.put("mid", id);
            o.put("mname", o.getString("title"));
            o.put("mpath", o.getString("url"));
            o.put("direcotr", o.getString("director"));
            o.put("cast", o.getString("performer"));
            o.put("duration", o.getString("runtime"));
            o.put("type", o.getString("types"));
            o.put("vname", o.getString("title"));
            o.put("vdetail", o.getString("content"));
            o.put("ivpath", o.getString("url"));
        } else if ("games".equals(kind) || "apps".equals(kind)) {
            o.put("appid", id);
            o.put("appId", id);
            o.put("url", o.getString("appurl"));
            o.put("version", o.getString("ver"));
            o.put("sub", o.getString("typeinfo"));
            o.put("adesc", o.getString("desc"));
            o.put("adetail", o.getString("desc"));
            o.put("app_name", o.getString("appname"));
            o.put("isreward", "0");
            o.put("type", o.getString("apptype"));
            if (!o.containsKey("appcol")) {
                o.put("appcol", "0");
            }
        } else if ("finds".equals(kind)) {
            o.put("ctimeStr", o.getString("ctime"));
            o.put("utime", o.getString("ctime"));
            o.put("type", o.getString("mtype"));
        } else if ("giftPacks".equals(kind)) {
            o.put("details", o.getString("content"));
            o.put("carnum", o.getString("remain"));
            o.put("isfree", "1");
            o.put("flag", "1");
        } else if ("live".equals(kind)) {
            o.put("adname", o.getString("aname"));
        }
        return o;
    }

    private static void fill(JSONObject o, String[] from, String... to) {
        String value = null;
        for (String k : from) {
            if (o.getString(k) != null) {
                value = o.getString(k);
                break;
            }
        }
        if (value == null) {
            return;
        }
        for (String k : to) {
            if (!o.containsKey(k)) {
                o.put(k, value);
            }
        }
    }
}
