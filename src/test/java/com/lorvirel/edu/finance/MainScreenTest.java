/*
 * Robolectric tests of the main screen. Each test starts MainActivity against the shared test
 * server from AppTestBase, then checks what the screen shows, what it saves or which requests it
 * sends. The static helpers text and row read a TextView by id and build a list row through the
 * adapter; PayTest and UpdateTest import them too. Tests that replace a server answer with
 * server.put, or a static URL in ConstantUtil or HuanEduUC, do it before launching, so the
 * activity's first requests already see the new value.
 */
package com.lorvirel.edu.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvirel.edu.finance.imgloader.BitmapLoadManager;
import com.lorvirel.edu.finance.util.ConstantUtil;
import com.lorvirel.edu.finance.util.GlobalMethod;
import com.lorvirel.edu.uc.HuanEduUC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    /**
     * Casts the found view to TextView, so a wrong id fails with a cast error, and a missing id
     * fails with a null dereference; callers pass a list row or a window's decor view.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Passes no convert view, so the adapter builds a fresh row from its current data instead of
     * reusing one the ListView already laid out.
     */
    static View row(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.pkgs_list);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void headerShowsDateVersionAndTheUserIdKeptForThisMac() throws Exception {
        final MainActivity main = launchMain();
        View screen = main.getWindow().getDecorView();
        // The id label fills in only after the user-centre lookup answers, so the test waits for
        // non-empty text before comparing.
        waitFor(() -> text(screen, R.id.user_id).length() > 0);
        assertEquals("ID : 10001", text(screen, R.id.user_id));
        // The saved huanId starts with the id and an underscore; whatever follows the underscore
        // is not checked here.
        assertTrue(GlobalMethod.getPreferences(main, "huanId").startsWith("10001_"));
        assertEquals("财经课堂 版本号V2.0", text(screen, R.id.finance_news));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(screen, R.id.date));
        // The first note the server recorded must carry the client code finance_android.
        assertEquals("finance_android", server.notes().get(0).get("clientCode"));

        // A second launch in the same test must show the same id again.
        View again = launchMain().getWindow().getDecorView();
        waitFor(() -> text(again, R.id.user_id).length() > 0);
        assertEquals("ID : 10001", text(again, R.id.user_id));
    }

    @Test
    public void userCenterFailureLeavesTheLabelUnchanged() throws Exception {
        // Points the user-centre lookup at a path the server does not serve, before launch, so the
        // lookup fails.
        HuanEduUC.UcUrl.USER_GET_EDUID_BY_MAC = server.root() + "/uc/missing.ws";
        MainActivity main = launchMain();
        waitFor(() -> server.requests().contains("/uc/missing.ws"));
        // Settling after the failed request lets its callback run, so the empty label and empty
        // saved huanId are checked after the failure was handled.
        settle();
        assertEquals("", text(main.getWindow().getDecorView(), R.id.user_id));
        assertEquals("", GlobalMethod.getPreferences(main, "huanId"));
    }

    @Test
    public void listShowsEachPackageOfTheClassWithItsPoster() throws Exception {
        MainActivity main = launchMain();
        ListAdapter adapter = ((ListView) main.findViewById(R.id.pkgs_list)).getAdapter();
        // The default package answer holds three packages. The first costs 99.00, has five
        // episodes and is not bought, so its purchased mark is INVISIBLE.
        assertEquals(3, adapter.getCount());
        View first = row(main, 0);
        assertEquals("股市入门", text(first, R.id.item_title));
        assertEquals("价格：99.00元", text(first, R.id.item_price));
        assertEquals("共5集", text(first, R.id.item_episodes));
        assertEquals(View.INVISIBLE, first.findViewById(R.id.item_purchased).getVisibility());
        assertEquals("家庭理财", text(row(main, 2), R.id.item_title));
        // The first row's poster must be fetched from the image path as poster1.png.
        waitFor(() -> server.requests().contains("/interface2/img/poster1.png"));
    }

    @Test
    public void emptyAnswerShowsNoDataMessage() throws Exception {
        // An empty JSON array leaves the list with no packages, which must end in the no-data
        // toast.
        server.put("packages.json", "[]");
        // Saving the welcomed flag skips the redirect to the welcome screen that StartTest covers,
        // so setup lands on the main screen at once.
        GlobalMethod.savePreference(RuntimeEnvironment.getApplication(), "welcomed", "welcomed");
        Robolectric.buildActivity(MainActivity.class).setup();
        String empty = RuntimeEnvironment.getApplication().getString(R.string.netdata_empty_info);
        waitFor(() -> empty.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eventPosterOpensOnlyWhenTheServerHasOne() throws Exception {
        launchMain();
        // With the default poster answer, a dialog holding the welcome poster opens, and the event
        // image is fetched.
        waitFor(() -> shown(R.id.image_welcomePoster) != null);
        waitFor(() -> server.requests().contains("/interface2/img/event.png"));

        // Clears the dialogs recorded so far, so the first launch's poster dialog cannot satisfy
        // the null checks below.
        ShadowDialog.reset();
        server.put("poster.json", "{}");
        launchMain();
        // Each launch sends one poster query, so a count of two means this launch's query has gone
        // out and its answer can be settled.
        waitFor(() -> requestsTo("finance_queryPosterByPid.ws") == 2);
        settle();
        assertNull(shown(R.id.image_welcomePoster));

        // A poster field holding an empty string must open no dialog, just like the missing field
        // before it.
        server.put("poster.json", "{\"poster\": \"\"}");
        launchMain();
        waitFor(() -> requestsTo("finance_queryPosterByPid.ws") == 3);
        settle();
        assertNull(shown(R.id.image_welcomePoster));
    }

    @Test
    public void errorPagesFromTheServerShowNoPosterAndNoUpdate() throws Exception {
        // Sends image-path requests to an error page. The test waits for at least two hits on it,
        // then checks that neither the poster dialog nor the update dialog opened.
        ConstantUtil.PRE_URL_FOR_IMAGE = errorPage();
        launchMain();
        waitFor(() -> errorPageRequests.get() >= 2);
        settle();
        assertNull(shown(R.id.image_welcomePoster));
        assertNull(shown(R.id.dialog_common_hint_title));
    }

    @Test
    public void reloadWithFewerPackagesSelectsARowItHas() throws Exception {
        ActivityController<MainActivity> controller = launchMainController();
        ListView list = controller.get().findViewById(R.id.pkgs_list);
        // Selects position 2 of the three default packages; the reload below returns only one
        // package, so that index no longer exists.
        controller.get().onItemSelected(list, null, 2, 0);
        server.put("packages.json", PACKAGE_WITHOUT_INFO);
        // Pausing and resuming makes the screen load the package list again.
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The selection must fall back to row 0 instead of keeping the out-of-range index 2.
        assertEquals(0, list.getSelectedItemPosition());
    }

    @Test
    public void imagesKeepToTheCacheSizeAndTheLastRequestOfAView() throws Exception {
        BitmapLoadManager loader = BitmapLoadManager.getIntance();
        Bitmap last = null;
        for (int i = 0; i < 3; i++) {
            // Each 1024 x 1024 ARGB_8888 bitmap takes 1024*1024*4 = 4 MB. After three puts the
            // oldest key is gone and the newest is kept, so the cache limit holds fewer than three
            // of them.
            last = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
            loader.putCache("4MB" + i, last);
        }
        assertNull(loader.getCache("4MB0"));
        assertNotNull(loader.getCache("4MB2"));

        // A reused view asks for a second image before the first one's download is back.
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The query suffix gives a URL that is not cached yet, so this first request must
        // download.
        String first = ConstantUtil.PRE_URL_FOR_IMAGE + "/img/event.png?reused";
        BitmapLoadManager.startLoadImage(first, view);
        BitmapLoadManager.startLoadImage("4MB2", view);
        // After the first download has reached the cache, the view must still show the bitmap of
        // its later request; a late result may not replace a newer image in the same view.
        waitFor(() -> loader.getCache(first) != null);
        assertSame(last, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void listReloadsWhenTheNetworkComesBack() throws Exception {
        MainActivity main = launchMain();
        // Keeps the package-load count from before the network change, so exactly one extra load
        // can be checked.
        long loads = requestsTo("finance_queryProductPackageDetail.ws");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // Clearing the active network and then broadcasting the connectivity change acts out going
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // An always-true condition gives the offline broadcast one pass before the network
        // returns.
        waitFor(() -> true);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Reconnecting must cause exactly one more package request.
        waitFor(() -> requestsTo("finance_queryProductPackageDetail.ws") == loads + 1);
    }

    @Test
    public void offlineStartLoadsNothingAndSaysSo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The network is removed before launch, so the offline toast is already there when setup
        // returns and needs no wait.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GlobalMethod.savePreference(app, "welcomed", "welcomed");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(app.getString(R.string.network_failture_prompt), ShadowToast.getTextOfLatestToast());
        settle();
        // Starting offline may send none of the package, poster or update queries.
        assertEquals(0, requestsTo("finance_queryProductPackageDetail.ws") + requestsTo("finance_queryPosterByPid.ws")
                + requestsTo("apkInfo_listInfo.ws"));
    }

    @Test
    public void partnerLogoLevelFollowsTheChannel() throws Exception {
        // The channel is set before launch; for channel hdp the partner logo's background must sit
        // at level 2.
        setChannel("hdp");
        MainActivity main = launchMain();
        assertEquals(2, main.findViewById(R.id.collaborat_logo).getBackground().getLevel());
    }

    @Test
    public void backTwiceExitsButAnotherKeyBetweenResetsIt() throws Exception {
        MainActivity main = launchMain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press shows the exit prompt.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.press_will_exit), ShadowToast.getTextOfLatestToast());
        // A different key between presses resets the count.
        main.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        // ESCAPE counts as a back press. Coming after the reset, it is the first press, so the
        // activity keeps running, and the back press after it is the second and finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_ESCAPE, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
