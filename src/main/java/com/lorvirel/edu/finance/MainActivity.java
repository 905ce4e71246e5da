/*
 * Shows the main screen of a finance education app. On first launch it opens a welcome screen,
 * saves a flag and finishes; on later launches it builds the layout, asks the user center for the
 * user's id and may show an event poster. Each resume and each network reconnect loads the package
 * list in the background into `finances`. Selecting a row updates the poster and remembers the row
 * in `mPkgListPosition`. Clicking a row sets `currentFinance` and opens a reused episode dialog,
 * from which episodes start the player or lead to payment; the player's result saves the last
 * played index per package.
 */
package com.lorvirel.edu.finance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorvirel.edu.finance.adapter.EpisodesAdapter;
import com.lorvirel.edu.finance.adapter.PackageAdapter;
import com.lorvirel.edu.finance.bean.Finance;
import com.lorvirel.edu.finance.bean.MediaInfo;
import com.lorvirel.edu.finance.bean.PackageInfo;
import com.lorvirel.edu.finance.imgloader.BitmapLoadManager;
import com.lorvirel.edu.finance.util.ConstantUtil;
import com.lorvirel.edu.finance.util.GlobalMethod;
import com.lorvirel.edu.finance.util.HttpUtil;
import com.lorvirel.edu.finance.util.UpdateTagSingleton;
import com.lorvirel.edu.tvplayer.EduPlayerActivity;
import com.lorvirel.edu.tvplayer.bean.MediaBean;
import com.lorvirel.edu.tvplayer.bean.RecommendBean;
import com.lorvirel.edu.uc.HuanEduUC;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as both the click and the selection listener of the package list, so the poster follows the
 * focused row while a click opens the episode dialog.
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener {
    static final String TAG = MainActivity.class.getSimpleName();
    private TextView tvDate;
    private TextView tvUserId ;
    private TextView tvFinanceNews;
    private ListView pkgListView;
    private ImageView pkgPoster;
    /**
     * Index of the last selected row; onItemSelected writes it, LoadPackages clamps it to the new
     * list, and onActivityResult restores it after the player returns.
     */
    private int mPkgListPosition = 0;
    /**
     * Written on the background thread of LoadPackages and read on the UI thread; it stays null
     * until a load succeeds, and a failed or rejected reload leaves the previous list in place.
     */
    private List<Finance> finances;
    /**
     * Created once on first use and reused; its content view is replaced every time a row is
     * clicked.
     */
    private AlertDialog showepisodesGVViewDialog = null;
    private GridView episodesGV;
    private EpisodesAdapter episodesAdapter = null;
    /**
     * Set only by the success callback in initHuanId; while it is empty, LoadPackages sends "-1"
     * in its place.
     */
    private String huanId;
    /**
     * Set on each row click and read by the buy, confirm, play and result handlers, which all
     * assume a row was clicked first.
     */
    private Finance currentFinance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG,"onCreate...");
        super.onCreate(savedInstanceState);
        // The "welcomed" flag is saved before finish, so only the first launch goes to the welcome
        // screen and the next launch takes the else branch.
        if(TextUtils.isEmpty(GlobalMethod.getPreferences(this, "welcomed"))) {
            Intent welcomeIntent = new Intent();
            welcomeIntent.setClassName(this, WelcomeActivity.class.getName());
            welcomeIntent.putExtra("mainActivityUrl", MainActivity.class.getName());
            startActivity(welcomeIntent);
            GlobalMethod.savePreference(this, "welcomed", "welcomed");
            // On this path no layout is set and pkgListView stays null, which is what the null
            // checks in onResume and netConnect guard against.
            finish();
        } else {
            setContentView(R.layout.activity_main);
            // init must come after setContentView because it looks up views by id; the package
            // list itself is loaded later, from onResume.
            initUpdateTagCollboratLogoIndext();
            init();
            loadEventPlanningPoster();
            checkAppUpdate();
        }
    }
    
    private void init(){
        
        ImageView collaborat_logo = (ImageView) findViewById(R.id.collaborat_logo);
        collaborat_logo.getBackground().setLevel(ConstantUtil.COLLBORAT_LOGO_INDEXT);
        tvDate = (TextView) findViewById(R.id.date);
        tvUserId = (TextView) findViewById(R.id.user_id);
        tvFinanceNews = (TextView) findViewById(R.id.finance_news);
        pkgPoster = (ImageView) findViewById(R.id.pkg_poster);
        tvDate.setText(GlobalMethod.getCurrentDate());
        
        pkgListView = (ListView) findViewById(R.id.pkgs_list);
        pkgListView.setOnItemClickListener(this);
        pkgListView.setOnItemSelectedListener(this);
        // The version label is the app name plus "V" and the version name, for example "V1.2".
        tvFinanceNews.setText(getResources().getString(R.string.app_name) + " 版本号V"+ GlobalMethod.getVersionName(this));
        //达人任务按钮
        findViewById(R.id.mystak_ib).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                GlobalMethod.startMyTask(mContext);
            }
        });
        
        String userIp = GlobalMethod.getLocalIPAddress();
        String mac = GlobalMethod.getMacAddress(mContext);
        Log.i(TAG, "userIp=" + userIp + " ; MAC=" + mac + " ; versions=" + UpdateTagSingleton.getEDU_VERSIONS());
        // The local IP and MAC address go to the user center together with the finance client code
        // before the id lookup starts.
        HuanEduUC.getInstance().initUserNotes(this, userIp, mac, ConstantUtil.CLIENT_CODE_FINANCE_ANDROID);
        // Within onCreate the field is still null at this point, so this call asks the server for
        // the id.
        initHuanId();
    }

    private void initHuanId() {
        if(TextUtils.isEmpty(huanId)){
            // The result comes back through a callback; on failure nothing changes, so the id
            // label stays as it is and huanId stays empty.
            HuanEduUC.getInstance().getEduIdByMac(mContext, UpdateTagSingleton.getUPDATE_TAG(mContext),new HuanEduUC.UcCallback() {
                @Override
                public void postResult(int what, boolean isSucceed, String eduId) {
                    if(isSucceed){
                        huanId = eduId;
                        // Only the part before the first underscore is shown: "12345_tv" shows "ID
                        // : 12345". An id without an underscore, or with one at index 0, is shown
                        // whole, while the full id is always kept in the field.
                        if(huanId.indexOf("_") > 0){
                            tvUserId.setText("ID : " + huanId.substring(0, huanId.indexOf("_")));
                        }else{
                            tvUserId.setText("ID : " + eduId);
                        }
                        // Stored in preferences under "huanId"; this screen itself only reads the
                        // field.
                        GlobalMethod.savePreference(mContext, "huanId", huanId);
                    }
                }
            });
        }else{
            // This branch shows the stored id without cutting it at an underscore.
            tvUserId.setText("ID : " + huanId);
        }
    }
    
    private void loadEventPlanningPoster() {
        // Runs once per creation and only when a network is available; it is not retried.
        if(GlobalMethod.isNetworkAvailable(this)){
            HttpUtils httpUtils = new HttpUtils(); 
            httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtil.PRE_URL_FOR_IMAGE+"/finance_queryPosterByPid.ws", new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    LogUtils.i("poster="+response.result);
                    String posterInfo = response.result;
                    // The same server error text check as for package data applies here.
                    // A body that is no JSON object, such as an error page, is ignored too.
                    if(!TextUtils.isEmpty(posterInfo) && !posterInfo.contains("访问出错") && JSON.isValidObject(posterInfo)){
                        JSONObject json = JSON.parseObject(posterInfo);
                        // A dialog opens only when the object has a non-empty "poster" value; any
                        // other valid JSON is ignored.
                        if(json.containsKey("poster")){
                            String url = json.getString("poster");
                            if(!TextUtils.isEmpty(url)){
                                GlobalMethod.getEventPlaningPoster(MainActivity.this, url).show();
                            }
                        }
                    }
                }
                @Override
                public void onFailure(HttpException error, String msg) {
                }
            });
        }
    }
    /**
     * A null package does nothing; an empty poster URL only logs a warning and leaves the previous
     * image in place.
     */
    private void setPkgPoster(PackageInfo pkg){
        if(null != pkg){
            String posterUrl = pkg.getPoster();
            if(TextUtils.isEmpty(posterUrl)){
                Log.w(getClass().getSimpleName(),"name="+pkg.getPname()+"; posterURL="+posterUrl);
            }else{
                // The placeholder is set first so the previous package's poster doesn't stay
                // visible while the new image loads.
                pkgPoster.setImageResource(R.drawable.img_default_large);
                Log.i(getClass().getSimpleName(),"name="+pkg.getPname()+"; posterURL="+posterUrl);
                // Poster paths are relative and are prefixed with the image base URL.
                BitmapLoadManager.startLoadImage(ConstantUtil.PRE_URL_FOR_IMAGE+posterUrl, pkgPoster);
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG,"onPause...");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG,"onResume...");
        // Runs on every resume, including a return from the player or the payment screen, so the
        // list and each package's deal state are fetched again.
        if (GlobalMethod.isNetworkAvailable(mContext) && pkgListView!=null) {
            // A new task is made each time because an AsyncTask instance can run only once.
            new LoadPackages().execute();
        }
    }
    
    private class LoadPackages extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
            // The progress bar is shown before the request and hidden in onPostExecute whatever
            // the result.
            findViewById(R.id.pin_progressbar).setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // 获取首页财经推荐包数据
            Bundle bundleParams = new Bundle();
            bundleParams.putString(ConstantUtil.PARAM_CLASS_ID,ConstantUtil.PARAM_VALUE_CLASSID);
            bundleParams.putString(ConstantUtil.PARAM_HUANID, TextUtils.isEmpty(huanId)? "-1" : huanId);
            bundleParams.putString(ConstantUtil.PARAM_SIGN,ConstantUtil.PARAM_VALUE_SIGN);
            // Only the first page of up to 30 packages is requested; no further pages are fetched.
            bundleParams.putString(ConstantUtil.PARAM_PAGE_NO,"1");
            bundleParams.putString(ConstantUtil.PARAM_PAGE_SIZE,"30");
            try {
                String resultStr = HttpUtil.doGet(mContext, ConstantUtil.PRE_URL_FOR_ANDROID+ConstantUtil.GET_PACKAGE_BY_CLASSID, bundleParams);
                LogUtils.i("finace packagesInfo = "+resultStr);
                if(!TextUtils.isEmpty(resultStr) && !resultStr.contains("访问出错")){
                    // The body is parsed as an array of Finance; malformed JSON throws, the
                    // exception is caught below, and the old list is kept.
                    finances = JSON.parseArray(resultStr, Finance.class);
                }
            } catch (Exception e) {
                // Errors are only logged; onPostExecute then shows whatever list finances already
                // holds.
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            findViewById(R.id.pin_progressbar).setVisibility(View.GONE);
            // A new adapter is set on every successful load; with no list at all the user only
            // sees the empty-data message.
            if(null != finances && !finances.isEmpty()){
                PackageAdapter adapter = new PackageAdapter(mContext, finances);
                pkgListView.setAdapter(adapter);
                // The list takes focus so remote-control key presses move through its rows
                // straight away.
                pkgListView.requestFocus();
                // mPkgListPosition carries the last selected row across reloads from onResume and
                // netConnect. A reloaded list shorter than that selects its last row.
                mPkgListPosition = Math.min(mPkgListPosition, finances.size() - 1);
                pkgListView.setSelection(mPkgListPosition);
                // The poster for the restored row is set directly here as well as in
                // onItemSelected.
                setPkgPoster(finances.get(mPkgListPosition).getPackageInfo());
            }else{
                showToastMessage(R.string.netdata_empty_info);
            }
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against a click position beyond the loaded list.
        if(finances != null && position < finances.size()) {
            Finance finance = finances.get(position);
            // Set before the dialog is built, because its buy and episode handlers read
            // currentFinance and not the finance parameter.
            currentFinance = finance;
            if (finance != null ) {
                showepisodesGVView(finance);
            }
        }
    }
    
    private void showepisodesGVView(Finance finance){
        if (showepisodesGVViewDialog == null) {
            showepisodesGVViewDialog = new AlertDialog.Builder(mContext).create();
        }
        // A fresh view is inflated each time, and episodesGV then refers to the grid in this
        // newest view.
        View episodesView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_episodes, null);
        episodesGV = (GridView) episodesView.findViewById(R.id.gridView1);
        
        //包名
        PackageInfo pkg = finance.getPackageInfo();
        // The title is set only for a non-empty package name; otherwise the layout's own text
        // stays.
        if(pkg != null && !TextUtils.isEmpty(pkg.getPname())) {
            TextView pkgTitle = (TextView) episodesView.findViewById(R.id.item_title);
            pkgTitle.setText(pkg.getPname());
        }
        
        ImageButton playFirstOne = (ImageButton) episodesView.findViewById(R.id.pop_play_first);
        ImageButton buy = (ImageButton) episodesView.findViewById(R.id.pop_vip_buy);
        playFirstOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first episode plays whatever the deal state is.
                playVideo(0);
            }
        });
        
        // A deal of 0 is treated as purchased: the buy button can't take focus or clicks and gets
        // the second background.
        if (currentFinance.getDeal() == 0) {
            buy.setFocusable(false);
            buy.setClickable(false);
            buy.setBackgroundResource(R.drawable.buy_bg_selector2);
        } else {
            buy.setFocusable(true);
            buy.setClickable(true);
            buy.setBackgroundResource(R.drawable.buy_bg_selector);
        }
        
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deal is checked again on click; 0 shows the purchased message and a missing
                // package shows the empty-data message.
                if(currentFinance.getDeal() == 0) {
                    showToastMessage(R.string.purchased);
                }else if(currentFinance.getPackageInfo() == null) {
                    showToastMessage(R.string.netdata_empty_info);
                }else {
                    Intent intent = new Intent(mContext, PayActivity.class);
                    intent.putExtra("currentFinance", currentFinance);
                    mContext.startActivity(intent);
                    // The episode dialog closes once the payment screen is started.
                    showepisodesGVViewDialog.dismiss();
                }
            }
        });
        
        // An already visible dialog is closed first, so the show below presents the new content.
        if (showepisodesGVViewDialog.isShowing()) {
            showepisodesGVViewDialog.dismiss();
        }
        // setContentView comes after show because an AlertDialog installs its own layout when it
        // is first shown, which would replace a view set earlier.
        showepisodesGVViewDialog.show();
        showepisodesGVViewDialog.setContentView(episodesView, new ViewGroup.LayoutParams(popupWidth, popupHeight));
        episodesAdapter = new EpisodesAdapter(mContext,finance);
        episodesGV.setAdapter(episodesAdapter);
        episodesGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) {
                LogUtils.i("is buy =="+currentFinance.getDeal());
                // With deal 0 any episode plays; otherwise only position 0 plays and, for example,
                // position 3 opens the purchase confirmation.
                if (currentFinance.getDeal() == 0) {
                    playVideo(position);
                }else {
                    if (position == 0) {
                        playVideo(position);
                    }else {
                        showConfirmDialog();
                    }
                }
            }
        });
        episodesGV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) 
            {
                // The grid's selection is cleared when focus leaves it, so no episode stays
                // highlighted.
                if(!hasFocus){
                    clearGridViewSelectionInt(v);
                }
            }
        });
    }
    
    private void showConfirmDialog() {
        // Without a clicked row or its package info there is nothing to buy, so only the
        // empty-data message shows.
        if (currentFinance == null) {
            showToastMessage(R.string.netdata_empty_info);
            return;
        }
        PackageInfo pkg = currentFinance.getPackageInfo();
        if(pkg == null) {
            showToastMessage(R.string.netdata_empty_info);
            return;
        }
        // A new dialog is built for each confirmation; it is final so the click handler can close
        // it.
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        View buyView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_confirm, null);
        //包名
        TextView title = (TextView) buyView.findViewById(R.id.item_title);
        title.setText(pkg.getPname());
        ImageButton confirmBtn = (ImageButton) buyView.findViewById(R.id.pop_vip_buy);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PayActivity.class);
                intent.putExtra("currentFinance", currentFinance);
                mContext.startActivity(intent);
                // Both the episode dialog and this confirmation close after the payment screen
                // starts.
                showepisodesGVViewDialog.dismiss();
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setContentView(buyView, new ViewGroup.LayoutParams(popupWidth, popupHeight));
    }
    
    /**
     * 播放点选的视频
     * @param playIndex
     */
    private void playVideo(int playIndex){
        // Without package info the player gets no pid or name, so only the empty-data message
        // shows, as in showConfirmDialog.
        if (currentFinance.getPackageInfo() == null) {
            showToastMessage(R.string.netdata_empty_info);
            return;
        }
        // Each MediaInfo becomes one MediaBean in the same order, so playIndex points to the same
        // entry in both lists.
        List<MediaInfo> medias = currentFinance.getInfo();
        ArrayList<MediaBean> beans = new ArrayList<MediaBean>();
        if (medias != null && !medias.isEmpty()) {
            for (MediaInfo media : medias) {
                MediaBean bean = new MediaBean();
                bean.id = media.getMid();
                bean.name = media.getName();
                bean.playUrl = media.getPlayURL();
                LogUtils.i("finance cdnURL = "+bean.playUrl);
                // The media poster path is relative and gets the image base URL in front of it.
                bean.imageUrl = ConstantUtil.PRE_URL_FOR_IMAGE+media.getPoster();
                bean.isBuy = currentFinance.getDeal()+"";
                bean.buyAction = "com.lorvirel.edu.finance.PAY";
                Bundle bundle = new Bundle();
                // Each bean gets its own Bundle holding the same finance, so the player can start
                // the payment action with it.
                bundle.putSerializable("currentFinance", currentFinance);
                bean.buyBundle = bundle;
                beans.add(bean);
            }
        }
        // With no media the method returns without any message and the player is not started.
        if (!beans.isEmpty()) {
        
            // The first episode is marked as bought, the same state a deal of 0 gives, which
            // matches the free first episode in the grid handler.
            beans.get(0).isBuy = "0";
            
            // A single recommendation of type 5 with a fixed image is passed to the player.
            ArrayList<RecommendBean> favorites = new ArrayList<RecommendBean>();
            RecommendBean fav = new RecommendBean();
            fav.type = 5;
            fav.imageUrl = "http://fmn.rrimg.com/fmn064/20140319/1735/original_RUHg_11eb000003ba125d.jpg";
            favorites.add(fav);
            
            Intent intent = new Intent(this, EduPlayerActivity.class);
            intent.putParcelableArrayListExtra("playList", beans);
            intent.putParcelableArrayListExtra("recommendList", favorites);
            intent.putExtra("playIndex", playIndex);
            Log.e(TAG, "playVideo()...playIndex==" + playIndex);
            intent.putExtra("isUploadHistory", true);
            // The "versions" extra is 0 when the update tag contains the DOMY tag and 2 otherwise.
            if(UpdateTagSingleton.getUPDATE_TAG(mContext).contains(ConstantUtil.UPDATE_TAG_DOMY)){
                intent.putExtra("versions", 0);
            }else{
                intent.putExtra("versions", 2);
            }
            intent.putExtra("huanId", huanId);
            LogUtils.i("player huanId ="+huanId);
            // The package id is sent as a string, for example 42 becomes "42".
            intent.putExtra("pid", currentFinance.getPackageInfo().getPid()+"");
            intent.putExtra("pname", currentFinance.getPackageInfo().getPname());
            intent.putExtra("clientCode", ConstantUtil.CLIENT_CODE_FINANCE_ANDROID);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("name", currentFinance.getPackageInfo().getPname());
            // An analytics event named "playVideo" records the package name.
            MobclickAgent.onEvent(mContext, "playVideo", map);
            // Request code 0 is the case that onActivityResult handles.
            startActivityForResult(intent, 0);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Focus and the remembered row return to the list after any started activity comes back.
        pkgListView.requestFocus();
        pkgListView.setSelection(mPkgListPosition);
        switch (requestCode) {
            case 0:
                if (data != null && data.getExtras() != null) {
                    int position = data.getExtras().getInt("playIndex");
                    long playedTime = data.getExtras().getLong("playedTime");
                    long durationTime= data.getExtras().getLong("durationTime");
                    MediaBean mediaBean= data.getExtras().getParcelable("mediaObject");
                    // The last played index is saved under the package id: package 42 at episode 3
                    // stores "3" under the key "42".
                    GlobalMethod.savePreference(mContext, currentFinance.getPackageInfo().getPid()+"", position+"");
                    // The grid is refreshed and the returned episode selected only while the
                    // episode dialog is still showing.
                    if (showepisodesGVViewDialog != null && episodesAdapter != null && episodesGV != null && showepisodesGVViewDialog.isShowing()) {
                        episodesAdapter.notifyDataSetChanged();
                        episodesGV.requestFocus();
                        episodesGV.setSelection(position);
                    }
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // The position is stored before the bounds check, so a row outside the list is still
        // remembered and clamped on the next load.
        mPkgListPosition = position;
        if(finances != null && finances.size() > position){
            Finance finance = finances.get(position);
            setPkgPoster(finance.getPackageInfo());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    /**
     * True after one back press; any other key resets it, so back, another key, then back shows
     * the hint again and does not exit.
     */
    boolean secondBack = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_ESCAPE:
            // The first back or escape press only shows the exit hint; the next consecutive one
            // finishes the activity, and both are consumed.
            if(!secondBack) {
                secondBack = true;
                showToastMessage(R.string.press_will_exit);
            }else {
                finish();
            }
            break;
        default:
            secondBack = false;
            // All other keys fall through to the default handling and report its result.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    @Override
    protected void onDestroy() {
        Log.i(TAG,"onDestroy...");
        super.onDestroy();
    }
    
    @Override
    protected void netUnConnect() {
        
    }

    @Override
    protected void netConnect() {
        // On reconnect the list is reloaded, but only once the layout exists, which excludes the
        // welcome redirect.
        if(pkgListView != null) {
            LogUtils.d("net connet flush data");
            new LoadPackages().execute();
        }
    }
}
