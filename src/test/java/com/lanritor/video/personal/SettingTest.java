/*
 * Checks the Settings screen reached from the activity LoginTest.personal returns, with each test
 * starting from LoginTest.fresh. One test moves through LoginTest.loginWithWeChat, logout, a
 * second login and unregister, and expects the two account rows to be visible only while signed
 * in. The other confirms the consent-withdrawal dialogs and expects app data to be cleared only
 * after the second one.
 */
package com.lanritor.video.personal;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.lanritor.video.R;
import com.lanritor.video.host.AppHost;
import com.lanritor.video.utils.MyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings: logout and unregister rows by login state; withdrawing consent wipes the app's data. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Before
    public void setUp() throws Exception {
        LoginTest.fresh();
    }

    /**
     * Settings is opened anew after each login so the rows are read from a fresh screen; after
     * logout or unregister, the already open screen must hide them itself.
     */
    private static Activity settings(Activity main) {
        main.findViewById(R.id.tv_setting).performClick();
        return AppHost.follow(main);
    }

    private static void assertRows(Activity settings, int visibility) {
        assertEquals(visibility, settings.findViewById(R.id.tv_logout).getVisibility());
        assertEquals(visibility, settings.findViewById(R.id.tv_unregister).getVisibility());
    }

    @Test
    public void rowsFollowLoginStateThroughLogoutAndUnregister() {
        Activity main = LoginTest.personal();
        assertRows(settings(main), View.GONE);
        LoginTest.loginWithWeChat(main);
        Activity settings = settings(main);
        assertRows(settings, View.VISIBLE);
        settings.findViewById(R.id.tv_logout).performClick();
        AppHost.idle(1500);
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertRows(settings, View.GONE);

        LoginTest.loginWithWeChat(main);
        settings = settings(main);
        settings.findViewById(R.id.tv_unregister).performClick();
        // Unregister asks for confirmation in a dialog, and btn_my_sure confirms it.
        AppHost.latestDialog().findViewById(R.id.btn_my_sure).performClick();
        AppHost.idle(1500);
        assertEquals("已注销账户", ShadowToast.getTextOfLatestToast());
        assertFalse(MyUtils.isLogin());
        assertRows(settings, View.GONE);
    }

    @Test
    public void withdrawingConsentClearsAppData() {
        Activity settings = settings(LoginTest.personal());
        ActivityManager am = (ActivityManager) settings.getSystemService(Context.ACTIVITY_SERVICE);
        settings.findViewById(R.id.ll_cancel_user_data).performClick();
        ((AlertDialog) AppHost.latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the first confirmation nothing is cleared yet; a second dialog follows, and only
        // its positive button clears the data, as the shadow ActivityManager reports.
        AppHost.idle();
        assertFalse(shadowOf(am).isApplicationUserDataCleared());
        ((AlertDialog) AppHost.latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(2500);
        assertTrue(shadowOf(am).isApplicationUserDataCleared());
    }
}
