/*
 * Holds app-wide paths and endpoint strings as statics; nothing here performs I/O. The directory
 * paths are computed once, at class load, from the external storage root and stay fixed after
 * that. Most endpoints are final literals grouped by server. The train-box addresses alone are
 * mutable: setCarUrl derives them together from one base, first in the static initializer and
 * again on any later call, so code should read them when it needs them rather than copy them
 * early. ISQUERY is the only other mutable value, a shared flag any caller can set.
 */
package com.quatelor.train.app.config;

import android.os.Environment;

/**
 * Server addresses and local directories used across the app.
 * <p>
 * Hosts are the placeholder hosts that the rest of the code names for the same areas: the
 * portal (app.portal.example:81), the service API (app.service.example:81), media
 * (app.railmedia.example:81), the train-online member server (app.train-service.example:81),
 * games (app.games.example:81, game.service.example), the mall (m.trainportal.example) and the
 * train-box on car WiFi.
 * <p>
 * URLs that callers extend with "&amp;..." already hold a query string ("?ajax=1"); GET_GIFTPACK_URL
 * and GOODS_DETAIL_URL hold none, as their callers add "?".
 */
public class Constants {

    // ---------------------------------------------------------------- directories
    /** Root of the app's files on external storage. */
    public static final String DATA_DIR = Environment.getExternalStorageDirectory().getPath()
            + "/quatelor/";
    /**
     * Static fields initialize in source order, so DATA_DIR must stay declared above these derived
     * paths or they would read it before it is set.
     */
    public static final String IMG_DIR = DATA_DIR + "img/";
    /**
     * Gives "<external root>/quatelor/xml/"; the trailing "/" lets a file name be appended as is.
     */
    public static final String XML_RESULT_DIR = DATA_DIR + "xml/";
    /** Downloaded APKs, the same folder the download screens use. */
    public static final String APK_DIR = Environment.getExternalStorageDirectory().getPath()
            + "/rockTemp/";

    /** Whether the unfinished downloads were already read back from the database. */
    public static boolean ISQUERY = false;

    // ---------------------------------------------------------------- base addresses
    /** Train-online web pages; relative page paths are appended, so it ends with "/". */
    public static final String TRAIN_ONLINE = "http://app.train-portal.example:81/";
    /** Download/file host; callers append "/files/..." or a path, so no trailing "/". */
    public static final String TRAIN_ONLINE_DOWN = "http://res.music-host.example";

    /**
     * Train-box base on car WiFi. StartActivity replaces it at start-up (setCarUrl) with the
     * address built from the gateway, so it and the box addresses below are not final.
     */
    public static String CAR_URL;

    // ---------------------------------------------------------------- train box (car WiFi)
    public static String CAR_ADS_URL;
    /**
     * Rebuilt by setCarUrl; unlike the ads and version addresses it carries no query string.
     */
    public static String CAR_GET_MOVIELIST_URL;
    /** Callers append the music id and ".html". */
    public static String CAR_MUSIC_FILE_URL;
    /** Callers append the movie id and ".html". */
    public static String CAR_MOVIE_FILE_URL;
    /**
     * VersionChecker fetches this address with a plain GET when its flag is 1, instead of posting
     * to the portal.
     */
    public static String CAR_GET_SERVER_VERSION_URL;

    static {
        setCarUrl("http://carbox.example:7878");
    }

    /** Puts the train box, and so every address on it, at base. */
    public static void setCarUrl(String base) {
        // All five derived addresses are rebuilt from base on each call, so they stay in step with
        // CAR_URL.
        CAR_URL = base;
        // Base must have no trailing "/", or every joined path here gains a double slash.
        CAR_ADS_URL = base + "/app/ads?ajax=1";
        CAR_GET_MOVIELIST_URL = base + "/movie/index";
        CAR_MUSIC_FILE_URL = base + "/music/";
        CAR_MOVIE_FILE_URL = base + "/movie/";
        // Same path as the portal version query, but on the train box.
        CAR_GET_SERVER_VERSION_URL = base + "/app/version?ajax=1";
    }

