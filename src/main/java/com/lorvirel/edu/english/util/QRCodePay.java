/*
 * Runs a QR-code payment for a monthly subscription: QRPay posts the order, receives a QR image
 * URL and an order number, and shows them in a dialog. When the order still waits for a scan, a
 * background thread polls the payment status every 5 seconds. Each parsed reply goes to mHandler,
 * which shows toasts, closes the dialog, or switches it to a manual confirm-payment state. The
 * singleton's fields are shared by the HTTP callbacks, the polling thread and the dialog
 * listeners. isQuery gates every status request, and setting isVisiblePay to true ends polling.
 */
package com.lorvirel.edu.english.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorvirel.edu.english.R;
import com.lorvirel.edu.english.bean.ChannelInfo;
import com.lorvirel.edu.english.bean.QrcodeInfo;
import com.lorvirel.edu.english.bean.QueryQrInfo;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

/**
 * 二维码支付
 * */
public class QRCodePay{
	
	private static QRCodePay instance = null;
	
	/**
	 * Lazily creates one shared instance without synchronization, so every payment reuses the same
	 * state.
	 */
	public static QRCodePay getInstance(){
		if(instance==null){
			instance=new QRCodePay();
		}
		return instance;
	}
	
	/**
	 * Message codes for mHandler; a QueRen message carries a QueryQrInfo in its bundle under
	 * "queryQrInfo".
	 */
	final int MESSAGE_FALID = -2000;
	final int QueRen = 0x2710;
	final int TIMEOUT = 0x4e20;
	
	/**
	 * Last reply parsed by queryHuanQRstatus; mHandler reads it again on failure and timeout.
	 */
	private QueryQrInfo queryQrInfo;    //二维码查询状态
	private QrcodeInfo qrCode;
	private TextView qrHint;
	
	private ChannelInfo mChannelInfo = null;
	
	
	/**
	 * True shows the pay button for a manual check and makes the polling loop exit; false means
	 * the order is awaiting a scan and is polled.
	 */
	volatile boolean isVisiblePay = false;
	
	Context context;
	
	Dialog qrDialog;

	private Button qrCodePayBut;
	String subject = "欢网教育《空中英语教室》系列包月服务";
	
	/**
	 * While false, queryHuanQRstatus sends nothing and drops the replies of requests already
	 * running.
	 */
	volatile boolean isQuery = true;
	
	/** The polling thread of the current order */
	private volatile Thread lunXun;
	
	boolean isClickPayButton = false;
	
	String WAIT_SCAN_CODE = "WAIT_SCAN_CODE";
	String WAIT_BUYER_PAY = "WAIT_BUYER_PAY";

	String TRADE_CLOSED = "TRADE_CLOSED";
	
	public static final String CLIENT_CODE_KZENGLISH = "kzenglish";
	
	private final String ORDER_STATUS_CLOSE = "close";
	private final String ORDER_STATUS_OPEN = "open";
	
	private final String PAY_00 = "00";    // 核销成功00
	private final String PAY_01 = "01";    // 未支付01
	private final String PAY_02 = "02";    // 已支付未核销02
	private final String PAY_03 = "03";    // 交易关闭
	
