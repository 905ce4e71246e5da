/*
 * Robolectric tests of buying a package. Each starts the main screen, waits for the user id, opens
 * the first package's episode grid and presses buy, then drives the price dialog of PayActivity.
 * The QR path places an order, shows its code and polls the order query until it is paid,
 * cancelled or the polling time runs out. The online path in the DOMY channel hands the order to a
 * cashier activity. The helpers launchWithId, openPay and startQrPay must run in that order, since
 * each works on what the one before it left.
 */
package com.lorvirel.edu.finance;

import static com.lorvirel.edu.finance.EpisodesTest.openGrid;
import static com.lorvirel.edu.finance.MainScreenTest.row;
import static com.lorvirel.edu.finance.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.lorvirel.edu.finance.util.ConstantUtil;
import com.lorvirel.edu.finance.util.GlobalMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends AppTestBase {
    /**
     * Order-status query; counting requests to it measures how often the QR dialog polls.
     */
    private static final String QUERY = "wxp_queryHuanQRorder.ws";

    /** The main screen once the user id has come back. */
    private ActivityController<MainActivity> launchWithId() throws Exception {
        ActivityController<MainActivity> controller = launchMainController();
        // Waits for the id label, because both pay buttons stop when no huanId is saved.
        waitFor(() -> text(controller.get().getWindow().getDecorView(), R.id.user_id).length() > 0);
        return controller;
    }

    /** Buy in the first package's grid, then the pay screen it opens. */
    private static ActivityController<PayActivity> openPay(MainActivity main) {
        // The buy button in the grid starts PayActivity. Its intent is taken from the main
        // activity's shadow and built by hand, because Robolectric does not launch started
        // activities by itself.
        openGrid(main, 0).findViewById(R.id.pop_vip_buy).performClick();
        Intent pay = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PayActivity.class, pay).setup();
    }

    /** The QR dialog after the QR button, once its status is being polled. */
    private Dialog startQrPay(Dialog price) throws Exception {
        price.findViewById(R.id.pop_qrcode_buy).performClick();
        // Waits for both the dialog and at least one query, so polling has surely begun when the
        // dialog is returned.
        waitFor(() -> shown(R.id.qrcode_images) != null && requestsTo(QUERY) > 0);
        return shown(R.id.qrcode_images);
    }

    /** Thirty seconds of the main looper's clock, with the answers that come in meanwhile. */
    private static void runHalfAMinute() throws InterruptedException {
        // Six rounds of advancing the looper make up the thirty seconds named above. The 50 ms
        // real sleep lets answers from background threads be posted before the next round.
        for (int i = 0; i < 6; i++) {
            waitAdvancing(() -> true);
            Thread.sleep(50);
        }
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void qrPayShowsTheOrderPollsAndClosesOncePaid() throws Exception {
        ActivityController<MainActivity> mainController = launchWithId();
        MainActivity main = mainController.get();
        ActivityController<PayActivity> pay = openPay(main);
        Dialog price = shown(R.id.buy_price);
        assertEquals("股市入门", text(price.getWindow().getDecorView(), R.id.item_title));
        assertEquals("价格：99.00元", text(price.getWindow().getDecorView(), R.id.buy_price));
        // Outside the DOMY channel the online button is GONE, leaving only QR pay.
        assertEquals(View.GONE, price.findViewById(R.id.pop_online_buy).getVisibility());

        Dialog qr = startQrPay(price);
        // The order number the server issued must be the one printed in the QR dialog.
        String orderNum = server.orderNums().get(0);
        assertEquals(orderNum, text(qr.getWindow().getDecorView(), R.id.orderId));
        // More than two polls while unpaid, with the dialog still open, shows that polling alone
        // does not close it.
        waitAdvancing(() -> requestsTo(QUERY) > 2);
        assertTrue(qr.isShowing());

        // Once the order is marked paid, the next poll succeeds: the success toast appears, both
        // dialogs close and PayActivity finishes.
        server.markPaid(orderNum);
        waitAdvancing(() -> main.getString(R.string.success_pay).equals(toast()));
        assertFalse(qr.isShowing() || price.isShowing());
        assertTrue(pay.get().isFinishing());
        // Resuming the main screen reloads the list, and the first row then shows its purchased
        // mark.
        mainController.pause().resume();
        waitFor(() -> row(main, 0).findViewById(R.id.item_purchased).getVisibility() == View.VISIBLE);
    }

    @Test
    public void afterThePollingTimeThePayButtonAsksOnce() throws Exception {
        MainActivity main = launchWithId().get();
        openPay(main);
        Dialog qr = startQrPay(shown(R.id.buy_price));
        View payButton = qr.findViewById(R.id.qrcode_pay);
        // The pay button stays hidden while polling runs and appears when polling stops, along
        // with the wait-pay hint.
        assertEquals(View.GONE, payButton.getVisibility());
        waitAdvancing(() -> payButton.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.qrcode_wait_pay), text(qr.getWindow().getDecorView(), R.id.qrcode_hint));

        // Pressing the button queries once. Still unpaid, it toasts no_pay, and thirty more
        // seconds add no query, so polling does not start again.
        long polls = requestsTo(QUERY);
        payButton.performClick();
        waitAdvancing(() -> main.getString(R.string.no_pay).equals(toast()));
        runHalfAMinute();
        assertEquals(polls + 1, requestsTo(QUERY));
    }

    @Test
    public void cancelStopsThePolling() throws Exception {
        openPay(launchWithId().get());
        Dialog qr = startQrPay(shown(R.id.buy_price));
        qr.findViewById(R.id.qrcode_cancel_button).performClick();
        // Cancel closes the dialog at once. Settling lets any query already in flight finish
        // before counting, so the comparison sees only new polls.
        assertFalse(qr.isShowing());
        settle();
        long polls = requestsTo(QUERY);
        runHalfAMinute();
        assertEquals(polls, requestsTo(QUERY));
    }

    @Test
    public void domyChannelPaysOnlineThroughTheCashierOnTheDomyRoots() throws Exception {
        // In the DOMY channel the price dialog also offers online pay.
        setChannel("DOMY");
        MainActivity main = launchWithId().get();
        ActivityController<PayActivity> pay = openPay(main);
        View online = shown(R.id.buy_price).findViewById(R.id.pop_online_buy);
        assertEquals(View.VISIBLE, online.getVisibility());
        online.performClick();
        // The cashier starts only after the order answer comes back, so the test waits for it.
        waitFor(() -> shadowOf(pay.get()).peekNextStartedActivity() != null);

        Intent cashier = shadowOf(pay.get()).getNextStartedActivity();
        assertEquals("com.hiveview.pay.cashpay", cashier.getAction());
        // The cashier intent must carry the amount 99.0, a non-empty token and the order number
        // inside appendAttr.
        assertEquals("99.0", cashier.getStringExtra("cashAmt"));
        assertFalse(cashier.getStringExtra("token").isEmpty());
        assertTrue(cashier.getStringExtra("appendAttr").contains(server.orderNums().get(0)));
        // Every request, user id and order included, must go to a DOMY root; the request list
        // serves as the failure message.
        assertTrue(server.requests().toString(), server.requests().stream().allMatch(p -> p.startsWith("/domy/")));

        // Returning to PayActivity after the cashier finishes it and leaves ConstantUtil.isFinish
        // false.
        pay.pause().resume();
        assertTrue(pay.get().isFinishing());
        assertFalse(ConstantUtil.isFinish);
    }

    @Test
    public void payStopsWithoutAUserIdOrAnOrder() throws Exception {
        setChannel("DOMY");
        MainActivity main = launchWithId().get();
        String huanId = GlobalMethod.getPreferences(main, "huanId");
        // With the saved huanId cleared, both pay buttons stop before any request: the huanId
        // toast shows, no QR dialog opens and no order is made.
        GlobalMethod.savePreference(main, "huanId", "");
        ActivityController<PayActivity> pay = openPay(main);
        Dialog price = shown(R.id.buy_price);
        price.findViewById(R.id.pop_qrcode_buy).performClick();
        price.findViewById(R.id.pop_online_buy).performClick();
        assertEquals(main.getString(R.string.huanId_failture), toast());
        settle();
        assertNull(shown(R.id.qrcode_images));
        assertTrue(server.orderNums().isEmpty());

        GlobalMethod.savePreference(main, "huanId", huanId);
        String order = ConstantUtil.GET_BUY_ORDER;
        // Points the order request at a missing path; finally puts the real path back for the rest
        // of the test.
        ConstantUtil.GET_BUY_ORDER = "missing.ws";
        try {
            price.findViewById(R.id.pop_online_buy).performClick();
            waitFor(() -> main.getString(R.string.buy_order_failture).equals(toast()));
        } finally {
            ConstantUtil.GET_BUY_ORDER = order;
        }
        // Resets toasts so the next wait cannot be met by the failure toast already shown.
        ShadowToast.reset();
        // With the Android root on an error page, online pay fails to get an order, QR pay gets no
        // QR URL, and no cashier is started.
        ConstantUtil.PRE_URL_FOR_ANDROID = errorPage() + "/";
        price.findViewById(R.id.pop_online_buy).performClick();
        waitFor(() -> main.getString(R.string.buy_order_failture).equals(toast()));
        price.findViewById(R.id.pop_qrcode_buy).performClick();
        waitFor(() -> main.getString(R.string.qr_url_null).equals(toast()));
        assertNull(shadowOf(pay.get()).getNextStartedActivity());
    }

    @Test
    public void anErrorPageWhilePollingLeavesTheCodeShowing() throws Exception {
        openPay(launchWithId().get());
        Dialog qr = startQrPay(shown(R.id.buy_price));
        // Moves the root after polling has begun, so later polls reach the error page; an unusable
        // answer must leave the QR dialog open.
        ConstantUtil.PRE_URL_FOR_ANDROID = errorPage() + "/";
        waitAdvancing(() -> errorPageRequests.get() > 0);
        settle();
        assertTrue(qr.isShowing());
    }
}
