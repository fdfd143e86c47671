/*
 * Collects static Android helpers for launching activities, toasts, device and network queries,
 * preferences, version lookup and HTTP posts. The one piece of shared state is a static list of
 * activities: addActivity finishes and drops an earlier instance of the same class before adding,
 * and closeAllActivies finishes and empties the list. creatAppSerialNo reads the huanId saved
 * through savePreference, and initUpdateTagAndCollboratLogoIndext writes ConstantUtil fields from
 * manifest meta-data. Every clearAbsListViewSelectionInt overload funnels into one delayed
 * reflective routine.
 */
package com.lorvirel.edu.task.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;

public class GlobalMethod {
	/**
	 * startActivity，启动一个Activity
	 * 
	 * @param activity
	 */
	public static void startActivity(Activity activity, Class<?> targedClass) {
		// Passes a null bundle, so the intent carries no extras.
		startActivity(activity, targedClass, null);
	}

	public static void startActivity(Context context, Class<?> targedClass, Bundle bundle) {
		Intent intent = new Intent();
		// FLAG_ACTIVITY_CLEAR_TOP brings an instance of the target already in the task to the
		// front and finishes the activities above it, instead of stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, targedClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	public static void showToast(Context context, String toastText) {
		Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
		// Centers the short toast instead of using the default position; the int overload below
		// does the same for a string resource id.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showToast(Context context, int toastText) {
		Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/*
	 * 生成应用流水号：时间 + huanId + 随机数
	 */
	public static String creatAppSerialNo(Context context) {
		// Joins three parts with no separators: the 17-digit timestamp from getTime, the huanId
		// stored in preferences (empty if it was never saved) and a random number from 0 to 998.
		// The random number is not zero-padded, so the length of the serial varies.
		String serialNo = "";
		Random random = new Random();
		serialNo = serialNo + getTime();
		serialNo = serialNo + getPreferences(context, "huanId");
		serialNo = serialNo + random.nextInt(999);

		return serialNo;
	}

	public static final String getTime() {
		// The pattern runs from year down to milliseconds and gives 17 digits. Each call creates
		// its own formatter, so no SimpleDateFormat instance is shared between threads.
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return sdfTime.format(new Date());
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Scans every network the system reports and returns true for the first one that is both
		// connected and available. A null or empty array gives false.
		NetworkInfo[] info = conn.getAllNetworkInfo();
		if (info != null && info.length > 0) {
			for (NetworkInfo mNetworkInfo : info) {
				if (mNetworkInfo.isConnected() && mNetworkInfo.isAvailable()) {
					LogUtils.i("isNetworkAvailable()...mNetworkInfo name = " + mNetworkInfo.getTypeName() + " isAvailable=" + mNetworkInfo.isAvailable()+ " isConnected=" + mNetworkInfo.isConnected()+ " isConnectedOrConnecting=" + mNetworkInfo.isConnectedOrConnecting()+ " getSubtypeName=" + mNetworkInfo.getSubtypeName()+ " isFailover=" + mNetworkInfo.isFailover()+ " isRoaming=" + mNetworkInfo.isRoaming()+ " getState=" + mNetworkInfo.getState());
					return true;
				}
			}
			
			return false;
		} else {
			LogUtils.i("isNetworkAvailable...info is null Or info.length < 0");
			return false;
		}

	}

	public static boolean isNetworkAvailable2(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Unlike isNetworkAvailable, this checks only the active network and only isAvailable,
			// not isConnected. A null context or no active network gives false.
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param pName
	 *            包名
	 * @param launchFlags
	 *            启动标识，如果为-1则不设置
	 */
	public static void openApplicationByPName(Context context, String pName, int launchFlags) {
		PackageManager pm = context.getPackageManager();
		Intent i = new Intent();
		try {
			// This returns null when the package has no launch intent. The null then fails in the
			// calls below, and the empty catch swallows the error, so nothing is launched.
			i = pm.getLaunchIntentForPackage(pName);
			// A value of -1 keeps the flags the package manager set on the launch intent; any
			// other value replaces all of them.
			if (launchFlags != -1) {
				i.setFlags(launchFlags);
			}

			context.startActivity(i);

			LogUtils.i(i.getAction() + i.getCategories().toString() + i.getFlags());
		} catch (Exception e) {
		}
	}

	/**
	 * 保存键值到本地偏好设置
	 */
	public static void savePreference(Context mContext, String key, String value) {
		// This method and getPreferences both use the private "eduPreference" file, so a value
		// saved here is read back there. commit writes synchronously.
		SharedPreferences preference = mContext.getSharedPreferences("eduPreference", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = preference.edit();
		edit.putString(key, value);
		edit.commit();

	}

	/**
	 * 从本地偏好设置读取值
	 */

	public static String getPreferences(Context mContext, String key) {

		SharedPreferences preference = mContext.getSharedPreferences("eduPreference", Context.MODE_PRIVATE);

		// A missing key yields an empty string, never null.
		return preference.getString(key, "");
	}

	/**
	 * 获取终端硬件自带的序列号
	 * 
	 * @param context
	 * @return
	 */
	public static String getSerialno(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// When the device id is null, a fixed string is returned instead, so callers get a
		// non-null value.
		if (tm.getDeviceId() == null) {
			return "123456";
		} else {
			return tm.getDeviceId();
		}
	}

	/**
	 * 获取Android版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getOSSoftwareVersion(Context context) {
		// The prefix and the release are joined with no space, so release 9 gives "Android9".
		return "Android" + Build.VERSION.RELEASE;
	}

	/**
	 * 获取设备型号
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceName(Context context) {
		return Build.MODEL;
	}

	/**
	 * 获取运营商编号
	 * 
	 * @param context
	 * @return
	 */
	public static String getOperateCode(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the SIM operator's MCC and MNC digits as one string.
		return tm.getSimOperator();
	}

	/**
	 * 获得网络类型
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetworkType(Context context) {
		String netWorkType = null;

		try {
			ConnectivityManager conn = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conn.getActiveNetworkInfo();

			// Wi-Fi yields "wifi", and any other type yields its lowercased extra info, such as an
			// APN name for mobile data. Any exception, including no active network or missing
			// extra info, gives null.
			String typeName = info.getTypeName();
			netWorkType = typeName.toLowerCase();
			if (!netWorkType.equals("wifi")) {
				netWorkType = info.getExtraInfo().toLowerCase();
			}
		} catch (Exception e) {
			netWorkType = null;
		}

		return netWorkType;
	}

	public static String getLocalIPAddress() {
		try {
			// Returns the first non-loopback IPv4 address in interface order and skips IPv6
			// addresses. Null means that none was found or that enumeration failed.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress instanceof Inet4Address) {
							return inetAddress.getHostAddress();
						}
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("BaseScanTvDeviceClient", ex.toString());
		}
		return null;
	}

	// 获取外网ip地址
	public static String getPublicIpAddress() {
		try {
			URL infoUrl = new URL("http://city.ip138.com/city.asp");
			HttpURLConnection httpConnection = (HttpURLConnection) infoUrl.openConnection();

			// Any status other than 200 falls through and returns null.
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = httpConnection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
				StringBuilder strber = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null)
					strber.append(line + "\n");

				inStream.close();
				if (TextUtils.isEmpty(strber)) {
					return null;
				} else {
					// 从反馈的结果中提取出IP地址
					int start = strber.indexOf("[");
					// Takes the text between the first "[" and the next "]". For a page containing
					// "Your IP: [abc] here" the result is "abc"; if either bracket is missing, the
					// result is null.
					int end = strber.indexOf("]", start + 1);
					if (start < 0 || end < 0) {
						return null;
					}
					return strber.substring(start + 1, end);
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 读取本地资源的图片
	 * 
	 * @param context
	 * @param resourceId
	 * @return
	 */
	public static Bitmap readBitMap(Context context, int resourceId) {

		BitmapFactory.Options opt = new BitmapFactory.Options();

		// RGB_565 stores two bytes per pixel instead of four and drops alpha. The purgeable and
		// input-shareable flags let older platform versions reclaim the pixel memory.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		// 获取资源图片

		InputStream is = context.getResources().openRawResource(resourceId);

		return BitmapFactory.decodeStream(is, null, opt);
	}

	/**
	 * Shared registry of open activities, filled by addActivity and emptied by closeAllActivies.
	 * getActivities returns this same list, not a copy.
	 */
	static private List<Activity> activities = new ArrayList<Activity>();

	/**
	 * 添加activity 至list集合中
	 * 
	 * @param activity
	 */
	public static void addActivity(Activity activity) {
		// An earlier activity of the same class is removed and finished before the new one is
		// added. The break right after the removal matters, because continuing the for-each over
		// the modified list could throw ConcurrentModificationException.
		for (Activity act : activities) {
			if (act.getClass().getName().equals(activity.getClass().getName())) {
				activities.remove(act);
				act.finish();
				break;
			}
		}
		activities.add(activity);
	}

	/**
	 * 获取已经打开的activity
	 * 
	 * @return
	 */
	public static List<Activity> getActivities() {
		return activities;
	}

	/**
	 * 关闭所有的已经打开的Activity
	 */
	public static void closeAllActivies() {
		if (activities != null && activities.size() > 0) {
			// Finishes each activity, then clears the list so later calls see it empty.
			for (Activity act : activities) {
				act.finish();
			}
			activities.clear();
		}
	}

	/**
	 * 获取MAC地址，依次尝试以太网卡、无线网卡和蓝牙
	 * 
	 * @param context
	 * @return
	 */
	public static String getMacAddress(Context context) {
		String mac = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				// Only interfaces whose name contains "eth" are read, and the first one with a
				// hardware address wins. Its bytes become colon-separated two-digit lowercase hex,
				// so the bytes 0x0A to 0x0F give 0a:0b:0c:0d:0e:0f.
				if (intf.getName().toLowerCase().contains("eth")) {
					byte[] ha = intf.getHardwareAddress();
					if (ha != null) {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < ha.length; i++) {
							if (i > 0) {
								sb.append(":");
							}
							sb.append(String.format("%1$02x", ha[i]));
						}
						mac = sb.toString().toLowerCase();
						Log.i("getMacAddress...", "getMacAddress..以太网卡MAC=" + mac);
						break;
					}
				}
			}
			// A blank value, or one containing four zero octets, counts as unusable, so Wi-Fi and
			// then Bluetooth are tried in turn. The last value read is returned even if it is
			// still unusable.
			if (TextUtils.isEmpty(mac) || mac.contains("00:00:00:00")) {
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				mac = info.getMacAddress();
				Log.i("getMacAddress...", "getMacAddress..无线网卡MAC=" + mac);
			}
			if (TextUtils.isEmpty(mac) || mac.contains("00:00:00:00")) {
				BluetoothAdapter blta = BluetoothAdapter.getDefaultAdapter();
				if (blta != null) {
					mac = blta.getAddress();
					Log.i("getMacAddress...", "getMacAddress..蓝牙MAC=" + mac);
				}
			}
			return mac;
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return mac;
	}

	/**
	 *                获取版本号
	 * @return  当前应用的版本号
	 */
	public static int getVersionCode(Context context) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			// A failure gives -1 here and null from getVersionName below.
			return info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;

	}

