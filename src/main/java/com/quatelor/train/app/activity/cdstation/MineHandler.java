/*
 * Maps message codes posted to MineFragment's handler to actions on that fragment: 17 logs out, 18
 * shows the logout dialog, 22 and 23 show and hide the loading dialog, 30 opens settings, 4 sets
 * the ConfigStore mode from arg1, and 29 shows a network failure toast.
 */
package com.quatelor.train.app.activity.cdstation;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quatelor.train.app.activity.UserCenterFragmentNew;
import com.quatelor.train.app.config.ConfigStore;
import com.quatelor.train.app.db.sqlite.dao.impl.UsersRecordDaoImpl;

class MineHandler extends Handler {

	final MineFragment host;

	MineHandler(MineFragment host) {
		this.host = host;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {

		// 退出登录：清除会话信息和数据库中的登录记录，并跳转到个人中心
		case 17:

			// 退出登录后，从配置文件中删除sId和userName
			String userId = host.sessionStore.getValue("sessionID", "userName", "");
			// Session values and table rows are cleared only when a user name is stored; the user
			// center opens in either case.
			if (userId != null && !"".equals(userId)) {

				host.sessionStore.saveStringValue("sessionID", "userName", "");
				host.sessionStore.saveStringValue("userinfo", "sId", "");

				// 根据用户名删除表记录
				UsersRecordDaoImpl usersRecordDao = new UsersRecordDaoImpl(host.activity);// 数据库操作类
				// Single quotes in the name are doubled so it stays one SQL string literal, e.g.
				// a'b becomes a''b.
				String sqlDroptable = "delete from usesrecord where username='" + userId.replace("'", "''") + "'";
				usersRecordDao.execSql(sqlDroptable, null);

			}

			Intent intent = new Intent();
			intent.setClass(host.activity, UserCenterFragmentNew.class);
			host.startActivity(intent);

			break;
		case 18:
			host.showLogoutDialog("您好，是否退出此次登录？");
		
			break;
		case 22:
			host.loadingDialog.show();
			break;
		case 23:
			
			host.loadingDialog.dismiss();
			break;			
		case 30:
			host.openSettings();
			break;

		case 4:
			ConfigStore.setMode(msg.arg1);
			break;
		case 29:
			Toast.makeText(host.activity, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
			break;
			
		default:
			break;
		}
	}
}
