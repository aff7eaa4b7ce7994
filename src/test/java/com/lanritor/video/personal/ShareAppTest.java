/*
 * Checks the Personal tab's share dialog icon by icon. Each icon either starts a share intent into
 * the matching package or, when that package is missing, returns no intent and toasts. Both
 * packages are installed through Robolectric's package manager part-way through, so the same
 * dialog is tried in both states.
 */
package com.lanritor.video.personal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.lanritor.video.R;
import com.lanritor.video.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Share the app from Personal: the server's share settings go to WeChat, Moments or QQ where installed. */
@RunWith(RobolectricTestRunner.class)
public class ShareAppTest {

    @Before
    public void setUp() throws Exception {
        LoginTest.fresh();
    }

    /**
     * Opens the share dialog afresh, taps one icon and returns the next started activity's intent,
     * or null when the click started none.
     */
    private static Intent share(Activity main, int icon) {
        main.findViewById(R.id.ll_share).performClick();
        AppHost.latestDialog().findViewById(icon).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void shareGoesToInstalledAppsOnly() {
        Activity main = LoginTest.personal();
        assertNull(share(main, R.id.ds_iv_wx));
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(share(main, R.id.ds_iv_qq));
        assertEquals("您还未安装QQ客户端", ShadowToast.getTextOfLatestToast());

        for (String pkg : new String[]{"com.tencent.mm", "com.tencent.mobileqq"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(main.getPackageManager()).installPackage(info);
        }
        // The link each text share must carry inside its EXTRA_TEXT.
        String url = "http://files.example/share/index.html";
        Intent friend = share(main, R.id.ds_iv_wx);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", friend.getComponent().getClassName());
        assertTrue(friend.getStringExtra(Intent.EXTRA_TEXT).contains(url));
        // ds_iv_weibo goes to the timeline component of the same package rather than to the
        // image-share one.
        Intent moments = share(main, R.id.ds_iv_weibo);
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", moments.getComponent().getClassName());
        Intent qq = share(main, R.id.ds_iv_qq);
        assertEquals("com.tencent.mobileqq", qq.getComponent().getPackageName());
        assertTrue(qq.getStringExtra(Intent.EXTRA_TEXT).contains(url));
    }
}
