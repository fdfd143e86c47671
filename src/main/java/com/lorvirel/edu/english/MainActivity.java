/*
 * Runs the main screen of the app. On first launch it only hands off to the welcome screen and
 * records that it has been seen. Afterwards it shows three pages in a ViewPager that is kept in
 * step with a RadioGroup nav bar, whose fourth button opens the task screen instead of a page.
 * During creation it looks up a user id for the header, asks the server for an event poster and
 * checks for a newer version. Upgrade and exit share one dialog, whose views the download
 * callbacks reuse to show progress before the package is handed to the system installer.
 */
package com.lorvirel.edu.english;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorvirel.edu.english.adapter.FragmentViewPagerAdapter;
import com.lorvirel.edu.english.bean.MyApkInfo;
import com.lorvirel.edu.english.util.CachePathUtil;
import com.lorvirel.edu.english.util.ConstantUtil;
import com.lorvirel.edu.english.util.GlobalMethod;
import com.lorvirel.edu.english.util.Param;
import com.lorvirel.edu.uc.HuanEduUC;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements BuyBtnCallListener {

	/**
	 * Each nav button's tag holds its index as a string, and both listeners parse it to map
	 * buttons to pages.
	 */
	@ViewInject(R.id.rg_nav_content) private RadioGroup mRadioGroup;
	
	@ViewInject(R.id.mViewPager) private ViewPager mViewPager;
	
	/**
	 * Pages in nav order. Index 0 is cast to FragmentHome and index 2's view is searched for the
	 * online pay button in onKeyDown, so reordering breaks those casts and lookups.
	 */
	private List<Fragment> fragments = null;
	
	@ViewInject(R.id.tv_huanId) private TextView mHuanId;
	
	private Activity mContext;
	
	/**
	 * 导航中“任务”按钮的位置
	 */
	private static final int MYTASK_POSITION = 3;
	
	/**
	 * Set only by the id lookup callback, so it is still null when onCreate tests it and the
	 * lookup branch is taken.
	 */
	private String mEduId;
	
	/**升级和退出共用的提示对话框*/
	private Dialog commonDialog = null;
	/**
	 * Like the dialog and progress fields around it, this is reassigned on every showCommonDialog
	 * call, so the download callbacks always act on the most recently built dialog.
	 */
	private TextView commonDialogText = null;
	private TextView loadApkProgressTV = null;
	@ViewInject(R.id.collaborat_logo) private ImageView collaborat_logo;
	@ViewInject(R.id.main_versions_name) private TextView main_versions_name;
	private ProgressBar updateDialogProgressBar = null;
	/**
	 * Kept so the dialog's cancel button can stop a running download.
	 */
	HttpHandler downloadHttpHandler = null;
	/**
	 * Index of the selected page. Both nav listeners write it, and onResume re-selects it; it
	 * starts at 0.
	 */
	private int checkedPosition;
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		
		//判断是否是首次启动。
		if (TextUtils.isEmpty(GlobalMethod.getPreferences(MainActivity.this, "welcomed"))) {
			//如果是首次启动，则启动欢迎页面。
			Intent intent = new Intent();
			// Passes its own class name so the welcome screen knows what to open next. The flag is
			// saved before finishing, so the welcome screen appears only once.
			intent.setClassName(MainActivity.this, WelcomeActivity.class.getName());
			intent.putExtra(WelcomeActivity.MAIN_ACTIVITY_URL, MainActivity.class.getName());
			startActivity(intent);
			//保存已经启动过的标记。
			GlobalMethod.savePreference(MainActivity.this, "welcomed", "welcomed");
			MainActivity.this.finish();
		} else {
			LogUtils.i("onCreate...");
			mContext = this;
			setContentView(R.layout.activity_main);  
			// Injection must follow setContentView so the annotated fields resolve to views in
			// this layout.
			ViewUtils.inject(this);
			//关闭Activity自动页面统计
			MobclickAgent.openActivityDurationTrack(false);
			
			// Sets the update tag used by the id lookup and checkAppUpdate, and the level that
			// picks the logo's background image.
			GlobalMethod.initUpdateTagAndCollboratLogoIndext(mContext);
			collaborat_logo.getBackground().setLevel(ConstantUtil.COLLBORAT_LOGO_INDEXT);
			main_versions_name.setText("版本号："+GlobalMethod.getVersionName(mContext));
			String versions = "kzenglish";
			HuanEduUC.getInstance().initUserNotes(mContext, versions);
			if (TextUtils.isEmpty(mEduId)) {
				mHuanId.setText(String.format(getString(R.string.huanId), "登录中..."));
				// On success the callback shows the id and saves it in preferences; on failure it
				// shows a failure label.
				HuanEduUC.getInstance().getEduIdByMac(this, ConstantUtil.UPDATE_TAG, new HuanEduUC.UcCallback() {
					
					@Override
					public void postResult(int what, boolean isSucceed, String eduId) {
						if (isSucceed && !TextUtils.isEmpty(eduId)) {
							mEduId = eduId;
							LogUtils.i("eduId = "+eduId);
							// Only the part before the first underscore is shown, so 12345_tv
							// becomes 12345. An id starting with an underscore is shown whole,
							// because the check needs a position above 0.
							if (eduId.indexOf("_") > 0) {
								mHuanId.setText(String.format(getString(R.string.huanId), eduId.substring(0, eduId.indexOf("_"))));
							} else {
								mHuanId.setText(String.format(getString(R.string.huanId), eduId));
							}
							GlobalMethod.savePreference(mContext, "eduId", eduId);
						} else {
							mHuanId.setText(String.format(getString(R.string.huanId), "登录失败！"));
							LogUtils.i("自动注册用户ID...失败！！！！");
						}
					}
				});
			} else {
				if (mEduId.indexOf("_") > 0) {
					mHuanId.setText(String.format(getString(R.string.huanId), mEduId.substring(0, mEduId.indexOf("_"))));
				} else {
					mHuanId.setText(String.format(getString(R.string.huanId), mEduId));
				}
			}
			fragments = new ArrayList<Fragment>();
			fragments.add(new FragmentHome());
			fragments.add(new FragmentFree());
			fragments.add(new FragmentOrder());
			// Keeps one page on each side of the current page alive.
			mViewPager.setOffscreenPageLimit(1);
			FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), mViewPager, fragments);
			
			//设置viewpager界面切换动画时间
			adapter.setScrollerDuration(1000);
	
			// Keeps the nav bar in step when the page changes by paging. This is skipped while the
			// task button is checked or when the matching button is already checked.
			adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
	
				@Override
				public void onExtraPageSelected(int i) {
					
					RadioButton rb = (RadioButton) findViewById(mRadioGroup.getCheckedRadioButtonId());
					
					int index = Integer.parseInt((String) rb.getTag());
					LogUtils.i("onExtraPageSelected...i: "+i+"  radioButton.getTag()===="+index);
					if (index != MYTASK_POSITION && index != i) {
						checkedPosition = i;
						((RadioButton) mRadioGroup.getChildAt(i)).setChecked(true);
						LogUtils.i("设置导航选中。。。。");
					}
				}
			});
		
			// Moves the pager to the checked button's page. The task button has no page, so it is
			// left to its own click listener.
			mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					RadioButton rb = (RadioButton) findViewById(group.getCheckedRadioButtonId());
					
					int index = Integer.parseInt((String) rb.getTag());
					LogUtils.i("nav onCheckedChanged...radioButton.getTag()==" + index);
					if (index != MYTASK_POSITION) {
						checkedPosition = index;
						mViewPager.setCurrentItem(index);
					}
				}
			});	
			
			((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
			
			// The fourth nav button opens the task screen on click rather than changing pages.
			mRadioGroup.getChildAt(MYTASK_POSITION).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (v != null) {
						GlobalMethod.startMyTask(mContext);
					}	
				}
			});
			
			// Both requests run asynchronously, and either may put a dialog over the home page.
			loadEventPlanningPoster();
			
			checkAppUpdate();
		}
	}  
	
	
	/**
	 * Runs only when the network is up, and posts with no body; failures are only logged.
	 */
	private void loadEventPlanningPoster() {
		if (GlobalMethod.isNetworkAvailable(this)) {
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Param.Url.ROOT+"/kze_queryPosterByPid.ws", new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.i("poster onFailure="+msg);
				}

				@Override
				public void onSuccess(ResponseInfo<String> poster) {
					LogUtils.i("poster="+poster.result);
					String posterInfo = poster.result;
					// Responses that are empty or contain the server's error text are ignored.
					// Otherwise a non-empty poster url opens the poster dialog.
					if (!TextUtils.isEmpty(posterInfo) && !posterInfo.contains("访问出错")) {
						JSONObject json = JSON.parseObject(posterInfo);
						if (json.containsKey("poster")) {
							String url = json.getString("poster");
							if (!TextUtils.isEmpty(url)) {
								GlobalMethod.getEventPlaningPoster(MainActivity.this, url).show();
							}
						}
					}
				}
			});
		}
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks the saved page's button. If that button was not already checked, the nav
		// listener also moves the pager back to its page.
		MobclickAgent.onResume(this); 
		((RadioButton) mRadioGroup.getChildAt(checkedPosition)).setChecked(true);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}
	
	
	/**
	 * 返回键：首页导航被选中且首页能退回一级目录时只退回，
	 * 否则弹出退出确认对话框。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtils.i("onKeyDown keyCode=" + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_ESCAPE:
			// A true result from backFirstClass means the home page handled the back step itself.
			// Any other case asks to exit, including missing fields or another nav page being
			// selected. Back is consumed either way.
			if (fragments == null || fragments.isEmpty() || mRadioGroup == null
					|| (R.id.main_rb1 != mRadioGroup.getCheckedRadioButtonId())
					|| !((FragmentHome)fragments.get(0)).backFirstClass()) {
				showCommonDialog(1, MainActivity.this, null, null);
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// On the order page, moves focus from the online pay button to the task button and
			// consumes the key; otherwise the default handling runs.
			if (fragments != null && !fragments.isEmpty() && mRadioGroup != null && (R.id.main_rb3 == mRadioGroup.getCheckedRadioButtonId()) &&
					fragments.get(2).getView().findViewById(R.id.gragment_order_btn_onlinePay).hasFocus()) {
				mRadioGroup.getChildAt(MYTASK_POSITION).requestFocus();
				mRadioGroup.getChildAt(MYTASK_POSITION).requestFocusFromTouch();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void onTransferMsg() {
		// Called through BuyBtnCallListener, and moves the pager to the task position.
		mViewPager.setCurrentItem(MYTASK_POSITION);
	}
	
	
	/**
	 * 检测升级
	 */
	private void checkAppUpdate() {
		
		// Sends the update tag as versions. The upgrade dialog opens only when the server's
		// versionCode is higher than the installed one: server 12 against installed 11 prompts,
		// but 11 against 11 does not.
		LogUtils.i("checkAppUpdate...UPDATE_TAG==" + ConstantUtil.UPDATE_TAG);
		RequestParams params = new RequestParams();
		params.addBodyParameter("versions", ConstantUtil.UPDATE_TAG);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Param.urlMaps.get(Param.Key.CHECK_APK_UPDATE),params, 
			new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.e("checkAppUpdate...onFailure...." + msg);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					LogUtils.i("checkAppUpdate...result ::: " + result);
					if (!TextUtils.isEmpty(result) && !result.contains("访问出错")) {
						//解析应用的版本号。
						int versionCode = GlobalMethod.getVersionCode(mContext);
						MyApkInfo myApkInfo = JSON.parseObject(result,MyApkInfo.class);

						if(myApkInfo != null && myApkInfo.getVersionCode() > versionCode) {
							showCommonDialog(0, MainActivity.this, myApkInfo.getVersionName(), myApkInfo.getCdnaddress());
						}

					}
				}
			}
		);
	}
	
	
	/**
	 * 显示升级或退出提示对话框
	 * 
	 * @param index  0为升级提示，1为退出提示
	 * @param activity
	 * @param versionName
	 * @param link 升级apk的下载地址
	 */
	public void showCommonDialog(final int index, final Activity activity, String versionName, final String link) {
		// Any dialog already showing is cancelled and replaced, so the shared fields point at the
		// new one.
		final View view = (LayoutInflater.from(activity)).inflate(R.layout.dialog_apk_update, null);
		if (commonDialog != null && commonDialog.isShowing()) {
			commonDialog.cancel();
		} 
		
		commonDialog = new Dialog(activity, R.style.common_dialog);
		commonDialog.setContentView(view);
		
		ImageButton btnConfirm = (ImageButton)view.findViewById(R.id.dialog_apk_update_btn_confirm);
		ImageButton btnCancel = (ImageButton)view.findViewById(R.id.dialog_apk_update_btn_cancel);
		commonDialogText = (TextView)view.findViewById(R.id.dialog_apk_update_text_content);
		//更新apk进度
		updateDialogProgressBar = (ProgressBar)view.findViewById(R.id.dialog_apk_update_progressBar);
		loadApkProgressTV = (TextView)view.findViewById(R.id.load_apk_progress);
		
		// Starts in prompt state; the download's onStart switches the dialog to the progress view.
		commonDialogText.setVisibility(View.VISIBLE);
		updateDialogProgressBar.setVisibility(View.GONE);
		
		switch (index) {
		case 0:
			//升级
			commonDialogText.setText(getString(R.string.update_apk_text, versionName));
			break;
		case 1:
			//显示退出
			commonDialogText.setText(getString(R.string.exit_text));
			break;
		}
		
		// Closes the dialog, and for an upgrade also stops a running download.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (commonDialog != null && commonDialog.isShowing()) {
					commonDialog.cancel();
				}
				
				//取消下载
				if (index == 0 && downloadHttpHandler != null && !downloadHttpHandler.isStopped())
				{
					downloadHttpHandler.stop();
				}
			}
		});
		
		// For an upgrade, starts the download and leaves the dialog open to show progress. For
		// exit, closes the dialog and finishes the given activity.
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (index) {
					case 0:
						downloadApk(link);
						break;
					case 1:
						if (commonDialog != null && commonDialog.isShowing()) {
							commonDialog.cancel();
						}
						activity.finish();
						break;
					default:
						break;
				}
			}
		});
		commonDialog.show();
	}
	
	
	/**
	 * 下载应用
	 * @param lownloadUrl
	 */
	public void downloadApk(String lownloadUrl) {
		HttpUtils http = new HttpUtils();
		
		String apkName = lownloadUrl.substring(lownloadUrl.lastIndexOf("/"));
		final String  filePath = CachePathUtil.getUpdateApkCachePath(getApplicationContext())+apkName;
		// Resumes into an existing file and may rename it to a name the server gives, so on
		// success the path is read from the result rather than from filePath.
		downloadHttpHandler = http.download(lownloadUrl,
				filePath,
		    true, // 如果目标文件存在，断点续传
		    true, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名
		    new RequestCallBack<File>() {
				
				// Last reported total, reused on success to fill the bar.
				private long mTotal = 0;

				@Override
		        public void onStart() {
					LogUtils.i("downloadApk onStart...");
					// Progress is shown only while the dialog is showing. Making it non-cancelable
					// keeps back from dismissing it during the download.
					if (commonDialog != null && commonDialog.isShowing()) {
						commonDialogText.setVisibility(View.GONE);
						updateDialogProgressBar.setVisibility(View.VISIBLE);
						loadApkProgressTV.setVisibility(View.VISIBLE);
						commonDialog.setCancelable(false);
					 }
		        }

		        @Override
		        public void onLoading(long total, long current, boolean isUploading) {
		        	LogUtils.i("downloadApk onLoading...total=" + total + " current=" + current
		        			+ " isUploading=" + isUploading);
		        	if (commonDialog != null && commonDialog.isShowing()) {
		        		mTotal = total;
		        		updateDialogProgressBar.setMax((int)total);
		        		updateDialogProgressBar.setProgress((int)current);
		        		// Integer percent, so 512 of 2048 bytes shows 25%.
		        		loadApkProgressTV.setText("已下载 \t"+ 100*current/total+"%");
		        	}
		        }

		        @Override
		        public void onSuccess(ResponseInfo<File> responseInfo) {
		        	
		        	//下载完成，就将进度条设置为最大
		        	updateDialogProgressBar.setMax((int)mTotal);
		        	updateDialogProgressBar.setProgress((int)mTotal);
		        	loadApkProgressTV.setVisibility(View.GONE);
		        	commonDialog.setCancelable(true);
		            String path = responseInfo.result.getPath();//下载文件的本地路径。
		            // Mode 644 lets other users read the file.
		            GlobalMethod.chmodPath("644",path);
		            LogUtils.i("开始启动安装....");
					installUpdateApk(new File(path));
					
		            LogUtils.i("downloaded:" + responseInfo.result.getPath());
		            
		        }


		        @Override
		        public void onFailure(HttpException error, String msg) {
		        	LogUtils.i("download Failure:" + msg);
		        	//文件已完整下载过时直接安装
		        	if (error.getExceptionCode() == 416 && "maybe the file has downloaded completely".equals(msg)) {
		        		final File apkFile = new File(filePath);
		        		installUpdateApk(apkFile);
		        	}
		        }
		});
	}
	
	/**安装升级 */
	private void installUpdateApk(File f) {
		// Opens the package with the system installer in a new task after widening the file and
		// folder permissions. A missing file or a failed launch shows a toast, and the dialog is
		// closed in every case.
		LogUtils.e("升级apk绝对路径=="+f.getAbsolutePath());
		if (f.exists()) {
			GlobalMethod.chmodPath("644", f.getPath());
			// Mode 755 on the folder lets other users reach the file inside it.
			GlobalMethod.chmodPath("755", f.getParent());
			try {
				LogUtils.i("开始启动安装....");
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
				mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e("安装失败！！！启动安装时出错....");
				Toast.makeText(mContext, "安装失败！！！系统不支持第三方安装APK！！", Toast.LENGTH_SHORT).show();
			}
		} else {
			LogUtils.e("安装失败！！！apk文件不存在！！！！");
			Toast.makeText(mContext, "安装失败！！！apk文件不存在！！！！", Toast.LENGTH_SHORT).show();
		}
			
		if (commonDialog != null && commonDialog.isShowing()) {
			commonDialog.cancel();
		}
	}
}
