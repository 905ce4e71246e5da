/*
 * Holds the app's global settings as public, mutable statics: server base URLs, endpoint names,
 * request parameter names and values, and shared flags. The static block fills two parallel lists
 * in the same order, keys from Param.Key and path suffixes from Param.Value, so index i of one
 * matches index i of the other. updateHuanUCURL walks these lists and writes root plus suffix into
 * the matching fields of HuanEduUC.UcUrl. Those fields hold the combined URLs only after that call
 * has run with a user-center root.
 */
package com.lorvirel.edu.finance.util;

import com.lorvirel.edu.uc.HuanEduUC;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

/**
 * 常量工具类
 * 
 * 
 */
public class ConstantUtil {

	/**
	 * Each key's position must match its suffix's position in huanUCSuiffx_list; adding to one
	 * list without the other breaks the pairing.
	 */
	public static ArrayList<String> huanUserList = new ArrayList<String>();
	public static ArrayList<String> huanUCSuiffx_list = new ArrayList<String>();
	static {
		huanUserList.add(Param.Key.USER_SAVE_NOTES);
		huanUserList.add(Param.Key.USER_REGISTER_EDUID);
		huanUserList.add(Param.Key.USER_LOGIN);
		huanUserList.add(Param.Key.USER_2QR_LOGIN);
		huanUserList.add(Param.Key.USER_2QR_REGISTER);
		huanUserList.add(Param.Key.USER_2QR_GET_RESULT);
		huanUserList.add(Param.Key.USER_GET_EDUID_BY_MAC);
		huanUCSuiffx_list.add(Param.Value.USER_SAVE_NOTES);
		huanUCSuiffx_list.add(Param.Value.USER_REGISTER_EDUID);
		huanUCSuiffx_list.add(Param.Value.USER_LOGIN);
		huanUCSuiffx_list.add(Param.Value.USER_2QR_LOGIN);
		huanUCSuiffx_list.add(Param.Value.USER_2QR_REGISTER);
		huanUCSuiffx_list.add(Param.Value.USER_2QR_GET_RESULT);
		huanUCSuiffx_list.add(Param.Value.USER_GET_EDUID_BY_MAC);
	}

	/**
	 * Builds each URL by plain concatenation with no separator, so any slash must already end
	 * huanUCRoot; e.g. a root of "X/" sets USER_LOGIN to "X/user_logIn.ws".
	 */
	public static void updateHuanUCURL(String huanUCRoot) {
		for (int i = 0; i < huanUserList.size(); i++) {
			String key = huanUserList.get(i);
			// The key chooses which UcUrl field receives the value; a key matching no branch is
			// skipped. Only the first and last branches log the result.
			if (Param.Key.USER_SAVE_NOTES.equals(key)) {
				HuanEduUC.UcUrl.USER_SAVE_NOTES = huanUCRoot + huanUCSuiffx_list.get(i);
				LogUtils.i(HuanEduUC.UcUrl.USER_SAVE_NOTES);
			} else if (Param.Key.USER_REGISTER_EDUID.equals(key)) {
				HuanEduUC.UcUrl.USER_REGISTER_EDUID = huanUCRoot + huanUCSuiffx_list.get(i);
			} else if (Param.Key.USER_LOGIN.equals(key)) {
				HuanEduUC.UcUrl.USER_LOGIN = huanUCRoot + huanUCSuiffx_list.get(i);
			} else if (Param.Key.USER_2QR_LOGIN.equals(key)) {
				HuanEduUC.UcUrl.USER_2QR_LOGIN = huanUCRoot + huanUCSuiffx_list.get(i);
			} else if (Param.Key.USER_2QR_REGISTER.equals(key)) {
				HuanEduUC.UcUrl.USER_2QR_REGISTER = huanUCRoot + huanUCSuiffx_list.get(i);
			} else if (Param.Key.USER_2QR_GET_RESULT.equals(key)) {
				HuanEduUC.UcUrl.USER_2QR_GET_RESULT = huanUCRoot + huanUCSuiffx_list.get(i);
			} else if (Param.Key.USER_GET_EDUID_BY_MAC.equals(key)) {
				HuanEduUC.UcUrl.USER_GET_EDUID_BY_MAC = huanUCRoot + huanUCSuiffx_list.get(i);
				LogUtils.i(HuanEduUC.UcUrl.USER_GET_EDUID_BY_MAC);
			}
		}

	}

	public static String PRE_URL_VIDEO_TPS = "http://203.0.113.10:9906/";
	public static String PRE_URL_VIDEO_CDN = "http://media-cdn.example/ts/";

	/**
	 * Same as PRE_URL_FOR_ANDROID but without the trailing slash; DoMyPayUtil appends endpoint
	 * names directly to the slash form.
	 */
	public static String PRE_URL_FOR_IMAGE = "http://edu-interface.example/interface2";
	public static String PRE_URL_FOR_ANDROID = "http://edu-interface.example/interface2/";

