/*
 * Drives the Personal tab's login flows and checks MainApplication.userInfo, the encrypted
 * login_info preference, server requests and server user records. fresh starts the server and
 * resets it before each test. personal starts the app, idles so the guest session can form, and
 * opens the tab. loginWithWeChat ticks the agreement box and taps WeChat. Most tests chain these
 * helpers and then read both the shown name and the stored state.
 */
package com.lanritor.video.personal;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanritor.video.R;
import com.lanritor.video.activity.LoginActivity;
import com.lanritor.video.app.MainApplication;
import com.lanritor.video.host.AppHost;
import com.lanritor.video.server.StubServer;
import com.lanritor.video.utils.MyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apache.rio.kluas_base.utils.SPUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Personal tab: log in with WeChat or QQ (login or bind), log out, unregister. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    static void fresh() throws Exception {
        AppHost.startServer();
        StubServer.reset();
    }

    static Activity personal() {
        Activity main = AppHost.startMain();
        AppHost.idle(1000);
        AppHost.clickText(main.getWindow().getDecorView(), "个人中心");
        return main;
    }

    /** Personal's 点击登录, agreement ticked, WeChat; returns the login screen. */
    static Activity loginWithWeChat(Activity main) {
        // While no one is logged in, tv_logout is the 点击登录 entry to the login screen.
        main.findViewById(R.id.tv_logout).performClick();
        Activity login = AppHost.follow(main);
        // The agreement must be ticked first, otherwise the tap only shows a toast.
        login.findViewById(R.id.iv_check).performClick();
        login.findViewById(R.id.ll_login_weixin).performClick();
        // Gives the login request time to finish.
        AppHost.idle(1500);
        return login;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String savedUser(Activity a) {
        return MyUtils.decryptString((String) SPUtils.get(a, "login_info", ""));
    }

    @Test
    public void weChatLoginReturnsResultAndShowsUser() {
        Activity main = personal();
        main.findViewById(R.id.tv_logout).performClick();
        Activity login = AppHost.follow(main);
        login.findViewById(R.id.ll_login_weixin).performClick();
        assertEquals("请先阅读并同意用户协议与隐私政策！", ShadowToast.getTextOfLatestToast());
        login = loginWithWeChat(main);

        assertTrue(login.isFinishing());
        // The result code equals KLoginResultRequestCode, and the result intent carries
        // login_result true.
        assertEquals(LoginActivity.KLoginResultRequestCode, shadowOf(login).getResultCode());
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("login_result", false));
        assertTrue(StubServer.requests().contains("POST api.example/videoedit/personal/login"));
        assertTrue(MyUtils.isLogin());
        assertTrue(savedUser(main).contains("微信用户小林"));
        assertEquals("微信用户小林", text(main, R.id.tv_name));
    }

    @Test
    public void paidGuestBindsWithQqKeepingItsId() {
        Activity main = personal();
        long guestId = MainApplication.userInfo.getId();
        // Marking the guest as VIP makes the QQ login bind to the guest instead of logging in: the
        // bind request is sent, login is not, and the guest keeps its id.
        MainApplication.userInfo.setVip(1);
        main.findViewById(R.id.iv_avatar).performClick();
        Activity login = AppHost.follow(main);
        login.findViewById(R.id.iv_check).performClick();
        login.findViewById(R.id.ll_login_qq).performClick();
        AppHost.idle(1500);

        assertTrue(StubServer.requests().contains("POST api.example/videoedit/personal/bind"));
        assertFalse(StubServer.requests().contains("POST api.example/videoedit/personal/login"));
        assertEquals(3, StubServer.user(guestId).get("userType").getAsInt());
        assertEquals(guestId, MainApplication.userInfo.getId());
        assertTrue(MyUtils.isLogin());
        assertEquals("QQ用户小周", text(main, R.id.tv_name));
    }

    @Test
    public void failedLoginStatusKeepsLoginOpen() {
        Activity main = personal();
        main.findViewById(R.id.tv_logout).performClick();
        Activity login = AppHost.follow(main);
        // Opening the privacy and agreement texts must not stop the login attempt; the next login
        // then fails with status 500.
        login.findViewById(R.id.tv_privacy).performClick();
        login.findViewById(R.id.tv_user_agreement).performClick();
        StubServer.failNext("videoedit/personal/login", 500, "服务器忙");
        login.findViewById(R.id.ll_login_weixin).performClick();
        AppHost.idle(1500);

        // On failure the error toast shows, login stays open and the user stays logged out.
        assertEquals("微信登录异常，请换其他方式登录", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(MyUtils.isLogin());
        assertEquals("未登录用户", text(main, R.id.tv_name));
    }

    @Test
    public void logoutAndUnregisterGiveBackAGuest() {
        Activity main = personal();
        loginWithWeChat(main);
        long userId = MainApplication.userInfo.getId();
        // While logged in, the same button logs out, and the user must be replaced by a guest with
        // a different id.
        main.findViewById(R.id.tv_logout).performClick();
        AppHost.idle(1500);
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertFalse(MyUtils.isLogin());
        assertNotEquals(userId, MainApplication.userInfo.getId());
        assertEquals("点击登录", text(main, R.id.tv_logout));

        loginWithWeChat(main);
        main.findViewById(R.id.ll_unregister).performClick();
        ((AlertDialog) AppHost.latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertTrue(savedUser(main).contains("微信用户小林"));
        main.findViewById(R.id.ll_unregister).performClick();
        ((AlertDialog) AppHost.latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(1500);
        assertEquals("已注销账户", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.user(userId));
        assertFalse(MyUtils.isLogin());
        assertEquals("未登录用户", text(main, R.id.tv_name));
    }
}
