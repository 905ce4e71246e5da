/*
 * Base activity that gives each screen a full-screen, keep-screen-on window, analytics
 * pause/resume calls, toast helpers and a network-change receiver that reports to two abstract
 * callbacks. It also runs an update flow. checkAppUpdate asks the server for version data,
 * showUpdateDialog offers the upgrade, downloadApk fetches the APK while updating progress views
 * inside the same dialog, and installUpdateApk hands the file to the system installer. The fields
 * dialog and downloadHttpHandler are shared by all these steps and by onDestroy.
 * initUpdateTagCollboratLogoIndext rewrites shared static URLs, so it must run before requests are
 * built from them.
 */
package com.lorvirel.edu.finance;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorvirel.edu.finance.bean.AppUpdate;
import com.lorvirel.edu.finance.util.AsyncTaskUtil;
import com.lorvirel.edu.finance.util.ConstantUtil;
import com.lorvirel.edu.finance.util.GlobalMethod;
import com.lorvirel.edu.finance.util.UpdateTagSingleton;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Subclasses must implement netConnect and netUnConnect, which the receiver registered in onCreate
 * calls on the main thread.
 */
public abstract class BaseActivity extends Activity{
    static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Set in onCreate; every toast, dialog and request helper here uses it, so none of them work
     * before super.onCreate has run.
     */
    protected Activity mContext;
    /**
     * Pixel sizes read from dimension resources in onCreate for subclasses to size their popups.
     */
    protected int popupWidth, popupHeight;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, so subclasses should
        // call setContentView only after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;
        