	/**
	 * The context is kept for the dialog, toasts and handler; info supplies the entity id and
	 * month_price.
	 */
	public void QRPay(final Context context, ChannelInfo info, String huanId){
		this.context=context;
    	
    	RequestParams params = new RequestParams();
	  	params.addBodyParameter(Param.Key.huanId, huanId);
	  	params.addBodyParameter(Param.Key.entityId, info.getClass_key_id());
	  	params.addBodyParameter(Param.Key.entityName, subject);
	  	params.addBodyParameter(Param.Key.buyType, "apk");
	  	params.addBodyParameter(Param.Key.price,info.month_price);
	  	params.addBodyParameter(Param.Key.paymode,"month");
	  	params.addBodyParameter(Param.Key.clientCode,CLIENT_CODE_KZENGLISH);
	  	params.addBodyParameter(Param.Key.channel,ConstantUtil.UPDATE_TAG);
	  	params.addBodyParameter(Param.Key.version,GlobalMethod.getVersionName(context));
	  	
	  	HttpUtils httpUtils = new HttpUtils();
	  	httpUtils.send(HttpRequest.HttpMethod.POST,
	  			Param.urlMaps.get(Param.Key.GET_ERWEIMACODE),
	  			params,
	  		    new RequestCallBack<String>() {

	  	    @Override
	  	    public void onStart() {
	  	        super.onStart();
	  	    }

	  	    @Override
	  	    public void onFailure(HttpException exception, String result) {
	  	    	LogUtils.i("二维码支付获取二维码result=="+result);
	  	    }
            
	  	    @Override
	  	    public void onSuccess(ResponseInfo<String> responseInfo) {
	  	    	LogUtils.i("二维码支付获取二维码result=="+responseInfo.result);
	  	    	qrCode = JSON.parseObject(responseInfo.result, QrcodeInfo.class);
	  	    	LogUtils.i("二维码支付获取二维码判断==code:"+qrCode.getCode()+"status:"+qrCode.getStatus());
	  	    	if(!TextUtils.isEmpty(qrCode.getQrcode())){
	  	    		// "null" is compared as text. For example, code "01" starts polling, while
	  	    		// code "00" with a status other than WAIT_SCAN_CODE shows the pay button
	  	    		// without polling.
	  	    		if(qrCode.getCode().equals("01")||qrCode.getCode().equals("null")||qrCode.getStatus().equals(WAIT_SCAN_CODE)){
	  	    			isVisiblePay = false;
	  	    			// Resetting time gives each new order a fresh budget of 36 rounds.
	  	    			time = 0;
		  	    		startLunXun();
	  	    		}else{
	  	    			isVisiblePay = true;
	  	    		}
	  	    		showQRCodeDialog();
	  	    	}else{
	  	    		LogUtils.i("QR URL IS NULL");
	  	    		showToastCenter(R.string.qr_url_null);
	  	    	}
	  	    }
	  	    
	  	});
	}
	
	/**
	 * 展示二维码支付对话框
	 * */
	private void showQRCodeDialog() {

		// An open dialog is reused unchanged, so a second QRPay while it shows does not update the
		// displayed image or order number.
		if(qrDialog == null){
			View view = ((LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_pay_qrcode,
						null);
			qrDialog = new Dialog(context, R.style.common_dialog);
			qrDialog.setContentView(view);
			BitmapUtils bitmap = new BitmapUtils(context);
			ImageView qrCodeImage = (ImageView) qrDialog.findViewById(R.id.qrcode_images);
			bitmap.display(qrCodeImage, qrCode.getQrcode());
			
			// Back key, the cancel button and closeQRCodeDialog all end here, which stops any
			// further queries.
			qrDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					qrDialog = null;
					isQuery = false;
					stopQuery(null);
				}
			});
			
			qrHint = (TextView) qrDialog.findViewById(R.id.qrcode_hint);
			qrCodePayBut = (Button) qrDialog.findViewById(R.id.qrcode_pay);
			TextView qrOrderId = (TextView) qrDialog.findViewById(R.id.orderId);
			qrOrderId.setText(qrCode.getOrderNum());
			
			if(isVisiblePay){
				qrCodePayBut.setVisibility(View.VISIBLE);
				qrHint.setText(R.string.have_pay_order);
				qrCodePayBut.requestFocus();
				qrCodePayBut.requestFocusFromTouch();
			}else{
				qrCodePayBut.setVisibility(View.GONE);
				qrHint.setText(R.string.qrcode_hint);
			}
			
