/*
 * Schedules a network-timeout prompt for a BaseActivity. Each call clears the activity's
 * isLoadFinish flag, removes the previously posted runnable from the given handler, and posts a
 * new one to run after 10 seconds. When it fires, a TimeOutDialog appears only if the activity
 * still exists, is not finishing, and isLoadFinish is still false. Setting isLoadFinish to true
 * before the delay ends therefore suppresses the prompt.
 */
package com.quatelor.train.app.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.view.TimeOutDialog;

public class TimeOutRequestUtils {

    /**
     * One static slot shared by all callers; each call replaces it, so only the latest posted
     * runnable can be cancelled through it.
     */
    static Runnable runnable;

    //网络请求超时提示对话框
    public static void showTimeOutDialog(final BaseActivity activity, Handler handler){
        try {
            if(handler == null){
                return;
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            if (runnable != null){
                try {
                    handler.removeCallbacks(runnable);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            activity.isLoadFinish = false;   //网络加载状态

            // The weak reference keeps the pending runnable from holding the activity in memory
            // during the 10-second delay.
            final WeakReference<BaseActivity> activityRef = new WeakReference<BaseActivity>(activity);
            runnable    = new Runnable (){
                @Override
                public void run() {
                    try {
                        final BaseActivity activity = activityRef.get();
                        if(activity!=null&&!activity.isFinishing()&&!activity.isLoadFinish){
                            final TimeOutDialog dialog = new TimeOutDialog(activity);
                            dialog.setClicklistener(new TimeOutDialog.ClickListenerInterface() {
                                @Override
                                public void doGoBack() {
                                    dialog.dismiss();
                                    // "Go back" closes the dialog and then triggers the activity's
                                    // back action; "wait" only closes it, and no new timeout is
                                    // posted.
                                    activity.onBackPressed();
                                }

                                @Override
                                public void doWait() {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            handler.postDelayed(runnable, 10000);   //设置10秒超时显示

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
