/*
 * Verifies the user's stored phone number with an SMS code before the account-binding screen
 * opens. The code button requests a code through TrainOnlineLoginUtils, and the confirm button
 * sends the typed code through CashUtil. Both helpers report back through the one shared handler:
 * 87 and 88 answer the code request, and 1 or 0 answer the check. A successful code request starts
 * a background countdown thread that posts message 5 once a second, and this re-enables the code
 * button when it reaches zero.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.CashUtil;
import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.pojo.PhoneCode;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.UserActionUtil;

import org.json.JSONObject;

/**
 * Screen reached before binding an account; it forwards the "accountName" extra it was started
 * with to the next screen.
 */
public class TrainOnlineCashValidPhoneActivity extends BaseActivity {

    /**
     * Created once in init and given the shared handler so its results come back as handler
     * messages.
     */
    private TrainOnlineLoginUtils loginUtils; // 工具类
    /**
     * Countdown length in seconds. The handler sets it and each timer thread copies it when it starts.
     */
    private int codeTime = 30;
    /**
     * Disabled from the tap until the request fails or the countdown finishes, so only one code
     * request runs at a time.
     */
    private RelativeLayout codeBtn; // 验证码按钮
    /**
     * Shows either the request label or the remaining seconds posted by the countdown.
     */
    private TextView codeTV;
    public static final int SAVE_SUCCESS = 1;//成功
    public static final int SAVE_FAILT = 0;//失败

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //透明状态栏，内容延伸到状态栏下
        int titleHight = 0;
        // From API 21 the content is drawn under a transparent status bar; older versions keep the
        // opaque bar and instead force the title layout to a fixed 55dp height.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            titleHight = GetUserInfo.dp2Px(this, 55);
        }
        setContentView(R.layout.trainonline_cashvalidphone);
        if (titleHight > 0) {
            RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.trainonlinecashTitleLayout);
            ViewGroup.LayoutParams titleParams = titleLayout.getLayoutParams();
            titleParams.height = titleHight;
            titleLayout.setLayoutParams(titleParams);
        }
        // Must run after setContentView because it looks up views by id.
        init();
        //用户行为记录
        UserActionGame actionGame1 = new UserActionGame();
        actionGame1.setPageurl("/mine/account_vaild");
        UserActionUtil.sendUserActionGame(this, actionGame1, 5);
    }

    private void init() {

        // Keeps a single instance if init is ever run again.
        if (null == loginUtils) {
            loginUtils = new TrainOnlineLoginUtils(TrainOnlineCashValidPhoneActivity.this, handler);
        }

        LinearLayout backBtn = (LinearLayout) findViewById(R.id.cashvalidPhoneBackBtn);
        codeTV = (TextView) findViewById(R.id.cashvaliphone_codeTV);
        codeTV.setTextColor(Color.rgb(64, 155, 228));

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SharedPreferenceUtils spu = new SharedPreferenceUtils(
                TrainOnlineCashValidPhoneActivity.this);
        // The number comes from the "userinfo" preferences and defaults to empty when none was
        // saved.
        final String phone = spu.getValue("userinfo", "phoneStr", "");
        TextView validphoneTV = (TextView) findViewById(R.id.validphoneTV);
        if (null != phone && phone.length() >= 11) {
            // Shows the first three and last four digits, e.g. "13812345678" becomes
            // "138****5678". A shorter number, like none, shows no number.
            String phoneStr = phone.substring(0, 3) + "****" + phone.substring(7, 11);
            validphoneTV.setText("请验证您的手机号码：" + phoneStr);
        }

        final Button sureBtn = (Button) findViewById(R.id.cashvaliphone_sureBtn);
        // Stays disabled until the code field holds at least one non-space character.
        sureBtn.setEnabled(false);
        final EditText codeET = (EditText) findViewById(R.id.cashvaliphone_CodeET);
        codeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // 去掉输入中的空格
                if (s.toString().contains(" ")) {
                    String[] str = s.toString().split(" ");
                    String str2 = "";
                    for (int i = 0; i < str.length; i++) {
                        str2 += str[i];
                    }
                    codeET.setText(str2);
                    codeET.setSelection(start);
                }


                // For example, " " alone strips to "" and keeps the button disabled, while "12 34"
                // becomes "1234" and enables it.
                String code = codeET.getText().toString().replaceAll(" ", "");
                if (null == code || "".equals(code)) {
                    sureBtn.setEnabled(false);
                    sureBtn.setBackgroundResource(R.drawable.trainonline_btn_shape);
                } else {
                    sureBtn.setBackgroundResource(R.drawable.trainonline_btnv_shape);
                    sureBtn.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeBtn = (RelativeLayout) findViewById(R.id.cashvaliphone_CodeBtn);
        codeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 倒计时期间按钮已禁用，倒计时结束后可重新获取
                codeBtn.setEnabled(false);

                TrainOnlineLoginUtils loginUtils = new TrainOnlineLoginUtils(
                        TrainOnlineCashValidPhoneActivity.this, handler);
                // Requests a code for the stored number; the reply arrives as message 87 on
                // success or 88 on failure.
                PhoneCode phoneCode = new PhoneCode(phone, 3);
                loginUtils.getCode(phoneCode);
                // Hides the keyboard so the toast and the countdown label are visible.
                closeKey();
            }
        });

        sureBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CashUtil cashUtil = new CashUtil(TrainOnlineCashValidPhoneActivity
                        .this, handler);
                String code = codeET.getText().toString()
                        .replaceAll(" ", "");
                // The server's answer comes back to the handler as message 1, or 0 on a network
                // error.
                cashUtil.valiPhoneCode(code);


                // The handler cancels this dialog on the first message it receives, whatever its
                // type.
                showWaitingDialog(TrainOnlineCashValidPhoneActivity.this,
                        false);
            }
        });
    }

    /**
     * Counts on a plain thread and touches no views itself; every label change goes through the
     * handler so it runs on the main thread.
     */
    private void startTimer() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Ticks once a second while a copy of codeTime counts down from 30 to 0, posting
                // message 5 with the value each time, so a run sends 31 ticks. Case 5 shows "30S"
                // down to "1S", then restores the label at 0.
                int time = codeTime;
                while (time > -1) {
                    try {
                        // Sleeping before the first post means "30S" appears one second after the
                        // code request succeeds. An interruption is only printed and the countdown
                        // goes on.
                        Thread.currentThread().sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendMessage(handler.obtainMessage(5, time, 0));
                    --time;
                }
            }
        }).start();
    }


    /**
     * Created as a field while the activity is built, so it handles messages on the main thread,
     * where it is safe to touch views and start activities.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Runs for every message, including the once-a-second countdown ticks.
            TrainOnlineCashValidPhoneActivity.this.cancelWaitingDialog();
            switch (msg.what) {
                case 0:
                    ShowMessage.showToast(TrainOnlineCashValidPhoneActivity.this, "网络异常，请重新尝试");

                    break;
                case 1:
                    //绑定支付宝
                    String loginStr = (String) msg.obj;
                    try {
                        JSONObject loginObj = new JSONObject(loginStr);
                        int status = loginObj.getInt("status");
                        // On status 1 the next screen gets the same "accountName" extra this
                        // screen received, and this screen finishes so Back does not return to it.
                        if (1 == status) {
                            Intent intent = new Intent(TrainOnlineCashValidPhoneActivity.this,
                                    TrainOnlineBindAlipayActivity.class);
                            intent.putExtra("accountName", TrainOnlineCashValidPhoneActivity.this
                                    .getIntent().getStringExtra("accountName"));
                            TrainOnlineCashValidPhoneActivity.this.startActivity(intent);
                            TrainOnlineCashValidPhoneActivity.this.finish();

                        } else {
                            String infoStr = loginObj.getString("info");
                            ShowMessage.showToast(
                                    TrainOnlineCashValidPhoneActivity.this,
                                    infoStr);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ShowMessage.showToast(
                                TrainOnlineCashValidPhoneActivity.this, "网络异常，请重新尝试");
                    }
                    break;


                case 5: {
                    // With codeTime 30, arg1 runs 30, 29 … 1 as labels, and arg1 0 restores the
                    // text and re-enables the button; the final -1 is never posted.
                    if (msg.arg1 > 0) {
                        codeTV.setText(msg.arg1 + "S");
                    } else {
                        codeTV.setText("获取验证码");
                        codeBtn.setEnabled(true);
                    }
                    break;
                }
                case 87: {
                    TrainOnlineCashValidPhoneActivity.this.cancelWaitingDialog();
                    String codeStr = (String) msg.obj;
                    try {
                        // A reply without an "info" key throws in getString even when status is 1,
                        // so it ends in the failure branch with the button re-enabled.
                        JSONObject codeObj = new JSONObject(codeStr);
                        int status = codeObj.getInt("status");
                        String infoStr = codeObj.getString("info");
                        if (null == infoStr || "".equals(infoStr)) {
                            infoStr = "验证码发送失败！";
                        }

                        if (1 == status) {
                            codeBtn.setEnabled(false);
                            // Reset before startTimer because the new thread copies codeTime once
                            // when it starts.
                            codeTime = 30;
                            startTimer();
                            ShowMessage.showToast(
                                    TrainOnlineCashValidPhoneActivity.this, infoStr);
                        } else {
                            ShowMessage.showToast(
                                    TrainOnlineCashValidPhoneActivity.this, infoStr);
                            // After a refused request the user may ask again at once, with no
                            // countdown.
                            codeBtn.setEnabled(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        codeBtn.setEnabled(true);
                        ShowMessage.showToast(
                                TrainOnlineCashValidPhoneActivity.this,
                                "获取验证码失败！");
                    }
                    break;
                }
                case 88:
                    TrainOnlineCashValidPhoneActivity.this.cancelWaitingDialog();
                    // Message 88 means the code request itself failed, so the button is freed for
                    // another try.
                    codeBtn.setEnabled(true);
                    ShowMessage.showToast(TrainOnlineCashValidPhoneActivity.this, "获取验证码失败！");
                    break;

                default:
                    break;
            }
        }
    };

    private void closeKey() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Asks the service for the focused view's window token to hide the keyboard, using
        // HIDE_NOT_ALWAYS so a keyboard the user opened explicitly stays up.
        if (inputMethodManager.isActive()) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
