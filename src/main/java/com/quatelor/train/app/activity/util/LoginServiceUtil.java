/*
 * Logs in again with stored credentials and shows a logout confirmation dialog. doLogin reads the
 * saved user name, looks up its password in the local usesrecord table, signs the credentials, and
 * POSTs them on a background thread. It reports through the Handler with the current loginEvent as
 * btnId. saveSid stores the session id from a successful reply in the userinfo preferences. The
 * logout button in refreshPerson later clears that id, the saved user name and the table row.
 * loginEvent is reset to 0 after messages 10 and 7, so a caller sets it just before each doLogin.
 */
package com.quatelor.train.app.activity.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.db.sqlite.dao.impl.UsersRecordDaoImpl;
import com.quatelor.train.app.db.sqlite.pojo.UsersRecord;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.pojo.User;
import com.quatelor.train.app.util.ParamsSign;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginServiceUtil {
	/**
	 * Identifies what triggered the login and is echoed back as btnId. It is written both on the
	 * calling thread and on the login worker thread.
	 */
	private int loginEvent;
	private Context context;
	private Handler mHandler;

	public int getLoginEvent() {
		return loginEvent;
	}

	public void setLoginEvent(int loginEvent) {
		this.loginEvent = loginEvent;
	}

	public LoginServiceUtil(Context mContext, Handler handler) {
		this.context = mContext;
		this.mHandler = handler;
	}

	public void doLogin() {

		String username = new SharedPreferenceUtils(context).getValue(
				"sessionID", "userName", "");
		// When no user name is stored, message 10 is posted synchronously on the calling thread
		// and no network request is made.
		if (username == null || "".equals(username)) {
			Bundle bundle = new Bundle();
			bundle.putInt("btnId", this.getLoginEvent());
			Message msg = mHandler.obtainMessage();
			msg.setData(bundle);
			msg.what = 10;
			mHandler.sendMessage(msg);
			this.setLoginEvent(0);
		} else {
			UsersRecordDaoImpl usersRecordDaoImpl = new UsersRecordDaoImpl(
					context);
			// The user name is bound as a query argument, and only the first matching row is used.
			List<UsersRecord> list = usersRecordDaoImpl.rawQuery(
					"select * from usesrecord where username=?",
					new String[] { username });
			// If the table has no row for the name, no thread starts and no message is posted.
			if (list != null && list.size() > 0) {
				final User userInfo = new User(list.get(0).getUsername(),
						list.get(0).getPwd());
				// TreeMap orders the keys by string comparison, so the signer always sees
				// passwordPlain, postData, postUrl, userID in that order. This holds because 'a' <
				// 'o' and 'D' < 'U'.
				TreeMap<String, String> paramsMap1 = new TreeMap<String, String>();
				paramsMap1.put("userID", list.get(0).getUsername());
				paramsMap1.put("passwordPlain", list.get(0).getPwd());
				paramsMap1.put("postUrl", "");
				paramsMap1.put("postData", "");
				String sign = ParamsSign.value(paramsMap1,
						"YOUR_LOGIN_SIGN_KEY");
				userInfo.setSign(sign);
				// The login POST runs on a worker thread. A reply produces message 7 with the raw
				// text under Login_feedback; a null reply produces message 8, and loginEvent is
				// not reset in that case.
				new Thread(new Runnable() {

					@Override
					public void run() {
						NetConnect nc = new NetConnect(
								"http://app.portal.example:81/appmember/login");
						Object obj = nc.doPost(userInfo);
						if (obj != null) {
							String responseText = obj.toString();
							// The sId is stored before message 7 is posted. Because commit()
							// writes synchronously, the sId is already saved when the handler
							// reacts to the login.
							saveSid(responseText);
							Bundle bundle = new Bundle();
							bundle.putString("Login_feedback", responseText);
							Message msg = mHandler.obtainMessage();
							msg.setData(bundle);
							bundle.putInt("btnId", getLoginEvent());
							msg.what = 7;
							mHandler.sendMessage(msg);
							setLoginEvent(0);
						} else {
							mHandler.sendEmptyMessage(8);
						}
					}
				}).start();
			}

		}

	}

	/**
	 * notic:将sid保存本地文件
	 * 
	 * @param responseText
	 */
	private void saveSid(String responseText) {
		try {
			JSONObject jsonOBJ = new JSONObject(responseText);
			// Both status and data are read before status is checked. If either is missing, a
			// JSONException is printed and nothing is stored. data must itself be JSON text
			// holding an sId.
			int status = jsonOBJ.getInt("status");
			String datastr = jsonOBJ.getString("data");
			if (1 == status) {
				// 解析data字段
				JSONObject dataOBJ = new JSONObject(datastr);
				SharedPreferences sharedPreferences = context
						.getSharedPreferences("userinfo",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("sId", dataOBJ.getString("sId"));
				editor.commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	};

	// 重新刷新个人信息
	// 显示连接状态消息
	public void refreshPerson(String content, final Activity activity) {
		// Builds a non-cancellable-by-outside-touch dialog showing content. Its confirm button
		// logs the user out and its cancel button only closes the dialog.
		final Dialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);

		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.show_dialog);

		TextView contentTextView = (TextView) window
				.findViewById(R.id.dialogsMessage_show);
		contentTextView.setText(content);
		Button ok = (Button) window.findViewById(R.id.dialogsbtn_ok_show);
		ok.setText("退出登录");

		// 退出登录：清除保存的用户名、sId 和本地用户记录
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SharedPreferenceUtils sharedPreferenceUtils = new SharedPreferenceUtils(
						activity);
				String username = sharedPreferenceUtils.getValue("sessionID",
						"userName", "");
				// Clearing happens only when a user name is stored. The dialog is dismissed in
				// either case.
				if (username != null && !"".equals(username)) {
					sharedPreferenceUtils.saveStringValue("sessionID",
							"userName", "");
					// This clears the sId that saveSid wrote, under the same preference name and
					// key.
					sharedPreferenceUtils.saveStringValue("userinfo", "sId",
							"");
					UsersRecordDaoImpl usersRecordDaoImpl = new UsersRecordDaoImpl(
							activity);
					usersRecordDaoImpl.execSql(
							"delete from usesrecord where username=?",
							new String[] { username });
				}
				alertDialog.dismiss();
			}
		});

		Button cancel = (Button) window.findViewById(R.id.dialogbtn_cancel_show);
		cancel.setText("稍后再说");

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});
	}

}