    // ---------------------------------------------------------------- member (train online)
    public static final String TRAINONLINE_GETCODE =
            "http://app.train-service.example:81/appmember/getphonecode?ajax=1";
    /**
     * From TRAINONLINE_GETCODE through GET_MYCOUPON_URL every address uses the member host and the
     * "/appmember/" path, so moving that service means editing each constant; none is rebuilt at
     * runtime.
     */
    public static final String TRAINONLINE_LOGIN =
            "http://app.train-service.example:81/appmember/applogin?ajax=1";
    public static final String TRAINONLINE_REGISTER =
            "http://app.train-service.example:81/appmember/register?ajax=1";
    public static final String TRAINONLINE_LOSEPWD =
            "http://app.train-service.example:81/appmember/losepwd?ajax=1";
    public static final String TRAINONLINE_EDITINFO =
            "http://app.train-service.example:81/appmember/editinfo?ajax=1";
    public static final String TRAINONLINE_USERPWD =
            "http://app.train-service.example:81/appmember/userpwd?ajax=1";
    public static final String TRAINONLINE_LOGOUT =
            "http://app.train-service.example:81/appmember/logout?ajax=1";
    /**
     * Already ends in "?ajax=1", so any further parameter must be joined with "&", not "?".
     */
    public static final String TRAINONLINE_USERINFO =
            "http://app.train-service.example:81/appmember/userinfo?ajax=1";
    public static final String TRAINONLINE_CHECKUSER =
            "http://app.train-service.example:81/appmember/checkuser?ajax=1";
    public static final String TRAINONLINE_UPLOADFACE =
            "http://app.train-service.example:81/appmember/uploadface?ajax=1";
    /**
     * These two points addresses live under "/appmember/", not under the "/sign/" paths below.
     */
    public static final String GET_TASKPOINTS_URL =
            "http://app.train-service.example:81/appmember/taskpoints?ajax=1";
    public static final String GET_POINTS_URL =
            "http://app.train-service.example:81/appmember/points?ajax=1";
    public static final String TRAINONLINE_GET_MINE_COLLECT =
            "http://app.train-service.example:81/appmember/mycollect?ajax=1";
    public static final String GET_MYCOUPON_URL =
            "http://app.train-service.example:81/appmember/mycoupon?ajax=1";

    // ---------------------------------------------------------------- rebates and cash-out
    public static final String GET_REBATE_URL =
            "http://app.train-service.example:81/cash/rebate?ajax=1";
    /**
     * From GET_REBATE_URL through GETDRAWRECORDINFOS, eight addresses share the member host and
     * the "/cash/" path.
     */
    public static final String GET_MYALIPAY_URL =
            "http://app.train-service.example:81/cash/myalipay?ajax=1";
    public static final String BIND_IDENTITY_URL =
            "http://app.train-service.example:81/cash/bindidentity?ajax=1";
    public static final String BIND_ALIPAY_URL =
            "http://app.train-service.example:81/cash/bindalipay?ajax=1";
    public static final String VALI_PHONECODE_URL =
            "http://app.train-service.example:81/cash/valiphonecode?ajax=1";
    public static final String CASH_ACCOUNT_URL =
            "http://app.train-service.example:81/cash/account?ajax=1";
    public static final String CASH_ORDER_URL =
            "http://app.train-service.example:81/cash/order?ajax=1";
    public static final String GETDRAWRECORDINFOS =
            "http://app.train-service.example:81/cash/drawrecord?ajax=1";

    // ---------------------------------------------------------------- sign-in, online time, coupons
    public static final String DAYSIGN_URL =
            "http://app.train-service.example:81/sign/daysign?ajax=1";
    /**
     * Five addresses, DAYSIGN_URL through GET_COUPOBN_URL, sit under "/sign/" on the member host.
     */
    public static final String SIGNDATA_URL =
            "http://app.train-service.example:81/sign/signdata?ajax=1";
    public static final String ONLINEDATA_URL =
            "http://app.train-service.example:81/sign/onlinedata?ajax=1";
    public static final String GET_ONLINE_GIFT_URL =
            "http://app.train-service.example:81/sign/onlinegift?ajax=1";
    public static final String GET_COUPOBN_URL =
            "http://app.train-service.example:81/sign/coupon?ajax=1";

    // ---------------------------------------------------------------- store coupon codes
    public static final String TRAINONLINE_GET_STOREDETAIL =
            "http://app.train-service.example:81/store/detail?ajax=1";
    /**
     * Four addresses under "/store/" on the member host, from TRAINONLINE_GET_STOREDETAIL to
     * TRAINONLINE_CODEHISTORY.
     */
    public static final String TRAINONLINE_GET_CODEDETAIL =
            "http://app.train-service.example:81/store/codedetail?ajax=1";
    public static final String TRAINONLINE_USE_CODEDETAIL =
            "http://app.train-service.example:81/store/usecode?ajax=1";
    public static final String TRAINONLINE_CODEHISTORY =
            "http://app.train-service.example:81/store/codehistory?ajax=1";

