/*
 * Maps integer payment status codes to Chinese description strings through three independent
 * static switch lookups. Each table has its own key set: one for the 100-prefixed results, one for
 * the 101-prefixed results, and one for third-party statuses. Any code a table does not list
 * yields an empty string. Every listed code has non-empty text, so an empty result always means
 * the code is not listed. The same number can differ between tables: 200 means no network in the
 * 101 table but a user cancel in the third-party table.
 */
package com.quatelor.train.app.config;

public class PayResultCode {
	/**
	 * 
	 * 截取100-XX 返回的错误信息
	 */
	public static String getError100Info(int i) {
		// Stays empty for unlisted codes. For example, getError100Info(501) returns "" because 501
		// appears only in the 101 table.
		String info = "";

		switch (i) {
		case 500:
			info = "发送成功";
			break;
		case 600:
			info = "普通错误（短信无法发送或欠费）";
			break;
		case 601:
			info = "服务当前不可用";
			break;
		case 602:
			info = "没有提供pdu";
			break;
		case 603:
			info = "无线广播被明确地关闭";
			break;
		case 604:
			info = "未知状态";
			break;
		case 605:
			info = "发送短信抛出异常";
			break;
		case 606:
			info = "模拟付费";
			break;
		case 801:
			info = "wifi关闭超时失败";
			break;
		case 802:
			info = "开启GPRS超时失败";
			break;
		case 803:
			info = "付费联网超时失败失败";
			break;
		case 804:
			info = "开启GPRS失败";
			break;
		case 805:
			info = "用户取消付费";
			break;
		case 806:
			info = "用户付费失败";
			break;

		// This 508 case comes after the 8xx cases. Case order in a switch does not change the
		// lookup.
		case 508:
			info = "用户在二次确认页面取消";
			break;

		default:

			break;
		}

		return info;
	}

	/**
	 * 
	 * 截取101-XX 返回的错误信息
	 */
	public static String getError101Info(int i) {
		String info = "";

		// Keys span several ranges: 2xx, 3xx, 4xx, 5xx, 1xxx and 13999. Codes 200 and 302 return
		// the same no-network text, and 205 and 300 share the abnormal-exit text.
		switch (i) {
		case 500:
			info = "发送成功";
			break;
		case 501:
			info = "短信失败（调用接口错误）";
			break;
		case 502:
			info = "接收状态报告超时";
			break;
		case 503:
			info = "用户取消普通确认";
			break;
		case 504:
			info = "发送失败（状态报告错误）";
			break;
		case 505:
			info = "没有收到确认短信";
			break;
		case 506:
			info = "用户取消二次确认";
			break;
		case 200:
			info = "没有网络";
			break;
		case 201:
			info = "上次付费尚未完成（远程支付服务未空闲）";
			break;
		case 202:
			info = "apk下载更新失败";
			break;
		case 203:
			info = "内存不足（下载apk需要的内存）";
			break;
		case 204:
			info = "网络超时（检查超时）";
			break;
		case 205:
			info = "异常退出";
			break;
		case 206:
			info = "用户取消安装插件";
			break;
		case 207:
			info = "用户取消更新插件";
			break;
		case 208:
			info = "没有收到插件回调前，调用了ondestroy(true)";
			break;
		case 209:
			info = "请求的支付方式(payMethod)异常";
			break;
		case 210:
			info = "加载APK失败";
			break;
		case 300:
			info = "异常退出";
			break;
		case 301:
			info = "订单参数有误（文本键值对格式不合法）";
			break;
		case 302:
			info = "没有网络";
			break;
		case 303:
			info = "没有sim卡";
			break;
		case 304:
			info = "内存不足（小于10K）";
			break;
		case 305:
			info = "上次付费尚未完成（支付控制服务未空闲）";
			break;
		case 401:
			info = "订单数据有误（缺少必要字段）";
			break;
		case 402:
			info = "网络超时（获取通道）/用户付费金额或者次数超日月限";
			break;
		case 403:
			info = "通道数据有误";
			break;
		case 404:
			info = "服务端配置软件拦截";
			break;
		case 1001:
			info = "超日限";
			break;
		case 1002:
			info = "超月限";
			break;
		case 1009:
			info = "超提交次数";
			break;
		case 1101:
			info = "非法的imsi";
			break;
		case 1200:
			info = "rop返回异常";
			break;
		case 13999:
			info = "未知错误";
			break;

		default:

			break;
		}

		return info;
	}

	/**
	 * 
	 * 第三者的返回信息状态
	 */
	public static String get3rdErrorInfo(int i) {
		// Only 200 through 204 are recognized here. Any other code returns "".
		String info = "";

		switch (i) {
		case 200:
			info = "用户点击取消，未进入充值提交步骤";
			break;
		case 201:
			info = "用户提交订单成功";
			break;
		case 202:
			info = "用户提交订单失败";
			break;
		case 203:
			info = "用户真正销卡支付成功";
			break;
		case 204:
			info = "用户真正销卡支付失败";
			break;

		default:

			break;
		}

		return info;
	}

}
