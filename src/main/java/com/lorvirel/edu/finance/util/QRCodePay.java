/*
 * Runs a QR-code payment for a package: it posts the order to the server, shows the returned QR
 * image in a dialog, then polls the status service until the order is paid, fails, times out or
 * the dialog closes. The shared singleton fields carry state between the steps: the current QR
 * code, the last status, a 180-second countdown, a stop flag and two dialogs. QRPay must run
 * first, because it sets the context and the QR code that every later step reads. After that,
 * main-thread handler messages drive the polling loop, and each status query posts back into that
 * handler.
 */
package com.lorvirel.edu.finance.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lorvirel.edu.finance.R;
import com.lorvirel.edu.finance.bean.PackageInfo;
import com.lorvirel.edu.finance.bean.QRCode;
import com.lorvirel.edu.finance.bean.QRCodeStatus;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

public class QRCodePay {

	private Context con;
	/**
	 * Created lazily by getInstance, so one object serves every payment, and its dialogs,
	 * countdown and status carry over from one call to the next.
	 */
	private static QRCodePay instance = null;
	private String huanId;
	private Dialog dialog;
	private AlertDialog priceDialog;
	//查询定时刷新
	private int waitPayTime = 180;
	private TextView qrHint;
	private Button qrCodePayBut;
	//定义支付渠道传回来的值
	private final String WAIT_BUYER_PAY = "WAIT_BUYER_PAY";
	private final String WAIT_SCAN_CODE = "WAIT_SCAN_CODE";
	private final String TRADE_CLOSED = "TRADE_CLOSED";
	
	//定义查询渠道传回来的值
	private final String ORDER_00= "00";
	private final String ORDER_01= "01";
	private final String ORDER_02= "02";
	private final String ORDER_03= "03";
	private final String ORDER_STATUS_CLOSE= "close";
	private final String ORDER_STATUS_OPEN= "open";
	/**
	 * MESSAGE_NOT_PAY both starts the countdown and drives each later poll; MESSAGE_FALID and
	 * message 5 stop polling.
	 */
	private final int MESSAGE_PAID=0;
	private final int MESSAGE_NOT_PAY=-1;
	private final int MESSAGE_FALID=-2;
	private final int MESSAGE_LODING_DIALOG_COLSE=5;
	
	
	private QRCodePay(){
		
	}
	
