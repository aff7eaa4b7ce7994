/*
 * Exercises the image tools under Robolectric's native graphics and checks real pixels in what
 * each tool saves. setUp writes a known picture to external storage, and fromMain opens a tool by
 * answering the system picker with that picture. save then presses done, runs the result preview's
 * 保存 and returns the single work stored in MyMadesDBManager as a decoded bitmap. The tests cover
 * the black-and-white filter, an undecodable file, a text watermark, the location search, box
 * erase and the video-link tool, which reaches My works without the preview.
 */
package com.lanritor.video.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lanritor.video.R;
import com.lanritor.video.activity.EditResultPreviewActivity;
import com.lanritor.video.activity.ImageFilterActivity;
import com.lanritor.video.activity.ImageWaterMarkAddActivity;
import com.lanritor.video.activity.ImageWaterMarkEraseActivity;
import com.lanritor.video.activity.VideoLinkMarkEraseActivity;
import com.lanritor.video.activity.fragment.LocationEditorDialogFragment;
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
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The image tools: filter and watermark from Home, erase and video-link from the 水印 tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageToolsTest {
    /**
     * The filter test derives its expected grey from these three channels, and the watermark test
     * relies on red (200) being larger than blue (50) in the background.
     */
    private static final int ORANGE = Color.rgb(200, 100, 50);
    /**
     * Written in setUp and given to the picker as a file uri by fromMain; the undecodable test
     * overwrites its bytes before opening a tool.
     */
    private File picture;

    /** A 300x200 orange picture with a black 20x10 mark in the middle. */
    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        StubServer.reset();
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(ORANGE);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        // The rectangle covers x 140 to 159 and y 95 to 104, a 20x10 block centred on (150, 100)
        // of the 300x200 bitmap; the erase test checks exactly these pixels.
        new Canvas(bitmap).drawRect(140, 95, 160, 105, black);
        picture = new File(Environment.getExternalStorageDirectory(), "DCIM/p.png");
        // The DCIM folder may not exist in a fresh test environment, and FileOutputStream cannot
        // create missing parent folders.
        picture.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(picture)) {
            // PNG is lossless and ignores the quality value, so the file holds the exact orange
            // and black values.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    /** Main → its tab (Home when null) → tool → the picker answers with the picture → the tool. */
    private Activity fromMain(String tab, String tool) {
        Activity main = AppHost.startMain();
        if (tab != null) {
            // Only the tab click is asserted; if the tool click misses, the picker intent is null
            // and the test fails at receiveResult.
            assertTrue(AppHost.clickText(main.findViewById(R.id.ctl_main), tab));
        }
        AppHost.clickText(main.getWindow().getDecorView(), tool);
        Intent pick = shadowOf(main).getNextStartedActivity();
        // The picker's answer is RESULT_OK with the picture as data, as a file uri. The idle of
        // 300 lets main handle it and start the tool before follow returns that tool.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppHost.idle(300);
        return AppHost.follow(main);
    }

    /** Done, then 保存 in the result preview: the tool closes and My works holds the picture, whose pixels are given. */
    private static Bitmap save(Activity tool) throws Exception {
        tool.findViewById(R.id.tv_title_action).performClick();
        Intent[] preview = new Intent[1];
        // Starting the preview is not immediate, so this polls for it. The one-element array
        // carries the intent out of the lambda, which can only capture effectively final locals.
        until(() -> (preview[0] = shadowOf(tool).getNextStartedActivity()) != null);
        Activity result = AppHost.launch(EditResultPreviewActivity.class, preview[0]);
        AppHost.clickText(result.getWindow().getDecorView(), "保存");
        // The preview's result intent, set by its 保存, is handed back to the tool as the answer to
        // its request, after which the tool must be finishing.
        shadowOf(tool).receiveResult(preview[0], Activity.RESULT_OK, shadowOf(result).getResultIntent());
        assertTrue(tool.isFinishing());
        // Exactly one work must match this query; the boolean flags are used as they stand, and
        // the video-link test passes a different set.
        List<MyMadesDBManager.MediaData> works = MyMadesDBManager.getInstance().getMediaDataList(false, false, true);
        assertEquals(1, works.size());
        byte[] data = Files.readAllBytes(new File(works.get(0).filePath).toPath());
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Checks the condition before each idle of 50 and fails with "timed out" once 200 idles have
     * passed without it. The loop only exits when the condition is true, so no final check is
     * needed.
     */
    private static void until(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 200);
            AppHost.idle(50);
        }
    }

    /**
     * Each channel may differ by at most 5; alpha is not compared. This absorbs rounding in the
     * filter and in the drawing of the preview.
     */
    private static boolean near(int color, int r, int g, int b) {
        return Math.abs(Color.red(color) - r) < 6 && Math.abs(Color.green(color) - g) < 6 && Math.abs(Color.blue(color) - b) < 6;
    }

    @Test
    public void filterBlackAndWhiteIsSavedToMyWorks() throws Exception {
        Activity tool = fromMain(null, "图片滤镜");
        assertTrue(tool instanceof ImageFilterActivity);
        RecyclerView strip = tool.findViewById(R.id.rcv_filter);
        // The strip must offer 19 filters, and position 1 is the one clicked.
        assertEquals(19, strip.getAdapter().getItemCount());
        strip.findViewHolderForAdapterPosition(1).itemView.performClick(); // 黑白
        // These are the luma weights of the orange: 0.299·200 + 0.587·100 + 0.114·50 = 59.8 + 58.7
        // + 5.7 = 124.2, which rounds to 124 on every channel.
        int grey = Math.round(0.299f * 200 + 0.587f * 100 + 0.114f * 50);
        View preview = tool.findViewById(R.id.gpuiv_image_first_frame);
        // The preview must already be laid out, because the bitmap is sized from its width and
        // height once, before polling.
        Bitmap screen = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        until(() -> {
            preview.draw(new Canvas(screen));
            // The sample point is the middle column a quarter of the way down, away from the black
            // mark at the centre. Redrawing on each poll picks up the filter once it is applied.
            return near(screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 4), grey, grey, grey);
        });

        Bitmap work = save(tool);
        // The saved work keeps the source width of 300, and a background pixel at (20, 20) must be
        // the same grey.
        assertEquals(300, work.getWidth());
        assertTrue(near(work.getPixel(20, 20), grey, grey, grey));
    }

    @Test
    public void undecodablePictureGivesItsToast() throws Exception {
        // The file now holds text, so decoding it fails and the tool must report it with the toast
        // checked below.
        Files.write(picture.toPath(), "not a picture".getBytes());
        fromMain(null, "图片滤镜");
        until(() -> "打开图片失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void textWatermarkIsDrawnAndSavedToMyWorks() throws Exception {
        Activity tool = fromMain(null, "图片加水印");
        assertTrue(tool instanceof ImageWaterMarkAddActivity);
        // Seeing the title action is taken as the sign that the picture has loaded and the tool is
        // ready for input.
        until(() -> tool.findViewById(R.id.tv_title_action).isShown());
        tool.findViewById(R.id.tv_add_text).performClick();
        AppHost.idle();
        View editor = ((FragmentActivity) tool).getSupportFragmentManager()
                .findFragmentByTag(ImageWaterMarkAddActivity.TextCellEditorDialogFragment.TAG).requireView();
        ((EditText) editor.findViewById(R.id.et_cell_text)).setText("水印水印");
        ((ViewGroup) editor.findViewById(R.id.ll_cell_edit_colors)).getChildAt(7).performClick(); // 64,152,255
        editor.findViewById(R.id.tv_cell_edit_done).performClick();
        AppHost.idle();

        Bitmap work = save(tool);
        int blue = 0;
        // Counts pixels whose blue exceeds their red. The orange background (blue 50, red 200) and
        // the black mark (both 0) never count, so only the blue text can push the count past 100.
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 300; x++) {
                blue += Color.blue(work.getPixel(x, y)) > Color.red(work.getPixel(x, y)) ? 1 : 0;
            }
        }
        assertTrue("text pixels " + blue, blue > 100);
    }

    @Test
    public void locationSearchListsOnlyThePlacesOfTheLastInput() {
        Activity tool = fromMain(null, "图片加水印");
        until(() -> tool.findViewById(R.id.tv_title_action).isShown());
        tool.findViewById(R.id.tv_add_location).performClick();
        AppHost.idle(300);
        View editor = ((FragmentActivity) tool).getSupportFragmentManager()
                .findFragmentByTag(LocationEditorDialogFragment.TAG).requireView();
        EditText input = editor.findViewById(R.id.et_input_content);
        input.setText("望");
        // The two inputs follow each other with no idling between them. The four rows checked
        // after the idle show that the results for 望 were replaced by those for 望京, not added to
        // them.
        input.setText("望京");
        AppHost.idle(300);
        // the typed entry, then 望京SOHO, 望京公园 and 望京西地铁站 once each
        assertEquals(4, ((RecyclerView) editor.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void erasedBoxNoLongerHoldsTheMark() throws Exception {
        // The tool's label is a title and a subtitle joined by a newline, and clickText is given
        // that whole text.
        Activity tool = fromMain("水印", "图片去水印\n框选区域去除水印");
        assertTrue(tool instanceof ImageWaterMarkEraseActivity);
        until(() -> tool.findViewById(R.id.tv_title_action).isShown());
        View layout = tool.findViewById(R.id.imrl_mark_erase_preview);
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A single tap, DOWN and UP 50 apart at the layout's centre, is all the input before
        // saving; the check below requires it to cover the centred mark.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));

        Bitmap work = save(tool);
        for (int j = 95; j < 105; j++) {
            for (int i = 140; i < 160; i++) {
                // The mark had red 0 and the background red 200, so every pixel of the old 20x10
                // rectangle must now have red above 150.
                assertTrue(i + "," + j, Color.red(work.getPixel(i, j)) > 150);
            }
        }
    }

    @Test
    public void videoLinkIsRefusedEmptyThenSavedToMyWorks() {
        Activity main = AppHost.startMain();
        assertTrue(AppHost.clickText(main.findViewById(R.id.ctl_main), "水印"));
        assertTrue(AppHost.clickText(main.getWindow().getDecorView(), "链接去水印\n粘贴视频链接去除水印"));
        Activity tool = AppHost.follow(main);
        assertTrue(tool instanceof VideoLinkMarkEraseActivity);
        tool.findViewById(R.id.tv_link_start).performClick();
        // With an empty link the tool must show this toast and must not send any request whose
        // text contains RemoveWatermark to the server.
        assertEquals("请先粘贴视频链接", ShadowToast.getTextOfLatestToast());
        assertFalse(StubServer.requests().toString().contains("RemoveWatermark"));

        ((EditText) tool.findViewById(R.id.et_video_link)).setText("看看 http://files.example/video/template_1.mp4 复制打开");
        tool.findViewById(R.id.tv_link_start).performClick();
        until(() -> "已保存到我的作品".equals(ShadowToast.getTextOfLatestToast()));
        List<MyMadesDBManager.MediaData> works = MyMadesDBManager.getInstance().getMediaDataList(false, true, false);
        assertEquals(1, works.size());
        // The stored video must have the same byte length as the file the server serves from its
        // data folder, so the downloaded copy is complete.
        assertEquals(new File("stubs/server/data/files/video/template_1.mp4").length(), new File(works.get(0).filePath).length());
    }
}
