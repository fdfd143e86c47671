/*
 * Shows one task card and lets the user sign in for that task. onAttach takes the TaskInfo
 * argument and treats the host activity as an OnTaskFinshedListener. initView fills the texts and
 * the status icon from the TaskInfo. A click on bt_ok posts huanId, clientCode and taskId to ROOT
 * + SIGN_IN through GlobalMethod.loadData. A response body of exactly "0" counts as success and is
 * reported through onTaskFinshed(true).
 */
package com.lorvirel.edu.task.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirel.edu.task.R;
import com.lorvirel.edu.task.bean.TaskInfo;
import com.lorvirel.edu.task.utils.GlobalMethod;
import com.lorvirel.edu.task.utils.Param;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

public class TaskFragment extends Fragment implements View.OnClickListener {
	RelativeLayout rll_all;
	TextView tv_addone, tv_title, tv_nature, tv_rewardcount, tv_summary, tv_finishedtimes,
			tv_finishstatus;
	Button bt_ok;
	TaskInfo taskInfo;
	View rootView;
	private Animation animation;
	/**
	 * Stays null when the host activity does not implement the interface, because the
	 * ClassCastException in onAttach is swallowed.
	 */
	OnTaskFinshedListener onTaskFinshedListener;
	private String huanId, clientCode;
	ImageView iv_status;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		taskInfo = (TaskInfo) getArguments().get("info");
		try {
			onTaskFinshedListener = (OnTaskFinshedListener) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.animation_addone);
		// A cached root is detached from its previous parent and reused, so initView and the
		// listener setup run only once per fragment instance.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_task, container, false);
			initView(rootView);
			bt_ok.setOnClickListener(this);
			// bt_ok takes focus when the card is first built.
			bt_ok.requestFocus();
		}
		return rootView;
	}

	private void initView(View rootView) {
		rll_all = (RelativeLayout) rootView.findViewById(R.id.rll_all);
		tv_addone = (TextView) rootView.findViewById(R.id.tv_addone);
		tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		tv_nature = (TextView) rootView.findViewById(R.id.tv_nature);
		tv_rewardcount = (TextView) rootView.findViewById(R.id.tv_rewardcount);
		tv_summary = (TextView) rootView.findViewById(R.id.tv_summary);
		tv_finishedtimes = (TextView) rootView.findViewById(R.id.tv_finishedtimes);
		tv_finishstatus = (TextView) rootView.findViewById(R.id.tv_finishstatus);
		bt_ok = (Button) rootView.findViewById(R.id.bt_ok);
		iv_status = (ImageView) rootView.findViewById(R.id.iv_status);
		// 设置标题
		tv_title.setText(taskInfo.getName());
		// 设置性质
		tv_nature.setText(taskInfo.getNature());
		// 设置贝壳奖励
		tv_rewardcount.setText(taskInfo.getRewardcount());
		// 设置内容
		tv_summary.setText(taskInfo.getSummary());

		String finishedtimes, model;
		model = taskInfo.getModel();
		// Sign-in mode shows signintotal + "次" and consumption mode shows finishtimes + "元". Both
		// use the label "累计" plus the model's first two characters, e.g. "签到模式" gives "累计签到：".
		// Login mode is fixed at "1/1", and any other model shows finishedtimes/finishtimes, e.g.
		// 2 and 5 give "2/5".
		if (model.contains("签到模式") || model.contains("消费模式")) {
			if (model.contains("签到模式")) {
				finishedtimes = taskInfo.getSignintotal()+"次";
			} else {
				finishedtimes = taskInfo.getFinishtimes()+"元";
			}
			model = "累计"+model.substring(0, 2)+"：";
		} else if(model.contains("登录模式")) {
			finishedtimes = "1/1";
			model = "任务进度：";
		}else {
			finishedtimes = taskInfo.getFinishedtimes() + "/"
					+ taskInfo.getFinishtimes();
			model = "任务进度：";
		}

		// Status strings other than KEEPING, FINISH and NOFINISH leave the icon and button as the
		// layout defines them; KEEPING does not change bt_ok.
		if (taskInfo.getTaskStatus().equals("KEEPING")) {
			iv_status.setImageResource(R.drawable.you);
			iv_status.setVisibility(View.VISIBLE);
		} else if (taskInfo.getTaskStatus().equals("FINISH")) {
			iv_status.setVisibility(View.VISIBLE);
			bt_ok.setVisibility(View.GONE);
			iv_status.setImageResource(R.drawable.yes);
		} else if (taskInfo.getTaskStatus().equals("NOFINISH")) {
			// An unfinished sign-in task keeps its button so it can still be signed; other
			// unfinished tasks show only the icon.
			if (taskInfo.getModel().contains("签到模式")) {
				bt_ok.setVisibility(View.VISIBLE);
				iv_status.setVisibility(View.GONE);
			}else {
				iv_status.setVisibility(View.VISIBLE);
				bt_ok.setVisibility(View.GONE);
			}
			
			// Set for every NOFINISH task, including sign-in ones where the icon is hidden.
			iv_status.setImageResource(R.drawable.no);
		}

		tv_finishstatus.setText(model);
		tv_finishedtimes.setText(finishedtimes);
		bt_ok.setOnClickListener(this);
	}

	private void signin() {
		// Credentials are read from preferences at click time, not when the fragment attaches.
		huanId = GlobalMethod.getPreferences(getActivity(), Param.Key.huanId);
		clientCode = GlobalMethod.getPreferences(getActivity(),
				Param.Key.clientCode);
		RequestParams params = new RequestParams();
		params.addBodyParameter(Param.Key.huanId, huanId);
		params.addBodyParameter(Param.Key.clientCode, clientCode);
		params.addBodyParameter(Param.Key.taskId, taskInfo.getId());
		GlobalMethod.loadData(Param.Url.ROOT + Param.Url.SIGN_IN, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						LogUtils.i("签到url=" + Param.Url.SIGN_IN
								+ Param.Key.huanId + "=" + huanId + "&"
								+ Param.Key.clientCode + "=" + clientCode + "&"
								+ Param.Key.taskId + "=" + taskInfo.getId());
						super.onStart();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LogUtils.i("签到onFailure=" + msg);
						GlobalMethod.showToast(getActivity(),
								R.string.singin_fail);
						// Re-enabled so the user can retry after a network failure.
						bt_ok.setClickable(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("签到成功=" + responseInfo.result);
						String result = responseInfo.result;
						// Only the exact body "0" means success; anything else, including an empty
						// body, shows singin_fail and re-enables the button.
						if (!TextUtils.isEmpty(result)
								&& result.equals("0")) {
							// Left unclickable after success, so this card cannot send the same
							// sign-in again.
							bt_ok.setClickable(false);
							onTaskFinshedListener.onTaskFinshed(true);
						} else {
							GlobalMethod.showToast(getActivity(),
									R.string.singin_fail);
							bt_ok.setClickable(true);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Clicks are matched by comparing the view's tag to "bt_ok"; the only view given this
		// listener is bt_ok.
		if (v.getTag().toString().equals("bt_ok")) {
			// Disabled before the request starts, so repeated clicks do not send duplicate
			// sign-ins while one is in flight.
			bt_ok.setClickable(false);
			signin();
		}
	}

	/**
	 * Implemented by the host activity; this class calls it only after a successful sign-in,
	 * always with true.
	 */
	public interface OnTaskFinshedListener {
		void onTaskFinshed(Boolean finished);
	}
}
