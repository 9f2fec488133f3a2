/*
 * setVideoSize stores the video's pixel size, fixes the surface buffer to it and requests layout.
 * onMeasure then shrinks one side of the available area so the view keeps the video's aspect
 * ratio; with either size at 0 it uses the default size.
 */
package com.quatelor.train.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 视频播放的 SurfaceView：设置视频尺寸后按视频宽高比在可用区域内居中缩放
 */
public class MyVideoView extends SurfaceView {

    private int videoWidth;
    private int videoHeight;

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 视频的原始宽高，0表示未知(铺满可用区域) */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        getHolder().setFixedSize(width, height);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Cross-multiplying compares the aspect ratios without division. For example, a
            // 1920x1080 video in a 1080x1920 area gives 3686400 > 1166400, so height becomes
            // 1080*1080/1920 = 607.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