    // ---------------------------------------------------------------- tasks
    public static final String FINISHTASK_URL = "http://app.portal.example:81/task/finish?ajax=1";
    /** Task list (TaskListUtil.getTodayTaskData pos 1 / getTaskListData pos 2), read by TaskListActivity. */
    public static final String TASK_LIST_URL = "http://app.portal.example:81/task/list?ajax=1";

    // ---------------------------------------------------------------- discover (find) and comments
    public static final String TO_FIND_TRAIN_URL =
            "http://app.service.example:81/api/findlist?ajax=1";
    /**
     * Same host as VersionChecker's version query (app.service.example:81), so a change of that
     * host touches both.
     */
    public static final String TO_FIND_TYPE_URL =
            "http://app.service.example:81/api/findtype?ajax=1";
    public static final String TRAINONLINE_DETAIL =
            "http://app.service.example:81/api/finddetail?ajax=1";
    public static final String TO_FINDLIKED_TRAIN_URL =
            "http://app.service.example:81/api/findliked?ajax=1";
    public static final String TO_SENDCOMMENT_TRAIN_URL =
            "http://app.service.example:81/api/addcomment?ajax=1";

    // ---------------------------------------------------------------- home, train and network
    public static final String TO_SERVICE_MOVIEADS_URL =
            "http://app.service.example:81/api/homeapi?ajax=1";
    /**
     * Train data uses the "/train/" path on the service host; the network addresses just below use
     * "/net/".
     */
    public static final String TO_STATION_TRAINNO_URL =
            "http://app.service.example:81/train/stationlist?ajax=1";
    public static final String TRAINONLINE_GET_STATIONNAME =
            "http://app.service.example:81/train/stationname?ajax=1";
    public static final String TRAINONLINE_GET_TRAVELLIST =
            "http://app.service.example:81/train/travellist?ajax=1";
    /**
     * The only "/net/" address with no note about appended parameters.
     */
    public static final String TRAINONLINE_CHECKCT_URL =
            "http://app.service.example:81/net/checkct?ajax=1";
    /** Callers append "&amp;mac=...&amp;ip=...". */
    public static final String LOGIN_WEB_URL = "http://app.service.example:81/net/weblogin?ajax=1";
    /** Callers append "&amp;version=...". */
    public static final String GET_SHARE_URL = "http://app.service.example:81/api/share?ajax=1";
    /**
     * Differs from GET_SHARE_URL only in its path segment: "/app/share" here, "/api/share" there.
     */
    public static final String GET_SINA_SHARE_URL =
            "http://app.service.example:81/app/share?ajax=1";

    // ---------------------------------------------------------------- music, movies, live video
    public static final String TRAINONLINE_MUSIC_INFO_URL =
            "http://app.railmedia.example:81/music/mdetailbyid?ajax=1";
    /**
     * Media host; like its neighbours it ends in "?ajax=1", so added parameters join with "&".
     */
    public static final String DEL_LIKELIST_URL =
            "http://app.railmedia.example:81/music/delmyfavorite?ajax=1";
    public static final String TRAINONLINE_VIDEO_URL =
            "http://app.railmedia.example:81/movie/mdetailbyid?ajax=1";
    public static final String MOVIE_PART_URL =
            "http://app.railmedia.example:81/movie/parts?ajax=1";
    /**
     * Eleven addresses, from here to FLOWTOUSER_URL, sit under "/live/" on the media host.
     */
    public static final String GET_LIVEVIDEOLIST_URL =
            "http://app.railmedia.example:81/live/list?ajax=1";
    public static final String GET_LIVEVIDEODESC_URL =
            "http://app.railmedia.example:81/live/desc?ajax=1";
    public static final String GET_LIVEVIDEOBARR_URL =
            "http://app.railmedia.example:81/live/barrage?ajax=1";
    public static final String GET_LIVEVIDEOLOGOUT_URL =
            "http://app.railmedia.example:81/live/logout?ajax=1";
    public static final String GET_LIVEVIDEO_GETGIFTLIST_URL =
            "http://app.railmedia.example:81/live/giftlist?ajax=1";
    public static final String GET_LIVEVIDEO_CHECKPAY_URL =
            "http://app.railmedia.example:81/live/checkpay?ajax=1";
    public static final String GET_PAYVIDEO_URL =
            "http://app.railmedia.example:81/live/payvideo?ajax=1";
    public static final String GET_PRICELIST_URL =
            "http://app.railmedia.example:81/live/pricelist?ajax=1";
    public static final String GET_GOLDCOUNT_URL =
            "http://app.railmedia.example:81/live/goldcount?ajax=1";
    public static final String GET_ORDERNUM_URL =
            "http://app.railmedia.example:81/live/ordernum?ajax=1";
    /**
     * Last of the "/live/" group; every one of them ends in "?ajax=1".
     */
    public static final String FLOWTOUSER_URL =
            "http://app.railmedia.example:81/live/flowtouser?ajax=1";

