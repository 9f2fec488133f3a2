package com.quatelor.train.app.activity.util;

import android.content.Context;
import android.text.TextUtils;

import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.db.sqlite.dao.impl.UserInformataionDaoImpl;
import com.quatelor.train.app.db.sqlite.pojo.UserInformation;
import com.quatelor.train.app.util.CrashApplication;
import com.quatelor.train.app.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataManager {

	public enum NOREADTYPE {
		MESSAGE, COMMENT, ALLNOREAD
	}

	private final Context mContext;
	private static final String NOREADCOUNTPREFNAME = "NoReadCountPrefName";

	// 偏好键.
	private static final String HOME_MESSAGECOUNT = "HOME_MESSAGECOUNT";
	private static final String HOME_COMMNETCOUNT = "HOME_COMMNETCOUNT";

	private Integer allNoRead;
	private Integer msgCount;
	private Integer commnetCount;
	// 当前登录人信息
	private final static String CURRENTLOGINUSER = "CurrentLoginUser";
	private UserInformation loginUser;

	private static final String HOME_ALLNOREADCOUNT = "HOME_ALLNOREADCOUNT";

	public UserDataManager(Context context) {

		this.mContext = context;
	}

	/**
	 * 登陆用户
	 */
	public void saveUser(UserInformation user) {
		UserInformataionDaoImpl userDao = new UserInformataionDaoImpl(mContext);
		if (user != null) {
			UserInformation localUd = userDao.findByPhone(user.getPhoneno());
			if (localUd != null) {
				userDao.update(user);
			} else {
				userDao.insert(user);
			}
			PreferenceUtils.setSettingEntity(mContext, CURRENTLOGINUSER, user);
			upAppUser();
		}
	}

	/**
	 * 退出登陆
	 */
	public void ExitLogin() {
		PreferenceUtils.setSettingEntity(mContext, CURRENTLOGINUSER, getCurrentLoginUser());
		PreferenceUtils.remove(mContext, CURRENTLOGINUSER);
		upAppUser();
		clearDataManager();
	}

	/**
	 * 获得当前登陆
	 */
	public UserInformation getCurrentLoginUser() {
		if (loginUser == null) {
			loginUser = (UserInformation) PreferenceUtils.getSettingEntity(mContext,
					CURRENTLOGINUSER, null);
		}
		return loginUser;
	}

	/**
	 * 跟新Userinformation
	 */
	private void upAppUser() {
		loginUser = (UserInformation) PreferenceUtils.getSettingEntity(mContext, CURRENTLOGINUSER,
				null);
	}

	public static void clearDataManager() {
		CrashApplication.dataManager = null;
	}

	/**
	 * 获取对应未读信息数量
	 */
	public synchronized int getNoReadCount(NOREADTYPE type) {

		int temp = 0;

		switch (type) {
		case MESSAGE:
			if (msgCount == null) {
				msgCount = PreferenceUtils.getPrefInt(mContext, NOREADCOUNTPREFNAME,
						HOME_MESSAGECOUNT, 0);
			}
			temp = msgCount;
			break;
		case COMMENT:
			if (commnetCount == null) {
				commnetCount = PreferenceUtils.getPrefInt(mContext, NOREADCOUNTPREFNAME,
						HOME_COMMNETCOUNT, 0);
			}
			temp = commnetCount;
			break;
		case ALLNOREAD:
			if (allNoRead == null) {
				allNoRead = PreferenceUtils.getPrefInt(mContext, NOREADCOUNTPREFNAME,
						HOME_ALLNOREADCOUNT, 0);
			}

			temp = allNoRead;
			break;
		default:
			break;
		}
		return temp;
	}

	/**
	 * 增加对应未读信息数量
	 */
	public synchronized void addNoReadCount(NOREADTYPE type) {
		switch (type) {
		case MESSAGE:
			msgCount = getNoReadCount(NOREADTYPE.MESSAGE) + 1;
			PreferenceUtils.setPrefInt(mContext, NOREADCOUNTPREFNAME, HOME_MESSAGECOUNT, msgCount);
			break;
		case COMMENT:
			commnetCount = getNoReadCount(NOREADTYPE.COMMENT) + 1;
			PreferenceUtils
					.setPrefInt(mContext, NOREADCOUNTPREFNAME, HOME_COMMNETCOUNT, commnetCount);
			break;
		default:
			break;
		}

		if (type != NOREADTYPE.ALLNOREAD) {
			allNoRead = getNoReadCount(NOREADTYPE.ALLNOREAD) + 1;
			PreferenceUtils.setPrefInt(mContext, NOREADCOUNTPREFNAME, HOME_ALLNOREADCOUNT,
					allNoRead);
		}

	}

	/**
	 * 抵消对应noread数量
	 */
	public synchronized void subtractNoReadCount(NOREADTYPE type, int eventsCount) {
		switch (type) {
		case MESSAGE:
			// 不过减
			msgCount = getNoReadCount(NOREADTYPE.MESSAGE) - eventsCount <= 0 ? 0
					: getNoReadCount(NOREADTYPE.MESSAGE) - eventsCount;
			PreferenceUtils.setPrefInt(mContext, NOREADCOUNTPREFNAME, HOME_MESSAGECOUNT, msgCount);
			break;
		case COMMENT:
			commnetCount = getNoReadCount(NOREADTYPE.COMMENT) - eventsCount <= 0 ? 0
					: getNoReadCount(NOREADTYPE.COMMENT) - eventsCount;
			PreferenceUtils
					.setPrefInt(mContext, NOREADCOUNTPREFNAME, HOME_COMMNETCOUNT, commnetCount);
			break;
		default:
			break;
		}
		if (type != NOREADTYPE.ALLNOREAD) {
			allNoRead = getNoReadCount(NOREADTYPE.ALLNOREAD) - eventsCount > 0 ? getNoReadCount(NOREADTYPE.ALLNOREAD)
					- eventsCount
					: 0;
			PreferenceUtils.setPrefInt(mContext, NOREADCOUNTPREFNAME, HOME_ALLNOREADCOUNT,
					allNoRead);
		}

	}

	public static LinkedList<HashMap<String, String>> getDatas(Context context, String name,
			String key) {
		LinkedList<HashMap<String, String>> datas = new LinkedList<HashMap<String, String>>();
		SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(context);
		String result = shaUtils.getValue(name, key, "");
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONArray jsonArray = new JSONArray(result);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemJson = jsonArray.getJSONObject(i);
					HashMap<String, String> item = new HashMap<String, String>();
					JSONArray arr = itemJson.names();
					if (arr != null) {
						for (int j = 0; j < arr.length(); j++) {
							String tempKey = arr.getString(j);
							String tempValue = itemJson.getString(tempKey);
							item.put(tempKey, tempValue);
						}
					}
					datas.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return datas;
	}

	public static void saveDatas(Context context, String name, String key,
			LinkedList<HashMap<String, String>> datas) {
		try {
			JSONArray mJsonArray = new JSONArray();
			SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(context);
			for (int i = 0; i < datas.size(); i++) {
				Map<String, String> itemMap = datas.get(i);
				Iterator<Map.Entry<String, String>> iterator = itemMap.entrySet().iterator();
				JSONObject object = new JSONObject();
				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
					try {
						object.put(entry.getKey(), entry.getValue());
					} catch (JSONException e) {
					}
				}
				mJsonArray.put(object);
			}
			shaUtils.saveStringValue(name, key, mJsonArray.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
