/*
 * Checks the media choosers against entries registered with AppHost.addMedia: how many items each
 * tool accepts, what it passes on, and the image picker's cancel and success paths. videos
 * registers playable-looking entries plus one whose file is deleted, and chooser opens a tool's
 * chooser from the main activity. tap clicks items by adapter position, and next presses the title
 * action, returning the intent it starts or null when the chooser refuses. setUp grants read
 * access to storage so the choosers can list the registered media.
 */
package com.lanritor.video.media;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanritor.video.R;
import com.lanritor.video.activity.AudioChooseActivity;
import com.lanritor.video.activity.ImageWaterMarkAddActivity;
import com.lanritor.video.activity.VideoConcatActivity;
import com.lanritor.video.activity.VideoSpeedActivity;
import com.lanritor.video.adapter.MediaFileAdapter;
import com.lanritor.video.host.AppHost;
import com.lanritor.video.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking videos, audio and images from the media library for the tools. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickTest {

    @Before
    public void setUp() {
        AppHost.startServer();
        StubServer.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Writes the file's own name as its content, so it is not real media; only its path and its
     * media-store entry matter.
     */
    static File file(String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(name.getBytes());
        }
        return file;
    }

    /**
     * Each of the count videos is registered with a duration of 3000. gone.mp4 is deleted before
     * it is registered, so with videos(5) the grid must still show only 5 items, leaving out the
     * entry whose file no longer exists.
     */
    private static List<String> videos(int count) throws IOException {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File video = file("DCIM/v" + i + ".mp4");
            AppHost.addMedia(video, "video/mp4", 3000);
            paths.add(video.getPath());
        }
        File gone = file("DCIM/gone.mp4");
        gone.delete();
        AppHost.addMedia(gone, "video/mp4", 1000);
        return paths;
    }

    private static Activity chooser(String tab, String tool) {
        Activity main = AppHost.startMain();
        if (tab != null) {
            // The tab click is not asserted; the idle of 500 after follow gives the chooser time
            // to load its list.
            AppHost.clickText(main.getWindow().getDecorView(), tab);
        }
        AppHost.clickText(main.getWindow().getDecorView(), tool);
        Activity choose = AppHost.follow(main);
        AppHost.idle(500);
        return choose;
    }

    private static void tap(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // RecyclerView only creates holders for laid-out positions, so without scrolling and
        // idling findViewHolderForAdapterPosition could return null.
        list.scrollToPosition(position);
        AppHost.idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.idle();
    }

    private static Intent next(Activity activity) {
        activity.findViewById(R.id.tv_title_action).performClick();
        AppHost.idle(100);
        // A chooser that refuses shows a toast and starts nothing, so the result is null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void concatTakesTwoToFourVideos() throws IOException {
        List<String> paths = videos(5);
        Activity choose = chooser("剪辑工具", "视频拼接");
        RecyclerView grid = choose.findViewById(R.id.rcv_media_for_choose);
        assertEquals(5, grid.getAdapter().getItemCount());

        tap(choose, R.id.rcv_media_for_choose, 0);
        assertNull(next(choose));
        // One chosen video is below the minimum of 2.
        assertEquals("请选择至少 2 个媒体文件", ShadowToast.getTextOfLatestToast());
        for (int i = 1; i < 5; i++) {
            tap(choose, R.id.rcv_media_for_choose, i);
        }
        assertNull(next(choose));
        // All five are chosen, one over the maximum of 4.
        assertEquals("请选择最多 4 个媒体文件", ShadowToast.getTextOfLatestToast());

        // Tapping the first entry of the chosen list removes it, which leaves four and lets next
        // go through.
        tap(choose, R.id.rcv_media_chosen, 0);
        Intent tool = next(choose);
        assertEquals(VideoConcatActivity.class.getName(), tool.getComponent().getClassName());
        // The key of the extra is not known here, so the first key in the extras is used; this
        // requires the list to be the only extra or the first one.
        List<CharSequence> chosen = tool.getCharSequenceArrayListExtra(tool.getExtras().keySet().iterator().next());
        assertEquals(4, chosen.size());
        assertTrue(paths.containsAll(chosen.stream().map(CharSequence::toString).toList()));
    }

    @Test
    public void speedTakesOneVideo() throws IOException {
        videos(2);
        Activity choose = chooser(null, "视频变速");
        assertNull(next(choose));
        assertEquals("请先选择视频", ShadowToast.getTextOfLatestToast());

        tap(choose, R.id.rcv_media_for_choose, 0);
        tap(choose, R.id.rcv_media_for_choose, 1);
        RecyclerView chosen = choose.findViewById(R.id.rcv_media_chosen);
        // A second tap replaces the first choice, so the chosen list holds one video and the
        // intent must carry the second item's path.
        assertEquals(1, chosen.getAdapter().getItemCount());
        Intent tool = next(choose);
        assertEquals(VideoSpeedActivity.class.getName(), tool.getComponent().getClassName());
        String last = ((MediaFileAdapter) choose.<RecyclerView>findViewById(R.id.rcv_media_for_choose).getAdapter())
                .getMediaFiles().get(1).getPath();
        // Any extra may hold the path; the check passes if one string extra equals it.
        assertTrue(tool.getExtras().keySet().stream().anyMatch(key -> last.equals(tool.getStringExtra(key))));
    }

    @Test
    public void audioChooserReturnsTheChosenFile() throws IOException {
        File song = file("Music/song.mp3");
        AppHost.addMedia(song, "audio/mpeg", 5000);
        videos(1);
        Activity choose = AppHost.launch(AudioChooseActivity.class);
        AppHost.idle(500);
        RecyclerView grid = choose.findViewById(R.id.rcv_media_for_choose);
        // The audio chooser must show two entries, and song.mp3 must be one of them.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertTrue(AppHost.findText(grid, "song.mp3") != null);

        next(choose);
        // Without a choice the audio chooser shows the same toast text as the video choosers.
        assertEquals("请先选择视频", ShadowToast.getTextOfLatestToast());
        AppHost.clickText(grid, "song.mp3");
        next(choose);
        // The result code is the chooser's own KChooseAudioRequestCode, not RESULT_OK, and the
        // chosen path is under KChooseResult.
        assertEquals(AudioChooseActivity.KChooseAudioRequestCode, shadowOf(choose).getResultCode());
        assertEquals(song.getPath(), shadowOf(choose).getResultIntent().getStringExtra(AudioChooseActivity.KChooseResult));
    }

    @Test
    public void imagePickerGivesThePickedImageOrNothing() throws IOException {
        File picture = file("DCIM/p.jpg");
        Activity main = AppHost.startMain();
        View home = main.getWindow().getDecorView();

        AppHost.clickText(home, "图片加水印");
        Intent pick = shadowOf(main).getNextStartedActivity();
        // A cancelled pick with no data must start nothing.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        AppHost.idle(300);
        assertNull(shadowOf(main).getNextStartedActivity());

        AppHost.clickText(home, "图片加水印");
        pick = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppHost.idle(300);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageWaterMarkAddActivity.class.getName(), editor.getComponent().getClassName());
        // The path is found by searching the text form of the extras, so the check does not depend
        // on the extra's key.
        assertTrue(editor.getExtras().toString().contains(picture.getPath()));
    }
}