    // ---------------------------------------------------------------- games
    public static final String LZAPP_PPT_URL = "http://app.portal.example:81/app/ads?ajax=1";
    /**
     * The game group spans three hosts: the portal for LZAPP_PPT_URL, which shares the "/app/ads"
     * path with CAR_ADS_URL, then app.games.example:81, then game.service.example.
     */
    public static final String LZGAME_LIST_APP_LIST_URL =
            "http://app.games.example:81/game/tjgame?ajax=1";
    public static final String TRAINONLINE_GIFTPACK_INDEX_URL =
            "http://app.games.example:81/game/giftpacklist?ajax=1";
    /** Callers append "?ajax=1&amp;packid=...". */
    public static final String GET_GIFTPACK_URL = "http://app.games.example:81/game/getgiftpack";
    /** Callers append "&amp;version=...". */
    public static final String GAMEINDEX_NEWS_URL = "http://app.games.example:81/game/news?ajax=1";
    /** Callers append "&amp;version=...&amp;id=...&amp;page=...". */
    public static final String GET_GAME_INFORMATIONS =
            "http://app.games.example:81/game/informations?ajax=1";
    /** Callers append "&amp;id=...". */
    public static final String COMMIT_GAME_INFO =
            "http://app.games.example:81/game/commitgame?ajax=1";
    /**
     * No port in this address, so HTTP's default port 80 applies, unlike the ":81" hosts above.
     */
    public static final String CHECK_GAME_EXIST =
            "http://game.service.example/game/checkexist?ajax=1";

    // ---------------------------------------------------------------- mall, orders, contacts
    /** Goods page; callers append "?id=...". */
    public static final String GOODS_DETAIL_URL = "http://m.trainportal.example/goods/detail";
    /** Callers append "&amp;productid=...". */
    public static final String GUESS_YOU_LIKE_URL =
            "http://m.trainportal.example/goods/guessyoulike?ajax=1";
    /**
     * The mall host has no port either, so every mall, order and person address uses port 80.
     */
    public static final String ADD_OR_CANCEL_COLLETION_URL =
            "http://m.trainportal.example/goods/collect?ajax=1";
    /** Callers append "&amp;version=...&amp;goodsid=...&amp;username=...". */
    public static final String CHECK_IS_COLLECTION =
            "http://m.trainportal.example/goods/iscollect?ajax=1";
    /**
     * Order addresses use "/order/", as does TRAINONLINE_GET_ORDERLIST at the end of the class.
     */
    public static final String MAKE_ORDER_URL = "http://m.trainportal.example/order/make?ajax=1";
    public static final String GET_ORDER_DETAIL_URL =
            "http://m.trainportal.example/order/detail?ajax=1";
    public static final String REFUND_MONEY_URL =
            "http://m.trainportal.example/order/refund?ajax=1";
    /**
     * List, add and edit of persons share the "/person/" path.
     */
    public static final String GET_PERSON_LIST_URL =
            "http://m.trainportal.example/person/list?ajax=1";
    public static final String ADD_PERSON_URL = "http://m.trainportal.example/person/add?ajax=1";
    public static final String EDIT_PERSON_URL = "http://m.trainportal.example/person/edit?ajax=1";
    /**
     * Despite its TRAINONLINE prefix this address is on the mall host, not on the member host.
     */
    public static final String TRAINONLINE_GET_ORDERLIST =
            "http://m.trainportal.example/order/list?ajax=1";
}
