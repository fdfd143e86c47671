/*
 * Builds the request addresses the app calls by pairing name keys with path suffixes. A static
 * initializer fills two pairs of parallel lists and then calls addURL. addURL joins each suffix to
 * Url.ROOT and stores the result in urlMaps under its key, so the map is ready as soon as the
 * class loads. Key holds request parameter names and lookup keys, Value holds path suffixes and
 * fixed values, and Url holds base addresses. updateHuanUCURL rewrites the user-center addresses
 * held in HuanEduUC.UcUrl from a new base while keeping each suffix.
 */
package com.lorvirel.edu.english.util;

import com.lorvirel.edu.uc.HuanEduUC;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class Param {
	
	/**
	 * Paired by index with urlKey_list: entry i is the path suffix for key i, so both lists must
	 * have the same length and the same order.
	 */
	public static ArrayList<String> urlSuiffx_list = new ArrayList<String>();
	
	public static ArrayList<String> urlKey_list = new ArrayList<String>();
	
	/**
	 * Paired by index with huanUCSuiffx_list in the same way; updateHuanUCURL walks this list and
	 * reads the suffix at the same index.
	 */
	public static ArrayList<String> huanUserList = new ArrayList<String>();
	public static ArrayList<String> huanUCSuiffx_list = new ArrayList<String>();
	
	/**
	 * Maps each key in urlKey_list to its full address; only addURL fills it.
	 */
	public static HashMap<String, String> urlMaps = new HashMap<String, String>();
	
	static {
		// The lists take the string values Key and Value hold at class load, so reassigning those
		// public fields later changes neither the lists nor urlMaps.
		urlKey_list.add(Key.QUERY_CLASS_INFO_BY_PARENT_ID);
		urlKey_list.add(Key.QUERY_PACKAGE_INFO_BY_CLASSID);
		urlKey_list.add(Key.QUERY_PACKAGE_DETAILS_BY_PID);
		urlKey_list.add(Key.QUERY_MOVIES_BY_PID);
		urlKey_list.add(Key.SAVE_ORDER);
		urlKey_list.add(Key.GET_ORDER);
		urlKey_list.add(Key.GET_CLASS_CHANNEL_INFO);
		urlKey_list.add(Key.CHECK_APK_UPDATE);
		urlKey_list.add(Key.GET_DOMY_TOKEN_URL);
		urlKey_list.add(Key.GET_ERWEIMACODE);
		urlKey_list.add(Key.QUERY_PAYSTATUS);
		urlKey_list.add(Key.PAY_NOTICES_URL);
		
		urlSuiffx_list.add(Value.QUERY_CLASS_INFO_BY_PARENT_ID);
		urlSuiffx_list.add(Value.QUERY_PACKAGE_INFO_BY_CLASSID);
		urlSuiffx_list.add(Value.QUERY_PACKAGE_DETAILS_BY_PID);
		urlSuiffx_list.add(Value.QUERY_MOVIES_BY_PID);
		urlSuiffx_list.add(Value.SAVE_ORDER);
		urlSuiffx_list.add(Value.GET_ORDER);
		urlSuiffx_list.add(Value.GET_CLASS_CHANNEL_INFO);
		urlSuiffx_list.add(Value.CHECK_APK_UPDATE);
		urlSuiffx_list.add(Value.GET_DOMY_TOKEN_URL);
		urlSuiffx_list.add(Value.GET_ERWEIMACODE);
		urlSuiffx_list.add(Value.QUERY_PAYSTATUS);
		urlSuiffx_list.add(Value.PAY_NOTICES_URL);
		
		/**
		 * 用户中心接口
		 */
		huanUserList.add(Key.USER_SAVE_NOTES);
		huanUserList.add(Key.USER_REGISTER_EDUID);
		huanUserList.add(Key.USER_LOGIN);
		huanUserList.add(Key.USER_2QR_LOGIN);
		huanUserList.add(Key.USER_2QR_REGISTER);
		huanUserList.add(Key.USER_2QR_GET_RESULT);
		huanUserList.add(Key.USER_GET_EDUID_BY_MAC);
		
		huanUCSuiffx_list.add(Value.USER_SAVE_NOTES);
		huanUCSuiffx_list.add(Value.USER_REGISTER_EDUID);
		huanUCSuiffx_list.add(Value.USER_LOGIN);
		huanUCSuiffx_list.add(Value.USER_2QR_LOGIN);
		huanUCSuiffx_list.add(Value.USER_2QR_REGISTER);
		huanUCSuiffx_list.add(Value.USER_2QR_GET_RESULT);
		huanUCSuiffx_list.add(Value.USER_GET_EDUID_BY_MAC);
		
		// Runs last, after both lists are filled; if it ran before the suffixes were added, the
		// first missing index would throw IndexOutOfBoundsException.
		addURL();
	}
	
	/**
	 * Each field holds a string equal to its own name; the fields are public and not final.
	 */
	public static class Key {
		public static String parentId = "parentId";
		public static String pageSize = "pageSize";
		
		public static String classId = "classId";
		public static String pageNo = "pageNo";
		
		public static String huanId = "huanId";
		
		public static String entityId = "entityId";
		public static String entityName = "entityName";
		public static String orderNum = "orderNum";
		public static String buyType = "buyType";
		

		public static String pid = "pid";
		public static String mediaProperty = "mediaProperty";
		
		public static String price = "price";
		public static String paymode = "paymode";
		
		public static String channel = "channel";
		public static String version = "version";
		public static String clientCode = "clientCode";
		
		public static String QUERY_CLASS_INFO_BY_PARENT_ID = "QUERY_CLASS_INFO_BY_PARENT_ID";
		public static String QUERY_PACKAGE_INFO_BY_CLASSID = "QUERY_PACKAGE_INFO_BY_CLASSID";
		public static String QUERY_PACKAGE_DETAILS_BY_PID = "QUERY_PACKAGE_DETAILS_BY_PID";
		public static String QUERY_MOVIES_BY_PID = "QUERY_MOVIES_BY_PID";
		public static String SAVE_ORDER = "SAVE_ORDER";
		public static String GET_ORDER = "GET_ORDER";
		public static String GET_CLASS_CHANNEL_INFO = "GET_CLASS_CHANNEL_INFO";
		public static String CHECK_APK_UPDATE = "CHECK_APK_UPDATE";
		public static String GET_DOMY_TOKEN_URL = "GET_DOMY_TOKEN_URL";
		public static String PAY_NOTICES_URL = "PAY_NOTICES_URL";
		public static String GET_ERWEIMACODE = "GET_ERWEIMACODE";
		public static String QUERY_PAYSTATUS = "QUERY_PAYSTATUS";
		
		
		/**
		 * 用户中心接口
		 */
		public static String USER_SAVE_NOTES = "USER_SAVE_NOTES";
		public static String USER_REGISTER_EDUID = "USER_REGISTER_EDUID";
		public static String USER_LOGIN = "USER_LOGIN";
		
		public static String USER_2QR_LOGIN = "USER_2QR_LOGIN"; //二维码登录
		public static String USER_2QR_REGISTER = "USER_2QR_REGISTER"; //二维码注册
		public static String USER_2QR_GET_RESULT = "USER_2QR_GET_RESULT"; //二维码获取登录状态
		public static String USER_GET_EDUID_BY_MAC = "USER_GET_EDUID_BY_MAC"; //使用mac地址获取eduId
		
	}

	
	/**
	 * Path suffixes that are joined to a base address, plus a few fixed request values.
	 */
	public static class Value {
		public static final String CLIENT_CODE_KZENGLISH = "kzenglish";
		
		public static String PARENT_ID = "10";
		public static String FREE_CLASSID = "100004";
		public static String LOGO_DOMY = "DOMY";
		

		public static String QUERY_CLASS_INFO_BY_PARENT_ID = "/kze_queryClassInfoByParentId.ws";
		public static String QUERY_PACKAGE_INFO_BY_CLASSID ="/kze_queryPackageInfoByClassId.ws";
		public static String QUERY_PACKAGE_DETAILS_BY_PID ="/kze_queryPackageDetailsByPid.ws";
		public static String QUERY_MOVIES_BY_PID = "/kze_queryBoundDetailsByPid.ws";
		public static String SAVE_ORDER = "/kze_saveOrder.ws";
		public static String GET_ORDER = "/kze_getOrder.ws";
		public static String GET_CLASS_CHANNEL_INFO = "/kze_getClassChannelInfo.ws";
		public static String CHECK_APK_UPDATE = "/apkInfo_listInfo.ws";
		/**
		 * This suffix and the next two end with '?', so a query string can follow directly.
		 */
		public static String GET_DOMY_TOKEN_URL = "/wxp_getToken.ws?";
		public static String GET_ERWEIMACODE = "/wxp_initHuanQRcode.ws?";
		public static String QUERY_PAYSTATUS = "/wxp_queryHuanQRorder.ws?";
		public static String PAY_NOTICES_URL = "/wxp_HuanPay.ws";
		

		/**
		 * 用户中心接口后缀
		 */
		public static String USER_SAVE_NOTES = "user_saveNotes.ws";
		/**
		 * Unlike the suffixes above, user-center suffixes have no leading slash, so the base
		 * passed to updateHuanUCURL must supply any separator.
		 */
		public static String USER_REGISTER_EDUID = "user_registerEduId.ws";
		public static String USER_LOGIN = "user_logIn.ws";
		public static String USER_2QR_LOGIN = "jsp/eduLogin.jsp"; //二维码登录
		public static String USER_2QR_REGISTER = "jsp/eduRegister.jsp"; //二维码注册
		public static String USER_2QR_GET_RESULT = "user_getPhoneLoginResult.ws"; //二维码获取登录状态
		public static String USER_GET_EDUID_BY_MAC = "user_logInByMac.ws"; //使用mac地址获取eduId
		
		
		
	}
	
	public static class Url {
		/**
		 * Chosen once, from ConstantUtil.IS_TEST, when Url is initialized; addURL reads it, so a
		 * new ROOT takes effect only on the next addURL call.
		 */
		public static String ROOT = ConstantUtil.IS_TEST ? "http://203.0.113.10:8380/taskInterface"
				: "http://api.example/interface2";
		
		public static String VIDEO_PLAY_HOST_TPS = "http://203.0.113.11:9906/";
		public static String VIDEO_PLAY_HOST__CDN = "http://media.example/ts/";
		
		public static String DOMY_ROOT = "http://partner.example/eduInterface";
		public static String DOMY_HOST = "http://partner.example/eduInterface/";
		
		public static String DOMY_VIDEO_HOST_CDN = "http://video-cdn.example";
		
	}
	
	public static void addURL() {
		// Clearing first makes a repeat call rebuild the map from the current ROOT instead of
		// merging with the old entries.
		if (urlMaps.size() > 0) {
			urlMaps.clear();
		}
		for (int i = 0; i < urlKey_list.size(); i++) {
			// Example: key SAVE_ORDER sits at index 4, so it maps to ROOT followed by
			// /kze_saveOrder.ws.
			urlMaps.put(urlKey_list.get(i), Url.ROOT+urlSuiffx_list.get(i));
			LogUtils.i(urlMaps.get(urlKey_list.get(i)));
		}
	}
	
	/**
	 * 更改用户中心请求地址,保留原后缀
	 * @param url
	 */
	public static void updateHuanUCURL(String url) {
		// Matches each key to its UcUrl field and sets that field to url plus the suffix at the
		// same index; for example, USER_LOGIN becomes a base ending in a slash followed by
		// user_logIn.ws. A key that matches no branch is skipped, and a null url yields addresses
		// that begin with the text null. Only the first and last branches log their result.
		for (int i = 0; i < huanUserList.size(); i++) {
			String key = huanUserList.get(i);
			if (Param.Key.USER_SAVE_NOTES.equals(key)) {
				HuanEduUC.UcUrl.USER_SAVE_NOTES = url + huanUCSuiffx_list.get(i);
				LogUtils.i(HuanEduUC.UcUrl.USER_SAVE_NOTES);
			} else if (Param.Key.USER_REGISTER_EDUID.equals(key)) {
				HuanEduUC.UcUrl.USER_REGISTER_EDUID = url + huanUCSuiffx_list.get(i);
			} else if (Param.Key.USER_LOGIN.equals(key)) {
				HuanEduUC.UcUrl.USER_LOGIN = url + huanUCSuiffx_list.get(i);
			} else if (Param.Key.USER_2QR_LOGIN.equals(key)) {
				HuanEduUC.UcUrl.USER_2QR_LOGIN = url + huanUCSuiffx_list.get(i);
			} else if (Param.Key.USER_2QR_REGISTER.equals(key)) {
				HuanEduUC.UcUrl.USER_2QR_REGISTER = url + huanUCSuiffx_list.get(i);
			} else if (Param.Key.USER_2QR_GET_RESULT.equals(key)) {
				HuanEduUC.UcUrl.USER_2QR_GET_RESULT = url + huanUCSuiffx_list.get(i);
			} else if (Param.Key.USER_GET_EDUID_BY_MAC.equals(key)) {
				HuanEduUC.UcUrl.USER_GET_EDUID_BY_MAC = url + huanUCSuiffx_list.get(i);
				LogUtils.i(HuanEduUC.UcUrl.USER_GET_EDUID_BY_MAC);
			}
		}
	}
}
