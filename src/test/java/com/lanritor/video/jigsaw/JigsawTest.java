/*
 * Covers the jigsaw tab under native graphics: the server's template list and collages made from
 * pictures in the media store. shop switches to the tab and waits for the list. pick taps a
 * template and answers the GET_CONTENT request it starts with a ClipData of media-store uris,
 * clearing earlier recorded starts first so the right request is answered. picture creates
 * solid-colour pictures, and assertHalves checks the colours of a saved collage.
 */
package com.lanritor.video.jigsaw;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanritor.video.R;
import com.lanritor.video.activity.JigsawActivity;
import com.lanritor.video.app.MainApplication;
import com.lanritor.video.dialog.VipDialog;
import com.lanritor.video.host.AppHost;
import com.lanritor.video.lib.MyMadesDBManager;
import com.lanritor.video.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jigsaw tab's templates from the server, and a collage made from a 2-cell template. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JigsawTest {

    @Before
    public void setUp() {
        AppHost.startServer();
        StubServer.reset();
    }

    /**
     * The tab click is not asserted. The wait is up to 40 idles of 100 while the adapter is empty,
     * and the grid is returned even if it is still empty, leaving the count check to the caller.
     */
    private static RecyclerView shop(Activity main) {
        AppHost.clickText(main.findViewById(R.id.ctl_main), "图片拼图");
        RecyclerView grid = main.findViewById(R.id.ajs_rv_image);
        for (int i = 0; i < 40 && grid.getAdapter().getItemCount() == 0; i++) {
            AppHost.idle(100);
        }
        return grid;
    }

    @Test
    public void tabListsTheServersTemplates() {
        Activity main = AppHost.startMain();
        RecyclerView grid = shop(main);
        // Four templates, the size of the server's list.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertNotNull(AppHost.findText(grid, "左右双拼（2张）"));
    }

    /** A picture in the media store, picked by its item uri as the system picker gives it. */
    private static Uri picture(Activity activity, String name, int color) throws Exception {
        // The 300x200 bitmap is one solid colour, so any point inside a collage cell shows that
        // colour. addMedia registers the file with the given MIME type and returns the uri used as
        // the pick result.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return AppHost.addMedia(file, "image/png", 0);
    }

    /** Taps the template at this position and picks these pictures in the system picker it opens. */
    private static void pick(Activity main, int position, Uri... pictures) {
        // Empties the queue of recorded for-result starts, so the request read below is the one
        // started by this tap.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // drops the starts recorded before this tap
        }
        RecyclerView grid = main.findViewById(R.id.ajs_rv_image);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The picker request may be started after some background work, so this waits up to 40
        // idles of 100 for it without consuming it.
        for (int i = 0; i < 40 && shadowOf(main).peekNextStartedActivityForResult() == null; i++) {
            AppHost.idle(100);
        }
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Robolectric also records a for-result start in the plain started list. This removes it
        // there, so a later follow or getNextStartedActivity sees the jigsaw screen, not the
        // picker.
        shadowOf(main).getNextStartedActivity();
        // The first uri creates the clip with an empty label and the rest are added in order,
        // matching a multi-select answer from the system picker.
        ClipData clip = ClipData.newRawUri("", pictures[0]);
        for (int i = 1; i < pictures.length; i++) {
            clip.addItem(new ClipData.Item(pictures[i]));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);
        AppHost.idle(300);
    }

    /** Asserts the colours in the middles of the left and right halves of a saved picture. */
    private static void assertHalves(String path, int left, int right) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // OR-ing with 0x0F0F0F sets the low four bits of each channel, so small shifts from
        // scaling or encoding compare equal. For example, pure red 0xFFFF0000 becomes 0xFFFF0F0F
        // and blue 0xFF0000FF becomes 0xFF0F0FFF.
        assertEquals(left, bitmap.getPixel(w / 4, h / 2) | 0x0F0F0F);
        assertEquals(right, bitmap.getPixel(w * 3 / 4, h / 2) | 0x0F0F0F);
    }

    /**
     * DOWN then UP 50 later at the same point, in the view's own coordinates.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void twoCellTemplateSavesACollageOfBothPictures() throws Exception {
        Activity main = AppHost.startMain();
        shop(main);
        Uri red = picture(main, "red.png", Color.RED), blue = picture(main, "blue.png", Color.BLUE);
        pick(main, 0, red);
        // One picture for a 2-cell template must be refused with this toast, and no jigsaw screen
        // may be started.
        assertEquals("请选择2张图片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        pick(main, 0, red, blue);

        Activity jigsaw = AppHost.follow(main);
        assertTrue(jigsaw instanceof JigsawActivity);
        View save = jigsaw.findViewById(R.id.tv_title_action);
        // The save action only becomes usable once the collage has been built, so this waits up to
        // 40 idles for it to be visible.
        for (int i = 0; i < 40 && save.getVisibility() != View.VISIBLE; i++) {
            AppHost.idle(100);
        }
        save.performClick();
        Intent preview = shadowOf(jigsaw).getNextStartedActivity();
        // The first save hands the collage to the preview in the source_file extra, with red on
        // the left and blue on the right as picked.
        assertHalves(preview.getStringExtra("source_file"), 0xFFFF0F0F, 0xFF0F0FFF);

        View board = ((ViewGroup) jigsaw.findViewById(R.id.fl_jigsaw_container)).getChildAt(0);
        // Tapping the left cell and then the right one must swap the two pictures, so the saved
        // work below has blue on the left.
        tap(board, board.getWidth() / 4f, board.getHeight() / 2f);
        tap(board, board.getWidth() * 3 / 4f, board.getHeight() / 2f);
        save.performClick();
        Activity result = AppHost.follow(jigsaw);
        AppHost.clickText(result.getWindow().getDecorView(), "保存");
        // The work is read from the first entry of My works after 保存 is clicked in the result
        // preview.
        String work = MyMadesDBManager.getInstance().getMediaDataList(false, false, true).get(0).filePath;
        assertHalves(work, 0xFF0F0FFF, 0xFFFF0F0F);
    }

    @Test
    public void vipTemplateOpensTheCollageForAMember() throws Exception {
        Activity main = AppHost.startMain();
        shop(main);
        // The user is made a member after the tab has loaded but before the template tap, which is
        // when the member check must see it.
        MainApplication.userInfo.setVip(1);
        Uri red = picture(main, "red.png", Color.RED);
        // Four copies of the same uri make up the number of pictures this template is expected to
        // take.
        pick(main, 3, red, red, red, red);
        assertFalse(AppHost.latestDialog() instanceof VipDialog);
        assertTrue(AppHost.follow(main) instanceof JigsawActivity);
    }
}
