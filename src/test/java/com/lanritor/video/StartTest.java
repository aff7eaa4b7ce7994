/*
 * Robolectric tests of the first start. The splash screen shows an agreement dialog. Accepting it
 * stores is_agree as true and leads to MainActivity, whose pager has six pages. Refusing it stores
 * false and finishes the splash screen.
 */
package com.lanritor.video;

import android.app.Activity;
import android.app.Dialog;

import androidx.viewpager.widget.ViewPager;

import com.lanritor.video.activity.MainActivity;
import com.lanritor.video.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apache.rio.kluas_base.utils.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Starting the app: the agreement on first use, then the main screen with its six pages. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppHost.startServer();
    }

    @Test
    public void agreeingOpensMainWithSixPages() {
        Activity splash = AppHost.launch(SplashActivity.class);
        Dialog agreement = AppHost.latestDialog();
        assertNotNull(agreement);
        assertTrue(agreement.isShowing());

        // The check box is ticked before agree is pressed.
        agreement.findViewById(R.id.iv_check).performClick();
        agreement.findViewById(R.id.fhad_tv_agree).performClick();
        AppHost.idle(1500);

        // The default is false, so this passes only if true was actually stored.
        assertTrue((boolean) SPUtils.get(splash, "is_agree", false));
        Activity main = AppHost.follow(splash);
        assertTrue(main instanceof MainActivity);
        ViewPager pager = main.findViewById(R.id.vp_main);
        assertEquals(6, pager.getAdapter().getCount());
        // Clicking the tab labelled 个人中心 must move the pager to its last page, index 5 of 0 to 5.
        assertTrue(AppHost.clickText(main.findViewById(R.id.ctl_main), "个人中心"));
        assertEquals(5, pager.getCurrentItem());
    }

    @Test
    public void refusingStoresFalseAndCloses() {
        Activity splash = AppHost.launch(SplashActivity.class);
        Dialog agreement = AppHost.latestDialog();
        agreement.findViewById(R.id.fhad_tv_dis_agree).performClick();
        AppHost.idle();

        // The default is true, so this passes only if false was actually written.
        assertFalse((boolean) SPUtils.get(splash, "is_agree", true));
        // Refusing must also close the splash screen.
        assertTrue(splash.isFinishing());
    }
}