			qrCodePayBut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LogUtils.i("正在确认中，请稍后……");
					// Re-enabling isQuery lets one query run even after polling stopped. With
					// isVisiblePay true, its reply shows "no pay" for statuses 01 and 02 and stops
					// again.
					if(qrCode!=null){
						isQuery = true;
						isClickPayButton=true;
						queryHuanQRstatus(qrCode.getOrderNum());
						GlobalMethod.showProgressDialog(QRCodePay.this.context,mHandler,QRCodePay.this.context.getString(R.string.please_wait_ok));
					}
				}
			});

			qrDialog.findViewById(R.id.qrcode_cancel_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// cancel() runs the cancel listener, which already nulls qrDialog and clears
					// isQuery.
					qrDialog.cancel();
					qrDialog=null;
				}
			});

			qrDialog.show();
		}
	}
	
	private void startLunXun() {
		isQuery = true;
		// Each call replaces lunXun. An older thread finds after its sleep that it is no longer
		// current and exits, so only the newest order keeps querying.
		lunXun = new Thread(new Runnable() {
			@Override
			public void run() {

				// Polling stops when isQuery is cleared, when isVisiblePay turns true, when a newer
				// order has started its own polling, or after 36 rounds of about 5 s each (roughly 3
				// minutes); at time 36 TIMEOUT is posted instead of another query.
				while(isQuery&&time<=36){	
					if(!isVisiblePay){
					// Trace: time starts at 0 and whatOption raises it before each query, so
					// queries run at 1 through 36 and this check fires on the following pass.
					if(time==36){
						mHandler.sendEmptyMessage(TIMEOUT);
						break;
					}
					whatOption();
					// Checked after the sleep because a newer startLunXun may have replaced lunXun
					// during it.
					if(lunXun!=Thread.currentThread()){
						break;
					}
					queryHuanQRstatus(qrCode.getOrderNum());
					}else{
						break;
					}
				}
			}
		});
		lunXun.start();
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the instance, and the
	 * toasts and view updates below must run on the main thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			LogUtils.i("pay handler what="+msg.what);
			switch (msg.what) {
			case MESSAGE_FALID:
				// Passes the last successful reply, so the dialog enters the manual state only if
				// an earlier query succeeded; with null it only stops querying.
				stopQuery(queryQrInfo);
				showToastCenter(R.string.data_is_notaviable);
				break;
			case 5:
				stopQuery(queryQrInfo);
				break;
			case QueRen:   //确认
				// While polling, PAY_01 is ignored and PAY_02 shows a waiting progress dialog.
				// Once isVisiblePay is true, both statuses end querying.
				QueryQrInfo qrInfo = (QueryQrInfo)msg.getData().get("queryQrInfo");
				if(qrInfo.getPayStatus().equals(PAY_00)){
					showToastCenter(R.string.success_pay);
					closeQRCodeDialog();
				}else if(qrInfo.getPayStatus().equals(PAY_01)){
					if(isVisiblePay){
						showToastCenter(R.string.no_pay);
						stopQuery(qrInfo);
					}
				}else if(qrInfo.getPayStatus().equals(PAY_02)){
					if(isVisiblePay){
						showToastCenter(R.string.no_pay);
						stopQuery(qrInfo);
					}else{
						LogUtils.i("正在支付中，请稍后……");
						// The cast requires context to be an Activity, otherwise a
						// ClassCastException is thrown.
						GlobalMethod.showProgressDialog((Activity)context,mHandler,context.getString(R.string.please_wait_pay));
					}
				}else if(qrInfo.getPayStatus().equals(PAY_03)){
					showToastCenter(R.string.order_time_out);
					closeQRCodeDialog();
				}
				break;
			case TIMEOUT:   //超时
				// A timeout does not close the dialog; stopQuery switches it to manual
				// confirmation when a reply exists.
				stopQuery(queryQrInfo);
				break;
            default:
				break;
			}
		};
	};
	
	/**
	 * 通过欢网订单查询二维码支付状态
	 * */
	private void queryHuanQRstatus(String orderNum) {
		// Checked before every request, so clearing isQuery stops both polled and manual queries.
		if(TextUtils.isEmpty(orderNum)||!isQuery){			
			return;
		}
		RequestParams qParams = new RequestParams();
		qParams.addBodyParameter(Param.Key.orderNum,orderNum);
	  	HttpUtils httpUtils = new HttpUtils();
	  	httpUtils.send(HttpRequest.HttpMethod.POST,Param.urlMaps.get(Param.Key.QUERY_PAYSTATUS),qParams,new RequestCallBack<String>() {
	  	    @Override
	  	    public void onFailure(HttpException exception, String result) {
	  	    	LogUtils.d("QR Status Error=="+result);
	  	    	mHandler.sendEmptyMessage(MESSAGE_FALID);
	  	    }
            
	  	    @Override
	  	    public void onSuccess(ResponseInfo<String> status) {
	  	    	LogUtils.i("QR Status onSuccess=="+status.result);
	  	    	String payStatus = status.result;
	  	    	if(!TextUtils.isEmpty(payStatus)){
	  	    		// Stored in the shared field even when isQuery is false, so later failure or
	  	    		// timeout handling may see this reply.
	  	    		queryQrInfo = JSON.parseObject(status.result, QueryQrInfo.class);
	  	    		if(queryQrInfo!=null&&isQuery){
	  	    			Message mes = new Message();
	  	    			// 0x2710 equals QueRen.
	  	    			mes.what=0x2710;
	  	    			Bundle bundle = new Bundle();
	  	    			bundle.putSerializable("queryQrInfo", queryQrInfo);
	  	    			mes.setData(bundle);
	  	    			mHandler.sendMessage(mes);
	  	    		}
	  	    	}
	  	    }
	  	});
	}
	/**
	 * Rounds already done for the current order; the polling thread writes it and QRPay resets it.
	 */
	int time = 0;
	private void whatOption() {
		try {
			// Raised before sleeping, so the loop's limit counts rounds already started.
			++time; //已查询的次数
			// An interrupt only ends the wait early; the next query then runs at once.
			Thread.sleep(1000*5);//两次查询间隔时间
		} catch (InterruptedException e) {
		}
	}
	
	private void showToastCenter(int stringId){
		Toast toast=Toast.makeText(context, stringId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * With null, only the progress dialog is cancelled and isQuery cleared. With a reply and a
	 * showing dialog, isVisiblePay turns true, ending the polling loop. The hint follows the QR
	 * status (WAIT_BUYER_PAY or WAIT_SCAN_CODE); any other status leaves the hint unchanged.
	 */
	private void stopQuery(QueryQrInfo queryQrInfo){
		GlobalMethod.cancelProgressDialog();
		if(queryQrInfo!=null){
        	if((qrDialog!=null)&&qrDialog.isShowing()){
        		isVisiblePay = true;
        		if(WAIT_BUYER_PAY.equals(queryQrInfo.getQrcodeStatus())){
        			qrHint.setText(R.string.have_pay_order);
        		}else if(WAIT_SCAN_CODE.equals(queryQrInfo.getQrcodeStatus())){
        			qrHint.setText(R.string.qrcode_wait_pay);
        		}
        		qrCodePayBut.setVisibility(View.VISIBLE);
        		qrCodePayBut.requestFocus();
        		qrCodePayBut.requestFocusFromTouch();
        	}
       	}
		// mHandler is assigned when the instance is built, so this branch clears isQuery on every
		// call.
		if(mHandler!=null){
			LogUtils.i("Stop query or exit");
			isQuery = false;
		}
	}

	private void closeQRCodeDialog(){
		// Only a showing dialog is closed; its cancel listener then stops querying.
		if((qrDialog!=null)&&qrDialog.isShowing()){
			qrDialog.cancel();
			qrDialog=null;
		}
	}
}
