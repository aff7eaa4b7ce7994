/*
 * Robolectric tests of the two banners on the main screen. The stub server is reset before each
 * test. When the server returns ads, they are cached with LitePal, shown two pages per banner,
 * rotated and clicked. When the ad list is empty, the cache is kept and one local page is shown.
 * When MainActivity is launched without the splash, no ad request is made and the local page opens
 * the VIP center.
 */
package com.lanritor.video.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.lanritor.video.activity.MainActivity;
import com.lanritor.video.activity.VIPCenterActivity;
import com.lanritor.video.host.AppHost;
import com.lanritor.video.server.StubServer;
import com.stx.xhb.xbanner.XBanner;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The banners of Home and Clip tools, from the ad server or the local image. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Before
    public void setUp() {
        AppHost.startServer();
        StubServer.reset();
    }

    @Test
    public void serverAdsAreCachedShownPlayedAndClicked() {
        Activity main = AppHost.startMain();
        List<XBanner> banners = banners(main.getWindow().getDecorView(), new ArrayList<>());
        // Two banners are expected: Home and Clip tools.
        assertEquals(2, banners.size());
        for (XBanner banner : banners) {
            ViewPager pager = (ViewPager) banner.getChildAt(0);
            // Polls up to 40 times at 100ms, about four seconds, for the ads to fill the banner
            // with two pages.
            for (int i = 0; i < 40 && pager.getAdapter().getCount() != 2; i++) {
                AppHost.idle(100);
            }
            assertEquals(2, pager.getAdapter().getCount());
            int shown = pager.getCurrentItem();
            // With two pages the next index is 1 - shown (0 becomes 1, 1 becomes 0), so after 5.2
            // seconds the banner must have advanced one page.
            AppHost.idle(5200);
            assertEquals(1 - shown, pager.getCurrentItem());
            // Clicks every attached page, then checks only the next started activity and the
            // latest toast.
            for (int i = 0; i < pager.getChildCount(); i++) {
                pager.getChildAt(i).performClick();
            }
            AppHost.idle();
            Intent web = shadowOf(main).getNextStartedActivity();
            assertEquals(Fhad_WebPageActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("请安装手机微信", ShadowToast.getTextOfLatestToast());
            // The first page's image must have been loaded.
            assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
        }
        // Six cached rows in total once both banners have loaded.
        assertEquals(6, LitePal.findAll(AdvertModel.class).size());
    }

    @Test
    public void emptyAdListKeepsCacheAndShowsLocalImage() {
        AdvertModel old = new AdvertModel();
        // A row cached before start, used to check the cache survives an empty list.
        old.setAdvert_location("Lock");
        LitePal.save(old);
        // Empties the ads array in the stub settings, so the server answers with an empty list.
        StubServer.settings("ads").getAsJsonArray().asList().clear();
        Activity main = AppHost.startMain();
        AppHost.idle(1500);
        assertTrue(StubServer.requests().toString().contains("GetAllAdList"));
        // Only the old row remains: the empty answer neither adds nor wipes cached rows.
        assertEquals(1, LitePal.findAll(AdvertModel.class).size());
        // Falls back to a single local page.
        assertEquals(1, pager(main).getAdapter().getCount());
    }

    @Test
    public void withoutAgreementNoAdsAndLocalImageOpensVip() {
        // Launches MainActivity directly, skipping the splash agreement.
        Activity main = AppHost.launch(MainActivity.class);
        AppHost.idle(1500);
        // No ad list was requested without the agreement.
        assertFalse(StubServer.requests().toString().contains("GetAllAdList"));
        ViewPager pager = pager(main);
        assertEquals(1, pager.getAdapter().getCount());
        // The local page opens the VIP center.
        pager.getChildAt(0).performClick();
        assertEquals(VIPCenterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static ViewPager pager(Activity main) {
        // Takes the first banner in traversal order; its first child is the ViewPager.
        return (ViewPager) banners(main.getWindow().getDecorView(), new ArrayList<>()).get(0).getChildAt(0);
    }

    /**
     * Depth-first search that collects XBanners in child order and does not descend into them.
     */
    private static List<XBanner> banners(View view, List<XBanner> out) {
        if (view instanceof XBanner) {
            out.add((XBanner) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                banners(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