	/**
	 * DOMY_ROOT and DOMY_HOST differ in the same way, by the trailing slash only.
	 */
	public static String DOMY_ROOT = "http://pay-interface.example/eduInterface";
	public static String DOMY_HOST = "http://pay-interface.example/eduInterface/";
	public static String DOMY_VIDEO_HOST_CDN = "http://video-cdn.example/";

	public static String GET_PACKAGE_BY_CLASSID = "finance_queryProductPackageDetail.ws";// 通过班级id获取套餐信息
	public static String GET_BUY_ORDER = "finance_saveOrder.ws";// 创建购买订单

	/**
	 * Unlike the other endpoint names, this one begins with a slash.
	 */
	public static String DOWNLOAD_APK_URL_CHECK_UPDATE = "/apkInfo_listInfo.ws";// 检查更新
	/**
	 * The names ending in "?" have query text appended straight after them; PAY_NOTICE_URL has no
	 * "?".
	 */
	public static String QR_URL = "wxp_initHuanQRcode.ws?";
	public static String QR_STATES_URL = "wxp_queryHuanQRorder.ws?";
	public static String GET_DOMY_TOKEN_URL = "wxp_getToken.ws?";
	public static String PAY_NOTICE_URL = "wxp_HuanPay.ws";

	public static int COLLBORAT_LOGO_INDEXT = 0;

	/**
	 * DoMyPayUtil sets this to true right after it launches the payment screen.
	 */
	public static boolean isFinish = false;

	public static String UPDATE_TAG_DOMY = "DOMY";

	/**
	 * One of the few final fields here; most others can be reassigned at runtime.
	 */
	public static final String CLIENT_CODE_FINANCE_ANDROID = "finance_android";

	// 播放类型
	public static String PLAY_TYPE_CDN = "CDN";

	// Intent Param
	public static String PARAM_PAGE_SIZE = "pageSize";
	/**
	 * Request field names; the PARAM_VALUE_ fields below are values sent with some of them.
	 */
	public static String PARAM_PAGE_NO = "pageNo";
	public static String PARAM_CLASS_ID = "classId";
	public static String PARAM_SIGN = "sign";
	public static String PARAM_PAYMODE = "paymode";
	public static String PARAM_ENTITYID = "entityId";
	public static String PARAM_PRICE = "price";
	public static String PARAM_HUANID = "huanId";
	public static String PARAM_VERSIONS = "versions";
	public static String PARAM_VERSION = "version";
	public static String PARAM_CHANNEL = "channel";

	public static String PARAM_VALUE_SIGN = "android";
	public static String PARAM_VALUE_PAYMODE = "month";
	public static String PARAM_VALUE_CLASSID = "60001";

	/**
	 * Key for network state, with NET_CONNECT and NET_UNCONNECT as its two values.
	 */
	public static String NET_CONNECT_KEY = "net";
	public static String NET_CONNECT = "connect";
	public static String NET_UNCONNECT = "unconnect";

	public static String ENTITY_NAME = "entityName";
	public static String BUYTYPE_KEY = "buyType";
	public static String BUYTYEP_PRODUCT = "product";
	public static String CLIENTCODE = "clientCode";
	/**
	 * DoMyPayUtil uses this as both a form field name and a JSON key.
	 */
	public static final String ORDERNUM = "orderNum";

	public static class Param {

		/**
		 * Each string equals its own field name and serves as an identifier in huanUserList.
		 */
		public static class Key {
			public static String USER_SAVE_NOTES = "USER_SAVE_NOTES";
			public static String USER_REGISTER_EDUID = "USER_REGISTER_EDUID";
			public static String USER_LOGIN = "USER_LOGIN";
			public static String USER_2QR_LOGIN = "USER_2QR_LOGIN";
			public static String USER_2QR_REGISTER = "USER_2QR_REGISTER";
			public static String USER_2QR_GET_RESULT = "USER_2QR_GET_RESULT";
			public static String USER_GET_EDUID_BY_MAC = "USER_GET_EDUID_BY_MAC";
		}

		public static class Value {
			/**
			 * Path suffixes appended to the user-center root; two point to jsp pages instead of
			 * .ws endpoints.
			 */
			public static String USER_SAVE_NOTES = "user_saveNotes.ws";
			public static String USER_REGISTER_EDUID = "user_registerEduId.ws";
			public static String USER_LOGIN = "user_logIn.ws";
			public static String USER_2QR_LOGIN = "jsp/eduLogin.jsp";
			public static String USER_2QR_REGISTER = "jsp/eduRegister.jsp";
			public static String USER_2QR_GET_RESULT = "user_getPhoneLoginResult.ws";
			public static String USER_GET_EDUID_BY_MAC = "user_logInByMac.ws";
		}
	}
}
