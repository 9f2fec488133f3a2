/*
 * Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player), not the library: ijkplayer
 * is a native renderer that is not served here. This is the player contract that the app's video
 * view (app.ijkplayer.IjkVideoView) drives and that LiveVideoActivity's listeners implement; the
 * only implementation, IjkMediaPlayer, plays nothing and reports an error through these listeners.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;

public interface IMediaPlayer {

    /** what of OnErrorListener.onError: the media could not be played. */
    int MEDIA_ERROR_UNKNOWN = 1;

    void setDisplay(SurfaceHolder sh);

    void setDataSource(Context context, Uri uri) throws IOException;

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void seekTo(long msec);

    void reset();

    void release();

    boolean isPlaying();

    void setAudioStreamType(int streamType);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
