/*
 * Stand-in for the user-center client library, which no registry serves: posts the user notes and
 * looks the user id up by MAC on the user-center server at UcUrl.
 */
package com.lorvirel.edu.uc;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lorvirel.edu.finance.util.GlobalMethod;

public class HuanEduUC {
    private static final int WHAT_EDUID_BY_MAC = 1;
    private static HuanEduUC instance;

    public interface UcCallback {
        void postResult(int what, boolean isSucceed, String eduId);
    }

    /** The server's addresses: HOST plus each request's name, until the app sets them. */
    public static class UcUrl {
        public static String HOST = "http://user-center.example/edu/";
        public static String USER_SAVE_NOTES = HOST + "user_saveNotes.ws";
        public static String USER_REGISTER_EDUID = HOST + "user_registerEduId.ws";
        public static String USER_LOGIN = HOST + "user_logIn.ws";
        public static String USER_2QR_LOGIN = HOST + "jsp/eduLogin.jsp";
        public static String USER_2QR_REGISTER = HOST + "jsp/eduRegister.jsp";
        public static String USER_2QR_GET_RESULT = HOST + "user_getPhoneLoginResult.ws";
        public static String USER_GET_EDUID_BY_MAC = HOST + "user_logInByMac.ws";
    }

    public static HuanEduUC getInstance() {
        if (instance == null) {
            instance = new HuanEduUC();
        }
        return instance;
    }

    public void initUserNotes(Activity activity, String ip, String mac, String clientCode) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("ip", ip);
        params.addBodyParameter("mac", mac);
        params.addBodyParameter("clientCode", clientCode);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, UcUrl.USER_SAVE_NOTES, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("user notes not saved: " + msg);
            }
        });
    }

    /** Calls back on the main thread with the id the server keeps for this box's MAC. */
    public void getEduIdByMac(Context context, String tag, final UcCallback callback) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("mac", GlobalMethod.getMacAddress(context));
        params.addBodyParameter("tag", tag);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, UcUrl.USER_GET_EDUID_BY_MAC, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String eduId = null;
                try {
                    eduId = JSON.parseObject(responseInfo.result).getString("eduId");
                } catch (RuntimeException e) {
                    LogUtils.e("bad user-center answer: " + responseInfo.result);
                }
                callback.postResult(WHAT_EDUID_BY_MAC, !TextUtils.isEmpty(eduId), eduId);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                callback.postResult(WHAT_EDUID_BY_MAC, false, null);
            }
        });
    }
}
