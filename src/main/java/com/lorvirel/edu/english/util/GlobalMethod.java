/*
 * App-level helpers built on the task module's GlobalMethod, whose getPreferences and
 * getMetaDataValue they call. They set the channel tags in ConstantUtil, start the task screen
 * with the stored eduId, and build a poster dialog. They also manage one shared progress dialog
 * through a static field, so showing a new dialog first dismisses the old one.
 */
package com.lorvirel.edu.english.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.edu.english.R;

/**
 * 空中英语的公共方法：通用的方法在任务模块的GlobalMethod中，这里只有本应用自己的方法
 */
public class GlobalMethod extends com.lorvirel.edu.task.utils.GlobalMethod {

	/** 当前显示的进度对话框 */
	private static Dialog progressDialog = null;

	/**
	 *    设置升级渠道标识和归集logo索引：UPDATE_TAG由版本号和渠道组成
	 */
	public static void initUpdateTagAndCollboratLogoIndext(Context mContext) {
		// Without an UMENG_CHANNEL meta-data entry the channel stays STANDARD, giving UPDATE_TAG =
		// EDU_VERSIONS + "_STANDARD".
		String umeng_channel = "STANDARD";
		Object obj = getMetaDataValue(mContext, "UMENG_CHANNEL");
		if (null != obj) {
			umeng_channel = obj.toString();
		}
		ConstantUtil.UPDATE_TAG = ConstantUtil.EDU_VERSIONS + "_" + umeng_channel;

		// The checks run in order, so a tag containing both 7PO and HDP gets index 1; any other
		// tag gets 0. Code that reads UPDATE_TAG, such as FragmentOrder.onCreateView, sees this
		// value only after this method has run.
		if (ConstantUtil.UPDATE_TAG.contains("7PO")) {
			ConstantUtil.COLLBORAT_LOGO_INDEXT = 1;
		} else if (ConstantUtil.UPDATE_TAG.contains("HDP")) {
			ConstantUtil.COLLBORAT_LOGO_INDEXT = 2;
		} else {
			ConstantUtil.COLLBORAT_LOGO_INDEXT = 0;
		}
	}

	/**
	 *    打开我的任务
	 */
	public static void startMyTask(Context context) {
		Intent intent = new Intent(context, com.lorvirel.edu.task.activity.MainActivity.class);
		// Passes the stored eduId under the huanId key, together with this app's client code.
		intent.putExtra(Param.Key.huanId, getPreferences(context, "eduId"));
		intent.putExtra(Param.Key.clientCode, Param.Value.CLIENT_CODE_KZENGLISH);
		context.startActivity(intent);
	}

	/**
	 *    活动海报对话框
	 */
	public static Dialog getEventPlaningPoster(Activity activity, String url) {
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_welcome_poster, null);
		Dialog dialog = new Dialog(activity, R.style.common_dialog);
		dialog.setContentView(view);
		// BitmapHelp loads the image asynchronously. The dialog is returned unshown, so the caller
		// must call show().
		BitmapHelp.getBitmapUtils(activity).display((ImageView) view.findViewById(R.id.image_welcomePoster), url);
		return dialog;
	}

	public static void showProgressDialog(Activity activity) {
		// No handler is passed, so cancelling this dialog sends no message.
		showProgressDialog(activity, null, activity.getString(R.string.please_wait));
	}

	/**
	 *    显示进度对话框，用户取消时给handler发送消息5
	 */
	public static void showProgressDialog(Context context, final Handler handler, String message) {
		// Dismisses any open dialog first, so at most one progress dialog is referenced at a time.
		cancelProgressDialog();
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		((TextView) view.findViewById(R.id.progress_message)).setText(message);
		progressDialog = new Dialog(context, R.style.common_dialog);
		progressDialog.setContentView(view);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Clears the shared field so a later cancelProgressDialog finds nothing to
				// dismiss.
				progressDialog = null;
				if (handler != null) {
					handler.sendEmptyMessage(5);
				}
			}
		});
		progressDialog.show();
	}

	public static void cancelProgressDialog() {
		// Does nothing when no dialog is showing. Clearing the field keeps a second call from
		// dismissing again.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
