/*
 * Fetches and posts comment, like and find-list data for the training feed and hands the results
 * to a Handler as Message objects. Most methods start a new thread, post a request object through
 * NetConnect, parse the reply with fastjson or org.json, and send a success or failure code; many
 * of these codes are constants on TrainOnlineCommentActivity. On the fastjson paths, checkOkCode
 * decides success by requiring info to equal "SUCCESS", while sendMessage and getFindData read
 * status instead. queryAllrowEntity and switchFindItem run on the caller's thread and return their
 * values directly, and the two synchronization methods only log the reply.
 */
package com.quatelor.train.app.activity.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.quatelor.train.app.activity.lzonline.TrainOnlineCommentActivity;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.db.sqlite.dao.impl.AllrowEntityDaoImpl;
import com.quatelor.train.app.db.sqlite.pojo.AllrowEntity;
import com.quatelor.train.app.db.sqlite.pojo.FindItem;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.pojo.CommentDataAllrow;
import com.quatelor.train.app.pojo.CommentDetail;
import com.quatelor.train.app.pojo.CommentLiked;
import com.quatelor.train.app.pojo.CommentMessage;
import com.quatelor.train.app.pojo.CommentQuery;
import com.quatelor.train.app.pojo.CommodityInfo;
import com.quatelor.train.app.pojo.FindLiked;
import com.quatelor.train.app.pojo.FindListParam;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.TDevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CommentServiceUtil {

	private Context mContext;
	private Handler mHandler;
	/** 点赞成功 */
	public static final int SEND_LIKED_SUCCESS = 3;
	/** 点赞失败 */
	public static final int SEND_LIKED_FAILT = 4;
	/** 获取到新的数据 */
	public static final int GET_FIND_SUCCESS_UPDATE = 5;
	/** 获取数据失败 */
	public static final int GET_FIND_FAILT = 2;
	/** 获取到本地的数据 */
	public static final int GET_FIND_SUCCESS_LOCAL = 6;

	/**
	 * Use this constructor for any method that reports its result through mHandler.
	 */
	public CommentServiceUtil(Context context, Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
	}

	/**
	 * Leaves mHandler unset; queryAllrowEntity, switchFindItem, checkOkCode and the two
	 * synchronization methods never read it.
	 */
	public CommentServiceUtil(Context context) {
		this.mContext = context;
	}

	/**
	 * 按pos加载详情、点赞的人、留言列表或商品信息
	 * 
	 * @param fid
	 * @param posStr
	 * @param page
	 */
	public void loadCommentData(final String fid, final String posStr,final int page) {
		// fid and posStr must be decimal strings. They are parsed on the worker thread, so a bad
		// value throws there rather than in the caller.
		new Thread(new Runnable() {
			public void run() {
				SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(
						mContext);
				String phoneStr = shaUtils.getValue("userinfo", "phoneStr", "");

				String url = Constants.TRAINONLINE_DETAIL;
				CommentQuery commentQuery = new CommentQuery();
				commentQuery.setFid(Integer.parseInt(fid));
				commentQuery.setPos(Integer.parseInt(posStr));
				commentQuery.setUsername(phoneStr);
				commentQuery.setAversion(TDevice.getVersionName());
				
				// Only the message list (pos 3) is paged, at 20 entries per page; the other
				// positions send no paging fields.
				if(posStr.equals("3")){
					commentQuery.setPage(page);
					commentQuery.setPagesize(20);
				}

				NetConnect mNetCompany = new NetConnect(url);
				Object mObject = mNetCompany.doPost(commentQuery);
				// A null response becomes a null JSON object, which checkOkCode treats as failure.
				JSONObject jsonObject = JSONObject.parseObject(mObject == null ? null : mObject
						.toString());
				int pos = Integer.parseInt(posStr);
				// Success is decided by info alone; each pos branch then parses data into the type
				// that position returns.
				if (checkOkCode(jsonObject)) {
					Message message = mHandler.obtainMessage();
					switch (pos) {
					/** 查询全部详情 */
					case 1:
						CommentDetail commentDetail = JSONObject.parseObject(
								jsonObject.getString("data").toString(),
								CommentDetail.class);
						message.what = TrainOnlineCommentActivity.GET_COMMENTDETAIL_SUCCESS;
						message.obj = commentDetail;
						if (commentDetail != null) {
							mHandler.sendMessage(message);
						} else {
							mHandler.sendEmptyMessage(TrainOnlineCommentActivity.GET_COMMENTDETAIL_FAILT);
						}
						break;
					/** 获取点赞的人 */
					case 2:
						List<CommentLiked> commentLiked = JSONObject.parseArray(
								jsonObject.getString("data").toString(),
								CommentLiked.class);

						// The total like count travels in arg1. A missing or non-numeric num
						// leaves arg1 at 0, and the list is still sent.
						String num = jsonObject.getString("num");
						if (num != null && !"".equals(num)) {
							try {
								message.arg1 = Integer.parseInt(num);
							} catch (Exception e) {

							}
						}
						message.what = TrainOnlineCommentActivity.GET_COMMENTLIKED_SUCCESS;
						message.obj = commentLiked;
						// An empty liker list is reported as failure even though the server
						// answered SUCCESS.
						if (commentLiked != null && commentLiked.size() > 0) {
							mHandler.sendMessage(message);
						} else {
							mHandler.sendEmptyMessage(TrainOnlineCommentActivity.GET_COMMENTLIKED_FAILT);
						}
						break;
					case 3:
						CommentDataAllrow commentDataAllrow = JSONObject.parseObject(jsonObject.getString("data"),CommentDataAllrow.class);
						// A status of 1 sends the list as GET_COMMENTDATA_UPDATE and any other
						// value as GET_COMMENTDATA_LOCAL; both carry the same list in obj.
						int status=jsonObject.getIntValue("status");
						
						List<AllrowEntity> allrowEntityList=commentDataAllrow.getAllrow();
						message.obj=allrowEntityList;
						if(allrowEntityList!=null&&allrowEntityList.size()>0){
							if(status==1){
								message.what=TrainOnlineCommentActivity.GET_COMMENTDATA_UPDATE;
							}else{
								message.what=TrainOnlineCommentActivity.GET_COMMENTDATA_LOCAL;
							}
							mHandler.sendMessage(message);
						}else{
							mHandler.sendEmptyMessage(TrainOnlineCommentActivity.GET_COMMENTDATA_FAILT);
						}
						break;
					case 4:
						CommodityInfo commodityDetail = JSONObject.parseObject(
								jsonObject.getString("data").toString(),
								CommodityInfo.class);
						message.what = TrainOnlineCommentActivity.GET_COMMODITYINFO_SUCCESS;
						message.obj = commodityDetail;
						if (commodityDetail != null) {
							mHandler.sendMessage(message);
						} else {
							mHandler.sendEmptyMessage(TrainOnlineCommentActivity.GET_COMMODITYINFO_FAILT);
						}
						break;

					}
				} else {
					// The failure codes mirror the success branches; a pos outside 1–4 sends no
					// message in either branch.
					switch (pos) {
					/** 查询全部详情 */
					case 1:
						mHandler.sendEmptyMessage(TrainOnlineCommentActivity.GET_COMMENTDETAIL_FAILT);
						break;
					/** 获取点赞的人 */
					case 2:
						mHandler.sendEmptyMessage(TrainOnlineCommentActivity.GET_COMMENTLIKED_FAILT);
						break;
					case 3:
						mHandler.sendEmptyMessage(TrainOnlineCommentActivity.GET_COMMENTDATA_FAILT);
						break;
					case 4:
						mHandler.sendEmptyMessage(TrainOnlineCommentActivity.GET_COMMODITYINFO_FAILT);
						break;
					}
				}
			}
		}).start();
	}
	
	/**查询全部留言*/
	public List<AllrowEntity> queryAllrowEntity(String fid,int page){
		// Runs the pos-3 request on the calling thread and blocks until NetConnect returns. It
		// returns null for a failed reply or an empty list, so callers need only a null check.
		List<AllrowEntity> allrowEntityList=null;
		SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(
				mContext);
		String phoneStr = shaUtils.getValue("userinfo", "phoneStr", "");

		String url = Constants.TRAINONLINE_DETAIL;
		CommentQuery commentQuery = new CommentQuery();
		commentQuery.setFid(Integer.parseInt(fid));
		commentQuery.setPos(3);
		commentQuery.setUsername(phoneStr);
		commentQuery.setPage(page);
		commentQuery.setPagesize(20);
		
		NetConnect mNetCompany = new NetConnect(url);
		Object mObject = mNetCompany.doPost(commentQuery);
		JSONObject jsonObject = JSONObject.parseObject(mObject == null ? null : mObject
				.toString());
		if(checkOkCode(jsonObject)){
			CommentDataAllrow commentDataAllrow = JSONObject.parseObject(jsonObject.getString("data"),CommentDataAllrow.class);
			int status=jsonObject.getIntValue("status");
			
			allrowEntityList=commentDataAllrow.getAllrow();
			if(allrowEntityList==null||allrowEntityList.size()<=0){
				allrowEntityList=null;
			}
		}
		return allrowEntityList;
	}
	
	
	/**
	 * 获取find页面的数据信息
	 * 
	 * @param aversion
	 * @param page
	 * @param pagesize
	 */
	public void getFindData(final String aversion, final String page,
			final String pagesize, final String mtype, final String atype,final String istop) {
		new Thread(new Runnable() {
			public void run() {
				try {
					NetConnect httpClient = new NetConnect(
							Constants.TO_FIND_TRAIN_URL);
					SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(
							mContext);
					String phoneStr = shaUtils.getValue("userinfo", "phoneStr",
							"");
					FindListParam findListParam = new FindListParam();
					// aversion fills both aversion and version, and sys is fixed to "1".
					findListParam.setAversion(aversion);
					findListParam.setVersion(aversion);
					findListParam.setUsername(phoneStr);
					findListParam.setPage(page);
					findListParam.setPagesize(pagesize);
					findListParam.setAtype(atype);
					findListParam.setMtype(mtype);
					findListParam.setSys("1");
					findListParam.setIstop(istop);

					// Uses doHttpClientPost rather than doPost. A null result sends no message at
					// all, so the handler gets neither success nor failure.
					Object result = httpClient
							.doHttpClientPost(findListParam);
					if (result != null) {
						org.json.JSONObject jsonObj = new org.json.JSONObject(
								result.toString());
						Message msg = mHandler.obtainMessage();
						int status = jsonObj.getInt("status");

						// A status of 1 parses data.allrow into FindItem objects field by field;
						// any other status sends GET_FIND_FAILT with an empty list.
						if (status == 1) {
							msg.what = GET_FIND_SUCCESS_UPDATE;
							org.json.JSONObject dataObj = new org.json.JSONObject(
									jsonObj.getString("data"));
							JSONArray ary = new JSONArray(
									dataObj.getString("allrow"));

							if (ary != null && ary.length() > 0) {
								List<FindItem> findList = new ArrayList<FindItem>();
								for (int i = 0; i < ary.length(); i++) {
									org.json.JSONObject jsonObject = (org.json.JSONObject) ary
											.get(i);
									FindItem item = new FindItem();
									item.setId(jsonObject.getString("id"));
									item.setTitle(jsonObject.getString("title"));
									item.setImgurl(jsonObject
											.getString("imgurl"));
									item.setAtype(jsonObject.getString("atype"));
									item.setActionid(jsonObject
											.getString("actionid"));
									item.setRemark(jsonObject
											.getString("remark"));
									item.setFlag(jsonObject.getString("flag"));
									item.setOrderby(jsonObject
											.getString("orderby"));
									item.setLcount(jsonObject
											.getString("lcount"));
									item.setDcount(jsonObject
											.getString("dcount"));
									item.setVersion(jsonObject
											.getString("version"));
									item.setUtime(jsonObject.getString("utime"));
									item.setCtime(jsonObject
											.getString("ctimeStr"));
									item.setPuser(jsonObject.getString("puser"));
									item.setMtype(jsonObject.getString("mtype"));
									// region_id and isliked must be integer strings; a non-number
									// throws NumberFormatException and the whole page is reported
									// as GET_FIND_FAILT.
									item.setRegion_id(Integer
											.parseInt(jsonObject
													.getString("region_id")));
									item.setIsliked(Integer.parseInt(jsonObject.getString("isliked")));
									item.setAurl(jsonObject.getString("aurl"));
									findList.add(item);
								}
								msg.obj = findList;
								msg.what = GET_FIND_SUCCESS_UPDATE;
							} else {
								// An empty first page is sent as GET_FIND_FAILT, but an empty
								// later page is sent as GET_FIND_SUCCESS_UPDATE with obj left
								// null.
								if (page.equals("1")) {
									msg.what = GET_FIND_FAILT;
								} else {
									msg.what = GET_FIND_SUCCESS_UPDATE;
								}

							}
						} else {
							msg.what = GET_FIND_FAILT;
							msg.obj = new ArrayList<FindItem>();
						}
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Malformed JSON, a missing key or a failed number parse all end here.
					e.printStackTrace();
					mHandler.sendEmptyMessage(GET_FIND_FAILT);
				}
			}
		}).start();
	}

	/**
	 * 获取find页面的类型信息
	 */
	public void getFindType() {
		new Thread(new Runnable() {
			public void run() {
				// Posts no parameters and hands the raw reply back as what 107, or an empty 108
				// when the reply is null; parsing is left to the handler.
				NetConnect httpClient = new NetConnect(
						Constants.TO_FIND_TYPE_URL);
				Object result = httpClient.doHttpClientPost(null);
				if (result != null) {
					Message msg = mHandler.obtainMessage();
					msg.obj = result;
					msg.what = 107;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(108);
				}
			}
		}).start();
	}

	/**
	 * 点赞
	 * 
	 * @param commentLiked
	 */
	public void sendLiked(final CommentLiked commentLiked) {
		new Thread(new Runnable() {
			public void run() {
				NetConnect mNetCompany = new NetConnect(
						Constants.TO_FINDLIKED_TRAIN_URL);

				Object mObject = mNetCompany.doPost(commentLiked);
				JSONObject jsonObject = JSONObject.parseObject(mObject == null ? null : mObject
						.toString());

				Message message = mHandler.obtainMessage();
				// obj carries the fid and arg1 carries the flag as an integer, so the handler
				// knows which item and which action the result belongs to. The flag must be
				// numeric, or the thread throws before any message is sent.
				message.obj = commentLiked.getFid();
				if (checkOkCode(jsonObject)) {
					message.what = SEND_LIKED_SUCCESS;
				} else {
					message.what = SEND_LIKED_FAILT;
				}
				message.arg1 = Integer.parseInt(commentLiked.getFlag());
				mHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 同步点赞
	 * 
	 * @param findItem
	 */
	public void sendLikedSynchronization(final FindItem findItem) {
		new Thread(new Runnable() {
			public void run() {
				NetConnect mNetCompany = new NetConnect(
						Constants.TO_FINDLIKED_TRAIN_URL);

				// A null findItem yields a null FindLiked, which is passed to doPost as is.
				FindLiked findLiked = switchFindItem(findItem);
				Object mObject = mNetCompany.doPost(findLiked);
				JSONObject jsonObject = JSONObject.parseObject(mObject == null ? null : mObject
						.toString());

				// The reply is only logged and no message is sent, so callers receive no result.
				Log.e("info", "liked Synchronization = " + mObject);
			}
		}).start();
	}

	/**
	 * 同步留言
	 * 
	 * @param allrowEntity
	 */
	public void sendMessageSynchronizations(final AllrowEntity allrowEntity) {
		new Thread(new Runnable() {
			public void run() {
				Log.e("info", "send");
				NetConnect mNetCompany = new NetConnect(
						Constants.TO_SENDCOMMENT_TRAIN_URL);

				// Reposts the given entity and only logs the reply; its local state is not updated
				// here.
				Object mObject = mNetCompany.doPost(allrowEntity);
				JSONObject jsonObject = JSONObject.parseObject(mObject == null ? null : mObject
						.toString());

				Log.e("info", "status Synchronization = " + mObject);
			}
		}).start();
	}

	/**
	 * 发送留言信息
	 * 
	 * @param allrowEntity
	 */
	public void sendMessage(final AllrowEntity allrowEntity) {
		// The DAO is created on the calling thread before the worker starts, then used from the
		// worker for the insert.
		final AllrowEntityDaoImpl allrowEntityDaoImpl = new AllrowEntityDaoImpl(
				mContext);
		new Thread(new Runnable() {
			public void run() {
				NetConnect mNetCompany = new NetConnect(
						Constants.TO_SENDCOMMENT_TRAIN_URL);
				Object mObject = mNetCompany.doPost(allrowEntity);
				JSONObject jsonObject = JSONObject.parseObject(mObject == null ? null : mObject
						.toString());

				// A null reply is treated as status "0", so a network failure is stored locally as
				// unsent.
				String statusStr = jsonObject == null ? "0" : jsonObject.getString("status");
				Message message = mHandler.obtainMessage();
				int status = Integer.parseInt(statusStr);
				// Status 1 stores the entity with state "1" and status 0 stores it with state "0",
				// and both return it as obj. Status -12 sends GET_SEND_DOWM with no obj and stores
				// nothing, and any other status sends a message with what 0.
				switch (status) {
				case 1:
					message.what = TrainOnlineCommentActivity.GET_SEND_SUCCESS;
					message.obj = allrowEntity;
					// The state is set before insert so the stored row records whether the server
					// accepted the message.
					allrowEntity.setState("1");
					allrowEntityDaoImpl.insert(allrowEntity);
					break;
				case 0:
					message.what = TrainOnlineCommentActivity.GET_SEND_FAILT;
					message.obj = allrowEntity;
					allrowEntity.setState("0");
					allrowEntityDaoImpl.insert(allrowEntity);
					break;
				case -12:
					message.what = TrainOnlineCommentActivity.GET_SEND_DOWM;
					break;
				}
				mHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 转化FindItem为findLiked
	 * 
	 * @param findItem
	 * @return
	 */
	public FindLiked switchFindItem(FindItem findItem) {
		// Builds a like request from a fixed first field "1", the item's id and flag, the device's
		// Wi-Fi IP from NetWorkUtils and the stored phone number; a null item returns null.
		FindLiked findLiked = null;
		if (findItem != null) {
			SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(
					mContext);
			String phoneStr = shaUtils.getValue("userinfo", "phoneStr", "");
			NetWorkUtils netWorkUtils = new NetWorkUtils();
			findLiked = new FindLiked("1", findItem.getId(),
					findItem.getFlag(), netWorkUtils.getWiFiIP(mContext),
					phoneStr);
		}
		return findLiked;

	}

	public boolean checkOkCode(JSONObject jsonObject) {
		boolean isChick = false;
		if (jsonObject != null) {
			// Only the exact, case-sensitive info value "SUCCESS" counts; a null object, a missing
			// info or a value such as "success" all return false.
			String info = jsonObject.getString("info");
			if (info != null && info.equals("SUCCESS")) {
				isChick = true;
			}
		}
		return isChick;
	}

}
