/*
 * Walks the VIP purchase flow from the Personal tab. It covers the goods list loaded from
 * StubServer, the login prompt when paying signed out, payments that come back unpaid, and an
 * order the stub marks paid. WxRequest.sTestOnlyPaid is a static switch shared across tests; one
 * test turns it on, and tearDown turns it off after every test.
 */
package com.lanritor.video.personal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanritor.video.R;
import com.lanritor.video.activity.LoginActivity;
import com.lanritor.video.activity.VIPCenterActivity;
import com.lanritor.video.app.MainApplication;
import com.lanritor.video.dialog.CommonDialog;
import com.lanritor.video.dialog.PaySuccessDialog;
import com.lanritor.video.host.AppHost;
import com.lanritor.video.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apache.rio.kluas_third.wx.net.WxRequest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Buy VIP: goods from the server, login first, the pay stand-ins' unpaid answer, a paid order. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    @Before
    public void setUp() throws Exception {
        LoginTest.fresh();
    }

    @After
    public void tearDown() {
        WxRequest.sTestOnlyPaid = false;
    }

    /**
     * Taps the pay-to-VIP row and gives the VIP centre 1500 ms of idling to load its goods before
     * returning it.
     */
    private static Activity vipCenter(Activity main) {
        main.findViewById(R.id.rl_pay_to_vip).performClick();
        Activity vip = AppHost.follow(main);
        AppHost.idle(1500);
        return vip;
    }

    @Test
    public void goodsListedAndPayingLoggedOutOffersLogin() {
        Activity vip = vipCenter(LoginTest.personal());
        // The stub's three goods fill the list; the asserts check that the price 98.0 is shown and
        // 3.0 is not.
        assertEquals(3, ((RecyclerView) vip.findViewById(R.id.rcv_vip_type)).getAdapter().getItemCount());
        View root = vip.getWindow().getDecorView();
        assertNotNull(AppHost.findText(root, "¥98.0"));
        assertNull(AppHost.findText(root, "¥3.0"));

        vip.findViewById(R.id.tv_do_pay).performClick();
        assertTrue(AppHost.latestDialog() instanceof CommonDialog);
        AppHost.clickText(AppHost.latestDialog().getWindow().getDecorView(), "立即登录");
        Intent login = shadowOf(vip).getNextStartedActivity();
        assertTrue(login.getComponent().getClassName().endsWith("LoginActivity"));
        // No order exists yet, because paying while signed out stops at the login prompt.
        assertNull(StubServer.lastOrderId());
        // Feeds a successful login result back; the VIP centre must stay open rather than finish.
        shadowOf(vip).receiveResult(login, LoginActivity.KLoginResultRequestCode, new Intent().putExtra("login_result", true));
        assertFalse(vip.isFinishing());
    }

    @Test
    public void payStandInsAnswerUnpaid() {
        Activity main = LoginTest.personal();
        LoginTest.loginWithWeChat(main);
        Activity vip = vipCenter(main);
        // Selects the 68.0 item, and the order the stub records carries goodsId 2.
        AppHost.clickText(vip.getWindow().getDecorView(), "¥68.0");
        vip.findViewById(R.id.tv_do_pay).performClick();
        AppHost.idle(1500);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(2, StubServer.order(StubServer.lastOrderId()).get("goodsId").getAsInt());

        // Switching to ll_ali_pay changes the order's payType. With both methods coming back
        // unpaid, the user's vip stays 0 both on the stub and locally.
        vip.findViewById(R.id.ll_ali_pay).performClick();
        vip.findViewById(R.id.tv_do_pay).performClick();
        AppHost.idle(1500);
        assertEquals("付款失败", ShadowToast.getTextOfLatestToast());
        assertEquals(VIPCenterActivity.ALI_PAY, StubServer.order(StubServer.lastOrderId()).get("payType").getAsInt());
        assertEquals(0, StubServer.user(MainApplication.userInfo.getId()).get("vip").getAsInt());
        assertEquals(0, MainApplication.userInfo.getVip());
    }

    @Test
    public void paidOrderRefreshesUserAndShowsSuccess() throws Exception {
        Activity main = LoginTest.personal();
        LoginTest.loginWithWeChat(main);
        Activity vip = vipCenter(main);
        WxRequest.sTestOnlyPaid = true;
        vip.findViewById(R.id.tv_do_pay).performClick();
        // Waits with real sleeps rather than idling, up to 100 x 50 ms = 5 s, until the stub has
        // an order id.
        for (int i = 0; i < 100 && StubServer.lastOrderId() == null; i++) {
            Thread.sleep(50);
        }
        // Marks that order paid on the stub; the idling that follows lets the app refresh the user
        // and show PaySuccessDialog.
        assertTrue(StubServer.markOrderPaid(StubServer.lastOrderId()));
        AppHost.idle(1500);

        assertTrue(AppHost.latestDialog() instanceof PaySuccessDialog);
        assertEquals(1, MainApplication.userInfo.getVip());
        assertEquals("永久会员", ((TextView) main.findViewById(R.id.tv_vip_info)).getText().toString());
    }
}
