/*
 * Tests the update check on the main screen. When apk.json reports a higher versionCode than 20, a
 * hint dialog offers the upgrade; its first button downloads the APK to apkfile/finance.apk in the
 * files folder and starts the package installer on it. The helpers upgrade and install wait for
 * that dialog and for the started intent. Tests replace apk.json before launch to cover a missing
 * file, an empty address and an equal version.
 */
package com.lorvirel.edu.finance;

import static com.lorvirel.edu.finance.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestBase {

    /** Presses upgrade in the update dialog once it shows. */
    private static View upgrade() throws Exception {
        // The dialog shows only after the version answer arrives, so it is awaited before
        // pressing.
        waitFor(() -> shown(R.id.dialog_common_hint_title) != null);
        View dialog = shown(R.id.dialog_common_hint_title).getWindow().getDecorView();
        // btn1 is the upgrade button. The dialog's decor view is returned so its progress and
        // status texts can be read later.
        dialog.findViewById(R.id.dialog_common_hint_btn1).performClick();
        return dialog;
    }

    private static Intent install(MainActivity main) throws Exception {
        // The installer is started only after the download ends on another thread, hence the wait
        // before taking the intent.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void newerVersionDownloadsWithProgressThenInstalls() throws Exception {
        MainActivity main = launchMain();
        waitFor(() -> shown(R.id.dialog_common_hint_title) != null);
        Dialog dialog = shown(R.id.dialog_common_hint_title);
        assertEquals("升级提示", text(dialog.getWindow().getDecorView(), R.id.dialog_common_hint_title));
        // The content is built from the new versionName 2.1 and its change notes.
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.dialog_common_hint_content).contains("发现新版本V2.1 ,主要更新内容：新增课程分类"));

        View view = upgrade();
        Intent install = install(main);
        File apk = new File(main.getFilesDir(), "apkfile/finance.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        // The served APK is 20000 bytes. The progress text ends at 100%, and the dialog is closed
        // once installing starts.
        assertEquals(20000, apk.length());
        assertEquals("100%", text(view, R.id.dialog_common_progress_text));
        assertFalse(dialog.isShowing());

        // The file is complete: the server answers the resumed range with 416 and it installs at once.
        MainActivity second = launchMain();
        View again = upgrade();
        // The complete file is installed as it is: no progress is shown and its length stays
        // 20000.
        assertEquals(Uri.fromFile(apk), install(second).getData());
        assertEquals("", text(again, R.id.dialog_common_progress_text));
        assertEquals(20000, apk.length());
    }

    @Test
    public void failedDownloadOffersARetry() throws Exception {
        // versionCode 21 is above the installed 20, so the dialog opens, but the address names a
        // file the server does not have.
        server.put("apk.json", "{\"OTT_FINACE_STANDARD\":{\"versionCode\":21,\"versionName\":\"2.1\",\"cdnaddress\":\"/apk/missing.apk\"}}");
        MainActivity main = launchMain();
        View dialog = upgrade();
        // A failed download turns the first button into a retry button and sets the failure text;
        // nothing is installed.
        waitFor(() -> "重新下载".equals(text(dialog, R.id.dialog_common_hint_btn1)));
        assertEquals("下载失败，请尝试重新下载。", text(dialog, R.id.dialog_common_download_text));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void emptyAddressSaysSoAndRequestsNothing() throws Exception {
        // An empty cdnaddress is rejected with a toast before any download is tried.
        server.put("apk.json", "{\"OTT_FINACE_STANDARD\":{\"versionCode\":21,\"versionName\":\"2.1\",\"cdnaddress\":\"\"}}");
        launchMain();
        upgrade();
        assertEquals("下载失败，下载地址出错！！", ShadowToast.getTextOfLatestToast());
        settle();
        // Only .ws queries and image fetches may show up in the request list, so no APK path was
        // requested.
        assertEquals(List.of(), server.requests().stream().filter(p -> !p.endsWith(".ws") && !p.contains("/img/")).toList());
    }

    @Test
    public void sameVersionOpensNoDialog() throws Exception {
        // versionCode 20 equals the installed version, so the one version query must open no
        // dialog.
        server.put("apk.json", "{\"OTT_FINACE_STANDARD\":{\"versionCode\":20,\"versionName\":\"2.0\",\"cdnaddress\":\"/apk/finance.apk\"}}");
        launchMain();
        waitFor(() -> requestsTo("apkInfo_listInfo.ws") == 1);
        settle();
        assertNull(shown(R.id.dialog_common_hint_title));
    }
}
