/*
 * Opens an external payment screen for an order. startDoMyPay checks its input, then POSTs huanId,
 * order number and amount to the token endpoint built from ConstantUtil. On a non-empty reply it
 * sends an intent carrying the amount, names, partner id, this app's package name, an appendAttr
 * JSON string and the token. The xUtils request is asynchronous, so the method returns before the
 * intent is sent, and a failed request is only logged.
 */
package com.lorvirel.edu.finance.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

public class DoMyPayUtil {
	public static final String DOMY_ACTION = "com.hiveview.pay.cashpay";
	public static final String DOMY_CATEGORY = "android.intent.category.DEFAULT";

	private static final String DOMY_PARTNERID = "YOUR_PARTNER_ID";

	/**
	 * 打开大麦支付界面
	 * 
	 * @param context
	 * @param huanId
	 * @param orderNum
	 * @param payMode
	 * @param cashAmt
	 * @param productName
	 */
	public static void startDoMyPay(final Activity context, final String huanId,
			final String orderNum, final String payMode, final String cashAmt, final String productName) {
		// Only huanId, orderNum and cashAmt are checked; if any is empty the method returns
		// silently, while payMode and productName may be empty.
		if (TextUtils.isEmpty(huanId) || TextUtils.isEmpty(orderNum)
				|| TextUtils.isEmpty(cashAmt)) {
			return;
		}
		// 向服务器请求大麦token
		RequestParams params = new RequestParams();
		params.addBodyParameter("huanId", huanId);
		params.addBodyParameter(ConstantUtil.ORDERNUM, orderNum);
		params.addBodyParameter("cashAmt", cashAmt);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtil.PRE_URL_FOR_ANDROID + ConstantUtil.GET_DOMY_TOKEN_URL,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String message) {
						LogUtils.e("获取大麦支付TOKEN失败==" + message);
					}

					@Override
					public void onSuccess(ResponseInfo<String> tokens) {
						LogUtils.i("大麦支付TOKEN已获取");
						// An empty token body means no intent is sent and nothing is shown to the
						// user.
						if (!TextUtils.isEmpty(tokens.result)) {
							String appendAttrJson = createAppendAttrJson(huanId, orderNum);
							Intent payIntent = new Intent();
							payIntent.setAction(DOMY_ACTION);
							payIntent.addCategory(DOMY_CATEGORY);
							payIntent.putExtra("cashAmt", cashAmt);
							payIntent.putExtra("productName", productName);
							payIntent.putExtra("chargingName", payMode);
							// Always sent as the int -1, whatever payMode is.
							payIntent.putExtra("chargingDuration", -1);
							payIntent.putExtra("partnerId", DOMY_PARTNERID);
							payIntent.putExtra("packageName", getPackageName(context));
							payIntent.putExtra("appendAttr", appendAttrJson);
							payIntent.putExtra("token", tokens.result);
							// The intent names an action and category but no component, so the
							// system picks the receiving activity.
							context.startActivity(payIntent);
							// Set only after startActivity has returned without throwing.
							ConstantUtil.isFinish = true;
						}
					}
				});

	}

	/**
	 * 获取本应用的包名
	 * 
	 * @param context
	 * @return
	 */
	private static String getPackageName(Context context) {
		PackageItemInfo info = context.getApplicationInfo();
		LogUtils.i("本应用的包名=" + info.packageName);
		return info.packageName;
	}

	/**
	 * 创建appendAttr json
	 * 
	 * @param huanId
	 * @param orderNum
	 * @return
	 */
	private static String createAppendAttrJson(String huanId, String orderNum) {
		// For huanId "h1" and orderNum "o9" this gives {"huanId" : "h1", "orderNum" : "o9"}; the
		// values are inserted as given.
		String json = "{\"huanId\" : \"" + huanId + "\", \""
				+ ConstantUtil.ORDERNUM + "\" : \"" + orderNum + "\"}";
		LogUtils.i("appendAttr Json=" + json);
		return json;
	}
}
