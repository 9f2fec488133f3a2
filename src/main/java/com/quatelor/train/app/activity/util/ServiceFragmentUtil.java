/*
 * Fetches ad, train, Wi-Fi check, station-name and web-login data, each on its own background
 * thread, and hands the reply to the caller's Handler. A non-null reply goes in obj with a success
 * code. A null reply becomes an empty message with the paired failure code. The ad request
 * branches on the app id from manifest metadata: id 10 uses a separate endpoint and its own
 * mapping from pos to codes. Several requests also send the "iSWhiteListUser" flag and "phoneStr"
 * read from the "userinfo" preferences.
 */
package com.quatelor.train.app.activity.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.pojo.HomeData;
import com.quatelor.train.app.pojo.RegisterInfo;
import com.quatelor.train.app.util.DeviceUtil;
import com.quatelor.train.app.util.GetUserInfo;

public class ServiceFragmentUtil {

	private Context context;
	private Handler handler;

	public ServiceFragmentUtil(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 按位置获取广告数据，结果按pos通过handler返回
	 */
	public void getMovieAds(final int pos, final String lat, final String lng) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 根据平台id设置请求的url
				String appMeta = GetUserInfo.getAppIdFromMetaData(context);
				// Null or empty metadata counts as id 0, which takes the default endpoint. For
				// example, "10" parses to 10 and selects the other branch.
				int appId = (appMeta == null || "".equals(appMeta)) ? 0 : Integer.parseInt(appMeta);
				String updateAd3_url;
				NetConnect netClient = null;
				if (appId == 10) {
					updateAd3_url = "http://app.railnet.example:81/api/homeapi?ajax=1";
					// Both branches pass their URL through FmtUrl before connecting; only the base
					// URL differs.
					updateAd3_url = GetUserInfo.FmtUrl(context,updateAd3_url);
					netClient = new NetConnect(updateAd3_url);
				} else {
					updateAd3_url = Constants.TO_SERVICE_MOVIEADS_URL;
					updateAd3_url = GetUserInfo.FmtUrl(context,updateAd3_url);
					netClient = new NetConnect(updateAd3_url);
				}
				SharedPreferenceUtils sUtils = new SharedPreferenceUtils(context);
				// The whitelist flag defaults to 0 and is sent as a string in pass, so 1 becomes
				// "1".
				int iSWhiteListUser = sUtils.getValue("userinfo", "iSWhiteListUser", 0);
				HomeData homeData = new HomeData();
				homeData.setSys("1");
				homeData.setMass("1");
				homeData.setPos(String.valueOf(pos));
				homeData.setNocache("1");
				homeData.setLat(lat);
				homeData.setLng(lng);
				homeData.setPass(iSWhiteListUser+"");

				Object netObject = netClient.doPost(homeData);
				// The two branches map the same pos to different codes. For example, pos 2 gives
				// 62 with id 10 but 64 otherwise, and pos 3 gives 60 versus 58.
				if (appId == 10) {
					if (netObject != null) {
						Message message = new Message();
						message.obj = netObject;
						// In this branch each success code is one below the failure code for the
						// same pos in the null branch. For example, pos 9 gives 76 on success and
						// 77 on failure.
						switch (pos) {
						case 1:
							message.what = 54;
							break;
						case 2:
							message.what = 62;
							break;
						case 3:
							message.what = 60;
							break;
						case 9:
							message.what = 76;
							break;
						case 17:
							message.what = 80;
							break;

						case 30:
							message.what = 105;
							break;
						default:
							break;
						}

						handler.sendMessage(message);
					} else {
						switch (pos) {
						case 1:
							handler.sendEmptyMessage(55);
							break;
						case 2:
							handler.sendEmptyMessage(63);
							break;
						case 3:
							handler.sendEmptyMessage(61);
							break;
						case 9:
							handler.sendEmptyMessage(77);
							break;
						case 17:
							handler.sendEmptyMessage(81);
							break;

						case 30:
							handler.sendEmptyMessage(106);
							break;

						default:
							break;
						}
					}
				} else {
					if (netObject != null) {
						Message message = new Message();
						message.obj = netObject;
						// Pos 30 and pos 33 share code 105, with failure 106. Pos 100 gives 56,
						// the same success code getTrain uses, and its failure 57 also matches
						// getTrain.
						switch (pos) {
						case 1:
							message.what = 54;
							break;
						case 2:
							message.what = 64;
							break;
						case 3:
							message.what = 58;
							break;
						case 4:
							message.what = 62;
							break;
						case 5:
							message.what = 76;
							break;
						case 6:
							message.what = 80;
							break;
						case 7:
							message.what = 60;
							break;
						case 100:
							message.what = 56;
							break;

						case 30:
							message.what = 105;
							break;
						case 33:
							message.what = 105;
							break;
						case 55:
							message.what = 134;
							break;

						default:
							break;
						}

						handler.sendMessage(message);
					} else {
						switch (pos) {
						case 1:
							handler.sendEmptyMessage(55);
							break;
						case 2:
							handler.sendEmptyMessage(65);
							break;
						case 3:
							handler.sendEmptyMessage(59);
							break;
						case 4:
							handler.sendEmptyMessage(63);
							break;
						case 5:
							handler.sendEmptyMessage(77);
							break;
						case 6:
							handler.sendEmptyMessage(81);
							break;
						case 7:
							handler.sendEmptyMessage(61);
							break;
						case 100:
							handler.sendEmptyMessage(57);
							break;

						case 30:
							handler.sendEmptyMessage(106);
							break;

						case 33:
							handler.sendEmptyMessage(106);
							break;
						case 55:
							handler.sendEmptyMessage(135);
							break;
						default:
							break;
						}
					}
				}
			}
		}).start();

	}

	public void getTrain(final String lat, final String lng) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Posts only sys, mass and the location. Unlike getMovieAds, it sets no pos,
				// whitelist or nocache fields.
				String url = "http://app.railnet.example:81/train/index?ajax=1";
				url = GetUserInfo.FmtUrl(context,url);
				NetConnect netClient = new NetConnect(url);
				HomeData homeData = new HomeData();
				homeData.setSys("1");
				homeData.setMass("1");
				homeData.setLat(lat);
				homeData.setLng(lng);
				Object ynetObject = netClient.doPost(homeData);
				if (ynetObject != null) {
					Message message = new Message();
					message.obj = ynetObject;
					message.what = 56;
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(57);
				}
			}
		}).start();

	}

	/** 检测CT WIFI */
	public void checkCTWifi() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				NetConnect checkCTwifi = new NetConnect(GetUserInfo.FmtUrl(context,Constants.TRAINONLINE_CHECKCT_URL));
				// This method passes null to doPost, so it supplies nothing beyond the formatted
				// URL. Success sends 101 and failure sends 102.
				Object checkObject = checkCTwifi.doPost(null);
				if (checkObject != null) {
					Message message = new Message();
					message.obj = checkObject;
					message.what = 101;
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(102);
				}

			}
		}).start();

	}

	public void getStationName(final String appKey) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				// Sends the username, the whitelist flag as pass, and the caller's appKey. Success
				// sends 124 and failure sends 125.
				NetConnect netClient = new NetConnect(GetUserInfo.FmtUrl(context,Constants.TRAINONLINE_GET_STATIONNAME));
				RegisterInfo registerData = new RegisterInfo();

				SharedPreferenceUtils sUtils = new SharedPreferenceUtils(context);
				int iswhiteUser = sUtils.getValue("userinfo", "iSWhiteListUser",
						0);
				registerData.setUsername(sUtils.getValue("userinfo", "phoneStr",
						""));
				registerData.setPass(iswhiteUser+"");
				registerData.setAppkey(appKey);
				Object ynetObject = netClient.doPost(registerData);

				if (ynetObject != null) {
					Message message = new Message();
					message.obj = ynetObject;
					message.what = 124;
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(125);
				}

			}
		}).start();

	}

	/**
	 * 通过web端查询登录状态
	 */

	public void isLoginFromWeb() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				String mac = DeviceUtil.getMacAddr();
				// The MAC and Wi-Fi IP are appended directly as query parameters. Unlike the other
				// requests in this class, this URL is not passed through FmtUrl.
				String urlPath = Constants.LOGIN_WEB_URL + "&mac=" + mac
						+ "&ip=" + DeviceUtil.getWifiIP(context);
				NetConnect netClient = new NetConnect(urlPath);
				// Success sends 132 with the reply, and a null reply sends an empty 133.
				Object netObject = netClient.doPost(null);
				if (netObject != null) {
					Message message = new Message();
					message.obj = netObject;
					message.what = 132;
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(133);
				}

			}
		}).start();

	}

}
