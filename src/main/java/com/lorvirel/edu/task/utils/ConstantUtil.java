/*
 * Holds shared string and int constants for pay modes, order types, purchase and collection flags,
 * product item layouts and request keys. It also holds some non-final static fields that other
 * code can overwrite at runtime.
 */
package com.lorvirel.edu.task.utils;

/**
 * GlobalMethod.initUpdateTagAndCollboratLogoIndext overwrites UPDATE_TAG and
 * COLLBORAT_LOGO_INDEXT, so read them after that call; before it they hold the empty tag and index
 * 0.
 */
public class ConstantUtil {

	//是否检查升级
	public static boolean IS_CHECK_UPDATE = true;
	//是否是测试环境
	public static boolean IS_TEST = false;
	//升级渠道标识
	public static String UPDATE_TAG = "";
	//乐学版本号
	public static String EDU_VERSIONS = "Lexue3.0";
	//支付方式-月
	public static final String PAYMODE_MONTH = "month";
	//支付方式-季
	public static final String PAYMODE_SEASON = "season";
	//支付方式-半年
	public static final String PAYMODE_HALFYEAR = "halfyear";
	//支付方式-年
	public static final String PAYMODE_YEAR = "year";
	//支付方式-永久
	public static final String PAYMODE_FOREVER = "forever";
	
	
	//是否购买或收藏标记位
	public static final String BUY_COLLECT = "-1";
	//是否购买或收藏标记位
	public static final String BOUGHT_COLLECTED = "0";
	
	//是否已收藏标记位
	public static final String COLLECTED = "collect";
	
	//收藏历史记录Type标记位
	public static final String HISTORY = "history";
	

	//支付方式积分充值编码
	public static final String ORDERTYPE_INTEGRAL="integral";
	//支付方式线上支付编码
	public static final String ORDERTYPE_ONLINE="online";
	//支付方式话费支付编码
	public static final String ORDERTYPE_PHONE="phone";
	
	public static final String COMMON_FLAG = "commonPackageListUI";
	
	//普通商品item
	public static final int PRODUCT_ITEM_LAYOUT_NORMAL = 0;

	//搜索结果商品item
	public static final int PRODUCT_ITEM_LAYOUT_SEARCH = 1;
	
	//猜你喜欢商品item
	public static final int PRODUCT_ITEM_LAYOUT_LIKE = 2;
	
	//0：免费背景样式
	public static final int PRODUCT_ITEM_TAG_FREE_BG = 0;
	
	//1：价格背景样式
	public static final int PRODUCT_ITEM_TAG_PRICE_BG = 1;
	
	//归集的logo图标
	public static int COLLBORAT_LOGO_INDEXT = 0;
	
	/**
	 * Title codes 1 to 5 are not final, so any code can reassign them, and comparisons against
	 * them use whatever value is current.
	 */
	public static int THREE_LEVEL_TITLE_PAID = 1;
	public static int THREE_LEVEL_TITLE_SKIN = 2;
	public static int THREE_LEVEL_TITLE_STORE = 3;
	public static int THREE_LEVEL_TITLE_DETAILS = 4;
	public static int THREE_LEVEL_TITLE_WATCHED_HISTORY = 5;
	
	public static final String PACKAGES_TYPE_KEY = "type";
	
	//pid的key值
	public static final String PID = "pid";
	
	/**
	 * Starts empty and is not final; the shown code keeps it apart from the huanId value that
	 * GlobalMethod reads from preferences.
	 */
	public static String HUAN_ID = "";
}
