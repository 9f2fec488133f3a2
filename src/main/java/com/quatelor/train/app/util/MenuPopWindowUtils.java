/*
 * Builds a full-width bottom popup with camera, album and cancel buttons for picking a new profile
 * picture. Each button first dismisses the popup. The camera and album buttons then start a system
 * activity for result with TDevice's request codes. A failure to start that activity is written to
 * the exception log and shown as a toast.
 */
package com.quatelor.train.app.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quatelor.train.app.R;

/**
 * 修改头像的底部弹出菜单：拍照、从相册选择、取消。
 * 拍照/选图的结果以请求码1/2回到 activity 的 onActivityResult
 */
public class MenuPopWindowUtils {

    private PopupWindow window;

    public PopupWindow getUPImagePopupWindow(final Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.menu_popwindow, null);
        // Each call makes a new window and stores it in the field. The listeners read the field
        // when clicked, so they dismiss the window from the latest call.
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setFocusable(true);
        // A transparent background together with focus lets the popup close on outside touches and
        // on the back key.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setAnimationStyle(R.style.menupopwindow_anim_style);

        view.findViewById(R.id.menu_pop_cameraBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT set, the camera writes the photo to the file from
                // TDevice.newCameraFile instead of returning it in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(TDevice.newCameraFile()));
                try {
                    // If no camera app is present, startActivityForResult throws; the exception is
                    // caught, logged and reported by toast.
                    activity.startActivityForResult(intent, TDevice.REQUEST_CAMERA);
                } catch (Exception e) {
                    FileUtil.writeExceptionLog("打开相机异常：\n", e);
                    ShowMessage.showToast(activity, "无法打开相机");
                }
            }
        });
        view.findViewById(R.id.menu_pop_albumBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                try {
                    activity.startActivityForResult(intent, TDevice.REQUEST_ALBUM);
                } catch (Exception e) {
                    FileUtil.writeExceptionLog("打开相册异常：\n", e);
                    ShowMessage.showToast(activity, "无法打开相册");
                }
            }
        });
        view.findViewById(R.id.menu_pop_cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        return window;
    }
}
