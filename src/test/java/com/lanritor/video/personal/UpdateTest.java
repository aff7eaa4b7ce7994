/*
 * Runs the update check from the Personal tab against the stub's update settings and checks each
 * outcome. The outcomes are a no-update toast, the update dialog with the server's description, a
 * downloaded package that passes the MD5 check before an install intent, or a market intent.
 * mUpdate holds those settings, and tests change its fields before clicking. checkUpdate returns
 * whatever dialog is latest after a second of idling, or null.
 */
package com.lanritor.video.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanritor.video.R;
import com.lanritor.video.app.MainApplication;
import com.lanritor.video.host.AppHost;
import com.lanritor.video.server.StubServer;
import com.lanritor.video.view.CustomProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import apache.rio.kluas_update.utils.ApplicationUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal → 检查更新: no update, or the update dialog, then the package download and install, or the market. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private Activity mMain;
    /**
     * The stub's update settings object; the tests rely on the next check seeing fields they add
     * here.
     */
    private JsonObject mUpdate;

    @Before
    public void setUp() {
        AppHost.startServer();
        StubServer.reset();
        MainApplication.userInfo = null;
        mUpdate = StubServer.settings("update").getAsJsonObject();
        mMain = AppHost.startMain();
        AppHost.idle(1000);
        AppHost.clickText(mMain.getWindow().getDecorView(), "个人中心");
    }

    private Dialog checkUpdate() {
        AppHost.clickText(mMain.getWindow().getDecorView(), "检查更新");
        AppHost.idle(1000);
        return AppHost.latestDialog();
    }

    @Test
    public void noUpdateWhenNoneOrChannelNotListed() {
        // isOut 1 means no update is offered: no dialog, just the toast.
        mUpdate.addProperty("isOut", 1);
        assertTrue(checkUpdate() == null);
        assertEquals("暂无新版本更新！", ShadowToast.getTextOfLatestToast());

        // With isOut 0 an update exists, but a channels list that leaves out this build's channel
        // still yields no dialog; a count of 2 shows the second check toasted as well.
        mUpdate.addProperty("isOut", 0);
        JsonArray channels = new JsonArray();
        channels.add("oppo");
        mUpdate.add("channels", channels);
        assertTrue(checkUpdate() == null);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void updateDownloadsChecksMd5AndInstalls() throws Exception {
        Dialog dialog = checkUpdate();
        assertEquals(mUpdate.get("description").getAsString(),
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // A 3-byte file already sits at the download path; the MD5 match after the download shows
        // it was replaced by the stub's package.
        File apk = new File(mMain.getExternalCacheDir(), "lanritor-video-6.54.apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});   // a broken earlier download

        dialog.findViewById(R.id.tv_update).performClick();
        Dialog progress = AppHost.latestDialog();
        assertTrue(progress instanceof CustomProgressDialog);
        AppHost.idle(1500);
        assertFalse(progress.isShowing());
        // The progress text is the second child of the dialog's own layout, and it must read 100%
        // even after the dialog has closed.
        ViewGroup box = (ViewGroup) ((ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("下载安装包中\n进度：100%", ((TextView) box.getChildAt(1)).getText().toString());
        assertTrue(ApplicationUtil.checkFileMd5(apk, StubServer.updatePackageMd5()));
        Intent install = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void updateModeThreeOpensTheMarket() {
        // updateMode 3 makes the update button open the store page instead of downloading.
        mUpdate.addProperty("updateMode", 3);
        checkUpdate().findViewById(R.id.tv_update).performClick();
        Intent market = shadowOf(mMain).getNextStartedActivity();
        assertEquals("market://details?id=com.lanritor.video", market.getDataString());
    }
}