	/**
	 * 获取版本号名称
	 * @return       版本号名称
	 */
	public static String getVersionName(Context context) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}


	/**
	 *          修改文件或者文件夹的权限
	 * @param permission  权限
	 * @param path        文件路径
	 */
	public static void chmodPath(String permission,String path){
		String command = "chmod "+permission +" "+path;
		Runtime runtime = Runtime.getRuntime();
		try{
			// exec starts chmod without waiting for it or checking its exit status; only a failure
			// to start it is logged.
			runtime.exec(command);
		}catch(Exception e){
			e.printStackTrace();
			Log.i("GlobalMethod", "chmodPath fault1 msg="+e);
		}
	}


	/**
	 *      判断类名为className的Activity是不是正在运行的Activity
	 * @param context
	 * @param className
	 * @return
	 */
	public static boolean isActionActivty(Context context,String className){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares only the top activity of the most recent task, by full class name.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity; 
            Log.d("Common", "isActionActivty()...in task top activity class name ="+topActivity.getClassName()+" className="+className); 
            if (topActivity.getClassName().equals(className)) {
                return true;
            }
        }
		return false;
	}

	/**
	 *       获取屏幕宽度
	 */
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Width in physical pixels of the default display.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static Object getMetaDataValue(Context context, String name) {  
		PackageManager packageManager = context.getPackageManager();  
		Object value = null;  
		try {  
			// Returns null when the manifest has no meta-data, has no entry for name, or the
			// package lookup fails.
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),  PackageManager.GET_META_DATA);  
			if(applicationInfo!=null && applicationInfo.metaData!=null){  
				value = applicationInfo.metaData.get(name);   
			}  
		} catch (PackageManager.NameNotFoundException e) {  
			Log.e("getMetaDataValue()", "Could not read the name in the manifest file...."+e); 
		}  
		return value;  
	} 

	/**
	 *    用来设置更新渠道标识  我们UPDATE_TAG标识是由版本号和渠道组成  现在用渠道来区分哪个是7PO
	 */
	public static void initUpdateTagAndCollboratLogoIndext(Context mContext) {
		String umeng_channel = "STANDARD";
		Object obj = getMetaDataValue(mContext, "UMENG_CHANNEL");
		if (null != obj) {
			umeng_channel = obj.toString();
		}
		// The tag is EDU_VERSIONS, an underscore and the UMENG_CHANNEL meta-data, or STANDARD when
		// that entry is absent. For example, "Lexue3.0_STANDARD" matches neither check below and
		// gives logo index 0. 7PO is tested before HDP, so a tag containing both gets index 1.
		ConstantUtil.UPDATE_TAG = ConstantUtil.EDU_VERSIONS + "_"
				+ umeng_channel;

		/** 包含7PO则归集logo索引为1 */
		if (ConstantUtil.UPDATE_TAG.contains("7PO")) {
			ConstantUtil.COLLBORAT_LOGO_INDEXT = 1;
		} else if (ConstantUtil.UPDATE_TAG.contains("HDP")) {

			/** 包含HDP则归集logo索引为2 */
			ConstantUtil.COLLBORAT_LOGO_INDEXT = 2;
		} else {

			/** 包含其它则归集logo索引为0 */
			ConstantUtil.COLLBORAT_LOGO_INDEXT = 0;
		}
	}
	
	public static String get5RandomNo() {
		String randomNo = "";
		Random random = new Random();
		for (int x = 0; x < 5; x++) {
			// Appends five digits, each from nextInt(9), so each digit is 0 through 8. Leading
			// zeros are kept because the result is a string.
			randomNo = randomNo + random.nextInt(9);
		}
		return randomNo;
	}

	/**
	 *       把元转换成分
	 */
	public static String fromYuanToFen(String yuan) {
		String fen ="";
		NumberFormat nf;
		try {
			nf = NumberFormat.getInstance();
			// Parsing follows the default locale's number format. "12.5" parses to 12.5,
			// multiplies to 1250.0, and formats without grouping or fraction digits as "1250". A
			// parse failure returns an empty string.
			Number n = nf.parse(yuan);
			n = n.doubleValue()*100;
			nf.setGroupingUsed(false);
			nf.setMaximumFractionDigits(0);
			fen = nf.format(n);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return fen;
	}
	/**
	 * 判断http响应结果
	 */
	public static boolean isSucceedForHttpResponse(String result) {
		boolean isSucceed = false;

		// 非空判断
		if (!TextUtils.isEmpty(result)) {

			// 取出code
			JSONObject jsonResponse = JSON.parseObject(result);
			// Success means the JSON field code equals "200". Null or empty input gives false
			// without any parsing.
			String code = jsonResponse.getString("code");

			if ("200".equals(code)) {
				isSucceed = true;
			}
		}

		return isSucceed;
	}
	
	
	public static boolean isInstalledApp(Context context, String packageName) {
		try {
			// A null or empty package name counts as not installed, and the package manager is
			// never asked.
			if(packageName==null || "".equalsIgnoreCase(packageName)){
				return false;
			}
			
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			if (packageInfo != null) {
				Log.i("is Installed App....", "is Installed App...pkgname=="+packageName);
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return false;
	}

	
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares only the first 30 running services, by full class name, so a service beyond
		// those 30 reads as not running.
		List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(30);
		if (serviceList.size()<=0) {	
			return false;	
		}
		for (int i = 0; i < serviceList.size(); i++) {
		if (serviceList.get(i).service.getClassName().equals(className)) {
			isRunning = true;
			break;	
			}	
		}
		return isRunning;
	}
	
	/**
	 *    清除选择
	 */
	public static void clearAbsListViewSelectionInt(final AbsListView absListView,final long sleepTime,final Integer initSelectionPostion) {	
		// The Handler binds to the calling thread's looper, so the caller needs a thread with a
		// Looper, normally the UI thread. The runnable runs there after sleepTime milliseconds.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					// 通过反射调用隐藏方法setSelectionInt(-1)清除选中项
					Class<AbsListView> c = (Class<AbsListView>) Class.forName("android.widget.AbsListView");
					// setSelectionInt is hidden, so every declared method with that name is made
					// accessible and invoked with INVALID_POSITION to clear the selection. Any
					// failure is only printed.
					Method[] methods = c.getDeclaredMethods();  
					for (Method method : methods) {
						if("setSelectionInt".equals(method.getName())) {
							method.setAccessible(true);
							method.invoke(absListView, AbsListView.INVALID_POSITION);
						}
					}
					// A non-null position refocuses the list, including touch-mode focus, and
					// selects that position after the clearing.
					if (initSelectionPostion!=null) {
						absListView.requestFocus();
						absListView.requestFocusFromTouch();
						absListView.setSelection(initSelectionPostion);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, sleepTime);
	}
	
	/**
	 *    清除选择
	 */
	public static void clearAbsListViewSelectionInt(final AbsListView absListView) {
		// No delay and no reselection.
		clearAbsListViewSelectionInt(absListView, 0, null);
	}
	
	/**
	 *    清除选择
	 */
	public static void clearAbsListViewSelectionInt(final AbsListView absListView,final long sleepTime) {
		// Waits sleepTime, then reselects position 0 after the clearing.
		clearAbsListViewSelectionInt(absListView, sleepTime, 0);
	}
	
	/**
	 *    清除选择
	 */
	public static void clearAbsListViewSelectionInt(final AbsListView absListView,final Integer initSelectionPostion) {
		// No delay; reselects the given position, or nothing when it is null.
		clearAbsListViewSelectionInt(absListView, 0, initSelectionPostion);
	}
	
	
	/** 请求网络
	 *
	 * @param urlStr
	 * @param params
	 */
	public static void loadData(String urlStr,RequestParams params,RequestCallBack<String> callback){
		// Each call creates a new HttpUtils and sends an asynchronous POST; the result and any
		// error arrive through callback.
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, urlStr, params, callback);
	}
}
