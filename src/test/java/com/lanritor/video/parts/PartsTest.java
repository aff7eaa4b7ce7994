/*
 * Starts parts of the app one at a time, each in its own host activity or through its own start
 * method, and checks what each part shows, stores or starts. waitFor polls a condition wherever a
 * result arrives asynchronously. mCalls gathers listener callbacks in order, so dialog tests
 * compare the whole sequence at once. call reaches private no-argument methods by reflection, and
 * the permission tests use it to run permission checks directly.
 */
package com.lanritor.video.parts;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanritor.video.R;
import com.lanritor.video.activity.VideoChooseActivity;
import com.lanritor.video.activity.fragment.HomeFragment;
import com.lanritor.video.activity.fragment.ImageBigShowFragment;
import com.lanritor.video.activity.fragment.SettingFragment;
import com.lanritor.video.activity.fragment.TemplateAndImageFragment;
import com.lanritor.video.dialog.OncePayDialog;
import com.lanritor.video.dialog.PayDialog;
import com.lanritor.video.dialog.VipDialog;
import com.lanritor.video.host.AppHost;
import com.lanritor.video.server.StubServer;
import com.lanritor.video.utils.MyUtils;
import com.suke.widget.SwitchButton;
import com.thl.framework.base.Sum.SumFragmentActivity;
import com.thl.thl_advertlibrary.dialog.AgreementDialogLiuLing;
import com.thl.thl_advertlibrary.dialog.AgreementDialogXiahuan;
import com.thl.thl_advertlibrary.dialog.AgreementDialogZhaoruixing;
import com.thl.waterframe.config.PreferenceConfig;

