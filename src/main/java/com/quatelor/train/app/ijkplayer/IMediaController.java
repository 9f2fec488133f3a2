package com.quatelor.train.app.ijkplayer;

import android.view.View;
import android.widget.MediaController;

/**
 * Control surface that a video view drives. Implementations decide how show, hide and the timeout
 * behave.
 */
public interface IMediaController {
    /**
     * 设置是否可用
     *
     * @param enabled
     */
    void setEnabled(boolean enabled);

    /**
     * 设置锚点视图
     *
     * @param anchor
     */
    void setAnchorView(View anchor);

    /**
     * 设置视频播放
     *
     * @param player
     */
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    /**
     * 显示该媒体控制器
     */
    void show();

    /**
     * 显示该媒体控制器
     *
     * @param timeout 表示显示多少时间
     */
    void show(int timeout);

    /**
     * 显示该媒体控制器
     *
     * @param view
     */
    void showOnce(View view);

    /**
     * 隐藏该媒体控制器
     */
    void hide();

    /**
     * 控件是否正在显示
     */
    boolean isShowing();
}
