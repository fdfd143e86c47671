/*
 * Starts a purchase through an external payment app. startDoMyPay posts the user id, order number
 * and price to a token URL taken from Param.urlMaps, and when the reply carries a non-empty token
 * it launches the payment app by intent action with the order details as extras. getChargingName,
 * getPackageName and createAppendAttrJson only build those extras. Request failures are only
 * logged, and nothing is reported back to the caller.
 */
package com.lorvirel.edu.english.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.text.TextUtils;

import com.lorvirel.edu.english.bean.ChannelInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

public class DoMyPayUtil {
    public static final String DOMY_ACTION = "com.dravazo.pay.cashpay";
    public static final String DOMY_CATEGORY = "android.intent.category.DEFAULT";
    private static final String DOMY_PARTNERID = "YOUR_PARTNER_ID";

    /**
     * @param payMode 聆听方式：1:听月、2:听年、3:听半年、4:听季
     */
    public static void startDoMyPay(final Context context, final String huanId,
            final String orderNum, final int payMode, final ChannelInfo mChannelInfo) {
        // Nothing is sent when the id, order number or monthly price is empty, and the caller gets
        // no sign of it.
        if (TextUtils.isEmpty(huanId) || TextUtils.isEmpty(orderNum)
                || TextUtils.isEmpty(mChannelInfo.month_price)) {
            return;
        }
        
        RequestParams params = new RequestParams();
        params.addBodyParameter("huanId", huanId);
        params.addBodyParameter("orderNum", orderNum);
        // The amount is always the channel's monthly price, whatever payMode says.
        params.addBodyParameter("cashAmt", mChannelInfo.month_price);
        
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Param.urlMaps.get(Param.Key.GET_DOMY_TOKEN_URL),
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("获取大麦支付TOKEN失败==" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> tokens) {
                        LogUtils.i("大麦支付TOKEN已获取");
                        // An empty token response ends the flow with no intent started.
                        if (!TextUtils.isEmpty(tokens.result))
                        {
                            final String appendAttrs = createAppendAttrJson(huanId, orderNum);
      
                                    Intent intent = new Intent();
                                    intent.setAction(DOMY_ACTION);
                                    intent.addCategory(DOMY_CATEGORY);
                                    intent.putExtra("cashAmt", mChannelInfo.month_price);
                                    intent.putExtra("productName", mChannelInfo.class_name);
                                    intent.putExtra("chargingName", getChargingName(payMode));
                                    intent.putExtra("chargingDuration",-1);
                                    intent.putExtra("partnerId", DOMY_PARTNERID);
                                    intent.putExtra("packageName", getPackageName(context));
                                    intent.putExtra("appendAttr", appendAttrs);
                                    intent.putExtra("token", tokens.result);

                                    // The activity is started from the context given to
                                    // startDoMyPay, once the network reply has arrived.
                                    context.startActivity(intent);
                        }
                    }
                });

    }

    /**
     * 根据支付方式，获得聆听方式
     */
    private static String getChargingName(int payMode) {
        String chargingName = null;
        // Maps 1 to month, 2 to year, 3 to halfyear and 4 to season; any other value returns null,
        // which then goes into the intent as is.
        switch (payMode) {
            case 1:
                chargingName = "month";
                break;
            case 2:
                chargingName = "year";
                break;
            case 3:
                chargingName = "halfyear";
                break;
            case 4:
                chargingName = "season";
                break;
            default:
                break;
        }
        return chargingName;
    }

    /**
     * 获得本APK的包名
     */
    private static String getPackageName(Context context) {
        // Reads the package name from the application info and logs it before returning.
        PackageItemInfo info = context.getApplicationInfo();
        LogUtils.i("本应用的包名=" + info.packageName);
        return info.packageName;
    }

    private static String createAppendAttrJson(String huanId, String orderNum) {
        // Builds the JSON by concatenation, placing the values between quotes verbatim: huanId h1
        // and orderNum o2 give {"huanId" : "h1", "orderNum" : "o2"}.
        String json = "{\"huanId\" : \"" + huanId + "\", \"orderNum\" : \"" + orderNum
                + "\"}";
        LogUtils.i("appendAttr Json="+json);
        return json;
    }

}
