/*
 * Builds a centered, title-less loading dialog from a layout that holds an image and a text view.
 * The image's background frame animation runs only while the dialog window has focus. The two
 * factory methods just call the constructor, and setMessage is the same as setLoadingText.
 */
package com.quatelor.train.app.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatelor.train.app.R;

/**
 * 居中的加载等待框：转动的加载动画和一行提示文字
 */
public class LoadingDialog extends Dialog {

    private final TextView loadingText;
    private final ImageView loadingImage;

    public LoadingDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
        setContentView(R.layout.loading_dialog);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // Touches outside the dialog do not dismiss it; the back key keeps Dialog's default cancel
        // behaviour.
        setCanceledOnTouchOutside(false);
        loadingText = (TextView) findViewById(R.id.loading_dialog_text);
        loadingImage = (ImageView) findViewById(R.id.loading_dialog_img);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    public static LoadingDialog createDialog(Context context) {
        return new LoadingDialog(context);
    }

    /**
     * 提示文字；为空时隐藏文字
     */
    public void setLoadingText(String text) {
        loadingText.setText(text);
        // A null or empty text hides the view, so an empty line takes no space.
        loadingText.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 同 setLoadingText
     */
    public void setMessage(String text) {
        setLoadingText(text);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The animation is started here, not in the constructor, because a frame animation started
        // before its window is shown may not run. It is stopped when focus is lost. A background
        // that is not an AnimationDrawable is left alone.
        Drawable background = loadingImage.getBackground();
        if (background instanceof AnimationDrawable) {
            AnimationDrawable anim = (AnimationDrawable) background;
            if (hasFocus) {
                anim.start();
            } else {
                anim.stop();
            }
        }
    }
}
