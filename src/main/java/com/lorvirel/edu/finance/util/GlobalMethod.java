package com.lorvirel.edu.finance.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.edu.finance.R;
import com.lorvirel.edu.finance.imgloader.BitmapLoadManager;
import com.lorvirel.edu.task.MyTaskActivity;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: package version, preferences, date, network facts, meta-data,
 * file modes, the loading dialog, the event poster dialog and the task module.
 */
public class GlobalMethod {

	private static final String PREFERENCES_NAME = "finance";
	/** QRCodePay's MESSAGE_LODING_DIALOG_COLSE: the loading dialog was cancelled. */
	private static final int MESSAGE_LOADING_DIALOG_CLOSE = 5;
	private static Dialog progressDialog;
	private static Context progressContext;
	private static Handler progressHandler;

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "-1";
		}
	}

	/** The saved value, or "" when there is none. */
	public static String getPreferences(Context context, String key) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void savePreference(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
	}

	/** The first IPv4 address that is not a loopback address, or "" when there is none. */
	public static String getLocalIPAddress() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** The wired MAC address when the box has one, else the Wi-Fi one. */
	public static String getMacAddress(Context context) {
		try {
			NetworkInterface eth = NetworkInterface.getByName("eth0");
			byte[] mac = eth == null ? null : eth.getHardwareAddress();
			if (mac != null) {
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
				}
				return sb.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** A meta-data value of the application from its manifest, or null. */
	public static Object getMetaDataValue(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.get(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void chmodPath(String mode, String path) {
		try {
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the one loading dialog with the message, reusing it while it belongs to the same
	 * context. Cancelling it sends MESSAGE_LOADING_DIALOG_CLOSE to the latest handler.
	 */
	public static void showProgressDialog(Context context, Handler handler, String message) {
		progressHandler = handler;
		if (progressDialog == null || progressContext != context) {
			cancelProgressDialog();
			progressContext = context;
			progressDialog = new Dialog(context, R.style.common_dialog);
			progressDialog.setContentView(R.layout.dialog_loading);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (progressHandler != null) {
						progressHandler.sendEmptyMessage(MESSAGE_LOADING_DIALOG_CLOSE);
					}
				}
			});
		}
		((TextView) progressDialog.findViewById(R.id.progress_message)).setText(message);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public static void cancelProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** A dialog that shows the event poster at url. */
	public static Dialog getEventPlaningPoster(Activity activity, String url) {
		Dialog dialog = new Dialog(activity, R.style.common_dialog);
		dialog.setContentView(R.layout.dialog_welcome_poster);
		BitmapLoadManager.startLoadImage(url, (ImageView) dialog.findViewById(R.id.image_welcomePoster));
		return dialog;
	}

	public static void startMyTask(Context context) {
		context.startActivity(new Intent(context, MyTaskActivity.class));
	}
}
