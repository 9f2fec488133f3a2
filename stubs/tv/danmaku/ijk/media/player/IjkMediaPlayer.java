/*
 * Stand-in for ijkplayer's IjkMediaPlayer, not the library: the real one is a native renderer
 * that is not served here. This player has no decoder and no native code: it keeps the data
 * source it is given, and prepareAsync() reports "cannot play" on the main looper through
 * OnErrorListener (MEDIA_ERROR_UNKNOWN); if no error listener is set or it returns false,
 * OnCompletionListener follows, as Android's MediaPlayer does after an unhandled error. It never
 * reports onPrepared and never plays.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

public class IjkMediaPlayer implements IMediaPlayer {

    private static final String TAG = "IjkMediaPlayer";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private boolean released;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    /** There are no native libraries to load; the loader is not used. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
        Log.i(TAG, "stand-in player: no native libraries");
    }

    /** Native profiling does not exist in the stand-in. */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public IjkMediaPlayer() {
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        dataSource = uri == null ? null : uri.toString();
    }

    /** No decoder: the error is posted instead of onPrepared. */
    @Override
    public void prepareAsync() {
        Log.w(TAG, "stand-in player cannot play " + dataSource);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                boolean handled = onErrorListener != null
                        && onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                if (!handled && onCompletionListener != null) {
                    onCompletionListener.onCompletion(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void seekTo(long msec) {
    }

    @Override
    public void reset() {
        dataSource = null;
    }

    @Override
    public void release() {
        released = true;
        mainHandler.removeCallbacksAndMessages(null);
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }
}
