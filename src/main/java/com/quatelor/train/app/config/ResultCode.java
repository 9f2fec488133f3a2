/*
 * Holds the app's integer status codes. Values 0 to 3 are general outcomes and every other
 * constant is a negative failure code. getErrorInfo turns a subset of these codes into Chinese
 * messages for the user. Any code it does not handle gets a generic network-error sentence.
 */
package com.quatelor.train.app.config;

public class ResultCode {
	/**
	 * Only the four general outcomes are non-negative. Every specific failure below uses a
	 * negative value.
	 */
	public static final int Success = 1;
	public static final int Unknown = 0;
	public static final int FAILURE = 2;
	public static final int CANCEL = 3;
	/**
	 * The value -57 sits among the -51 to -62 client-side codes declared further down.
	 */
	public static final int RECHARGE_LOADING_FAILURE = -57;

	/** 用户名为空. */
	public static final int UserId_Is_Empty = -1;

	/** 密码为空. */

	public static final int Password_Is_Empty = -2;

	/** AppKey验证失败 */

	public static final int AppKey_Auth_Failed = -3;

	/** appId错误 */

	public static final int AppId_Invalid = -6;

	/** 输入为空. */

	public static final int Input_Is_Empty = -7;

	/** 非法输入. */

	public static final int Input_Invalid = -8;

	/**
	 * Among -9 to -28, getErrorInfo has its own text only for -9 through -15 and for -24. The
	 * rest, such as UserId_IsLogin (-16), get the fallback message.
	 */
	public static final int No_Internet = -9;
	public static final int Invalid_UserId = -10;
	public static final int Invalid_Password = -11;
	public static final int UserId_Exist = -12;
	public static final int UserId_Not_Exist = -13;
	public static final int System_Failed = -14;
	public static final int serId_Or_Password_Not_Correct = -15;
	public static final int UserId_IsLogin = -16;
	public static final int UserId_BalanceLess = -17;
	public static final int EMail_Exist = -18;
	public static final int NickName_Exist = -19;
	public static final int UserId_NoBind_PhoneNo = -20;
	public static final int Phone_Exist = -21;
	public static final int Phone_Is_Empty = -22;

	public static final int DeviceId_Is_Empty = -23;
	public static final int OrderId_Is_Empty = -24;
	public static final int ThirdOrderId_Is_Empty = -25;
	public static final int ThirdOrderId_Not_Exist = -26;
	public static final int ThirdOrderId_Is_Exist = -27;
	/**
	 * This constant (-28) is a different value from Post_Url_Empty (-58), and only -58 has a case
	 * in getErrorInfo.
	 */
	public static final int PostUrl_Is_Empty = -28;

	/** SD卡异常. */
	public static final int SDcard_Exception = -52;
	/** 执行远程异常 */
	public static final int Remote_Exception = -54;
	/** AppId为空. */
	public static final int AppId_Is_Empty = -53;
	/** LinkId为空 */
	public static final int LinkId_Is_Empty = -55;
	/** PostUrl为空 */
	public static final int Post_Url_Empty = -58;
	/** 用户取消操作 */
	public static final int User_Cancel_OP = -51;

	public static final int User_Conflict = -62;
	public static final int User_Not_Login = -61;
	/** 参数为空 */
	public static final int Paramter_Is_Null = -59;

	/** RequestId为空 */
	public static final int RequestId_Empty = -110;
	/** 充值请求充值金额小于等于0 */
	public static final int Request_Amount_LessAndEqual_0 = -111;
	/** 条形码为空 */
	public static final int Barcode_Is_Empty = -100;

	/** 条形码或者密码错误。 */
	public static final int Barcode_Or_Passcode_Not_Correct = -105;
	/** 密码为空 */
	public static final int Passcode_Is_Empty = -101;
	/** 价格ID不合法。 */
	public static final int PriceId_Invalid = -102;
	/** PriceItem不存在。 */
	public static final int PriceItem_Not_Exist = -103;

