/*
 * Builds and caches the channel tag that QRCodePay sends with each order: the edition name joined
 * to the manifest channel, in upper case.
 */
package com.lorvirel.edu.finance.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.util.LogUtils;

@SuppressLint("DefaultLocale")
public class UpdateTagSingleton {
	private static String UPDATE_TAG;
	private static final String TAG = UpdateTagSingleton.class.getSimpleName() + " ::: ";
	private static String EDU_VERSIONS = "Ott_Finace";

	/**
	 * 获取渠道标识
	 * 
	 * @param context
	 * @return 版本名与渠道号组成的大写标识
	 */
	public static String getUPDATE_TAG(Context context) {
		// A cached tag is trimmed, so a tag of blanks counts as empty and is rebuilt.
		if (!TextUtils.isEmpty(UPDATE_TAG)) {
			UPDATE_TAG=UPDATE_TAG.trim();
		}
		if (TextUtils.isEmpty(UPDATE_TAG)) {
			setUPDATE_TAG(context);
		} else {
			LogUtils.i(TAG + "UPDATE_TAG==" + UPDATE_TAG);
		}
		return UPDATE_TAG;
	}

	/**
	 * 生成渠道标识
	 * 
	 * @param mContext
	 * @return 版本名与渠道号组成的大写标识
	 */
	private static String setUPDATE_TAG(Context mContext) {
		// 读取渠道
		Object mObject = GlobalMethod.getMetaDataValue(mContext, "UMENG_CHANNEL");


		// Without the UMENG_CHANNEL meta-data, the channel falls back to STANDARD.
		String mUMENG = "";

		if (mObject != null) {
			mUMENG = mObject.toString();

		} else {
			mUMENG = "STANDARD";

		}
		// For example, channel abc gives OTT_FINACE_ABC.
		UPDATE_TAG = getEDU_VERSIONS() + "_" + mUMENG;
		UPDATE_TAG = UPDATE_TAG.toUpperCase();
		LogUtils.i(TAG + "UPDATE_TAG==" + UPDATE_TAG);
		return UPDATE_TAG;
	}

	


	public static String getEDU_VERSIONS() {
		return EDU_VERSIONS;
	}


}
