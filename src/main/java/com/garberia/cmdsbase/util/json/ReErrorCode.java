/*
 * Turns numeric result codes into user-facing message strings for an Android app. reString is the
 * entry point. A few codes map to string resources through the Context. For every other code, the
 * country of the current configuration locale picks the Chinese table (reStringCN) or the English
 * table (reStringEN). The three-argument overload instead returns the caller's message unchanged
 * for Chinese countries. The int constants name codes that callers compare against and pass in,
 * while the tables switch mostly on literals, so a constant and a literal case with the same value
 * select the same text. No state is kept: every field is a static final int and every method
 * builds its result from its arguments.
 */
package com.garberia.cmdsbase.util.json;

import android.content.Context;

import com.garberia.cmdsbase.R;

/**
 * Holds only static final int constants and static lookup methods, so callers use it without
 * creating an instance.
 */
public class ReErrorCode {

	/**
	 * Same value as case 190 in reStringCN, whose text says the reply ID is wrong or the reply was
	 * deleted; reStringEN has no entry for 190, so English locales get "unknown exception 190".
	 */
	public static final int COMMENT_HAD_BEEN_DELETED = 190;
	/**
	 * Matches case 243 in reStringCN (topic deleted); in reStringEN 243 falls to the default and
	 * yields "unknown exception 243".
	 */
	public static final int HAD_BEEN_DELETED = 243;

	/******** User Defined Codes *******/
	public static final int ERRCODE_NO_RETRUN_ERROR = 2000;
	/**
	 * Handled directly by both reString overloads through a string resource, so its text follows
	 * the app's resource localisation rather than the country check.
	 */
	public static final int ERRCODE_NO_NET = 3000;
	/**
	 * Only the three-argument reString maps this code to a resource. The two-argument overload has
	 * no case for it, so 3001 reaches the country check there: CN, HK or TW yields "未知的异常 3001",
	 * any other country yields "unknown exception 3001".
	 */
	public static final int ERRCODE_NO_NET_WIFI = 3001;
	/**
	 * Equal to case 2 in both tables, the account-already-registered text.
	 */
	public static final int ERRCODE_NUMBER_EXIST = 2;
	/**
	 * Equal to case 6 in both tables, the no-permission text.
	 */
	public static final int ERRCODE_NO_PROCESSION = 6;
	/**
	 * Zero is listed only in reStringCN, which returns "ok"; reStringEN turns 0 into "unknown
	 * exception 0".
	 */
	public static final int ERRCODE_SUCEED = 0;
	/**
	 * Value 1 is the generic unknown-exception entry in both tables, without a number appended,
	 * unlike the default branches.
	 */
	public static final int ERRCODE_UNKNOWN_EXCEPTION = 1;
	/**
	 * Same value as case 25 in both tables, which tells the user the phone number is already
	 * registered and to log in.
	 */
	public static final int ERRCODE_TEL_NUMBER_REGISTRATION = 25;
	/**
	 * Same value as case 111 in both tables, the task-completed text.
	 */
	public static final int ERRCODE_MISSION_COMPLETED = 111;
	/**
	 * Resolved from a string resource by both reString overloads before any country check.
	 */
	public static final int ERRCODE_INFORMATION_NULL = 5001;
	/**
	 * Like ERRCODE_INFORMATION_NULL, resolved from a string resource in both reString overloads.
	 */
	public static final int ERRCODE_SERVER_ERROR = 5000;
	/**
	 * Neither table nor reString has a case for 5004 or 5005. Through the two-argument reString
	 * they end in the default unknown-exception text of whichever table the country selects.
	 */
	public static final int SUCCESS_TO_GET_VIP = 5004;
	public static final int FAIL_TO_GET_VIP = 5005;
	/**
	 * 5002 and 5003 have no case in any lookup here; reString sends them to the locale tables, and
	 * both tables fall to their default text.
	 */
	public static final int ERRCODE_JSON_ASK_PHOTO_PARSER_ERROR = 5002;
	public static final int ERRCODE_JSON_ASK_DOCTOR_PARSER_ERROR = 5003;
	/**问医生，患者个人信息**/
	public static final int ERRCODE_JSON_ASK_DOCTOR_PATIENT_1 = 6661;
	public static final int ERRCODE_JSON_ASK_DOCTOR_PATIENT_2 = 6662;
	public static final int ERRCODE_JSON_ASK_DOCTOR_PATIENT_3 = 6663;
	//问医生提取服务商图片
	public static final int ERRCODE_JSON_ASK_DOCTOR_PHOTO = 5555;
	//补充的获取用户图片
	public static final int ERRCODE_JSON_ASK_USER_PHOTO = 5556;

	/**
	 * reStringCN and reStringEN both have a case 10041, so this constant resolves to that entry's
	 * text rather than to a default.
	 */
	public static final int ERRCODE_NETWORK_ANOMALY = 10041;
	/********************* Pay **************************/
	public static final int SUCEED = 4000;
	/**
	 * FAIL and most other 40xx values in this block sit outside every table. Only DELETE_SUCEED,
	 * CANCEL_ORDER_SUCEED and CANCEL_ORDER_FAIL get text from reString.
	 */
	public static final int FAIL = 4001;
	public static final int ADD_SUCEED = 4002;
	public static final int UPDATE_SUCEED = 4003;
	/**
	 * Resolved to a string resource by both reString overloads, even though it reports success
	 * rather than an error.
	 */
	public static final int DELETE_SUCEED = 4004;
	/**
	 * Resource-backed in both reString overloads, like CANCEL_ORDER_FAIL below.
	 */
	public static final int CANCEL_ORDER_SUCEED = 4005;
	public static final int CANCEL_ORDER_FAIL = 4006;
	public static final int BILL_SUCEED = 4007;
	public static final int BILL_FAIL = 4008;
	public static final int ORDER_SUCEED = 4009;
	public static final int ORDER_FAIL = 4010;
	public static final int PAY_SUCEED = 4011;
	public static final int PAY_FAIL = 4012;
	public static final int RQF_PAY = 4013;
	public static final int RQF_LOGIN = 4014;
	public static final int SUCEED_GetMemberInfo = 4015;
	public static final int SUCEED_GetShopWrapInfo = 4016;
	public static final int SUCEED_GetTaskWrapInfo = 4017;
	public static final int SUCEED_TaskLikeThread = 4018;
	public static final int SUCEED_TaskReviewThread = 4019;
	public static final int SUCEED_GETWXPAYINFO = 4020;
	/**
	 * Same value 4018 as SUCEED_TaskLikeThread, so a comparison against either constant also
	 * matches the other. Java also rejects both as separate labels in one switch.
	 */
	public static final int SUCEED_GetOrderChangeCount = 4018;
	public static final int COMMAND_PAY_BY_WX = 4021;

