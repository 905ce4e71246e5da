/*
 * Runs an HTTP GET or POST off the main thread and hands the response text to a caller's callback.
 * doGet and doPost both go through connect, which checks the network first, then starts an
 * AsyncTask whose background step calls getResult. getResult sends a POST with the Bundle turned
 * into name-value pairs, or a GET with the Bundle as given, through HttpUtil. Any exception in the
 * request is printed and reaches the callback as a null result.
 */
package com.lorvirel.edu.finance.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.lorvirel.edu.finance.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AsyncTaskUtil {

	public static interface Callback {
		public void postResult(String result);
	}

	/**
	 * 使用GET模式
	 * 
	 * @param mContext
	 * @param url
	 * @param params
	 * @param callback
	 */
	public static void doGet(final Context mContext, String url, final Bundle params,
			final Callback callback) {
		connect(mContext, false, url, params, callback);
	}

	/**
	 * 使用POST模式
	 * 
	 * @param mContext
	 * @param url
	 * @param params
	 * @param callback
	 */
	public static void doPost(final Context mContext, String url, final Bundle params,
			final Callback callback) {
		connect(mContext, true, url, params, callback);
	}

	/**
	 * 连接
	 * 
	 * @param mContext
	 * @param isPost
	 *            若为true则使用POST模式，或则使用GET模式
	 * @param url
	 * @param params
	 * @param callback
	 */
	private static void connect(final Context mContext, final boolean isPost, String url,
			final Bundle params, final Callback callback) {
		// When offline, only a toast is shown and the callback is never called, so callers get no
		// result at all, not even null.
		if (!GlobalMethod.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, mContext.getString(R.string.network_failture_prompt),
					Toast.LENGTH_SHORT).show();
			return;
		}
		new AsyncTask<Bundle, Integer, String>() {

			@Override
			protected String doInBackground(Bundle... params) {
				String result = null;
				try {
					// execute(params) passes the one Bundle as a one-element array, so params[0]
					// is the caller's Bundle, possibly null; this params hides the outer one.
					result = getResult(mContext, isPost, url, params == null ? null : params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// A null callback is allowed: the request still runs and its result is dropped.
				if (callback != null) {
					callback.postResult(result);
				}
			}
		}.execute(params);
		return;
	}

	/**
	 * 连接
	 * 
	 * @param mContext
	 * @param isPost
	 * @param url
	 * @param param
	 * @return 返回请求结果
	 * @throws Exception
	 */
	private static String getResult(Context mContext, boolean isPost, String url, Bundle param)
			throws Exception {
		String result;
		if (isPost) {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			if (param != null) {
				for (String key : param.keySet()) {
					// Bundle.getString returns null for values stored under a non-String type, so
					// such entries are sent with a null value.
					list.add(new BasicNameValuePair(key, param.getString(key)));
				}
			}
			result = HttpUtil.doPost(mContext, url, list);
		} else {
			result = HttpUtil.doGet(mContext, url, param);
		}
		return result;
	}
}
