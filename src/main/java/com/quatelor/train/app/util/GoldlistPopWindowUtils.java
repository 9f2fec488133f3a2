/*
 * Builds a full-width, focusable popup from the goldlist layout. Every edit in its text field is
 * sent to the caller's Handler as a message with what 6, arg1 1 and the current text in obj. The
 * view and window are kept in static fields, so each build replaces the popup held for every
 * instance. Building reads the screen size from GoldRechargeActivity.instance, so that activity
 * must exist first.
 */
package com.quatelor.train.app.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.lzonline.GoldRechargeActivity;

public class GoldlistPopWindowUtils {

    /**
     * Static, so getUPImagePopupWindow returns whichever popup was built most recently, by any
     * instance.
     */
    private static View view;
    private static PopupWindow window;

    public interface PopOnItemClick {
        public void itemClick(View v, int position);
    }

    private int screenHeight = 0;// 屏幕高度
    private int keyHeight = 0; // 软件盘弹起后所占高度

    private PopupWindow getPopupWindow(Context context, final Handler mHandler) {
        // 获取自定义布局文件goldlist_popwindow.xml的视图
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.goldlist_popwindow, null);
        // The last argument makes the popup focusable, so its EditText can take keyboard input.
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置popWindow的显示和消失动画
        window.setFocusable(true);
        // A ColorDrawable with color 0 is fully transparent; it shows no color but still gives the
        // popup a background.
        ColorDrawable dw = new ColorDrawable(0);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.menupopwindow_anim_style);
        EditText ed =(EditText) view.findViewById(R.id.gold_list_edit);
        // GoldRechargeActivity.instance must be non-null here, or building the popup throws a
        // NullPointerException.
        screenHeight = GoldRechargeActivity.instance.getWindowManager().getDefaultDisplay().getHeight(); // 获取屏幕高度
        // For a 1920-pixel-high screen this gives 640.
        keyHeight = screenHeight / 3;// 弹起高度为屏幕高度的1/3
        ed.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        ed.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
               
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Sent after every change, including deletions, and always with the whole current
                // text rather than just the change.
                Message msg=mHandler.obtainMessage();
                msg.arg1=1;
                msg.what=6;
                msg.obj=s.toString();
                mHandler.sendMessage(msg);
            }
        });
        return window;
    }

    /**
     * Builds a new popup on every call instead of reusing an earlier one.
     */
    public PopupWindow getUPImagePopupWindow(Context context,Handler handler) {
        getPopupWindow(context,handler);
        return window;
    }
    
}