	/**
	 * The 6000–6017 values have no case in any lookup, so reString treats them like any other
	 * unmapped code.
	 */
	public static final int ERROR_GET_VERIFY_CODE_SUCCEED = 6000;
	public static final int ERROR_GET_FAMILY_IS_EMPTY = 6001;
	public static final int ERROR_REGISTER_SUCCEED_TO_LOGIN = 6002;
	public static final int SUCEED_AddMyBBSForum = 6003;
	public static final int SUCEED_DeleteMyBBSForum = 6004;
	public static final int SUCEED_GetBBSHomeInfo = 6005;
	public static final int SUCCESS_GetBBSUnreadMessage = 6006;
	public static final int SUCCESS_GetBBSThreadsByForumId = 6007;
	public static final int SUCCESS_GetBBSReviewsByThreadId = 6008;
	public static final int SUCCESS_AddReview = 6009;
	public static final int SUCCESS_AddSubReview = 6010;
	public static final int SUCCESS_AddLikeThread = 6011;
	public static final int SUCCESS_DeleteLikeThread = 6012;
	public static final int SUCCESS_GetBBSStickThreadsByForumId = 6013;
	public static final int SUCCESS_BuyMixAudio = 6014;
	public static final int SUCCESS_GetBBSThreadForShare = 6015;
	public static final int SUCCESS_GetThreadInfoById = 6016;
	public static final int SUCCESS_DELETEPOST = 6017;

	/**
	 * Resolves a code that comes with no server message. Seven codes come from string resources
	 * via mContext, and the rest go by country. With a country of CN, HK or TW the Chinese table
	 * answers, so code 5 gives "用户名或密码错误". Any other country, e.g. US, uses the English table,
	 * where code 5 gives "username or password is incorrect". mContext must be non-null, because
	 * every path calls it.
	 */
	public static String reString(Context mContext, int pErrorCode) {
		String tReStr = "";
		switch (pErrorCode) {
		// These resource cases are checked before the country, so their text comes from the app's
		// localised resources in every locale.
		case ERRCODE_NO_RETRUN_ERROR:// 无返回值，未知错误
			tReStr = mContext.getString(R.string.json_error_no_return_value_error);
			break;
		case ERRCODE_NO_NET:// 无网络
			tReStr = mContext.getString(R.string.json_checknet_nonet_to_reload);
			break;
		case ERRCODE_SERVER_ERROR:// 服务器错误
			tReStr = mContext.getString(R.string.json_server_error);
			break;
		case ERRCODE_INFORMATION_NULL:// 信息为空
			tReStr = mContext.getString(R.string.json_null_information);
			break;
		// Along with 4005 and 4006 below, these are the only pay-block codes that reString turns
		// into text.
		case DELETE_SUCEED:// 删除成功
			tReStr = mContext
					.getString(R.string.json_error_regist_delete_successd);
			break;
		case CANCEL_ORDER_SUCEED:// 取消预约成功
			tReStr = mContext.getString(R.string.json_suc_cancel_appointment);
			break;
		case CANCEL_ORDER_FAIL:// 取消预约失败
			tReStr = mContext.getString(R.string.json_fail_cancel_appointment);
			break;
		default:
			// getCountry gives the region part of the configuration locale, e.g. "CN" for zh_CN.
			// Matching is by exact code, so a locale whose region is none of the three, e.g.
			// zh_SG, takes the English branch even though its language is Chinese.
			String tLanguageCountry = mContext.getResources()
					.getConfiguration().locale.getCountry();
			if (tLanguageCountry.equals("CN")
					|| tLanguageCountry.equals("HK")
					|| tLanguageCountry.equals("TW")) {
				// The empty message only satisfies the signature; reStringCN builds its text from
				// the code alone.
				tReStr = reStringCN(mContext ,pErrorCode ,"");
			} else {
				// The English table never reads its message argument, so passing "" changes
				// nothing.
				tReStr = reStringEN(mContext,pErrorCode,"");
			}
			break;
		}
		return tReStr;
	}

	/**
	 * Variant for replies that carry a server message. Resource-backed codes, which here include
	 * ERRCODE_NO_NET_WIFI, ignore pMessage. For the rest, Chinese countries get pMessage back
	 * unchanged, null included, while other countries get the English table text for the code. So
	 * code 5 with message "X" returns "X" under CN and "username or password is incorrect" under
	 * US.
	 */
	public static String reString(Context mContext, int pErrorCode,String pMessage) {
		String tReStr = "";
		switch (pErrorCode) {
		case ERRCODE_NO_RETRUN_ERROR:// 无返回值，未知错误
			tReStr = mContext.getString(R.string.json_error_no_return_value_error);
			break;
		case ERRCODE_NO_NET:// 无网络
			tReStr = mContext.getString(R.string.json_checknet_nonet_to_reload);
			break;
		// Wi-Fi variant of the no-network case; it uses json_checknet_nonet instead of the reload
		// resource used for ERRCODE_NO_NET.
		case ERRCODE_NO_NET_WIFI:
			tReStr = mContext.getString(R.string.json_checknet_nonet);
			break;
		case ERRCODE_SERVER_ERROR:// 服务器错误
			tReStr = mContext.getString(R.string.json_server_error);
			break;
		case ERRCODE_INFORMATION_NULL:// 信息为空
			tReStr = mContext.getString(R.string.json_null_information);
			break;
		case DELETE_SUCEED:// 删除成功
			tReStr = mContext
					.getString(R.string.json_error_regist_delete_successd);
			break;
		case CANCEL_ORDER_SUCEED:// 取消预约成功
			tReStr = mContext.getString(R.string.json_suc_cancel_appointment);
			break;
		case CANCEL_ORDER_FAIL:// 取消预约失败
			tReStr = mContext.getString(R.string.json_fail_cancel_appointment);
			break;
		default:
			String tLanguageCountry = mContext.getResources()
					.getConfiguration().locale.getCountry();
			// Same country test as the two-argument overload, so the same locales reach each
			// branch; reStringCN is never called from this overload.
			if (tLanguageCountry.equals("CN")
					|| tLanguageCountry.equals("HK")
					|| tLanguageCountry.equals("TW")) {
				// Chinese locales show the server's own message
				tReStr = pMessage;
			} else {
				// pMessage is forwarded, but the English table never reads it, so an unlisted code
				// such as 32 still becomes "unknown exception 32".
				tReStr = reStringEN(mContext,pErrorCode,pMessage);
			}
			break;
		}
		return tReStr;
	}

