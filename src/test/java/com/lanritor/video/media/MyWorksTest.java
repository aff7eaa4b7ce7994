/*
 * Drives the result-preview screen and the My works list under Robolectric, then checks result
 * intents, files on disk, MyMadesDBManager records and MediaStore rows. Before every test, setUp
 * starts the app host's server and resets StubServer. The work helper registers one file both in
 * MyMadesDBManager and in the media store, so the open, delete and share tests see the same work
 * through both. The item helper climbs from a shown file name to that file's row in the
 * RecyclerView, so each test can click the buttons on that row.
 */
package com.lanritor.video.media;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanritor.video.R;
import com.lanritor.video.activity.EditResultPreviewActivity;
import com.lanritor.video.activity.MyMadesActivity;
import com.lanritor.video.host.AppHost;
import com.lanritor.video.lib.MyMadesDBManager;
import com.lanritor.video.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The result preview saving a work, and My works listing, opening, deleting and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class MyWorksTest {

    @Before
    public void setUp() {
        AppHost.startServer();
        StubServer.reset();
    }

    @Test
    public void previewSavesTheWorkOrGoesBackToEdit() throws IOException {
        // The save path is built two levels above the temp file: for base/tmp/out.jpg the parent
        // is tmp, its parent is base, so save becomes base/DCIM/work.jpg.
        File temp = MediaPickTest.file("tmp/out.jpg");
        File save = new File(temp.getParentFile().getParentFile(), "DCIM/work.jpg");
        Activity tool = Robolectric.setupActivity(Activity.class);

        // The sixth argument is the label of the second button, which is clicked next; that click
        // must report preview_result_action_click and must leave the save path unwritten.
        EditResultPreviewActivity.actionStartForResult(tool, temp.getPath(), save.getPath(),
                EditResultPreviewActivity.KTypeImage, true, "图片滤镜", "再次编辑", 7);
        Activity preview = AppHost.follow(tool);
        AppHost.clickText(preview.getWindow().getDecorView(), "再次编辑");
        assertEquals("preview_result_action_click", shadowOf(preview).getResultIntent().getStringExtra("preview_result"));
        assertFalse(save.exists());

        // A second preview is started because the first one has already returned its result.
        EditResultPreviewActivity.actionStartForResult(tool, temp.getPath(), save.getPath(),
                EditResultPreviewActivity.KTypeImage, true, "图片滤镜", "再次编辑", 7);
        preview = AppHost.follow(tool);
        AppHost.clickText(preview.getWindow().getDecorView(), "保存");
        assertEquals("preview_result_save_click", shadowOf(preview).getResultIntent().getStringExtra("preview_result"));
        assertTrue(preview.isFinishing());
        // Equal lengths show that saving copied the temp file to the save path.
        assertEquals(temp.length(), save.length());
        // Saving must also record the work: its path is the first entry of the list read with
        // these flags.
        assertEquals(save.getPath(), MyMadesDBManager.getInstance().getMediaDataList(false, false, true).get(0).filePath);
    }

    /**
     * Creates the file under videoedit/, records it in MyMadesDBManager with the given type and
     * adds it to the media store with the given MIME type. The file is returned so tests can check
     * later whether it still exists.
     */
    private static File work(String name, int type, String mime) throws IOException {
        File file = MediaPickTest.file("videoedit/" + name);
        MyMadesDBManager.getInstance().addMedia(file.getPath(), type, 2000);
        AppHost.addMedia(file, mime, 2000);
        return file;
    }

    /** The item view of My works showing this file name. */
    private static View item(Activity activity, String name) {
        // If no view shows the name, view is null and the loop below throws, so callers must ask
        // only for names that are on screen.
        View view = AppHost.findText(activity.getWindow().getDecorView(), name);
        // The loop stops at the direct child of the RecyclerView, which is the row view holding
        // iv_action and iv_share.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static int mediaRows(File file) {
        // Counts media-store rows whose _data column equals the file's path; 0 means the entry was
        // removed. try-with-resources closes the cursor.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri("external"), null, "_data = ?", new String[]{file.getPath()}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void myWorksOpensAndDeletesAWork() throws IOException {
        File video = work("a.mp4", MyMadesDBManager.TYPE_VIDEO, "video/mp4");
        // The image's name begins with the video's name, so deleting the video must leave the
        // image's media row in place, as checked below.
        File image = work("a.mp4.jpg", MyMadesDBManager.TYPE_IMAGE, "image/jpeg");
        Activity main = AppHost.startMain();
        AppHost.clickText(main.getWindow().getDecorView(), "我的作品");

        // Tapping a row must open the work with ACTION_VIEW, its own MIME type and a content: URI.
        item(main, "a.mp4").performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/mp4", open.getType());
        assertEquals("content", open.getData().getScheme());

        item(main, "a.mp4").findViewById(R.id.iv_action).performClick();
        // The row's action button asks for confirmation, and 是 confirms the deletion.
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        assertFalse(video.exists());
        assertEquals(0, mediaRows(video));
        assertEquals(1, mediaRows(image));
        // After deletion, the file, its media row, its database record and its list row must all
        // be gone.
        assertTrue(MyMadesDBManager.getInstance().getMediaDataList(false, true, false).isEmpty());
        assertNull(AppHost.findText(main.getWindow().getDecorView(), "a.mp4"));
    }

    @Test
    public void myWorksSharesToWeChatWhenInstalled() throws Exception {
        work("b.mp4", MyMadesDBManager.TYPE_VIDEO, "video/mp4");
        Activity main = AppHost.startMain();
        AppHost.clickText(main.getWindow().getDecorView(), "我的作品");
        // With the package not yet installed, the share dialog's ds_iv_wx button only shows the
        // not-installed toast.
        item(main, "b.mp4").findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ds_iv_wx).performClick();
        assertEquals("尚未安装微信！", ShadowToast.getTextOfLatestToast());

        // Registers the package and a share activity whose filter takes ACTION_SEND with DEFAULT
        // for any type, so a share intent to that package can resolve.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(main.getPackageManager()).installPackage(weChat);
        ComponentName shareUi = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(shareUi);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(shareUi, filter);

        item(main, "b.mp4").findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ds_iv_wx).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        // The share intent is aimed at that package and carries the work as a stream URI from the
        // app's own content provider authority.
        assertEquals("com.tencent.mm", share.getPackage());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lanritor.video.provider", stream.getAuthority());
    }

    @Test
    public void myWorksDropsWorksDeletedElsewhereWhenShownAgain() throws IOException {
        work("d.mp4", MyMadesDBManager.TYPE_VIDEO, "video/mp4");
        // Built through an ActivityController so the test can later drive pause and resume; idle
        // gives the list time to load.
        ActivityController<MyMadesActivity> works = Robolectric.buildActivity(MyMadesActivity.class).setup();
        AppHost.idle(500);
        View root = works.get().getWindow().getDecorView();
        assertNotNull(AppHost.findText(root, "d.mp4"));
        // The record is deleted straight from the database, not through the screen.
        MyMadesDBManager.getInstance().deleteMedia(MyMadesDBManager.getInstance().getMediaDataList(false, true, false).get(0));
        // Pausing and resuming stands for returning to the screen; the list must reload and drop
        // the deleted work.
        works.pause().resume();
        AppHost.idle(500);
        assertNull(AppHost.findText(root, "d.mp4"));
    }

    @Test
    public void myWorksScreenListsAudioWorks() throws IOException {
        work("c.m4a", MyMadesDBManager.TYPE_AUDIO, "audio/mp4");
        Activity works = AppHost.launch(MyMadesActivity.class);
        // Audio works are listed under the 音频 tab, so the test switches to it before looking.
        AppHost.clickText(works.getWindow().getDecorView(), "音频");
        AppHost.idle(500);
        assertTrue(AppHost.findText(works.getWindow().getDecorView(), "c.m4a") != null);
    }
}
