/*
 * Drives the Personal tab's service rows under Robolectric against StubServer. For each screen it
 * checks what the screen shows, what it toasts, what reaches the stub and which page or app it
 * starts. Each test begins from setUp's reset stub, a cleared userInfo and the main activity
 * switched to the Personal tab. open clicks a row there and returns the screen AppHost.follow
 * yields. failNext breaks one endpoint call, so a screen's failure path and then its success path
 * can be checked in turn, and assertPage checks every policy entry the same way.
 */
package com.lanritor.video.personal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanritor.video.R;
import com.lanritor.video.SplashActivity;
import com.lanritor.video.activity.ConsumerActivity;
import com.lanritor.video.app.MainApplication;
import com.lanritor.video.host.AppHost;
import com.lanritor.video.server.StubServer;
import com.google.gson.JsonObject;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.waterframe.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Personal screens that only talk to the server: feedback, customer service, about us and the policy pages. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private Activity mMain;

    @Before
    public void setUp() {
        AppHost.startServer();
        // Reset per test so that no feedback or failure set by another test leaks in.
        StubServer.reset();
        MainApplication.userInfo = null;
        mMain = AppHost.startMain();
        AppHost.idle(1000);
        AppHost.clickText(mMain.getWindow().getDecorView(), "个人中心");
    }

    /**
     * Clicks a row label in mMain's window and returns the activity started from it, idling 1000
     * ms before the test reads its views.
     */
    private Activity open(String row) {
        AppHost.clickText(mMain.getWindow().getDecorView(), row);
        Activity screen = AppHost.follow(mMain);
        AppHost.idle(1000);
        return screen;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void feedbackIsStoredAndTheScreenCloses() {
        Activity s = open("意见反馈");
        assertEquals("800012345", text(s, R.id.tv_qq));
        s.findViewById(R.id.btn_submit).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) s.findViewById(R.id.as_et_suggestion)).setText("导出后没有声音");
        ((EditText) s.findViewById(R.id.as_et_contact)).setText("13800000000");
        // Only the next add-message call fails, so the screen toasts and stays open; the same
        // input is then sent again and accepted.
        StubServer.failNext("videoedit/leavingMessage/addLeavingMessage", 500, "服务繁忙");
        s.findViewById(R.id.btn_submit).performClick();
        AppHost.idle(1000);
        assertEquals("反馈失败!", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());

        s.findViewById(R.id.btn_submit).performClick();
        AppHost.idle(1000);
        assertTrue(s.isFinishing());
        // Index 0 is this test's entry because setUp reset the stub.
        JsonObject stored = StubServer.feedback().get(0);
        assertEquals("导出后没有声音", stored.get("message").getAsString());
        assertEquals("13800000000", stored.get("mobile").getAsString());
        assertEquals(MainApplication.userInfo.getId(), stored.get("userId").getAsLong());
    }

    @Test
    public void contactServiceShowsKeepsAndOpensQq() {
        Activity c = open("联系客服");
        assertEquals("QQ：800012345", text(c, R.id.tv_qq));
        c.findViewById(R.id.ac_btn_submit).performClick();
        // Without the package that is installed just below, the click only gives the install-first
        // toast.
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registers the package with Robolectric's package manager, so the next click starts a
        // chat intent carrying the same number.
        shadowOf(c.getPackageManager()).installPackage(qq);
        c.findViewById(R.id.ac_btn_submit).performClick();
        Intent chat = shadowOf(c).getNextStartedActivity();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", chat.getDataString());

        // The next customer-service info call fails, yet a freshly launched screen still shows the
        // number, so its display does not depend on that call succeeding.
        StubServer.failNext("videoedit/common/getCsdInfog", 500, "服务繁忙");
        Activity again = AppHost.launch(ConsumerActivity.class);
        AppHost.idle(1000);
        assertEquals("QQ：800012345", text(again, R.id.tv_qq));
    }

    @Test
    public void aboutUsAndPolicyPagesOpenFromEachEntry() {
        Activity about = open("关于我们");
        assertEquals("V6.53", text(about, R.id.tv_version));
        about.findViewById(R.id.tv_privacy).performClick();
        assertPage(about, AppConfig.url_private, "隐私政策");
        about.findViewById(R.id.tv_user_agreement).performClick();
        assertPage(about, AppConfig.url_agreement, "用户协议");

        Activity setting = open("设置");
        setting.findViewById(R.id.tv_privacy).performClick();
        assertPage(setting, AppConfig.url_private, "隐私政策");
        Activity login = open("点击登录");
        login.findViewById(R.id.tv_user_agreement).performClick();
        assertPage(login, AppConfig.url_agreement, "用户协议");

        // With is_agree stored as false, the splash screen shows its consent dialog, whose
        // agreement text holds the links as clickable spans.
        apache.rio.kluas_base.utils.SPUtils.put(mMain, "is_agree", false);
        Activity splash = AppHost.launch(SplashActivity.class);
        TextView agreement = AppHost.latestDialog().findViewById(R.id.fhad_tv_agreement);
        // The asserts rely on this span order: index 0 opens the agreement and index 1 the privacy
        // policy.
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        links[0].onClick(agreement);
        assertPage(splash, AppConfig.url_agreement, "用户协议");
        links[1].onClick(agreement);
        assertPage(splash, AppConfig.url_private, "隐私政策");
    }

    /**
     * Takes the activity started from the given screen, which must be the web page activity.
     * Inside the first child of its content view, child 1 must be the WebView that loaded url, and
     * the title text must appear somewhere in that layout.
     */
    private static void assertPage(Activity from, String url, String title) {
        Activity page = AppHost.follow(from);
        assertTrue(page instanceof Fhad_WebPageActivity);
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl());
        assertNotNull(AppHost.findText(root, title));
    }
}