	/**
	 * Chinese lookup keyed almost entirely by literal values: 0–176, 178–252, 10001–10053 and
	 * 20001–20002 each have a fixed string. Because 177 is absent, it gets the default text.
	 * Neither mContext nor pMessage affects the result.
	 */
	public static String reStringCN(Context mContext ,int pErrorCode ,String pMessage) {
		String tReStr = "unknown exception " + String.valueOf(pErrorCode);
		switch (pErrorCode) {
		// Reached with ERRCODE_SUCEED; unlike the English table, this table gives success its own
		// text.
		case ERRCODE_SUCEED:
			tReStr = "ok";
			break;
		case ERRCODE_UNKNOWN_EXCEPTION:
			tReStr = "未知的异常";
			break;
		case ERRCODE_NUMBER_EXIST:
			tReStr  = "账户已经被注册，请更换其他账户名称";
			break;
		// The literal cases from here on line up with the result codes; constants above such as
		// ERRCODE_NO_PROCESSION (6) or ERRCODE_MISSION_COMPLETED (111) select the same entries.
		case 3:
			tReStr = "账户非法，账户被禁止使用";
			break;
		case 4:
			tReStr = "账户不存在";
			break;
		case 5:
			tReStr = "用户名或密码错误";
			break;
		case 6:
			tReStr = "没有权限";
			break;
		case 7:
			tReStr = "命中脏字，昵称或者介绍中存在脏字，请检查和替换";
			break;
		case 8:
			tReStr = "邮箱已经被注册";
			break;
		case 9:
			tReStr = "解析Json出错";
			break;
		case 10:
			tReStr = "Email不对或不存在";
			break;
		case 11:
			tReStr = "数据不存在";
			break;
		case 12:
			tReStr = "没有获取到CDKey";
			break;
		case 13:
			tReStr = "注册移动设备失败";
			break;
		case 14:
			tReStr = "服务器注册信息不能通过验证";
			break;
		case 15:
			tReStr = "激活MediXInternal时，保存CDKey失败";
			break;
		case 16:
			tReStr = "更改订单状态失败";
			break;
		case 17:
			tReStr = "同步失败，同步已被锁住";
			break;
		case 18:
			tReStr = "同步失败，解析Json或更新数据库时发生异常";
			break;
		case 19:
			tReStr = "不是此用户的家庭成员";
			break;
		case 20:
			tReStr = "数据库异常";
			break;
		case 21:
			tReStr = "保存文件时发生异常";
			break;
		case 22:
			tReStr = "修改密码失败，旧密码不正确或数据库发生异常";
			break;
		case 23:
			tReStr = "修改密码失败，旧密码不能和新密码相同";
			break;
		case 24:
			tReStr = "不是此会员上传的图片";
			break;
		case 25:
			tReStr = "此手机号已注册，请直接登录";
			break;
		case 26:
			tReStr = "发送短信验证码失败";
			break;
		case 27:
			tReStr = "生成短信验证码失败";
			break;
		case 28:
			tReStr = "新增会员失败，可能是数据库异常或者此帐户已经存在";
			break;
		case 29:
			tReStr = "所请求的家庭成员不属于此会员";
			break;
		case 30:
			tReStr = "解析家庭成员ID失败";
			break;
		case 31:
			tReStr = "手机号未注册";
			break;
		case 32:
			tReStr = "不是此家庭成员的证件";
			break;
		case 33:
			tReStr = "此类别证件已存在";
			break;
		case 34:
			tReStr = "取消预约失败，挂号池回复错误尚无法识别，属于未知异常";
			break;
		case 35:
			tReStr = "挂号池连接失败";
			break;
		case 36:
			tReStr = "挂号池回复错误：此排班已过了预约时间，不允许预约！";
			break;
		case 37:
			tReStr = "挂号池回复错误：预约日期错误";
			break;
		case 38:
			tReStr = "挂号池回复错误：预约来源错误！";
			break;
		case 39:
			tReStr = "挂号池回复错误：开发异常，没有此排班信息";
			break;
		case 40:
			tReStr = "挂号池回复错误：节点[请求头(Request)]不存在";
			break;
		case 41:
			tReStr = "挂号池回复错误：门诊排版标识不对";
			break;
		case 42:
			tReStr = "挂号池回复错误：号量已挂满或所挂医生不存在";
			break;
		case 43:
			tReStr = "挂号池回复错误：此卡号无效，可能是尚未创建的卡";
			break;
		case 44:
			tReStr = "挂号池回复错误：您当天预约同一家医疗机构同一个科室不能超过2次！";
			break;
		case 45:
			tReStr = "挂号池回复错误：排班信息不存在，不允许取消预约！";
			break;
		case 46:
			tReStr = "挂号池回复错误：预约状态为'已取消'，不允许取消预约！";
			break;
		case 47:
			tReStr = "挂号池回复错误：您已经预约了同一个排班，不能重复预约！";
			break;
		case 48:
			tReStr = "挂号池回复错误：此排班已开始，不允许取消预约！";
			break;
		case 49:
			tReStr = "提交预约失败，挂号池回复错误尚无法识别，属于未知异常";
			break;
		case 50:
			tReStr = "查无此订单";
			break;
		case 51:
			tReStr = "已经赠送过三个月基础套餐";
			break;
		case 52:
			tReStr = "挂号池回复错误：调用珠海市第二人民医院的服务出错了，请稍候再试或致电12580报障";
			break;
		case 53:
			tReStr = "挂号池回复错误：医院接口信息IP超越范围！请与维护人员联系！";
			break;
		case 54:
			tReStr = "挂号池回复错误：暂时无法连接该医院，请稍候再试，如问题仍然存在请致电12580报障！";
			break;
		case 55:
			tReStr = "验证诊疗卡失败，挂号池回复错误尚无法识别，属于未知异常";
			break;
		case 56:
			tReStr = "无效或被使用过的卡";
			break;
		case 57:
			tReStr = "挂号池回复错误：您状态为'黑名单'，不能进行预约！";
			break;
		case 58:
			tReStr = "挂号池回复错误：卡已存在，但姓名不相同，不允许预约！";
			break;
		case 59:
			tReStr = "挂号池回复错误：输入的姓名与持卡人姓名不符";
			break;
		case 60:
			tReStr = "服务商回复错误：不存在的创建人";
			break;
		case 61:
			tReStr = "服务商回复错误：提问者性别不符合标准";
			break;
		case 62:
			tReStr = "服务商回复错误：提问者年龄不符合标准";
			break;
		case 63:
			tReStr = "服务商回复错误：患者年龄不符合标准";
			break;
		case 64:
			tReStr = "服务商回复错误：患者年龄类型不符合标准";
			break;
		case 65:
			tReStr = "服务商回复错误：问题不能超过800个字符";
			break;
		case 66:
			tReStr = "服务商回复错误：问题不能为空";
			break;
		case 67:
			tReStr = "服务商回复错误：问题描述不能超过3000个字符";
			break;
		case 68:
			tReStr = "服务商回复错误：附件超过最大限制";
			break;
		case 69:
			tReStr = "服务商回复错误：附件格式不正确";
			break;
		case 70:
			tReStr = "服务商回复错误：读取附件文件失败";
			break;
		case 71:
			tReStr = "服务商回复错误：附大小超过限制";
			break;
		case 72:
			tReStr = "服务商回复错误：读取附件出现问题";
			break;
		case 73:
			tReStr = "用户尚未开通套餐服务";
			break;
		case 74:
			tReStr = "服务商回复错误：今日提问数量已超过上限5，请明日重试。";
			break;
		case 75:
			tReStr = "服务商回复错误无法识别，属未知的异常";
			break;
		case 76:
			tReStr = "提交套餐到服务商时，参数错误： 产品名称 不能为空";
			break;
		case 77:
			tReStr = "提交套餐到服务商时，参数错误： 姓名 不能为空";
			break;
		case 78:
			tReStr = "提交套餐到服务商时，参数错误： 证件类型 不能为空";
			break;
		case 79:
			tReStr = "提交套餐到服务商时，参数错误： 证件 不能为空";
			break;
		case 80:
			tReStr = "提交套餐到服务商时，参数错误： 用户名 不能为空";
			break;
		case 81:
			tReStr = "提交套餐到服务商时，参数错误： 手机号码 不能为空";
			break;
		case 82:
			tReStr = "提交套餐到服务商时，参数错误： 开始时间 不能为空";
			break;
		case 83:
			tReStr = "提交套餐到服务商时，参数错误： 到期时间 不能为空";
			break;
		case 84:
			tReStr = "提交套餐到服务商时，参数错误： 状态 不能为空";
			break;
		case 85:
			tReStr = "提交套餐到服务商时，参数错误： 推送者 不能为空";
			break;
		case 86:
			tReStr = "提交套餐到服务商时，参数错误： 项目名称 不能为空";
			break;
		case 87:
			tReStr = "提交套餐到服务商时，回复错误：不存在的创建人";
			break;
		case 88:
			tReStr = "提交套餐到服务商时，回复错误：未知错误信息";
			break;
		case 89:
			tReStr = "提交套餐到服务商时，发生未知的异常";
			break;
		case 90:
			tReStr = "挂号池回复错误：调用珠海市人民医院的服务出错了，请稍候再试或致电12580报障";
			break;
		case 91:
			tReStr = "挂号池回复错误：诊疗卡号未做登记，请检查诊疗卡是否正确！";
			break;
		case 92:
			tReStr = "挂号池回复错误：该排班已超过可预约时间(不能预约当天的排班)，请到医院现场挂号或预约其他排班！";
			break;
		case 93:
			tReStr = "每天申请邮件次数不能超出5次";
			break;
		case 94:
			tReStr = "修改密码失败：key失效或key错误，没有权限修改密码";
			break;
		case 95:
			tReStr = "挂号池回复错误：医院返回结果：无效卡或未登记的卡，请确认您输入的卡号和持卡人姓名是否正确！";
			break;
		case 96:
			tReStr = "挂号池回复错误：诊疗卡号未做登记，请检查诊疗卡是否正确！";
			break;
		case 97:
			tReStr = "挂号池回复错误：您的待诊预约已经超过6条，不能再预约了！";
			break;
		case 98:
			tReStr = "挂号池回复错误：预约失败,预约医生号已满";
			break;
		case 99:
			tReStr = "挂号池回复错误：您的卡状态为过期，不能进行预约！";
			break;
		case 100:
			tReStr = "挂号池回复错误：医院返回结果：卡持有人姓名与您录入的不一致，不能使用！";
			break;
		case 101:
			tReStr = "挂号池回复错误：诊疗卡号码不符,请核对";
			break;
		case 102:
			tReStr = "挂号池回复错误：排班状态为已过期，不允许预约！";
			break;
		case 103:
			tReStr = "绑定设备失败，不存在这种设备";
			break;
		case 104:
			tReStr = "绑定设备失败，我已绑定了此设备";
			break;
		case 105:
			tReStr = "绑定设备失败，设备已被其他用户绑定，请先解除绑定";
			break;
		case 106:
			tReStr = "解除设备绑定失败，我尚未绑定此设备";
			break;
		case 107:
			tReStr = "更新设备绑定失败，我尚未绑定此设备";
			break;
		case 108:
			tReStr = "发送邮件失败";
			break;
		case 109:
			tReStr = "邮箱未验证";
			break;
		case 110:
			tReStr = "邮箱已验证成功，无需重复验证";
			break;
		case 111:
			tReStr = "该任务已经完成";
			break;
		case 112:
			tReStr = "非Niji用户";
			break;
		case 113:
			tReStr = "未知的订单状态";
			break;
		case 114:
			tReStr = "订单没有商品清单";
			break;
		case 115:
			tReStr = "发货失败";
			break;
		case 116:
			tReStr = "更新订单状态时出错";
			break;
		case 117:
			tReStr = "未从支付网关查询到一致的交易信息";
			break;
		case 118:
			tReStr = "更新交易信息失败";
			break;
		case 119:
			tReStr = "订单不是虚似商品";
			break;
		case 120:
			tReStr = "订单已取消";
			break;
		case 121:
			tReStr = "未知支付网关";
			break;
		case 122:
			tReStr = "更新服务器交易信息与订单状态发生错误";
			break;
		case 123:
			tReStr = "挂号池回复错误：调用珠海市妇幼保健院的服务出错了，请稍候再试或致电12580报障";
			break;
		case 124:
			tReStr = "挂号池回复错误：解析WSDL失败，网络不通，请联系客服。";
			break;
		case 125:
			tReStr = "挂号池回复错误：新增预约失败，请联系12580客服进行处理";
			break;
		case 126:
			tReStr = "挂号池回复错误：该病人已预约同个医生就诊,不允许再重复预约! ";
			break;
		case 127:
			tReStr = "挂号池回复错误：该医生可预约数量已为0 ";
			break;
		case 128:
			tReStr = "挂号池回复错误：姓名不对,验证卡失败。";
			break;
		case 129:
			tReStr = "挂号池回复错误：等待医院排班缓存装载完成超时。";
			break;
		case 130:
			tReStr = "挂号池回复错误：当天不能预约。";
			break;
		case 131:
			tReStr = "挂号池回复错误：该病人预约日期跟号表的就诊日期不一致,请您重新选择！";
			break;
		case 132:
			tReStr = "挂号池回复错误：更新剩余可预约数，找不到对应的排班！";
			break;
		case 133:
			tReStr = "挂号池回复错误：查询可预约数出错,门诊排班号未找到排班信息。";
			break;
		case 134:
			tReStr = "挂号池回复错误：门诊排班标识不对。";
			break;
		case 135:
			tReStr = "挂号池回复错误：所选择的预约时段已全部预约完毕，请选择其它时段！";
			break;
		case 136:
			tReStr = "挂号池回复错误：您的预约卡缺少信息,无法自动登记，请补录信息后再预约。";
			break;
		case 137:
			tReStr = "挂号池回复错误：调用广东省中医院珠海医院的服务出错了，请稍候再试或致电12580报障。";
			break;
		case 138:
			tReStr = "挂号池回复错误：锁定号球出错。";
			break;
		case 139:
			tReStr = "挂号池回复错误：医生已停诊，请选择其他排班预约。";
			break;
		case 140:
			tReStr = "不能删除代表“我”的家庭成员";
			break;
		case 141:
			tReStr = "受权码过期";
			break;
		case 142:
			tReStr = "openId与受权码获取的openId不匹配";
			break;
		case 143:
			tReStr = "受权码获取AppId与登录AppId不匹配";
			break;
		case 144:
			tReStr = "平台id错误";
			break;
		case 145:
			tReStr = "平台验证未知错误";
			break;
		case 146:
			tReStr = "注册类型错误";
			break;
		case 147:
			tReStr = "文件格式错误";
			break;
		case 148:
			tReStr = "生成混音出错";
			break;
		case 149:
			tReStr = "htm文件不存在";
			break;
		case 150:
			tReStr = "导入临时表异常";
			break;
		case 151:
			tReStr = "混音临时数据不存在";
			break;
		case 152:
			tReStr = "必须包含bbt音效";
			break;
		case 153:
			tReStr = "音效错误";
			break;
		case 154:
			tReStr = "混音已存在";
			break;
		case 155:
			tReStr = "混音ID错误";
			break;
		case 156:
			tReStr = "保存混音出错";
			break;
		case 157:
			tReStr = "bbt音效数量超出一个";
			break;
		case 158:
			tReStr = "音效总数量超出6个";
			break;
		case 159:
			tReStr = "不是此服务商的客户";
			break;
		case 160:
			tReStr = "此服务商的客户没有填写信息";
			break;
		case 161:
			tReStr = "不是客户买药记录";
			break;
		case 162:
			tReStr = "SQL操作失败";
			break;
		case 163:
			tReStr = "返回数据为空";
			break;
		case 164:
			tReStr = "此记录已删除";
			break;
		case 165:
			tReStr = "发送服务商随访短信失败";
			break;
		case 166:
			tReStr = "添加服务商随访短信失败";
			break;
		case 167:
			tReStr = "不是此服务商的客户买药记录";
			break;
		case 168:
			tReStr = "添加电话随访记录失败";
			break;
		case 169:
			tReStr = "获取服务商客户手机号时，发生异常，此用户尚未绑定手机号";
			break;
		case 170:
			tReStr = "已是此服务商的客户，请勿重复绑定";
			break;
		case 171:
			tReStr = "此客户已经绑定到其他服务商，无法再次绑定";
			break;
		case 172:
			tReStr = "客户账户邦定到服务商失败";
			break;
		case 173:
			tReStr = "不是有效的服务商ID";
			break;
		case 174:
			tReStr = "不是有效的ClientKey";
			break;
		case 175:
			tReStr = "混音配置数据不存在";
			break;
		case 176:
			tReStr = "此客户没有邦定服务商";
			break;
		case 178:
			tReStr = "会员日常任务ID错误";
			break;
		case 179:
			tReStr = "错误的睡眠详情ID";
			break;
		case 180:
			tReStr = "会员金币数量不足";
			break;
		case 181:
			tReStr = "订单不是未付款状态";
			break;
		case 182:
			tReStr = "收货地址错误";
			break;
		case 183:
			tReStr = "分享混音时，混音配置不能包含本地音频";
			break;
		case 184:
			tReStr = "不是该会员的音频";
			break;
		case 185:
			tReStr = "错误的论坛版块ID";
			break;
		case 186:
			tReStr = "会员已经关注此版块";
			break;
		case 187:
			tReStr = "会员未关注此版块";
			break;
		case 188:
			tReStr = "促销类型错误";
			break;
		case 189:
			tReStr = "错误的论坛贴子ID";
			break;
		case 190:
			tReStr = "错误的话题回复ID或该回复已被删除";
			break;
		case 191:
			tReStr = "论坛插入回复的图片失败";
			break;
		case 192:
			tReStr = "论坛插入贴子的图片失败";
			break;
		case 193:
			tReStr = "论坛插入贴子的音乐ID失败";
			break;
		case 194:
			tReStr = "论坛插入贴子的混音ID失败";
			break;
		case 195:
			tReStr = "不是该会员的贴子";
			break;
		case 196:
			tReStr = "已赞过此贴";
			break;
		case 197:
			tReStr = "上传文件大于10M";
			break;
		case 198:
			tReStr = "上传文件失败，请重新上传";
			break;
		case 199:
			tReStr = "插入贴子睡眠ID失败";
			break;
		case 200:
			tReStr = "创建睡眠评诂URL失败";
			break;
		case 201:
			tReStr = "没赞过次贴";
			break;
		case 202:
			tReStr = "错误的贴子混音资源ID";
			break;
		case 203:
			tReStr = "混音配置错误";
			break;
		case 204:
			tReStr = "购买混音失败";
			break;
		case 205:
			tReStr = "购买混音时，支付类型错误";
			break;
		case 206:
			tReStr = "已经购买过此混音";
			break;
		case 207:
			tReStr = "获取微信交易ID失败";
			break;
		case 208:
			tReStr = "获取微信访问令牌失败";
			break;
		case 209:
			tReStr = "获取微信AppId错误";
			break;
		case 210:
			tReStr = "创建微信支付 未知错误";
			break;
		case 211:
			tReStr = "未激上传音频功能";
			break;
		case 212:
			tReStr = "上传音频数量达到上限";
			break;
		case 213:
			tReStr = "QQ健康绑定失败，该帐号已绑定其它QQ号";
			break;
		case 214:
			tReStr = "金币卡无效";
			break;
		case 215:
			tReStr = "使用金币卡时，保存信息失败";
			break;
		case 216:
			tReStr = "金币卡已被使用";
			break;
		case 217:
			tReStr = "抽奖活动ID错误";
			break;
		case 218:
			tReStr = "抽奖活动次数限制";
			break;
		case 219:
			tReStr = "抽奖活动未开始";
			break;
		case 220:
			tReStr = "抽奖活动已结束";
			break;
		case 221:
			tReStr = "奖品ID错误";
			break;
		case 222:
			tReStr = "奖品已被使用";
			break;
		case 223:
			tReStr = "奖品已过期";
			break;
		case 224:
			tReStr = "优惠券ID错误";
			break;
		case 225:
			tReStr = "优惠券已被使用或已过期";
			break;
		case 226:
			tReStr = "没有管理员权限";
			break;
		// The {0} placeholder is returned as it stands; nothing in this method substitutes a value
		// into it.
		case 227:
			tReStr = "被拉进黑名单，解封时间：{0}";
			break;
		case 228:
			tReStr = "已赞过此评论";
			break;
		case 229:
			tReStr = "没赞过此评论";
			break;
		case 230:
			tReStr = "已经举报过了";
			break;
		case 231:
			tReStr = "置顶话题数量超出上限，请取消一个";
			break;
		case 232:
			tReStr = "不是该会员的评论";
			break;
		case 233:
			tReStr = "推荐话题数量超出上限，请取消一个";
			break;
		case 234:
			tReStr = "不能屏蔽自已私信";
			break;
		case 235:
			tReStr = "不能私信自已";
			break;
		case 236:
			tReStr = "已被禁言";
			break;
		case 237:
			tReStr = "已被屏蔽私信";
			break;
		case 238:
			tReStr = "亲！只有经验值一级以上才能发评论，二级以上才能发帖子哦～";
			break;
		case 239:
			tReStr = "激活卡号或密码错误";
			break;
		// Both {0} and {1} stay literal in the returned text, as with case 227.
		case 240:
			tReStr = "激活{0}失败，该卡为{1}激活卡";
			break;
		case 241:
			tReStr = "恭喜您，激活成功了！Sorry，我没能帮您成功刷新后台，劳烦您重新登录一次来手动完成刷新";
			break;
		case 242:
			tReStr = "亲，您已激活过了！Sorry，我没能帮您成功刷新后台，劳烦您重新登录一次来手动完成刷新";
			break;
		case 243:
			tReStr = "话题已被删除";
			break;
		case 244:
			tReStr = "该期没到发布时间";
			break;
		case 245:
			tReStr = "该期没有精选音乐";
			break;
		case 246:
			tReStr = "无精选分类";
			break;
		case 247:
			tReStr = "该分类无精选音乐";
			break;
		case 248:
			tReStr = "排行无精选音乐";
			break;
		case 249:
			tReStr = "已收藏该精选音乐";
			break;
		case 250:
			tReStr = "已错误精选音乐ID";
			break;
		case 251:
			tReStr = "帐号已绑定";
			break;
		case 252:
			tReStr = "帐号未绑定";
			break;
		// The 10001–10053 block is a second range of codes; 10041 here is the value of
		// ERRCODE_NETWORK_ANOMALY.
		case 10001:
			tReStr = "id不在正确的范围之内";
			break;
		case 10002:
			tReStr = "count不在正确的范围之内";
			break;
		case 10003:
			tReStr = "page不在正确的范围之内，最大不超过200";
			break;
		case 10004:
			tReStr = "gender参数错误，m：男、f：女";
			break;
		case 10005:
			tReStr = "words参数错误，字符串不能为空";
			break;
		case 10006:
			tReStr = "不是正确的Email";
			break;
		case 10007:
			tReStr = "不是正确的IP";
			break;
		case 10008:
			tReStr = "参数不能为空";
			break;
		case 10009:
			tReStr = "machineCode不正确";
			break;
		case 10010:
			tReStr = "不是该会员的订单";
			break;
		case 10011:
			tReStr = "订单中没有产品MediXInternalCDKey";
			break;
		case 10012:
			tReStr = "订单不是已付款状态";
			break;
		case 10013:
			tReStr = "CDKey 无效";
			break;
		case 10014:
			tReStr = "激活卡无效";
			break;
		case 10015:
			tReStr = "激活卡被使用的次数已经达到上限";
			break;
		case 10016:
			tReStr = "使用激活卡激活时，保存激活信息失败";
			break;
		case 10017:
			tReStr = "手机号码格式不正确";
			break;
		case 10018:
			tReStr = "此手机号请求激活码过于频繁";
			break;
		case 10019:
			tReStr = "此IP请求激活码过于频繁";
			break;
		case 10020:
			tReStr = "短信验证码错误";
			break;
		case 10021:
			tReStr = "短信验证码过期";
			break;
		case 10022:
			tReStr = "密码格式不正确";
			break;
		case 10023:
			tReStr = "不是正确的短信验证码类型";
			break;
		case 10024:
			tReStr = "用户名格式不正确";
			break;
		case 10025:
			tReStr = "证件信息类型错误";
			break;
		case 10026:
			tReStr = "医院id不能为空";
			break;
		case 10027:
			tReStr = "提交预约挂号到挂号池时，预约订单来源参数不正确";
			break;
		case 10028:
			tReStr = "排班Id不能为空";
			break;
		case 10029:
			tReStr = "用户家庭成员证件卡号不能为空";
			break;
		case 10030:
			tReStr = "真实姓名不能为空";
			break;
		case 10031:
			tReStr = "用户尚未绑定手机号";
			break;
		case 10032:
			tReStr = "提交销售订单时，收货地址中电话号码、手机号码必须填一项";
			break;
		case 10033:
			tReStr = "无效的身份证号码";
			break;
		case 10034:
			tReStr = "无效的社保卡号码";
			break;
		case 10035:
			tReStr = "无效的市民卡号码";
			break;
		case 10036:
			tReStr = "无效的重置密码key";
			break;
		case 10037:
			tReStr = "用户已激活骨传导功能，无需重复激活";
			break;
		case 10038:
			tReStr = "设备型号无效";
			break;
		case 10039:
			tReStr = "设备序列号无效";
			break;
		case 10040:
			tReStr = "AppId无效";
			break;
		case 10041:
			tReStr = "用户已激活，无需重复激活";
			break;
		case 10042:
			tReStr = "获取广告信息时，参数ad_id（广告ID）错误";
			break;
		case 10043:
			tReStr = "获取广告信息时，参数device_resolution（设备分辨率）错误";
			break;
		case 10044:
			tReStr = "服务商搜索客户买药记录时，输入参数记录类型错误";
			break;
		case 10045:
			tReStr = "接口已关闭";
			break;
		case 10046:
			tReStr = "不能拉黑自己";
			break;
		case 10047:
			tReStr = "帖子标题长度错误，长度为4-25个字符之间";
			break;
		case 10048:
			tReStr = "帖子内容长度超出3000个字符";
			break;
		case 10049:
			tReStr = "帖子图片超过9张";
			break;
		case 10050:
			tReStr = "帖子回复内容长度超出200个字符";
			break;
		case 10051:
			tReStr = "帖子回复图片超过4张";
			break;
		case 10052:
			tReStr = "子回复内容长度超出100个字符";
			break;
		case 10053:
			tReStr = "卡号输入有误";
			break;
		// Third range, holding only 20001 and 20002; reStringEN lists neither.
		case 20001:
			tReStr = "挂号池回复错误：所选择的预约已取消,无法再取消预约！";
			break;
		case 20002:
			tReStr = "挂号池回复错误：您当天在同一医疗机构的预约不能超过3个！";
			break;
		// Any code not listed, negative ones included, returns the generic Chinese unknown text
		// with the number appended, e.g. -1 becomes "未知的异常 -1".
		default:
			tReStr = "未知的异常 " + String.valueOf(pErrorCode);
		}
		return tReStr;
	}

