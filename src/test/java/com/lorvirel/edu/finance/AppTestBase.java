package com.lorvirel.edu.finance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.lorvirel.edu.finance.util.ConstantUtil;
import com.lorvirel.edu.finance.util.GlobalMethod;
import com.lorvirel.edu.finance.util.QRCodePay;
import com.lorvirel.edu.finance.util.UpdateTagSingleton;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Starts the local server for each test and points the app at it, with fresh static state. */
public abstract class AppTestBase {
    /** One package of the class whose answer lacks its packageInfo. */
    protected static final String PACKAGE_WITHOUT_INFO = "[{\"classId\": \"60001\", \"count\": 1, \"info\": "
            + "[{\"mid\": 101, \"name\": \"1\", \"playURL\": \"/video/1_1.mp4\", \"poster\": \"/img/poster1.png\"}]}]";
    protected LocalServer server;
    private com.sun.net.httpserver.HttpServer errorPage;
    protected final AtomicInteger errorPageRequests = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        server = new LocalServer();
        server.pointAppAtThis();
        setStatic(UpdateTagSingleton.class, "UPDATE_TAG", null);
        setStatic(QRCodePay.class, "instance", null);
        ConstantUtil.isFinish = false;
    }

    @After
    public void stopServer() {
        server.stop();
        if (errorPage != null) {
            errorPage.stop(0);
        }
    }

    /** The root of a second server that answers every request with an HTML error page. */
    protected String errorPage() throws Exception {
        errorPage = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        errorPage.createContext("/", exchange -> {
            errorPageRequests.incrementAndGet();
            byte[] body = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        errorPage.start();
        return "http://127.0.0.1:" + errorPage.getAddress().getPort();
    }

    protected static void setStatic(Class<?> type, String field, Object value) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Sets the channel that UMENG_CHANNEL names in the manifest. */
    protected static void setChannel(String channel) throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("UMENG_CHANNEL", channel);
    }

    /** Runs the main looper until the condition holds, as the app's threads answer. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Lets answers still on their way arrive and run, before a check that nothing happened. */
    protected static void settle() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like waitFor, but moves the main looper's clock on by five seconds each round. */
    protected static void waitAdvancing(BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
            return condition.getAsBoolean();
        });
    }

    /** The showing dialog that holds a view with this id, or null. */
    protected static android.app.Dialog shown(int id) {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    protected long requestsTo(String endpoint) {
        return server.requests().stream().filter(p -> p.endsWith(endpoint)).count();
    }

    /** A later launch: the welcome screen was shown before. */
    protected MainActivity launchMain() throws InterruptedException {
        return launchMainController().get();
    }

    protected ActivityController<MainActivity> launchMainController() throws InterruptedException {
        GlobalMethod.savePreference(RuntimeEnvironment.getApplication(), "welcomed", "welcomed");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        waitFor(() -> ((ListView) main.findViewById(R.id.pkgs_list)).getAdapter() != null);
        return controller;
    }

    protected static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
