/*
 * Shows a four-page first-run guide. A tap in a band near the bottom of the last page records that
 * the guide was seen and opens the next screen, which is chosen by the current network. On
 * creation it also empties the rockTemp folder on external storage and reports an "open/pv"
 * action.
 */
package com.quatelor.train.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.game.TrainGameMainActivity;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.UserActionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity {

    private List<View> guidePages;
    private ViewPager guidePager;
    private GuidePagerAdapter guideAdapter;
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Tap region on the last page, in pixels: the middle half of the width and a 200-pixel band
     * ending at six sevenths of the height. On a 1080×1920 screen it runs from left 270 to right
     * 810 and from top 1445 to bottom 1645.
     */
    RectF touchArea;

    @SuppressLint("ClickableViewAccessibility")
    private void initGuidePages() {

        guidePages = new ArrayList<View>();
        View view1 = new View(this);
        view1.setBackgroundResource(R.drawable.guide_1);
        guidePages.add(view1);
        View view2 = new View(this);
        view2.setBackgroundResource(R.drawable.guide_2);
        guidePages.add(view2);
        View view3 = new View(this);
        view3.setBackgroundResource(R.drawable.guide_3);
        guidePages.add(view3);
        View view4 = new View(this);
        view4.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_DOWN inside the area leaves the guide; coordinates are cut to int
                // and the edges count as inside. Other touches return false so the pager can still
                // swipe.
                if (event.getAction() == MotionEvent.ACTION_DOWN && ((int) event.getX()) >= touchArea.left && ((int) event.getX()) <= touchArea.right
                        && ((int) event.getY()) >= touchArea.top && ((int) event.getY()) <= touchArea.bottom) {
                    openNextPage();
                    return true;
                }

                return false;
            }
        });
        view4.setBackgroundResource(R.drawable.guide_4);
        guidePages.add(view4);

        guidePager = (ViewPager) findViewById(R.id.guidevpager);
        // A limit of 4 keeps every guide page in memory.
        guidePager.setOffscreenPageLimit(4);
        guideAdapter = new GuidePagerAdapter(this, guidePages);
        guidePager.setAdapter(guideAdapter);

    }

    /**
     * Recursively delete everything in {@code deleteRoot}.
     *
     * @param deleteRoot the directory whose contents are deleted
     */
    private void deleteRecursively(File deleteRoot) {

        // listFiles returns null for a missing path or a non-directory, and then nothing is
        // deleted. Subfolders are emptied before they are deleted, deleteRoot itself is kept, and
        // failed deletes are ignored.
        final File[] files = deleteRoot.listFiles();
        if (null != files) {
            for (final File file : files) {
                if (file.isDirectory()) {
                    deleteRecursively(file);
                    file.delete();
                } else {
                    file.delete();
                }
            }
        }

    }

    final void openNextPage() {

        // Leaving the guide ends the first run: StartActivity shows it only while this is true.
        new SharedPreferenceUtils(this).saveBooleanValue("isFirstEnterApp", "first", false);

        // 如果不为空并且是车载wifi，则直接进入轮播页
        new NetWorkUtils();

        String workType = NetWorkUtils.getWifiSSID(this);

        // An SSID containing the car_wifi_name string goes straight to MainFragmentNew.
        if (!"".equals(workType) && workType != null && workType.contains(getResources().getString(R.string.car_wifi_name))) {
            Intent intent = new Intent();
            intent.setClass(GuideActivity.this, MainFragmentNew.class);
            startActivity(intent);
            finish();

        } else {
            new NetWorkUtils();
            int networkSubtype = NetWorkUtils.getNetworkSubtype(GuideActivity.this);
            // Any network subtype other than GPRS, EDGE or CDMA logs a start action and opens
            // TrainGameMainActivity; those three open SwitchActivity instead. Every branch
            // finishes the guide.
            if (networkSubtype != TelephonyManager.NETWORK_TYPE_GPRS
                    && networkSubtype != TelephonyManager.NETWORK_TYPE_EDGE
                    && networkSubtype != TelephonyManager.NETWORK_TYPE_CDMA) {
                UserActionGame sp = new UserActionGame();
                sp.setType("1");
                sp.setPid("2");
                sp.setPageurl("/start");
                UserActionUtil.sendUserActionGame(GuideActivity.this, sp, 0);

                Intent intent = new Intent();
                intent.setClass(GuideActivity.this, TrainGameMainActivity.class);
                startActivity(intent);
                finish();
            } else {

                new UserActionGame();

                Intent intent = new Intent();
                intent.setClass(GuideActivity.this, SwitchActivity.class);
                startActivity(intent);
                finish();
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_layout);

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        touchArea = new RectF(displayMetrics.widthPixels / 4, displayMetrics.heightPixels * 6 / 7 - 200, displayMetrics.widthPixels * 3 / 4,
                displayMetrics.heightPixels * 6 / 7);

        // Everything under rockTemp on external storage is removed each time the guide starts.
        File fileRoot = new File(Environment.getExternalStorageDirectory(), "/rockTemp/");

        deleteRecursively(fileRoot);

        initGuidePages();

        UserActionUtil.sendUserNewAction(this, "open/pv");

    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    boolean hasNavigated = false;

}
