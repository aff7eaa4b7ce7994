/*
 * Checks the session: the first start creates a guest user, and that user is kept encrypted in the
 * login_info preference. After a paid order and a restart with the in-memory user cleared, the app
 * must call getUserInfo and show the same id with VIP status. MainApplication.userInfo is static,
 * so setUp clears it before every test.
 */
package com.lanritor.video.net;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanritor.video.R;
import com.lanritor.video.activity.VIPCenterActivity;
import com.lanritor.video.app.MainApplication;
import com.lanritor.video.bean.BaseEntity;
import com.lanritor.video.bean.request.PayRequestBean;
import com.lanritor.video.bean.request.UserRequestBean;
import com.lanritor.video.bean.response.UserVo;
import com.lanritor.video.host.AppHost;
import com.lanritor.video.net.retrofit.BaseObserver;
import com.lanritor.video.server.StubServer;
import com.lanritor.video.utils.MyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apache.rio.kluas_base.utils.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The session: a guest made at the first start and cached encrypted, restored and refreshed later. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void setUp() {
        AppHost.startServer();
        StubServer.reset();
        // The field is static and outlives a test, so a user from an earlier test would otherwise
        // carry over.
        MainApplication.userInfo = null;
    }

    @Test
    public void guestIsCachedThenRestoredAndRefreshed() {
        Activity main = AppHost.startMain();
        AppHost.idle(1000);
        UserVo guest = MainApplication.userInfo;
        // The guest must be the server's user for this device's id.
        assertEquals(StubServer.deviceUser(MyUtils.getDeviceId(main)).get("id").getAsLong(), guest.getId());
        // login_info holds encrypted JSON; it is decrypted and parsed back into a UserVo to
        // compare the token.
        String cached = MyUtils.decryptString((String) SPUtils.get(main, "login_info", ""));
        assertEquals(guest.getToken(), new Gson().fromJson(cached, UserVo.class).getToken());
        assertEquals(3, SPUtils.get(main, "video_server_times", 0));

        // the guest orders lifetime VIP; the payment is confirmed while the app is closed
        PayRequestBean pay = new PayRequestBean();
        pay.setPayType(VIPCenterActivity.ALI_PAY);
        pay.setGoodsId(3);
        // The reply is ignored; only the order placed at the server matters, and idle gives the
        // request time to arrive.
        MethodsRequest.payForVipWithAli(pay, new BaseObserver<BaseEntity<Object>>() {
            @Override
            public void onNext(BaseEntity<Object> o) {
            }
        });
        AppHost.idle(1000);
        assertTrue(StubServer.markOrderPaid(StubServer.lastOrderId()));

        // Clearing the user and starting again acts as a fresh start: the user comes from the
        // cache and is then refreshed through getUserInfo.
        MainApplication.userInfo = null;
        main = AppHost.startMain();
        AppHost.idle(1000);
        assertTrue(StubServer.requests().contains("POST api.example/videoedit/personal/getUserInfo"));
        assertEquals(guest.getId(), MainApplication.userInfo.getId());
        AppHost.clickText(main.getWindow().getDecorView(), "个人中心");
        assertEquals(String.valueOf(guest.getId()), ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        // Goods 3, paid by ALI_PAY, must now show as 永久会员.
        assertEquals("永久会员", ((TextView) main.findViewById(R.id.tv_vip_info)).getText().toString());
    }

    @Test
    public void userRequestsSendTheGuestIdMinusOneAsZero() {
        UserVo guest = new UserVo();
        // A user id of -1 must be sent as 0 in user requests.
        guest.setId(-1);
        MainApplication.userInfo = guest;
        UserRequestBean request = new UserRequestBean();
        MethodsRequest.getContentUserRequestBean(request);
        assertEquals(0, request.getUserId());
    }

    @Test
    public void emptyDataCachesNothing() {
        // Empty data is queued twice, so a second appStart call also gets empty data.
        StubServer.emptyDataNext("videoedit/common/appStart");
        StubServer.emptyDataNext("videoedit/common/appStart");
        Activity main = AppHost.startMain();
        AppHost.idle(1000);
        assertNull(MainApplication.userInfo);
        // With no data, no user is set and login_info keeps its default empty value.
        assertEquals("", SPUtils.get(main, "login_info", ""));
    }
}