import apache.rio.kluas_update.UpdateManager;
import apache.rio.kluas_update.ui.DownloadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Parts nothing else starts, each through its own start; VipDialog from the jigsaw tab's VIP template. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> mCalls = new ArrayList<>();

    @Before
    public void setUp() {
        AppHost.startServer();
        StubServer.reset();
    }

    static void waitFor(BooleanSupplier done) {
        // Stops as soon as the condition holds, otherwise after 60 tries of 100 ms idle each; a
        // condition that becomes true after the third idle returns after 300 ms. The final assert
        // fails if the condition never held.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            AppHost.idle(100);
        }
        assertTrue(done.getAsBoolean());
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    @Test
    public void templatesAndJigsawInTwoPages() {
        AppCompatActivity host = AppHost.launch(AppCompatActivity.class);
        // commitNow adds the fragment at once, so its views exist before the first lookup.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new TemplateAndImageFragment()).commitNow();
        waitFor(() -> AppHost.findText(root(host), "旅行") != null);
        // 旅行 must appear and 热门 must not.
        assertNull(AppHost.findText(root(host), "热门"));

        ViewPager pager = host.findViewById(R.id.vp_main);
        // Tapping the 拼图 tab moves the pager to page 1, whose grid must fill to four items; the 模板
        // tab moves it back to page 0.
        AppHost.clickText(root(host), "拼图");
        assertEquals(1, pager.getCurrentItem());
        RecyclerView grid = host.findViewById(R.id.ajs_rv_image);
        waitFor(() -> grid.getAdapter().getItemCount() == 4);
        AppHost.clickText(root(host), "模板");
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * Launches a plain host activity, starts SumFragmentActivity with the fragment class and data
     * string, and returns the activity that start produced.
     */
    private static Activity sum(Class<? extends com.thl.framework.base.BaseFragment> page, String data) {
        Activity host = AppHost.launch(AppCompatActivity.class);
        SumFragmentActivity.startActivity(host, page, data);
        return AppHost.follow(host);
    }

    @Test
    public void cameraSettingsSavedToPreferenceConfig() {
        Activity page = sum(SettingFragment.class, null);
        assertNotNull(AppHost.findText(root(page), "相机设置"));
        ((SwitchButton) page.findViewById(R.id.tb_save_self)).toggle(false);
        ((SwitchButton) page.findViewById(R.id.tb_save_flash)).toggle(false);
        // Toggling both switches must store tag_save_self and tag_take_flash as true while
        // tag_take_silence stays false; idle gives the saves time to land.
        AppHost.idle(500);
        assertTrue(PreferenceConfig.getKeyValue("tag_save_self", Boolean.class));
        assertTrue(PreferenceConfig.getKeyValue("tag_take_flash", Boolean.class));
        assertFalse(PreferenceConfig.getKeyValue("tag_take_silence", Boolean.class));

        // A second page must read the stored values back into its switches.
        Activity again = sum(SettingFragment.class, null);
        assertTrue(((SwitchButton) again.findViewById(R.id.tb_save_self)).isChecked());
        assertFalse(((SwitchButton) again.findViewById(R.id.tb_save_silence)).isChecked());
        // The title's back button finishes the page.
        again.findViewById(R.id.fl_title_back).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void bigImageShowsTheGivenPictureAndTapGoesBack() {
        Activity page = sum(ImageBigShowFragment.class, "http://files.example/pic/achievement_bg_2.png");
        ImageView image = page.findViewById(R.id.iv_pic_show);
        waitFor(() -> image.getDrawable() != null);
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at one point form a tap, which must finish the page.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        AppHost.idle(500);
        assertTrue(page.isFinishing());
    }

    @Test
    public void vipTemplateOffersVipWhichOpensTheVipCenter() {
        Activity main = AppHost.startMain();
        AppHost.clickText(root(main), "图片拼图");
        waitFor(() -> AppHost.findText(root(main), "四宫格·会员（4张）") != null);
        // The VIP template opens a VipDialog; 开通VIP must dismiss it and start VIPCenterActivity.
        AppHost.clickText(root(main), "四宫格·会员（4张）");
        Dialog dialog = AppHost.latestDialog();
        assertTrue(dialog instanceof VipDialog);
        AppHost.clickText(dialog.getWindow().getDecorView(), "开通VIP");
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("VIPCenterActivity"));
    }

    @Test
    public void oncePayShowsThePriceAndPayDialogReportsTheMethod() {
        Activity host = AppHost.launch(AppCompatActivity.class);
        OncePayDialog once = new OncePayDialog(host);
        // The price text appears asynchronously, hence the waitFor; the watch-video option must be
        // hidden, and tapping the price must call onChooseOncePay and close the dialog.
        once.setOncePayVisible(true);
        once.setOnPayOptionStateListener(new OncePayDialog.OnPayOptionStateListener() {
            public void onChoosePayToVip() { mCalls.add("vip"); }
            public void onChooseOncePay() { mCalls.add("once"); }
            public void onChooseWatchVideo() { mCalls.add("video"); }
        });
        once.show();
        waitFor(() -> AppHost.findText(once.getWindow().getDecorView(), "3.0元解锁本次去水印") != null);
        assertEquals(View.GONE, once.findViewById(R.id.tv_watch_video).getVisibility());
        AppHost.clickText(once.getWindow().getDecorView(), "3.0元解锁本次去水印");
        assertFalse(once.isShowing());

        PayDialog pay = new PayDialog(host);
        // The callback receives a string for each method picked: wexin, then alipay. 取消 adds
        // nothing and closes the dialog, so the list ends once, wexin, alipay.
        pay.setOnDialogCallback(mCalls::add);
        pay.show();
        AppHost.clickText(pay.getWindow().getDecorView(), "微信支付");
        AppHost.clickText(pay.getWindow().getDecorView(), "支付宝支付");
        AppHost.clickText(pay.getWindow().getDecorView(), "取消");
        assertFalse(pay.isShowing());
        assertEquals(List.of("once", "wexin", "alipay"), mCalls);
    }

    /** One listener for the three dialogs: their listener interfaces have the same methods. */
    private class Agreement implements AgreementDialogLiuLing.OnAgreementDialogListener,
            AgreementDialogXiahuan.OnAgreementDialogListener, AgreementDialogZhaoruixing.OnAgreementDialogListener {
        /**
         * Sets plain text, so the dialogs' text does not depend on span handling.
         */
        public void initSpannableString(TextView textView, String text) { textView.setText(text); }
        public void onConfirm() { mCalls.add("agree"); }
        public void onCancel() { mCalls.add("refuse"); }
    }

    @Test
    public void otherAgreementDialogsShowWithTheirOwnCheckIcon() {
        Activity host = AppHost.launch(AppCompatActivity.class);
        // All three dialogs share one layout; only AgreementDialogLiuLing is also given its check
        // icon.
        int layout = R.layout.fhad_dialog_agreement_2;
        Dialog[] dialogs = {new AgreementDialogLiuLing(host, layout, R.drawable.icon_unchecked, new Agreement()),
                new AgreementDialogXiahuan(host, layout, new Agreement()), new AgreementDialogZhaoruixing(host, layout, new Agreement())};
        int[] icons = {R.drawable.icon_unchecked, R.drawable.ic_get, R.drawable.icon_xuantu};
        // For each dialog, tapping the check must show that dialog's own icon resource. The first
        // two dialogs are then agreed to and the third refused, which gives agree, agree, refuse.
        for (int i = 0; i < 3; i++) {
            dialogs[i].show();
            ImageView check = dialogs[i].findViewById(R.id.iv_check);
            check.performClick();
            assertEquals(icons[i], shadowOf(check.getDrawable()).getCreatedFromResId());
            dialogs[i].findViewById(i == 2 ? R.id.fhad_tv_dis_agree : R.id.fhad_tv_agree).performClick();
        }
        assertEquals(List.of("agree", "agree", "refuse"), mCalls);
    }

    /**
     * getDeclaredMethod finds only methods declared on the runtime class itself; setAccessible
     * allows private ones.
     */
    private static void call(Object target, String method) throws Exception {
        Method m = target.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(target);
    }

    @Test
    public void duetAsksForCameraAndMicThenOpensTheChooserForType3() throws Exception {
        Activity main = AppHost.startMain();
        // home stays null if main holds no HomeFragment, and the call below would then fail.
        HomeFragment home = null;
        for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        }
        // With neither permission granted yet, the check must request camera and record-audio
        // together.
        call(home, "checkPermissionAndJumpToCameraPuzzleActivity");
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, asked);
        // With request code 4900, one denial must show an AlertDialog, and both grants must start
        // the chooser for KChooseForVideoCameraPuzzle.
        home.onRequestPermissionsResult(4900, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(AppHost.latestDialog() instanceof android.app.AlertDialog);
        home.onRequestPermissionsResult(4900, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(VideoChooseActivity.KChooseForVideoCameraPuzzle, shadowOf(main).getNextStartedActivity().getIntExtra("operation_type", 0));

        // Once the app already holds both permissions, the check must start the chooser directly
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        call(home, "checkPermissionAndJumpToCameraPuzzleActivity");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertTrue(chooser.getComponent().getClassName().endsWith("VideoChooseActivity"));
        assertEquals(VideoChooseActivity.KChooseForVideoCameraPuzzle, chooser.getIntExtra("operation_type", 0));
    }

    @Test
    public void mainAsksForMissingPermissionsAndSaysWhenRefused() throws Exception {
        Activity main = AppHost.startMain();
        call(main, "checkPermissions");
        // Kept so the test can later show that no new request is made.
        Object request = shadowOf(main).getLastRequestedPermission();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertTrue(List.of(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // A denial under request code 1001 must show a toast, read here from the toast's message
        // view.
        main.onRequestPermissionsResult(1001, asked, new int[]{PackageManager.PERMISSION_DENIED});
        AppHost.idle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("权限未授权 部分功能将无法使用", toast.getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        call(main, "checkPermissions");
        // With everything granted, checkPermissions records no new request, so the last request is
        // the same object.
        assertSame(request, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void toastHelperShowsTheToastAndLeavesNoThreadLooping() {
        // Threads that exist before the toast are recorded; any thread created after it must not
        // be left inside Looper.loop.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        MyUtils.showToast(RuntimeEnvironment.getApplication(), "已保存", Toast.LENGTH_SHORT);
        AppHost.idle(300);
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertTrue(before.contains(thread) || !Arrays.toString(thread.getStackTrace()).contains("Looper.loop"));
        }
    }

    @Test
    public void updateManagerChecksAtTheServerDownloadsAndUploadsDailyActive() {
        Activity host = AppHost.launch(AppCompatActivity.class);
        List<Boolean> shown = new ArrayList<>();
        // shown records each value the manager reports from a check; the first check must report
        // true.
        UpdateManager manager = new UpdateManager(host, true, shown::add);
        manager.checkUpdate("vivo");
        waitFor(() -> shown.equals(List.of(true)));
        // Manual update opens DownloadActivity, which finishes after downloading and starts an
        // intent typed as an Android package archive.
        manager.startManualUpdate();
        Activity download = AppHost.follow(host);
        assertTrue(download instanceof DownloadActivity);
        waitFor(download::isFinishing);
        assertEquals("application/vnd.android.package-archive", shadowOf(download).getNextStartedActivity().getType());

        // setDayLiveData must post to the daylive upload endpoint.
        manager.setDayLiveData("1");
        waitFor(() -> StubServer.requests().contains("POST update.example/kluas/daylive/upload"));
    }

    @Test
    public void updateManagerMarketModeAndNoNewVersion() {
        Activity host = AppHost.launch(AppCompatActivity.class);
        List<Boolean> shown = new ArrayList<>();
        UpdateManager manager = new UpdateManager(host, true, shown::add);
        // With updateMode set to 3, manual update opens the market page for the app's package
        // instead of downloading.
        StubServer.settings("update").getAsJsonObject().addProperty("updateMode", 3);
        manager.checkUpdate("vivo");
        waitFor(() -> shown.equals(List.of(true)));
        manager.startManualUpdate();
        assertEquals("market://details?id=com.lanritor.video", shadowOf(host).getNextStartedActivity().getDataString());

        // After the server's versionSn is set to 653, the next check must report false.
        StubServer.settings("update").getAsJsonObject().addProperty("versionSn", 653);
        manager.checkUpdate("vivo");
        waitFor(() -> shown.equals(List.of(true, false)));
    }
}
