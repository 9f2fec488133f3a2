/*
 * Plays a music queue in the background through one shared MediaPlayer held in static fields, so
 * activities drive playback by calling static methods directly instead of binding. onCreate must
 * run first: it sets the context, replaces the player and loads the queue from the local database
 * as an id list for play order plus an id-keyed map of track details. playMusic loads a new URL,
 * posts an ongoing notification and records the track. It also installs listeners that report
 * buffering progress and the next id to the registered handler as Bundle messages. playNext,
 * playControl, playTo and the completion listener move the queue index or player state and pass
 * elapsed listening seconds to setParamsToServer.
 */
package com.quatelor.train.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.lzonline.TrainOnlinePlayMusicActivity;
import com.quatelor.train.app.db.QuateLorTrainDatabase;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.NetWorkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MusicPlayService extends Service {
    /**
     * Replaced in onCreate and set to null in onDestroy, so static callers that use it without a
     * null check depend on the service being alive.
     */
    public static MediaPlayer mp = new MediaPlayer();
    /**
     * URL of the loaded track; playMusic compares against it to skip reloading, and setting it to
     * "" forces the next playMusic to reload and stops buffering reports.
     */
    static String lastUrl = "";
    /**
     * Handler of the most recent playMusic caller; it receives the buffering (1 and 4), next-track
     * (2) and cleared-queue (5) messages.
     */
    static Handler lHandler = null;
    private static final int UPDATE_SEEKBAR = 1;
    private static final int PLAY_NEW = 2;
    /**
     * Track details keyed by id, kept beside music_list, which holds the play order; add, update
     * and delete check both so they stay in step.
     */
    private static Map<Integer, Map<String, String>> music_infos;
    private static List<Integer> music_list = new ArrayList<Integer>();
    private static QuateLorTrainDatabase musicDb;
    private static Handler listHandler;
    private static Handler favoriteHandler;
    public static Context context;
    // 当前播放id
    public static int playingId = -2;
    static Notification notification;
    static NotificationManager notifiM;
    // loopType==0 表示列表循环 loopType==1 表示随机播放 loopType==2 表示单曲循环
    public static int loopType = 0;
    public static int intentId = 0;
    private static SharedPreferenceUtils sharedPreferenceUtils;
    private static String phoneNum;
    /**
     * Seconds sent with each play event, computed as (endTime - beginTime) / 1000, so beginTime
     * 10000 and endTime 75000 give 65.
     */
    public static Integer startTime = 0;
    public static long beginTime;
    public static long endTime;
    private static NetWorkUtils netWorkUtils;
    private static String ssid;
    private final static String KEY_ID = "id";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The player created by the static initializer is reset and released before a fresh one is
     * made, so only one player is held; context must be set here before playMusic uses it to reach
     * the notification service.
     */
    public void onCreate() {
        super.onCreate();
        context = this;
        if (mp != null) {
            mp.reset();
            mp.release();
            mp = null;
        }
        if (sharedPreferenceUtils == null) {
            sharedPreferenceUtils = new SharedPreferenceUtils(context);
        }
        phoneNum = sharedPreferenceUtils.getValue("sessionID", "userName",
                null);
        mp = new MediaPlayer();
        musicDb = QuateLorTrainDatabase.getInstance(this);
        music_infos = musicDb.queryMusicList();
        music_list = musicDb.getMusicIdList();
        netWorkUtils = new NetWorkUtils();
        ssid = NetWorkUtils.getWifiSSID(context);
    }

    /**
     * Reloads the queue on each start command so entries saved to the database since onCreate
     * appear in memory.
     */
    public void onStart(Intent intent,
                        int startId) {
        super.onStart(intent, startId);
        music_infos = musicDb.queryMusicList();
        music_list = musicDb.getMusicIdList();

    }

    public static void setListHandler(Handler paramsHandler) {
        listHandler = paramsHandler;
    }

    public static void setFavoriteListHandler(Handler handler) {
        favoriteHandler = handler;
    }

    /**
     * Adds only when the id is absent from both the list and the map; an id present in either is
     * left as it is.
     */
    public static void addToMusicList(int id, Map<String, String> music_info) {
        if (!music_list.contains(id) && music_infos.get(id) == null) {
            music_list.add(id);
            music_infos.put(id, music_info);
        }
    }

    /**
     * Replaces details only for an id already in both structures, so it never grows the queue.
     */
    public static void updataMusicList(int id, Map<String, String> music_info) {
        if (music_infos.get(id) != null && music_list.contains(id)) {
            music_infos.put(id, music_info);
        }
    }

    /**
     * Persists name and singer with the current wall-clock time in milliseconds; other keys of the
     * map are not passed to the database.
     */
    public static void saveToMusicList(int id, Map<String, String> musicInfo) {

        long stime = System.currentTimeMillis();
        musicDb.saveMusicList(id, musicInfo.get("music_name"),
                musicInfo.get("singer_name"), stime);
    }

    public static void addMoreMusic(List<Map<String, String>> list) {
        musicDb.saveMoreMusic(list);
    }

    /**
     * Removes by the position from indexOf, because remove with an int argument removes by index,
     * not by value.
     */
    public static void deleteMusic(int id) {
        if (music_list.contains(id) && music_infos.get(id) != null) {
            int deleteId = music_list.indexOf(id);
            music_list.remove(deleteId);
            music_infos.remove(id);
        }
    }

    public static void setLoop(int type) {
        loopType = type;
    }

    /**
     * A null or empty map triggers a reload of both map and list from the database before
     * returning.
     */
    public static Map<Integer, Map<String, String>> getMusicList() {
        if (music_infos == null || music_infos.size() == 0) {
            music_infos = musicDb.queryMusicList();
            music_list = musicDb.getMusicIdList();
        }
        return music_infos;
    }

    public static List<Integer> getMusicIdList() {
        return music_list;
    }

    /**
     * Returns 0 once onDestroy has released the player.
     */
    public static int getCurrentPosition() {
        if (mp == null) {
            return 0;
        }
        return mp.getCurrentPosition();
    }

    /**
     * The notification is posted under id 0 in playMusic, so cancelling id 0 removes it.
     */
    public static void cancelNotifi() {
        if (notification != null) {
            notifiM.cancel(0);
        }
    }

    /**
     * Clears memory and the database, sends message 5 to the player screen, and resets playingId
     * to -2 and lastUrl so the next playMusic starts afresh.
     */
    public static void clearMusicList() {
        if (mp.isPlaying()) {
            mp.stop();
        }

        music_infos.clear();
        music_list.clear();
        musicDb.clearMusicList();
        if (notification != null) {
            notifiM.cancel(0);
        }
        if (lHandler != null) {
            lHandler.sendEmptyMessage(5);
        }

        playingId = -2;
        lastUrl = "";
    }

    /**
     * Needs onCreate to have run for context, and an entry for id in music_infos because the
     * notification text reads it; any exception is logged to file and swallowed.
     */
    public static void playMusic(Handler mHandler, String musicUrl, int id,
                                 String musicName, String singerName) {
        try {
            if (notifiM == null) {
                notifiM = (NotificationManager) context
                        .getSystemService(NOTIFICATION_SERVICE);
                notification = new Notification();
            }

            playingId = id;
            // A call with the URL already loaded skips the reload and only re-installs the
            // listeners and handler below, so the playing track is not restarted.
            if (!musicUrl.equals(lastUrl)) {
                cancelNotifi();// 取消顶端通知
                notification.icon = R.drawable.movie_play_screen;
                notification.tickerText = music_infos.get(id).get(
                        "music_name")
                        + "开始播放";
                notification.when = System.currentTimeMillis();
                notification.flags = Notification.FLAG_NO_CLEAR
                        | Notification.FLAG_ONGOING_EVENT;
                Intent notificationIntent = new Intent(context,
                        TrainOnlinePlayMusicActivity.class);
                notificationIntent.putExtra(KEY_ID, -3);
                intentId = playingId;
                PendingIntent contentItent = PendingIntent.getActivity(context,
                        0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                notification = NotifyCompat
                        .update(context, notification,
                                music_infos.get(id).get("music_name"),
                                music_infos.get(id).get("singer_name"),
                                contentItent);
                notifiM.notify(0, notification);

                // reset returns the player to idle so a new data source can be set; prepare blocks
                // until the source is ready, then start begins playback.
                mp.reset();
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.setDataSource(musicUrl);
                mp.prepare();
                mp.start();

                lastUrl = musicUrl;

                Map<String, String> music_info = new HashMap<String, String>();

                music_info.put(KEY_ID, id + "");
                music_info.put("music_name", musicName);
                music_info.put("singer_name", singerName);
                // Duration is read after prepare, when the player knows it, and stored as mm:ss.
                music_info.put("music_time", ShowTime(mp.getDuration()));
                updataMusicList(id, music_info);
                saveToMusicList(id, music_info);
                // Opens a listening span; later pause, seek, skip and completion measure their
                // seconds from here.
                beginTime = new Date().getTime();
                startTime = 0;
                setParamsToServer(String.valueOf(playingId), phoneNum,
                        "1", String.valueOf(startTime));
                if (favoriteHandler != null) {
                    favoriteHandler.sendEmptyMessage(11);
                }
            }

            // Listeners are set on every call, replacing the previous ones on the shared player.
            mp.setOnErrorListener(new OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                    mp.pause();
                    return true;
                }
            });

            // Callbacks installed below report to whichever handler was passed last.
            lHandler = mHandler;
            mp.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer
                            .setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
                                int currentPosition;
                                int duration;

                                @Override
                                public void onBufferingUpdate(
                                        MediaPlayer player, int percent) {
                                    // An empty lastUrl means the queue was cleared or a track
                                    // finished, so no progress is reported.
                                    if (!lastUrl.equals("")) {
                                        currentPosition = player
                                                .getCurrentPosition();
                                        duration = player.getDuration();

                                        if (percent == 100) {
                                            // 缓冲完成，通知handler
                                            lHandler.sendEmptyMessage(4);
                                        }
                                        Message msg = lHandler.obtainMessage();
                                        msg.what = UPDATE_SEEKBAR;
                                        Bundle message = new Bundle();
                                        message.putInt("duration", duration);
                                        message.putInt("currentPosition",
                                                currentPosition);
                                        // Buffered length in ms: duration 200000 and percent 40
                                        // give (int)(200000 * 0.4) = 80000.
                                        message.putInt("bufferCount",
                                                (int) (duration * ((float) percent / (float) 100)));
                                        msg.setData(message);
                                        lHandler.sendMessage(msg);
                                    }
                                }
                            });
                }
            });

            mp.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    // With loopType 2 neither branch runs and the index stays put, so the same
                    // track plays again. With an empty list neither runs either and the index
                    // stays -1, so playback stops below.
                    int playingIndex = music_list.indexOf(playingId);
                    if (loopType == 0 && !music_list.isEmpty()) {
                        // With list [5, 9, 12] and playingId 12 the index is 2, equal to size - 1,
                        // so it wraps to 0 and 5 plays next.
                        if (playingIndex < music_list.size() - 1) {
                            playingIndex++;
                        } else {
                            playingIndex = 0;
                        }
                    } else if (loopType == 1 && !music_list.isEmpty()) {
                        Random rand = new Random();
                        playingIndex = rand.nextInt(music_list.size());
                    }
                    // Operation "4" reports the seconds listened to the finished track before the
                    // next id is chosen.
                    endTime = new Date().getTime();
                    startTime = (int) ((endTime - beginTime) / 1000);
                    setParamsToServer(String.valueOf(playingId), phoneNum,
                            "4", String.valueOf(startTime));
                    // Also reached with loopType 2 when the finished id was removed from a
                    // non-empty list; no message goes to the handler.
                    if (playingIndex < 0) {
                        lastUrl = "";
                        return;
                    }
                    playingId = music_list.get(playingIndex);
                    // Clearing lastUrl makes the next playMusic reload even when the same URL
                    // comes round again, as in single-track loop.
                    lastUrl = "";

                    // Playback does not start here; only the next id is posted to the handler
                    // under "id", and list screens get message 0.
                    Message msg = lHandler.obtainMessage();
                    msg.what = PLAY_NEW;
                    Bundle message = new Bundle();

                    message.putInt("id", music_list.get(playingIndex));
                    msg.setData(message);
                    lHandler.sendMessage(msg);

                    if (listHandler != null) {
                        listHandler.sendEmptyMessage(0);
                    }
                }
            });
        } catch (Exception e) {
            FileUtil.writeExceptionLog("音乐服务异常：\n", e);
            e.printStackTrace();
        }
    }

    /**
     * Example: 3725000 ms gives 3725 s, minute 62 and second 5, then minute 62 % 60 = 2, so
     * "02:05"; hours are not shown.
     */
    public static String ShowTime(int time) {
        time /= 1000;
        int minute = time / 60;
        int second = time % 60;
        minute %= 60;
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * i == 0 steps back and any other value steps forward; false only for an empty list. loopType
     * 2 steps through the list like 0 here, and at either end the index wraps whatever the loop
     * type.
     */
    public static boolean playNext(int i, Handler hand) {
        if (music_list.isEmpty()) {
            return false;
        }
        // An id missing from the list gives -1: forward then lands on 0 (or a random index for
        // loopType 1), backward on the last entry.
        int playingIndex = music_list.indexOf(playingId);
        if (i == 0) {
            if (playingIndex > 0) {
                if (loopType == 0 || loopType == 2) {
                    playingIndex--;
                } else if (loopType == 1) {
                    Random rand = new Random();
                    playingIndex = rand.nextInt(music_list.size());
                }
            } else {
                playingIndex = music_list.size() - 1;
            }
        } else {
            if (playingIndex < music_list.size() - 1) {
                if (loopType == 0 || loopType == 2) {
                    playingIndex++;
                } else if (loopType == 1) {
                    Random rand = new Random();
                    playingIndex = rand.nextInt(music_list.size());
                }
            } else {
                playingIndex = 0;
            }
        }
        // Operation "5" reports the listened seconds of the skipped track before the new id is
        // posted.
        endTime = new Date().getTime();
        startTime = (int) ((endTime - beginTime) / 1000);
        setParamsToServer(String.valueOf(playingId), phoneNum,
                "5", String.valueOf(startTime));
        Message msg = hand.obtainMessage();
        msg.what = PLAY_NEW;
        Bundle message = new Bundle();
        message.putInt("id", music_list.get(playingIndex));
        msg.setData(message);
        hand.sendMessage(msg);
        return true;
    }

    /**
     * Only pauses, so the data source stays loaded and playControl can resume it.
     */
    public static void stopMusic() {
        if (mp != null) {
            if (mp.isPlaying()) {
                startTime = 0;
                mp.pause();
            }
        }
    }

    public static boolean getMusicState() {
        return mp.isPlaying();
    }

    /**
     * Toggles play state and returns true when playback resumed, false when paused; a pause
     * reports "2" with elapsed seconds, a resume restarts the span and reports "1" with 0.
     */
    public static boolean playControl() {
        boolean bo = false;
        if (mp.isPlaying()) {
            endTime = new Date().getTime();
            startTime = (int) ((endTime - beginTime) / 1000);
            setParamsToServer(String.valueOf(playingId), phoneNum,
                    "2", String.valueOf(startTime));
            mp.pause();
        } else {
            startTime = 0;
            beginTime = new Date().getTime();
            setParamsToServer(String.valueOf(playingId), phoneNum,
                    "1", String.valueOf(startTime));
            mp.start();
            bo = true;
        }
        return bo;
    }

    /**
     * progress is a position in ms; while playing, the span up to the seek is reported as "3" and
     * a new span begins at the seek, while paused only the position moves.
     */
    public static void playTo(int progress) {
        if (mp.isPlaying()) {
            endTime = new Date().getTime();
            startTime = (int) ((endTime - beginTime) / 1000);
            setParamsToServer(String.valueOf(playingId), phoneNum,
                    "3", String.valueOf(startTime));
            beginTime = endTime;
        }
        mp.seekTo(progress);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelNotifi();
        lastUrl = "";
        if (mp != null) {
            startTime = 0;
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    /**
     * Callers pass the operation as "1" for start or resume, "2" pause, "3" seek, "4" completed
     * track and "5" skip, with startTime as elapsed seconds in text.
     */
    public static void setParamsToServer(String playId, String userId,
                                         String operationType, String startTime) {
        String appid = GetUserInfo.getAppIdFromMetaData(context);
        UserActionGame userActionGame = new UserActionGame();
        if ("".equals(appid) || appid == null) {


        } else {
            if (appid.contains("10")) {

            } else if (appid.contains("11")) {

            }
        }
    }
}
