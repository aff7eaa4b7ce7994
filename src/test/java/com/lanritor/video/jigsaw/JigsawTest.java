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
import com.lanritor.video.host.AppHost;
import com.lanritor.video.lib.MyMadesDBManager;
import com.lanritor.video.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        assertEquals(4, grid.getAdapter().getItemCount());
        assertNotNull(AppHost.findText(grid, "左右双拼（2张）"));
        AppHost.idle(3000); AppHost.screenshot(main, "shop");
    }

    private static Uri picture(Activity activity, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return Uri.fromFile(file);
    }

    /** Colours of the left and right halves' middles of a saved picture. */
    private static int[] halves(String path) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        return new int[]{bitmap.getPixel(w / 4, h / 2), bitmap.getPixel(w * 3 / 4, h / 2)};
    }

    private static void assertColours(int[] halves, int left, int right) {
        assertTrue(Integer.toHexString(halves[0]), Math.abs(Color.red(halves[0]) - Color.red(left)) < 40
                && Math.abs(Color.blue(halves[0]) - Color.blue(left)) < 40);
        assertTrue(Integer.toHexString(halves[1]), Math.abs(Color.red(halves[1]) - Color.red(right)) < 40
                && Math.abs(Color.blue(halves[1]) - Color.blue(right)) < 40);
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void twoCellTemplateSavesACollageOfBothPictures() throws Exception {
        System.out.println("T start " + System.currentTimeMillis());
        Activity main = AppHost.startMain();
        System.out.println("T main " + System.currentTimeMillis());
        shop(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent pick = null;
        for (int i = 0; i < 40 && pick == null; i++) {
            AppHost.idle(100);
            pick = shadowOf(main).peekNextStartedActivityForResult() == null ? null
                    : shadowOf(main).getNextStartedActivityForResult().intent;
        }
        assertNotNull(pick);
        ClipData clip = ClipData.newRawUri("", picture(main, "red.png", Color.RED));
        clip.addItem(new ClipData.Item(picture(main, "blue.png", Color.BLUE)));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);
        AppHost.idle(300);

        System.out.println("T picked " + System.currentTimeMillis());
        Activity jigsaw = AppHost.follow(main);
        assertTrue(jigsaw instanceof JigsawActivity);
        View save = jigsaw.findViewById(R.id.tv_title_action);
        for (int i = 0; i < 40 && save.getVisibility() != View.VISIBLE; i++) {
            AppHost.idle(100);
        }
        AppHost.screenshot(jigsaw, "jig1");
        System.out.println("T before save " + System.currentTimeMillis());
        save.performClick();
        Intent preview = shadowOf(jigsaw).getNextStartedActivity();
        assertColours(halves(preview.getStringExtra("source_file")), Color.RED, Color.BLUE);

        View board = ((ViewGroup) jigsaw.findViewById(R.id.fl_jigsaw_container)).getChildAt(0);
        tap(board, board.getWidth() / 4f, board.getHeight() / 2f);
        tap(board, board.getWidth() * 3 / 4f, board.getHeight() / 2f);
        AppHost.screenshot(jigsaw, "jig2");
        long t0 = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 10, MotionEvent.ACTION_MOVE, 150, 300, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 20, MotionEvent.ACTION_MOVE, 300, 300, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 30, MotionEvent.ACTION_UP, 300, 300, 0));
        board.invalidate(); AppHost.idle();
        AppHost.screenshot(jigsaw, "jig3");
        save.performClick();
        Activity result = AppHost.follow(jigsaw);
        AppHost.screenshot(result, "preview");
        AppHost.clickText(result.getWindow().getDecorView(), "保存");
        System.out.println("T end " + System.currentTimeMillis() + " finishing " + jigsaw.isFinishing());
        String work = MyMadesDBManager.getInstance().getMediaDataList(false, false, true).get(0).filePath;
        assertColours(halves(work), Color.BLUE, Color.RED);
    }
}
