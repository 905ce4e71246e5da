/*
 * Tests the episode grid dialog that opens from a main-list row, against the local server's data.
 * Helpers open the grid by clicking a row and taking the latest dialog, build fresh grid cells,
 * pay for a package through a direct order call plus the server's markPaid, and find a player's
 * VideoView. The cases cover numbering and badges, a package without info, play-first handing the
 * list to EduPlayerActivity, playing and marking a bought package, and the confirm step for a
 * locked episode.
 */
package com.lorvirel.edu.finance;

import static com.lorvirel.edu.finance.MainScreenTest.row;
import static com.lorvirel.edu.finance.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;
import android.view.ViewGroup;

import com.lorvirel.edu.finance.bean.Finance;
import com.lorvirel.edu.finance.util.ConstantUtil;
import com.lorvirel.edu.finance.util.GlobalMethod;
import com.lorvirel.edu.finance.util.HttpUtil;
import com.lorvirel.edu.tvplayer.EduPlayerActivity;
import com.lorvirel.edu.tvplayer.bean.MediaBean;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EpisodesTest extends AppTestBase {

    /** Opens the episode grid of the package at position and returns its dialog. */
    static Dialog openGrid(MainActivity main, int position) {
        ((ListView) main.findViewById(R.id.pkgs_list)).performItemClick(null, position, 0);
        // Relies on the row click showing the grid at once, so that it is the latest dialog.
        return ShadowDialog.getLatestDialog();
    }

    static View cell(Dialog grid, int position) {
        GridView gridView = grid.findViewById(R.id.gridView1);
        // A null convertView builds a new cell on each call, so a cell read later reflects the
        // adapter's state at that time.
        return gridView.getAdapter().getView(position, null, gridView);
    }

    /** Pays for the package with a test's own call, then lets the main screen reload. */
    static void payFor(AppTestBase test, ActivityController<MainActivity> controller, String pid) throws Exception {
        MainActivity main = controller.get();
        // Waits for a shown user id before reading huanId from preferences for the order.
        waitFor(() -> text(main.getWindow().getDecorView(), R.id.user_id).length() > 0);
        List<NameValuePair> order = Arrays.<NameValuePair>asList(new BasicNameValuePair("huanId", GlobalMethod.getPreferences(main, "huanId")),
                new BasicNameValuePair("entityId", pid));
        // A blocking call on the test thread that skips PayActivity; the order number is taken
        // from the JSON answer.
        String orderNum = com.alibaba.fastjson.JSON.parseObject(HttpUtil.doPost(main, ConstantUtil.PRE_URL_FOR_ANDROID + ConstantUtil.GET_BUY_ORDER, order)).getString("orderNum");
        test.server.markPaid(orderNum);
        // Pause and resume make the main screen reload. The wait checks row 0, so pid must name
        // the package in row 0.
        controller.pause().resume();
        waitFor(() -> row(main, 0).findViewById(R.id.item_purchased).getVisibility() == View.VISIBLE);
    }

    @Test
    public void gridNumbersTheEpisodesWithTheFreeBadgeOnTheFirst() throws Exception {
        // Row 2 holds 家庭理财, which has 12 episodes in the server data.
        Dialog grid = openGrid(launchMain(), 2);
        assertEquals("家庭理财", text(grid.getWindow().getDecorView(), R.id.item_title));
        assertEquals(12, ((GridView) grid.findViewById(R.id.gridView1)).getAdapter().getCount());
        // Titles are two digits and start at 1: cell 0 reads "01" and cell 9 reads "10".
        assertEquals("01", text(cell(grid, 0), R.id.item_title));
        assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.item_free).getVisibility());
        assertEquals("10", text(cell(grid, 9), R.id.item_title));
        assertEquals(View.INVISIBLE, cell(grid, 9).findViewById(R.id.item_free).getVisibility());
        assertTrue(grid.findViewById(R.id.pop_vip_buy).isClickable());
    }

    @Test
    public void packageWithoutInfoShowsItsGridButNeitherPlaysNorPays() throws Exception {
        // Replaces the packages answer with one package whose answer lacks packageInfo.
        server.put("packages.json", PACKAGE_WITHOUT_INFO);
        MainActivity main = launchMain();
        Dialog grid = openGrid(main, 0);
        assertEquals("01", text(cell(grid, 0), R.id.item_title));
        String empty = main.getString(R.string.netdata_empty_info);
        grid.findViewById(R.id.pop_play_first).performClick();
        assertEquals(empty, ShadowToast.getTextOfLatestToast());
        // Cleared so that the next check sees only the toast from the buy button.
        ShadowToast.reset();
        grid.findViewById(R.id.pop_vip_buy).performClick();
        assertEquals(empty, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void playFirstHandsTheWholeListToThePlayerAndAnUnboughtEpisodeOpensPay() throws Exception {
        MainActivity main = launchMain();
        openGrid(main, 0).findViewById(R.id.pop_play_first).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(EduPlayerActivity.class.getName(), play.getComponent().getClassName());
        ArrayList<MediaBean> list = play.getParcelableArrayListExtra("playList");
        assertEquals(5, list.size());
        assertEquals(0, play.getIntExtra("playIndex", -1));
        // The package has five episodes; the play URL is the server root plus /interface2 plus the
        // episode's path.
        assertEquals(server.root() + "/interface2/video/1_1.mp4", list.get(0).playUrl);

        EduPlayerActivity player = start(EduPlayerActivity.class, play);
        ShadowVideoView video = shadowOf(videoOf(player));
        assertEquals(list.get(0).playUrl, video.getVideoURIString());
        // Completion on an unbought package opens pay through an implicit action, while the video
        // keeps episode 0's URI.
        video.getOnCompletionListener().onCompletion(null);
        Intent pay = shadowOf(player).getNextStartedActivity();
        assertEquals("com.lorvirel.edu.finance.PAY", pay.getAction());
        // Checks that the manifest maps that action to PayActivity.
        assertEquals(PayActivity.class.getName(), player.getPackageManager().resolveActivity(pay, 0).activityInfo.name);
        assertEquals("股市入门", ((Finance) pay.getSerializableExtra("currentFinance")).getPackageInfo().getPname());
        assertEquals(list.get(0).playUrl, video.getVideoURIString());
    }

    static VideoView videoOf(Activity player) {
        return (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void boughtPackagePlaysAnyEpisodeAndMarksTheLastWatchedOnReturn() throws Exception {
        ActivityController<MainActivity> controller = launchMainController();
        MainActivity main = controller.get();
        // "1" is the pid of the package in row 0.
        payFor(this, controller, "1");
        Dialog grid = openGrid(main, 0);
        View buy = grid.findViewById(R.id.pop_vip_buy);
        // Once the package is bought, the buy button is not focusable and clicking it only shows
        // the purchased toast.
        assertFalse(buy.isFocusable());
        buy.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.purchased), ShadowToast.getTextOfLatestToast());

        ((GridView) grid.findViewById(R.id.gridView1)).performItemClick(null, 2, 2);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(2, play.getIntExtra("playIndex", -1));
        EduPlayerActivity player = start(EduPlayerActivity.class, play);
        assertEquals(play.<MediaBean>getParcelableArrayListExtra("playList").get(2).playUrl, shadowOf(videoOf(player)).getVideoURIString());
        player.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        // Robolectric does not route the player's result back by itself, so it is handed to main
        // here with the original intent.
        shadowOf(main).receiveResult(play, Activity.RESULT_OK, shadowOf(player).getResultIntent());

        // The last watched index is saved under the package id: key "1", value "2".
        assertEquals("2", GlobalMethod.getPreferences(main, "1"));
        ImageView badge = cell(grid, 2).findViewById(R.id.item_free);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge doubles as a marker: cell 2 shows it with the cj_button_jishu_on drawable, and
        // cell 1, which is neither first nor last watched, hides it.
        assertEquals(R.drawable.cj_button_jishu_on, shadowOf(badge.getBackground()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, cell(grid, 1).findViewById(R.id.item_free).getVisibility());
    }

    @Test
    public void lockedEpisodeAsksToBuyAndTheConfirmOpensPay() throws Exception {
        MainActivity main = launchMain();
        Dialog grid = openGrid(main, 1);
        ((GridView) grid.findViewById(R.id.gridView1)).performItemClick(null, 1, 1);
        // Clicking episode 1 of row 1 starts nothing and shows a confirm dialog instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("基金定投", text(confirm.getWindow().getDecorView(), R.id.item_title));
        confirm.findViewById(R.id.pop_vip_buy).performClick();
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("基金定投", ((Finance) pay.getSerializableExtra("currentFinance")).getPackageInfo().getPname());
        // Confirming closes both the confirm dialog and the grid.
        assertFalse(confirm.isShowing() || grid.isShowing());
    }
}