	public static QRCodePay getInstance(){
		if(instance==null){
			instance = new QRCodePay();
		}
		return instance;
	}
	/**
	 * 支付方法
	 * @param con
	 * @param packageInfo
	 * @param priceDialog 需要支付成功后注销掉的弹出层
	 */
	public void QRPay(Context con, PackageInfo packageInfo,AlertDialog priceDialog) {
		// The dialog is stored before the checks below, so even a call that returns early sets the
		// dialog a later payment closes.
		if (priceDialog != null) {
			this.priceDialog = priceDialog;
		}
		if (con == null || null ==  packageInfo) {
			return;
		}
		// A price of zero returns without any request or message.
		if (packageInfo.getPrice() == 0f||packageInfo.getPrice() == 0d) {
			return;
		}
		LogUtils.i("QRPay con==" + con.toString());
		LogUtils.i("QRPay orderPrice==" + packageInfo.getPrice());
		LogUtils.i("QRPay id==" + packageInfo.getPid());
		LogUtils.i("QRPay name==" + packageInfo.getPname());
		LogUtils.i("QRPay paymode==" + packageInfo.getPaymode());
		this.con = con;
		// With no stored huanId nothing is sent and no dialog appears.
		huanId = GlobalMethod.getPreferences(con, "huanId");
		if (!TextUtils.isEmpty(huanId)) {
			// The progress dialog receives this handler.
			GlobalMethod.showProgressDialog(con, handler, con.getString(R.string.please_wait));
			RequestParams qrParams = new RequestParams();
			qrParams.addBodyParameter(ConstantUtil.PARAM_HUANID, huanId);
			qrParams.addBodyParameter(ConstantUtil.PARAM_ENTITYID,String.valueOf(packageInfo.getPid()));
			qrParams.addBodyParameter(ConstantUtil.ENTITY_NAME,packageInfo.getPname());
			qrParams.addBodyParameter(ConstantUtil.BUYTYPE_KEY,ConstantUtil.BUYTYEP_PRODUCT);
			qrParams.addBodyParameter(ConstantUtil.PARAM_PRICE,String.valueOf(packageInfo.getPrice()));
			qrParams.addBodyParameter(ConstantUtil.PARAM_PAYMODE, packageInfo.getPaymode());
			qrParams.addBodyParameter(ConstantUtil.CLIENTCODE,ConstantUtil.CLIENT_CODE_FINANCE_ANDROID);
			qrParams.addBodyParameter(ConstantUtil.PARAM_CHANNEL, UpdateTagSingleton.getUPDATE_TAG(con));
			qrParams.addBodyParameter(ConstantUtil.PARAM_VERSION, GlobalMethod.getVersionName(con));
			 HttpUtils qrHttp = new HttpUtils();
			 qrHttp.send(HttpRequest.HttpMethod.POST,
			 ConstantUtil.PRE_URL_FOR_ANDROID +
			 ConstantUtil.QR_URL, qrParams,
			 new RequestCallBack<String>() {
			 
				 @Override
				 public void onFailure(HttpException exception, String error) {
					 LogUtils.e("QRPay Error==" + error);
					 // MESSAGE_FALID makes the handler stop querying and show a data toast.
					 handler.sendEmptyMessage(MESSAGE_FALID);
					 closeQRCodeDialog();
				 }
				 
				 @Override
				 public void onSuccess(ResponseInfo<String> responseInfo) {
					 LogUtils.i("QR server info=" + responseInfo.result);
					 String qrInfo = responseInfo.result;
					 GlobalMethod.cancelProgressDialog();
					 // A body that is no JSON object, such as an error page, counts as no QR info.
					 if (JSONObject.isValidObject(qrInfo)) {
						 qrCode = JSONObject.parseObject(qrInfo,QRCode.class);
						 if (!TextUtils.isEmpty(qrCode.getQrcode())) {
							// A non-empty QR URL with any status other than these two shows no
							// dialog.
							if (WAIT_BUYER_PAY.equals(qrCode.getStatus()) || ORDER_02.equals(qrCode.getCode())) {
								//生成二维码页面 不需要刷新服务器而是需要刷新状态 
								showQRCodeDialog(true);
							}else if(WAIT_SCAN_CODE.equals(qrCode.getStatus())){
								showQRCodeDialog(false);
								// showQRCodeDialog(false) has just cleared isStopQuery, and
								// waitPayTime is 180 unless a countdown is still running, so this
								// message starts the countdown and the first status query.
								handler.sendEmptyMessage(MESSAGE_NOT_PAY);
							}
						 }else {
							 LogUtils.i("QR URL IS NULL");
							 closeQRCodeDialog();
							 showToastCenter(R.string.qr_url_null);
						 }
					 }else {
						 LogUtils.i("QR INFO IS NULL");
						 closeQRCodeDialog();
						 showToastCenter(R.string.qr_url_null);
					 }
				 }
			 });
		}
	}
	/**
	 * Set from QRPay's response; the dialog, the pay button and the handler all read it.
	 */
	private QRCode qrCode;
	/**
	 * When true, a MESSAGE_NOT_PAY that arrives while the countdown is idle does not start
	 * polling.
	 */
	private boolean isStopQuery;
	/**
	 * Builds the QR dialog; isVisiblePay true means the order already exists, so the pay button
	 * shows and automatic polling stays off until the user presses it.
	 */
	private void showQRCodeDialog(boolean isVisiblePay){
		dialog = new Dialog(con, R.style.common_dialog);
		dialog.setContentView(R.layout.qrcode_pay_dialog);
		BitmapUtils qrImgcache = new BitmapUtils(con);
		ImageView qrCodeImage = (ImageView) dialog.findViewById(R.id.qrcode_images);
		qrImgcache.display(qrCodeImage, qrCode.getQrcode());
		// cancel() on this dialog ends up here, so closing it through closeQRCodeDialog also stops
		// polling.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				stopQuery();
				QRCodePay.this.dialog =null;
			}
		});
		qrHint = (TextView) dialog.findViewById(R.id.qrcode_hint);
		qrCodePayBut = (Button) dialog.findViewById(R.id.qrcode_pay);
		TextView qrOrderId =  (TextView) dialog.findViewById(R.id.orderId);
		qrOrderId.setText(qrCode.getOrderNum());
		//如果订单已经生成成功了可以显示支付按钮
		if (isVisiblePay) {
			isStopQuery  = true;
			
			qrCodePayBut.setVisibility(View.VISIBLE);
			qrHint.setText(R.string.have_pay_order);
			qrCodePayBut.requestFocus();
			qrCodePayBut.requestFocusFromTouch();
			
		}else {
			isStopQuery  = false;
			qrCodePayBut.setVisibility(View.GONE);
			qrHint.setText(R.string.qrcode_hint);
			
		}
	
		// Each press runs one status query and marks the press, so the handler answers it with a
		// no_pay toast if the order is still unpaid.
		qrCodePayBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtils.i("正在确认中，请稍后……");
				if (qrCode != null) {
					isClickPayButton  = true;
					GlobalMethod.showProgressDialog(con, handler, con.getString(R.string.please_wait_ok));
					queryHuanQRstatus(qrCode.getOrderNum());
				}
			}
		});
		View qrCodeCnacel = dialog.findViewById(R.id.qrcode_cancel_button);
		qrCodeCnacel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeQRCodeDialog();
			}
		});
		dialog.show();
	}
	/**
	 * Only a dialog that is showing is cancelled; the cancel listener then stops polling.
	 */
	private void closeQRCodeDialog(){
		if (dialog != null &&dialog.isShowing()) {
			dialog.cancel();
			dialog = null;
		}
	}
	//查询的结果
	private QRCodeStatus qrcodeStatus;
	/**
	 * Set by the pay button; the handler clears it once it has answered that press.
	 */
	private boolean isClickPayButton = false;
	/**
	 * Posts the order number once; a paid result sends MESSAGE_PAID and any other parsed result
	 * schedules MESSAGE_NOT_PAY, which the handler turns into the next query.
	 */
	private void queryHuanQRstatus(final String orderId){
		if (TextUtils.isEmpty(orderId)) {
			return;
		}
		RequestParams qrParams = new RequestParams();
		qrParams.addBodyParameter(ConstantUtil.ORDERNUM, orderId);
		HttpUtils qrHttp = new HttpUtils();
		qrHttp.send(HttpRequest.HttpMethod.POST, ConstantUtil.PRE_URL_FOR_ANDROID +
				ConstantUtil.QR_STATES_URL, qrParams,new RequestCallBack<String>(){

					@Override
					public void onFailure(HttpException exception, String error) {
						LogUtils.d("QR Status Error==" + error);
						handler.sendEmptyMessage(MESSAGE_FALID);
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						LogUtils.i("QR Status onSuccess==" + responseInfo.result);
						String payInfo = responseInfo.result;
						if (JSONObject.isValidObject(payInfo)) {
							qrcodeStatus = JSONObject.parseObject(payInfo, QRCodeStatus.class);
							if (null != qrcodeStatus) {
								// Either an open order status or pay status 00 counts as paid.
								if (ORDER_STATUS_OPEN.equals(qrcodeStatus.orderStatus) || ORDER_00.equals(qrcodeStatus.payStatus)) {
									handler.sendEmptyMessage(MESSAGE_PAID);
								}else{
									// Next poll in 5 seconds, so the 180-second countdown allows
									// about 36 queries. An empty body, one that is no JSON
									// object or a null parse sends nothing, and the polling
									// chain ends there.
									handler.sendEmptyMessageDelayed(MESSAGE_NOT_PAY, 5000);
								}
							}
						}
						
					}
			
		});
	}
	
	/**
	 * Resets the polling state. A known status first shows the pay button and a matching hint,
	 * then the countdown, queued polls and status are cleared and the stop flag is set.
	 */
	private void stopQuery(){
		if(qrcodeStatus != null){
			if (dialog != null &&dialog.isShowing()) {
				if (WAIT_BUYER_PAY.equals(qrcodeStatus.qrcodeStatus)) {
					qrHint.setText(R.string.have_pay_order);
				}else if(WAIT_SCAN_CODE.equals(qrcodeStatus.qrcodeStatus)){
					qrHint.setText(R.string.qrcode_wait_pay);
				}
				
				qrCodePayBut.setVisibility(View.VISIBLE);
				qrCodePayBut.requestFocus();
				qrCodePayBut.requestFocusFromTouch();
			}
		}
		if(handler !=null){
			LogUtils.i("Stop query or exit");
			handler.removeCallbacks(waitPayRun);
			handler.removeMessages(MESSAGE_NOT_PAY);
			// 180 marks the countdown as idle, so the next MESSAGE_NOT_PAY can start a fresh one.
			waitPayTime = 180;
			qrcodeStatus  = null;
			isStopQuery  = true;
		}
		GlobalMethod.cancelProgressDialog();
	}
	
	/**
	 * Counts waitPayTime down once a second and reposts itself until stopQuery removes it. For
	 * example, 60 seconds after starting, the value is 120.
	 */
	private Runnable waitPayRun = new Runnable() {
		
		@Override
		public void run() {
			waitPayTime--;
			handler.postDelayed(waitPayRun, 1000);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// Runs on the thread that created the handler, which the other callbacks post into.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtils.i("Handler Message ==" + msg.what);
			switch (msg.what) {
			case MESSAGE_PAID:
				showToastCenter(R.string.success_pay);
				closeQRCodeDialog();
				closePriceDialog();
				break;
			case MESSAGE_FALID:
				stopQuery();
				showToastCenter(R.string.data_is_notaviable);
				break;
			// Message 5 only stops querying.
			case MESSAGE_LODING_DIALOG_COLSE:
				stopQuery();
				break;
			// First reacts to the last status, then decides whether to start, end or continue the
			// countdown.
			case MESSAGE_NOT_PAY:
				if (qrcodeStatus != null) {
					if (WAIT_BUYER_PAY.equals(qrcodeStatus.qrcodeStatus)) {
						// Pay status 02 after a press means still unpaid, so the spinner goes
						// away; otherwise a waiting-for-payment spinner is shown.
						if (isClickPayButton && ORDER_02.equals(qrcodeStatus.payStatus)) {
							isClickPayButton = false;
							GlobalMethod.cancelProgressDialog();
							showToastCenter(R.string.no_pay);
						}else{
							LogUtils.i("正在支付中，请稍后……");
							GlobalMethod.showProgressDialog(con, handler, con.getString(R.string.please_wait_pay));
						}
					}else if(WAIT_SCAN_CODE.equals(qrcodeStatus.qrcodeStatus)){
						if (isClickPayButton) {
							isClickPayButton = false;
							GlobalMethod.cancelProgressDialog();
							showToastCenter(R.string.no_pay);
						}
					}
					// A timed-out order closes the dialog, and the break skips the countdown logic
					// below.
					if (ORDER_03.equals(qrcodeStatus.payStatus)) {
						showToastCenter(R.string.order_time_out);
						closeQRCodeDialog();
						break;
					}
				}
				// Posting the runnable drops waitPayTime to 179 soon after, so later messages take
				// the last branch.
				if (waitPayTime == 180 && !isStopQuery) {
					handler.post(waitPayRun);
					LogUtils.i("Start wait Runnable");
					if (qrCode != null) {
						queryHuanQRstatus(qrCode.getOrderNum());
					}
				}else if (waitPayTime < 1) {
					stopQuery();
				}else{
					// With the countdown idle and isStopQuery set, as after a pay-button query
					// that comes back unpaid, no further query is sent.
					if (waitPayTime != 180&&qrCode != null) {
						LogUtils.i("Pay wait time==" + waitPayTime);
						queryHuanQRstatus(qrCode.getOrderNum());
					}
				}
				
				break;
			default:
				break;
			}
		}
	};
	private void showToastCenter(int resurceId){
		Toast toast = Toast.makeText(con, resurceId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Called only after payment, to dismiss the dialog passed to QRPay.
	 */
	private void closePriceDialog(){
		if(priceDialog != null && priceDialog.isShowing()){
			priceDialog.cancel();
			priceDialog = null;
		}
	}

}
