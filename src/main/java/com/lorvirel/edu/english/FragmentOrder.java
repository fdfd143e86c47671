/*
 * Shows the monthly price and the two ways to subscribe. xUtils inflates and injects the view in
 * onCreateView. The first time the page becomes visible after that, setUserVisibleHint posts a
 * request for the channel info. The callbacks then switch between the loading, empty and content
 * panes. A parsed ChannelInfo is kept in mChannelInfo, and both pay handlers pass it along as it
 * stands.
 */
package com.lorvirel.edu.english;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorvirel.edu.english.bean.ChannelInfo;
import com.lorvirel.edu.english.util.ConstantUtil;
import com.lorvirel.edu.english.util.DoMyPayUtil;
import com.lorvirel.edu.english.util.GlobalMethod;
import com.lorvirel.edu.english.util.Param;
import com.lorvirel.edu.english.util.QRCodePay;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 资费页：包月价格，二维码订购和大麦在线支付
 */
public class FragmentOrder extends Fragment {

	/**
	 * These fields are filled by ViewUtils.inject in onCreateView, so they are null before the
	 * view exists.
	 */
	@ViewInject(R.id.ragment_order_layout)
	private ViewGroup mContent;
	@ViewInject(R.id.fragment_order_progress)
	private ViewGroup mLoading;
	@ViewInject(R.id.fragment_order_isEmpty)
	private ViewGroup mDataEmpty;
	@ViewInject(R.id.fragment_order_tv_price1)
	private TextView mPrice1;
	@ViewInject(R.id.fragment_order_tv_price2)
	private TextView mPrice2;
	@ViewInject(R.id.onlineLayout)
	private ViewGroup mOnlineLayout;
	@ViewInject(R.id.gragment_order_btn_dinggou)
	private Button mBtnDinggou;

	/**
	 * Null until a load returns a non-empty month price. It is reset to null whenever a response
	 * lacks one.
	 */
	private ChannelInfo mChannelInfo = null;
	/**
	 * Set in onAttach. The pay handlers and the preference reads use it as their Context.
	 */
	private Activity mActivity;

	@OnClick(R.id.gragment_order_btn_dinggou)
	public void onQRPay(View view) {
		// Reads the eduId preference at click time and hands it, with the channel info, to the
		// QR-code payment flow.
		QRCodePay.getInstance().QRPay(mActivity, mChannelInfo, GlobalMethod.getPreferences(mActivity, "eduId"));
	}

	@OnClick(R.id.gragment_order_btn_onlinePay)
	public void onDoMyPay(View view) {
		// Reads eduId and a serial from GlobalMethod on each click, then starts the online payment
		// with the loaded channel info.
		DoMyPayUtil.startDoMyPay(mActivity, GlobalMethod.getPreferences(mActivity, "eduId"),
				GlobalMethod.creatAppSerialNo(mActivity), 1, mChannelInfo);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_order, container, false);
		ViewUtils.inject(this, rootView);
		// 在线支付只在大麦渠道显示
		if (ConstantUtil.UPDATE_TAG.contains(Param.Value.LOGO_DOMY)) {
			mOnlineLayout.setVisibility(View.VISIBLE);
		}
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// A null mContent means the view is not injected yet, and the pager can call this before
		// onCreateView; nothing happens then. Only a visible call with no channel info loads.
		// Later visits just move focus to the order button.
		if (isVisibleToUser && mContent != null && mChannelInfo == null) {
			loadChannelInfo();
		} else if (isVisibleToUser && mContent != null) {
			mBtnDinggou.requestFocus();
		}
	}

	private void loadChannelInfo() {
		// The URL comes from Param.urlMaps, and the POST carries no parameters.
		new HttpUtils().send(HttpMethod.POST, Param.urlMaps.get(Param.Key.GET_CLASS_CHANNEL_INFO),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// Hides the content and empty panes so only the spinner shows while the
						// request runs.
						mContent.setVisibility(View.INVISIBLE);
						mDataEmpty.setVisibility(View.INVISIBLE);
						mLoading.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// mChannelInfo stays null here, so the next visible hint retries the load.
						mLoading.setVisibility(View.INVISIBLE);
						mDataEmpty.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String content = responseInfo.result;
						LogUtils.i("channel info==" + content);
						mLoading.setVisibility(View.INVISIBLE);
						// A body containing the server's error text is treated like an empty one
						// and is not parsed.
						if (!TextUtils.isEmpty(content) && !content.contains("访问出错")) {
							mChannelInfo = JSON.parseObject(content, ChannelInfo.class);
						}
						// Covers a skipped parse, a JSON null and a missing price. Clearing the
						// field lets the next visible hint load again. For example,
						// {"month_price":""} parses but shows the empty pane.
						if (mChannelInfo == null || TextUtils.isEmpty(mChannelInfo.month_price)) {
							mChannelInfo = null;
							mDataEmpty.setVisibility(View.VISIBLE);
						} else {
							// Both price views get the same text; a price of 15 shows as "15元/月".
							mPrice1.setText(mChannelInfo.month_price + "元/月");
							mPrice2.setText(mChannelInfo.month_price + "元/月");
							mContent.setVisibility(View.VISIBLE);
							mBtnDinggou.requestFocus();
						}
					}
				});
	}
}