	/** 条形码已用过。 */
	public static final int Barcode_Used = -104;
	/** 余额不足。 */
	public static final int No_Enough_Balance = -112;

	/** 非法的手机号码。 */
	public static final int Phone_Invalid = -113;
	/** 发送短信异常。 */
	public static final int SMS_Send_Error = -114;
	/** 参数SMSCode为空 */
	public static final int SMS_Code_Empty = -115;

	/** 数字签名验证失败。 */
	public static final int Sign_Failed = -116;
	/** 订单号已重复 */

	public static final int OrderId_Exist = -117;

	/**
	 * Neither -70 nor -60 is adjacent to the surrounding blocks. Only -60 has a message in
	 * getErrorInfo.
	 */
	public static final int Client_Sign_Failed = -70;

	public static final int Platform_App_Is_Not_Installed = -60;

	/**
	 * No case handles -135, so getErrorInfo(-135) returns the fallback text.
	 */
	public static final int Network_io_invalid = -135;

	public static String getErrorInfo(int status) {
		// This fallback is returned for every status without a case, including Success (1),
		// FAILURE (2) and CANCEL (3). For example, getErrorInfo(2) returns this
		// network-connection-error sentence.
		String errorInfo = "网络连接异常,请稍后重试.";

		switch (status) {
		// Unknown (0) gets its own message rather than the fallback.
		case Unknown:
			errorInfo = "未知异常";
			break;
		case UserId_Is_Empty:
			errorInfo = "用户名不能为空。";
			break;
		case Password_Is_Empty:
			errorInfo = "密码不能为空。";
			break;
		case serId_Or_Password_Not_Correct:
			errorInfo = "用户名或者密码不正确。";
			break;
		case AppKey_Auth_Failed:
			errorInfo = "验证失败";
			break;
		case UserId_Not_Exist:
			errorInfo = "用户不存在";
			break;
		case UserId_Exist:
			errorInfo = "用户已存在";
			break;
		case Invalid_Password:
			errorInfo = "不合法的密码";
			break;
		case Invalid_UserId:
			errorInfo = "不合法的用户名";
			break;
		case System_Failed:
			errorInfo = "系统异常";
			break;

		case OrderId_Is_Empty:
			errorInfo = "订单为空。";
			break;
		// No_Internet (-9) returns a remote-cloud connection message, which is worded differently
		// from the fallback.
		case No_Internet:
			errorInfo = "远程云端IDC连接异常.";
			break;

		case Input_Invalid:
			errorInfo = "非法输入";
			break;
		case Input_Is_Empty:
			errorInfo = "输入为空";
			break;
		case AppId_Invalid:
			errorInfo = "非法的appId";
			break;
		case AppId_Is_Empty:
			errorInfo = "应用ID为空.";
			break;

		case Remote_Exception:
			errorInfo = "远程连接异常.";
			break;
		case SDcard_Exception:
			errorInfo = "SD卡异常";
			break;

		case User_Cancel_OP:
			errorInfo = "用户取消操作";
			break;
		// LinkId_Is_Empty (-55) returns a message saying the user is empty, not one about a link
		// id.
		case LinkId_Is_Empty:
			errorInfo = "用户为空";
			break;
		case Post_Url_Empty:
			errorInfo = "数据不完整.";
			break;
		case RECHARGE_LOADING_FAILURE:
			errorInfo = "充值加载失败.";
			break;
		case Platform_App_Is_Not_Installed:
			errorInfo = "未安装火伴平台应用。";
			break;
		case User_Not_Login:
			errorInfo = "用户未登录。";
			break;
		case User_Conflict:
			errorInfo = "用户冲突";
			break;
		case Paramter_Is_Null:
			errorInfo = "参数为空";
			break;
		// Of the -100 to -117 block, only Sign_Failed (-116) has a case. The rest, such as
		// Barcode_Used (-104), return the fallback.
		case Sign_Failed:
			errorInfo = "数字签名验证失败。";
			break;

		default:

			break;
		}

		// Every path assigns a string literal, so the result is never null.
		return errorInfo;
	}

}