	/**
	 * English lookup covering a subset of the Chinese table: 1–31, 50, 93, 94, 108–111, and
	 * selected codes from 146 to 242 and from 10001 to 10053. Codes outside it, including 0, all
	 * of 32–49, 20001 and 20002, return "unknown exception" plus the number. mContext and pMessage
	 * are not read.
	 */
	public static String reStringEN(Context mContext, int pErrorCode , String pMessage) {
		String tReStr = "";
		switch (pErrorCode) {
		// There is no case 0 here, so success maps to the default text in English locales.
		case 1:
			tReStr = "unknown exception";
			break;
		case 2:
			tReStr = "account has been register";
			break;
		case 3:
			tReStr = "invalid account";
			break;
		case 4:
			tReStr = "account no exist";
			break;
		case 5:
			tReStr = "username or password is incorrect";
			break;
		case 6:
			tReStr = "have no permission";
			break;
		case 7:
			tReStr = "hit dirty words";
			break;
		// 8 has its own entry, as in reStringCN.
		case 8:
			tReStr = "The email has already been registered.";
			break;
		case 9:
			tReStr = "Json Analyzing Error.";
			break;
		case 10:
			tReStr = "Email address does not exist.";
			break;
		case 11:
			tReStr = "Data does not exist.";
			break;
		case 12:
			tReStr = "CDKey is not available.";
			break;
		case 13:
			tReStr = "Fail to register your phone number.";
			break;
		case 14:
			tReStr = "Server registration is failed.";
			break;
		case 15:
			tReStr = "Fail to save CDKey when activating MediXInternal.";
			break;
		case 16:
			tReStr = "Fail to change your order status.";
			break;
		case 17:
			tReStr = "Synchronizatian is failed and locked.";
			break;
		case 18:
			tReStr = "Fail to synchronize due to Json or database error.";
			break;
		case 19:
			tReStr = "Not a Family Member.";
			break;
		case 20:
			tReStr = "Database Error.";
			break;
		case 21:
			tReStr = "Fail to save the document.";
			break;
		case 22:
			tReStr = "Fail to change password.  The old password you entered is incorrect.";
			break;
		case 23:
			tReStr = "Fail to change Password.  The new password can't be the same as the old one.";
			break;
		case 24:
			tReStr = "Photo is not belong to the member.";
			break;
		case 25:
			tReStr = "Your phone number has already been registerd, please log in.";
			break;
		case 26:
			tReStr = "Fail to deliver verification code to your mobile phone.";
			break;
		case 27:
			tReStr = "Fail to create verification code.";
			break;
		case 28:
			tReStr = "Fail to add  new account due to database error, or the account has existed.";
			break;
		case 29:
			tReStr = "The familiy member requested is not belong to the account.";
			break;
		case 30:
			tReStr = "Fail to analyze the family member ID.";
			break;
		case 31:
			tReStr = "Your phone number is not registered yet.";
			break;
		// After 31 the table jumps to 50, so codes 32–49 fall to the default.
		case 50:
			tReStr = "The order does not exist.";
			break;
		case 93:
			tReStr = "Your can't apply for new accounts through emails over 5 times per day.";
			break;
		case 94:
			tReStr = "Fail to change Password. The key is invalid, or you don't have rights to change it.";
			break;
		case 108:
			tReStr = "Fail to deliver  email.";
			break;
		case 109:
			tReStr = "The email is unauthorized.";
			break;
		case 110:
			tReStr = "The email has been authorized.";
			break;
		case 111:
			tReStr = "The task is completed.";
			break;
		case 146:
			tReStr = "Wrong Type of Registration.";
			break;
		case 147:
			tReStr = "Wrong Format of Document.";
			break;
		case 148:
			tReStr = "Fail to mix the audios.";
			break;
		case 149:
			tReStr = "HTM document does not exist.";
			break;
		case 150:
			tReStr = "Fail to import temporary tables.";
			break;
		case 151:
			tReStr = "Temporay data of mixed audios does not exist.";
			break;
		case 152:
			tReStr = "The mixed audios must contain BBT audio.";
			break;
		case 153:
			tReStr = "Format of audio is incorrect.";
			break;
		case 154:
			tReStr = "Mixed audios has existed.";
			break;
		case 155:
			tReStr = "ID of Mixed audios is incorrect.";
			break;
		case 156:
			tReStr = "Fail to save mixed audios.";
			break;
		case 157:
			tReStr = "Only one BBT audio can be included in mixed audios.";
			break;
		case 158:
			tReStr = "No more than 6 audios can be included in mixed audios.";
			break;
		case 162:
			tReStr = "Fail to SQL.";
			break;
		case 163:
			tReStr = "No data is returned.";
			break;
		case 164:
			tReStr = "The record has been deleted.";
			break;
		case 174:
			tReStr = "ClientKey is invalid.";
			break;
		case 175:
			tReStr = "Configuration data of mixed audios does not exist.";
			break;
		case 179:
			tReStr = "ID of Sleep Detail Report is invalid.";
			break;
		case 183:
			tReStr = "Local audio should not be included in shared mixed audios.";
			break;
		case 184:
			tReStr = "The audio is not belong to the account.";
			break;
		case 197:
			tReStr = "Document uploaded can not be larger than 10M.";
			break;
		case 198:
			tReStr = "Fail to upload file, please try again.";
			break;
		case 200:
			tReStr = "Fail to create URL for Sleep Assessment.";
			break;
		case 203:
			tReStr = "Configuration Error of Mixed Audios.";
			break;
		case 207:
			tReStr = "Fail to get Wechat order ID.";
			break;
		case 208:
			tReStr = "Fail to get Wechat visit token.";
			break;
		case 209:
			tReStr = "Fail to get Wechat AppID.";
			break;
		case 211:
			tReStr = "You don't have rights to upload audios.";
			break;
		case 212:
			tReStr = "The amount of audios has reached the limit.";
			break;
		case 213:
			tReStr = "Fail to bind your account to QQ Health, as it has been binded to other QQ account.";
			break;
		case 214:
			tReStr = "The coins are invalid.";
			break;
		case 215:
			tReStr = "Fail to save information of coins.";
			break;
		case 216:
			tReStr = "The coins have been used.";
			break;
		case 239:
			tReStr = "The verification code or password is incorrect.";
			break;
		// Unlike case 240 in reStringCN, this text has no placeholders.
		case 240:
			tReStr = "Fail to activate the card. Be sure you are using Card 1.";
			break;
		case 241:
			tReStr = "Conguration! Activation is successful. Please log out and log in again to update the data.";
			break;
		case 242:
			tReStr = "Activation has been  finished.  Please log out and log in again to update the data.";
			break;
		// Only parts of the 10001–10053 range are listed; 10010–10012, for example, reach the
		// default.
		case 10001:
			tReStr = "ID is incorrect.";
			break;
		case 10002:
			tReStr = "COUNT is not in the correct scope.";
			break;
		case 10003:
			tReStr = "PAGE is not in the correct scope and should be no more than 200.";
			break;
		case 10004:
			tReStr = "GENDER is incorrect. M for men, and F for women.";
			break;
		case 10005:
			tReStr = "WORDS is incorrect. It can not be null.";
			break;
		case 10006:
			tReStr = "The format of email is incorrect.";
			break;
		case 10007:
			tReStr = "IP address is incorrect.";
			break;
		case 10008:
			tReStr = "Parameter can not be null.";
			break;
		case 10009:
			tReStr = "MachineCode is incorrect.";
			break;
		case 10013:
			tReStr = "CDKey is not invalid.";
			break;
		case 10014:
			tReStr = "Activation card is invalid.";
			break;
		case 10015:
			tReStr = "Usage count of  activation card has reached the limit.";
			break;
		case 10016:
			tReStr = "Fail to save the activation information.";
			break;
		case 10017:
			tReStr = "The format of phone number is incorrect.";
			break;
		case 10018:
			tReStr = "Activation request from the phone number is too frequently.";
			break;
		case 10019:
			tReStr = "Activation request from the IP address is too frequently.";
			break;
		case 10020:
			tReStr = "Verification code is incorrect.";
			break;
		case 10021:
			tReStr = "Verification code has expired.";
			break;
		case 10022:
			tReStr = "Format of password is incorrect.";
			break;
		case 10023:
			tReStr = "Tpye of verification code is incorrect.";
			break;
		case 10024:
			tReStr = "Format of USERNAME is incorrect.";
			break;
		case 10031:
			tReStr = "No phone number has benn binded to the account.";
			break;
		case 10036:
			tReStr = "Key to reset password is invalid.";
			break;
		case 10037:
			tReStr = "Function of Bone Conduction has been activated.";
			break;
		case 10038:
			tReStr = "Type of instrument is invalid.";
			break;
		case 10039:
			tReStr = "Serial number is invalid.";
			break;
		case 10040:
			tReStr = "AppID is invalid.";
			break;
		case 10041:
			tReStr = "The account has been activated.";
			break;
		case 10042:
			tReStr = "AD_ID parameter is incorrect when getting AD information.";
			break;
		case 10043:
			tReStr = "DEVICE_RESOLUTION parameter is incorrect when getting AD information.";
			break;
		case 10045:
			tReStr = "API has been closed.";
			break;
		case 10053:
			tReStr = "Card number is incorrect.";
			break;
		// Same fallback shape as reStringCN but in English, e.g. 20001 gives "unknown exception
		// 20001".
		default:
			tReStr = "unknown exception " + String.valueOf(pErrorCode);
		}
		return tReStr;
	}
}