        popupHeight = getResources().getDimensionPixelSize(R.dimen.popupHeight);
        popupWidth = getResources().getDimensionPixelSize(R.dimen.popupWith);
        

        
        //注册网络变化广播
 		IntentFilter mFilter = new IntentFilter();
 		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
 		// Registered for the activity's whole life and unregistered in onDestroy.
 		registerReceiver(netChangeReceiver, mFilter);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the analytics onPause call in onPause so each visible period is tracked as
        // one session.
        MobclickAgent.onResume(this);
        Log.i("lexue finance 2.0", "currentVersionCode="+GlobalMethod.getVersionCode(this)+" currentVersionName="+GlobalMethod.getVersionName(this));
    }
    
    protected void showToastMessage(int stringId){
        Toast.makeText(mContext, getString(stringId), Toast.LENGTH_SHORT).show();
    }
    
    protected void showToastMessage(String stringContent){
        Toast.makeText(mContext, stringContent, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is initialised inline, so it is non-null unless a subclass replaces it.
		if(netChangeReceiver != null){
			unregisterReceiver(netChangeReceiver);
		}
		// Dismissed so no update dialog stays attached to a destroyed activity.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		// Cancelling the download stops later callbacks from touching the dialog's views after
		// destruction.
		if(downloadHttpHandler != null){
			downloadHttpHandler.cancel();
		}
	}
    
    //网络变化广播接收器
  	protected BroadcastReceiver netChangeReceiver = new BroadcastReceiver() {
  		
  		// Remembers the previous network type. -2 means no broadcast has been seen yet, and -1
  		// means the last broadcast had no usable network.
  		int lastType = -2;
  		@Override
  		public void onReceive(Context con, Intent intent) {
  			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
  			{
  				ConnectivityManager manager = (ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);
  				NetworkInfo info = manager.getActiveNetworkInfo();
  				if(info!=null && info.isAvailable())
  				{
  					int netType = info.getType();//1表示 WIFI网络，0表示移动网络，-1表示无网络，-2初始值
  					// Example: a first broadcast on WiFi (1) only records 1. A later switch to
  					// mobile (0) differs, so netConnect fires. Losing the network sets -1 and
  					// calls netUnConnect, and WiFi coming back (1 ≠ -1) calls netConnect again. A
  					// repeat of the same type calls nothing.
  					if(netType != lastType && lastType != -2 )
  					{
  						if(info.isConnected())
  						{
  							netConnect();
  						}
  					}
  					lastType = netType;
  				}else{
  					lastType = -1;
  					netUnConnect();
  				}
  			}
  		}
  	};

  	
  	/**
  	 * 有网络连接后回调
  	 */
  	protected abstract void netConnect();
  	/**
  	 * 网络连接断开后回调
  	 */
  	protected abstract void netUnConnect();
  	
  	/**
  	 * The branches are checked in order and the first match wins. For example, a tag containing
  	 * both "HDP" and "MIUI" gets index 2. The later host check is separate and can apply together
  	 * with any index.
  	 */
  	protected void initUpdateTagCollboratLogoIndext(){
  		String updateTag = UpdateTagSingleton.getUPDATE_TAG(mContext);
  		if(updateTag.contains("7PO")){
  			ConstantUtil.COLLBORAT_LOGO_INDEXT = 1;
  		}else if(updateTag.contains("HDP")){
  			ConstantUtil.COLLBORAT_LOGO_INDEXT = 2;
  		}else if(updateTag.contains("MIUI")){
  			ConstantUtil.COLLBORAT_LOGO_INDEXT = 3;
  		}else{
  			ConstantUtil.COLLBORAT_LOGO_INDEXT = 0;
  		}
  		
  		//和云: 域名改所有的
  		if(updateTag.contains(ConstantUtil.UPDATE_TAG_DOMY)){
  			LogUtils.i("domy server setting");
			// These are static fields shared across packages, so every request built after this
			// point, including checkAppUpdate's URL, uses the new host.
			ConstantUtil.PRE_URL_FOR_ANDROID = ConstantUtil.DOMY_HOST;
			ConstantUtil.PRE_URL_VIDEO_CDN = ConstantUtil.DOMY_VIDEO_HOST_CDN;
			ConstantUtil.PRE_URL_FOR_IMAGE = ConstantUtil.DOMY_ROOT;
			
			com.lorvirel.edu.uc.HuanEduUC.UcUrl.HOST = ConstantUtil.DOMY_HOST;
			com.lorvirel.edu.task.utils.Param.Url.ROOT = ConstantUtil.DOMY_ROOT;
			// Called after HOST is assigned, so the derived URLs are rebuilt from the new value.
			ConstantUtil.updateHuanUCURL(com.lorvirel.edu.uc.HuanEduUC.UcUrl.HOST);
  		}
  	}
  	
 // 检测应用是否需要升级更新
 	protected void checkAppUpdate() {
 		// The update tag is sent as the "versions" parameter of a GET request.
 		Bundle bundle = new Bundle();
 		bundle.putString("versions", UpdateTagSingleton.getUPDATE_TAG(mContext));
 		AsyncTaskUtil.doGet(mContext, ConstantUtil.PRE_URL_FOR_IMAGE + ConstantUtil.DOWNLOAD_APK_URL_CHECK_UPDATE,
 				bundle, new AsyncTaskUtil.Callback() {

 					@Override
 					public void postResult(String result) {
 						if (TextUtils.isEmpty(result)) {
 							Log.e(TAG, "checkAppUpdate...postResult...result is null!!!!!");
 							return;
 						}
 						
 						Log.i(TAG, "checkAppUpdate...result=" + result);

 						int versionCode = GlobalMethod.getVersionCode(mContext);
 						String versionName = GlobalMethod.getVersionName(mContext);
 						// Only a valid JSON object is parsed. Anything else becomes null and ends
 						// up in the logging branch.
 						AppUpdate myApkInfo = JSON.isValidObject(result) ? JSON.parseObject(result, AppUpdate.class) : null;
 						// The prompt appears only when the server's code is strictly greater. For
 						// example, a local 20 against a server 21 shows the dialog, while 21
 						// against 21 only logs. A local code of -1 never prompts.
 						if (null != myApkInfo && versionCode != -1
 								&& myApkInfo.getVersionCode() > versionCode) {
 							showUpdateDialog(myApkInfo);
 						} else {
 							Log.e(TAG,"比对版本号失败！！！");
 							if (myApkInfo == null) {
 								Log.e(TAG,
 										"JSON.parseObject(result,MyApkInfo.class) 失败！！！");
 							} else {
 								Log.e(TAG,"now versionCode=" + versionCode+ "  host versionCode="+ myApkInfo.getVersionCode());
 								Log.e(TAG,"now versionName=" + versionName+ "  host versionName="+ myApkInfo.getVersionName());
 							}
 						}

 					}
 				});
 	}
 	
 	/**
 	 * Holds the single update dialog. Download callbacks, installUpdateApk and onDestroy all read
 	 * it.
 	 */
 	private Dialog dialog;
 	/**
 	 * Non-null while a download is running, and reset to null on success or failure. The dialog
 	 * buttons use it as a guard against starting a second download.
 	 */
 	private HttpHandler downloadHttpHandler = null;
 	// 提示更新信息
 	private void showUpdateDialog(final AppUpdate apkInfo) {
 		View updateView = ((LayoutInflater) mContext
 				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
 				R.layout.dialog_common_hint, null);

 		// Any earlier update dialog is closed before the field is overwritten, so only one stays
 		// on screen.
 		if (dialog != null && dialog.isShowing()) {
 			dialog.cancel();
 		}

 		dialog = new Dialog(mContext, R.style.common_dialog);
 		dialog.setContentView(updateView);

 		TextView title = (TextView) updateView.findViewById(R.id.dialog_common_hint_title);
 		TextView content = (TextView) updateView.findViewById(R.id.dialog_common_hint_content);
 		Button btnUpgrade = (Button) updateView.findViewById(R.id.dialog_common_hint_btn1);
 		Button btnCancel = (Button) updateView.findViewById(R.id.dialog_common_hint_btn2);

 		title.setText("升级提示");
 		content.setText("发现新版本V"+apkInfo.getVersionName()+" ,主要更新内容："+
 						apkInfo.getUpdteContent()+",您现在是否需要更新升级？");
 		content.setMinLines(2);
 		btnUpgrade.setText("立即升级");
 		btnCancel.setText("稍后提醒");


 		btnCancel.setOnClickListener(new OnClickListener() {
 					@Override
 					public void onClick(View v) {
 						// "Later" does nothing while a download is in progress, so the progress
 						// views stay visible.
 						if (dialog != null && dialog.isShowing()
 								&& (downloadHttpHandler == null || downloadHttpHandler.isCancelled())) {
 							dialog.cancel();
 						}
 					}
 				});
 		btnUpgrade.setOnClickListener(new OnClickListener() {

 			@Override
 			public void onClick(View v) {
 				// Repeated taps during a download are ignored. Turning off cancelable stops the
 				// back key from closing the dialog mid-download.
 				if(downloadHttpHandler ==null || downloadHttpHandler.isCancelled()){
 					Log.i(TAG,"APK需要升级更新...准备DownLoadThread....");
 					dialog.setCancelable(false);
 					downloadApk(apkInfo.getCdnaddress());
 				}
 			}
 		});
 		dialog.show();
 	}

 	// 下载apk
 	private void downloadApk(String downUrl) {
 		if(TextUtils.isEmpty(downUrl)){
 			showToast("下载失败，下载地址出错！！");
 			return;
 		}
 		// The substring keeps the leading slash. For example, ".../x/app.apk" gives "/app.apk".
 		String fileName = downUrl.substring(downUrl.lastIndexOf("/"));
 		final String filePath = mContext.getApplicationContext().getFilesDir()
 				.getAbsolutePath() + "/apkfile/" + fileName;

 		HttpUtils http = new HttpUtils();
 		downloadHttpHandler = http.download(downUrl, filePath, true,true,
 				new RequestCallBack<File>() {
 					long mTotal = 0;
 					// These views are looked up once from the dialog that exists when the download
 					// starts.
 					ViewGroup progressLayout = (ViewGroup) dialog
 							.findViewById(R.id.dialog_common_progress_layout);
 					TextView progressText = (TextView) dialog
 							.findViewById(R.id.dialog_common_progress_text);
 					TextView downloadText = (TextView) dialog
 							.findViewById(R.id.dialog_common_download_text);
 					Button downloadButton = (Button) dialog
 							.findViewById(R.id.dialog_common_hint_btn1);

 					@Override
 					public void onStart() {
 						LogUtils.i( "downloadApk onStart...");
 						progressLayout.setVisibility(View.VISIBLE);
 						downloadButton.setText("下载中...");
 					};

 					@Override
 					public void onLoading(long total, long current,
 							boolean isUploading) {
 						LogUtils.i("downloadApk onLoading..." + "total="
 								+ total + " current=" + current+ " isUploading=" + isUploading);
 						if (dialog != null && dialog.isShowing()) {
 							mTotal = total;
 							// Multiplying before dividing keeps integer precision. For example,
 							// 100*512/2048 gives 25, whereas 512/2048 would give 0 first.
 							progressText.setText(100 * current/ total + "%");// 实时显示下载百分比
 						}
 					}

 					@Override
 					public void onSuccess(ResponseInfo<File> responseInfo) {
 						progressText.setText("100%");
 						File f = responseInfo.result;
 						// The installer is launched before the dialog closes. Nulling the handler
 						// lets a later upgrade tap start a new download.
 						installUpdateApk(f);
 						LogUtils.i("downloaded:"+ responseInfo.result.getPath());
 						
 						dialog.setCancelable(true);
 						dialog.cancel();
 						downloadHttpHandler = null;

 					}
 					@Override
 					public void onFailure(HttpException error, String msg) {
 						LogUtils.i(TAG+" download apk failure:::"+ msg
 								+ "\t error code==" + error.getExceptionCode());
 						// 重复下载且已下载完成，返回416,可直接安装
 						if (error.getExceptionCode() == 416&& "maybe the file has downloaded completely".equals(msg)) {
 							// filePath is the download target, so the file already on disk from an
 							// earlier run is installed as is.
 							File apkFile = new File(filePath);
 							installUpdateApk(apkFile);
 							downloadHttpHandler = null;
 						} else {
 							Toast.makeText(mContext,"下载失败，请重新尝试下载。", Toast.LENGTH_SHORT).show();
 							// The button becomes a retry. Clearing the handler and allowing cancel
 							// lets the user either retry through the same upgrade listener or
 							// close the dialog.
 							downloadText.setText("下载失败，请尝试重新下载。");
 							downloadButton.setText("重新下载");
 							dialog.setCancelable(true);
 							downloadHttpHandler = null;
 						}
 					}
 				});
 	}
 	
 // 升级更新文件
 	private void installUpdateApk(File f) {
 		LogUtils.e("升级apk绝对路径==" + f.getAbsolutePath());
 		if (f.exists()) {
 			// Modes 644 and 755 are applied to the file and its parent directory, which sit under
 			// the app's own files directory, before another app is asked to open the file.
 			GlobalMethod.chmodPath("644", f.getPath());
 			GlobalMethod.chmodPath("755", f.getParent());

 			try {
 				LogUtils.i("开始启动安装....");
 				Intent intent = new Intent();
 				// 执行动作
 				intent.setAction(Intent.ACTION_VIEW);
 				intent.addCategory(Intent.CATEGORY_DEFAULT);
 				// NEW_TASK starts the installer as its own task rather than stacked on this
 				// activity.
 				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 				// The package-archive MIME type is what routes the view intent to the system
 				// installer.
 				intent.setDataAndType(Uri.fromFile(f),"application/vnd.android.package-archive");

 				mContext.startActivity(intent);
 			} catch (Exception e) {
 				// startActivity throws when no activity handles the intent; the user then gets a
 				// toast instead of a crash.
 				e.printStackTrace();
 				LogUtils.e("安装失败！！！启动安装时出错....");
 				Toast.makeText(mContext, "安装失败！！！系统不支持第三方安装APK！！", Toast.LENGTH_SHORT).show();
 			}
 		} else {
 			LogUtils.e("安装失败！！！apk文件不存在！！！！");
 			Toast.makeText(mContext, "安装失败！！！apk文件不存在！！！！", Toast.LENGTH_SHORT)
 					.show();
 		}
 		// The dialog closes whether or not installation could start.
 		if (dialog != null && dialog.isShowing()) {
 			dialog.cancel();
 		}
 	}
 	
 	protected void showToast(String text){
 		Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
 	}

 	/**
 	 * Finds GridView's declared setSelectionInt by reflection and calls it with -1 to clear the
 	 * selection. v must be a GridView, because otherwise invoke throws, and that exception is
 	 * caught and only printed.
 	 */
 	public void clearGridViewSelectionInt(View v){
         Class<GridView> c;
 		try {
 			c = (Class<GridView>)Class.forName("android.widget.GridView");
	        Method[] methods = c.getDeclaredMethods();
	        for (Method method : methods) {
	            if("setSelectionInt".equals(method.getName())){
	                // setAccessible lets the call go through even if the method is not public.
	                method.setAccessible(true);
	                method.invoke(v, -1);
	            }
	        }
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
       
    }
    
    
}
