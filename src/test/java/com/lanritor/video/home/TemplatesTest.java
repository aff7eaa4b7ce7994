/*
 * Drives the template screens end to end under Robolectric through AppHost and StubServer: the
 * recommended grid on Home, the by-type screen reached from "更多 ›", the detail screen's collect
 * toggle, and the collection list that must drop a template uncollected in the detail. Each test
 * starts from the main activity, clicks views by their text and turns the intent that activity
 * records into the next running activity with AppHost.follow. Loading is asynchronous, so checks
 * that depend on server data go through waitFor, which idles the host until a condition holds.
 * homeView is how the tests reach Home's views inside the main activity.
 */
package com.lanritor.video.home;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lanritor.video.R;
import com.lanritor.video.activity.MyTemplateCollectionActivity;
import com.lanritor.video.activity.TemplateActivity;
import com.lanritor.video.activity.TemplateDetailActivity;
import com.lanritor.video.activity.fragment.HomeFragment;
import com.lanritor.video.host.AppHost;
import com.lanritor.video.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hot templates on Home, templates by type, the template detail, my collected templates. */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    /**
     * Runs before every test: the server is started and the StubServer reset after it, so a test
     * does not inherit what an earlier one left behind. The last test depends on this, since it
     * expects exactly one template in the collection list after collecting one.
     */
    @Before
    public void setUp() {
        AppHost.startServer();
        StubServer.reset();
    }

    @Test
    public void hotTemplatesShowAndOpenDetail() {
        Activity main = AppHost.startMain();
        View home = homeView(main);
        RecyclerView grid = home.findViewById(R.id.rcv_template_recommend);
        // Three is the number of recommended items the grid must reach. The extra idle of 1000
        // after it gives the state text and the first thumbnail time to settle before they are
        // checked.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        AppHost.idle(1000);
        // The state text must be INVISIBLE, not GONE, once the grid has data, so this assertion
        // fails if the view switches to the other hidden state.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.tv_state).getVisibility());
        assertNotNull(AppHost.findText(grid, "海边旅拍"));
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.iv_template_thumbnail)).getDrawable());
        assertTrue(AppHost.clickText(grid, "生日快乐"));
        // getNextStartedActivity removes the recorded intent from main's record; only the target
        // class is compared and the detail is not launched here.
        assertEquals(TemplateDetailActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void templatesByTypeOpenDetail() {
        Activity main = AppHost.startMain();
        assertTrue(AppHost.clickText(homeView(main), "更多 ›"));
        Activity templates = AppHost.follow(main);
        assertTrue(templates instanceof TemplateActivity);
        View root = templates.getWindow().getDecorView();
        // The by-type list loads after the activity is up, so this waits for a template title. The
        // tab checks then require 旅行 and 节日 to be present and 热门 to be absent.
        waitFor(() -> AppHost.findText(root, "甜蜜蛋糕") != null);
        assertNotNull(AppHost.findText(root, "旅行"));
        assertNotNull(AppHost.findText(root, "节日"));
        assertNull(AppHost.findText(root, "热门"));
        assertTrue(AppHost.clickText(root, "甜蜜蛋糕"));
        assertEquals(TemplateDetailActivity.class.getName(),
                shadowOf(templates).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppHost.clickText(root, "节日"));
        // After 节日 is selected, 旅行 must be drawn in #333333, which pins the text colour a tab has
        // when it is not the selected one.
        assertEquals(Color.parseColor("#333333"), ((TextView) AppHost.findText(root, "旅行")).getCurrentTextColor());
    }

    @Test
    public void detailShowsTemplateCollectsAndUncollects() {
        Activity main = AppHost.startMain();
        RecyclerView grid = homeView(main).findViewById(R.id.rcv_template_recommend);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        AppHost.clickText(grid, "生日快乐");
        Activity detail = AppHost.follow(main);
        assertEquals("生日快乐", ((TextView) detail.findViewById(R.id.tv_template_name)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.vv_template_video).getVisibility());
        TextView collect = detail.findViewById(R.id.tv_collect);
        // The queued 500 reply is used up by the first collect click only: that click must show
        // the failure toast and leave the label at 收藏, and the next click must then succeed and
        // switch it to 已收藏.
        StubServer.failNext("videoedit/videoTemplate/collect", 500, "错误");
        collect.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("操作失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals("收藏", collect.getText().toString());
        collect.performClick();
        waitFor(() -> "已收藏".contentEquals(collect.getText()));
        collect.performClick();
        waitFor(() -> "收藏".contentEquals(collect.getText()));
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uncollectedInDetailIsGoneOnReturn() {
        Activity main = AppHost.startMain();
        RecyclerView grid = homeView(main).findViewById(R.id.rcv_template_recommend);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        AppHost.clickText(grid, "生日快乐");
        Activity detail = AppHost.follow(main);
        detail.findViewById(R.id.tv_collect).performClick();
        waitFor(() -> "已收藏".contentEquals(((TextView) detail.findViewById(R.id.tv_collect)).getText()));

        // actionStart only records the intent on main; buildActivity runs it and setup() carries
        // the list activity through create, start and resume.
        MyTemplateCollectionActivity.actionStart(main);
        ActivityController<MyTemplateCollectionActivity> mine = Robolectric.buildActivity(
                MyTemplateCollectionActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView list = mine.get().findViewById(R.id.rcv_template);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        AppHost.idle();
        assertTrue(AppHost.clickText(list, "生日快乐"));
        // The list is paused while the detail is open, so the later resume is what must reload it;
        // no new list activity is created.
        mine.pause();
        Activity again = AppHost.follow(mine.get());
        TextView collect = again.findViewById(R.id.tv_collect);
        assertEquals("已收藏", collect.getText().toString());
        collect.performClick();
        waitFor(() -> "收藏".contentEquals(collect.getText()));
        mine.resume();
        // After the resume the list must be empty and the state text must show 暂无数据！.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("暂无数据！", ((TextView) mine.get().findViewById(R.id.tv_state)).getText().toString());
    }

    /**
     * Searches the main activity's support fragments for the HomeFragment and returns its view. A
     * missing Home throws an AssertionError, so the test fails with a message rather than with a
     * null view further on.
     */
    private static View homeView(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Home");
    }

    /**
     * Polls at most 60 times, idling 100 between checks, so the total wait is capped at 6000 of
     * idle time. The condition is checked once more after the loop, so a condition that never
     * became true fails the test there, and one that did becomes true costs one extra evaluation.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            AppHost.idle(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
