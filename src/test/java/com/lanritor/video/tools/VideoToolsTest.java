/*
 * Runs each video tool end to end under Robolectric with native graphics, on clips that make
 * writes with FFmpeg, and checks the output file rather than the screens. open starts a tool from
 * a bare activity and waits for its first frame. done clicks the title action, waits for the
 * result preview intent and returns its source_file path. Outputs are measured with VideoEditor
 * for length, size and pixels and with hz for pitch, so each expected number traces back to how
 * make built the clip. until does the waiting: it idles in 50 ms steps and fails after 400 tries.
 */
package com.lanritor.video.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.lanritor.video.R;
import com.lanritor.video.activity.*;
import com.lanritor.video.host.AppHost;
import com.lanritor.video.lib.MyMadesDBManager;
import com.lanritor.video.server.StubServer;
import com.lanritor.video.utils.VideoEditor;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The 14 video tools, each on a 2 s clip made here: 160x120, 25 fps, red rising 4 a frame, a white box in the middle, a tone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoToolsTest {
    /**
     * The 2000 ms clip setUp makes for each test: 50 frames, red rising from 0 to 196, green 200,
     * and a 440 Hz tone.
     */
    private String video;
    /**
     * The intent done saw last; the first test launches the preview screen from it.
     */
    private Intent preview;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        StubServer.reset();
        video = make("in", 2000, 440, 200);
    }

    @Test
    public void speedFromHomeIsSavedToMyWorks() throws Exception {
        // Granting storage read and registering the clip as media lets the chooser grid list it as
        // its single entry.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppHost.addMedia(new File(video), "video/mp4", 2000);
        Activity main = AppHost.startMain();
        main.findViewById(R.id.ll_video_speed).performClick();
        Activity chooser = AppHost.follow(main);
        RecyclerView grid = chooser.findViewById(R.id.rcv_media_for_choose);
        until(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        chooser.findViewById(R.id.tv_title_action).performClick();
        AppHost.idle(300);
        Activity tool = AppHost.follow(chooser);
        assertTrue(tool instanceof VideoSpeedActivity);
        loaded(tool);
        ((RadioButton) tool.findViewById(R.id.rb_speed_0_5)).setChecked(true);
        done(tool);
        // The preview screen is launched with done's intent, and its result is fed back to the
        // tool with the preview intent and RESULT_OK; the tool must then finish.
        Activity result = AppHost.launch(EditResultPreviewActivity.class, preview);
        result.findViewById(R.id.tv_save).performClick();
        shadowOf(tool).receiveResult(preview, Activity.RESULT_OK, shadowOf(result).getResultIntent());
        assertTrue(tool.isFinishing());
        List<MyMadesDBManager.MediaData> works = MyMadesDBManager.getInstance().getMediaDataList(false, true, false);
        assertEquals(1, works.size());
        // Half speed turns 2000 ms into about 4000 ms, which the works list shows as 00:00:04.
        assertEquals(4000, VideoEditor.getVideoInfo(works.get(0).filePath).durationMs, 150);
        Activity again = AppHost.startMain();
        AppHost.clickText(again.getWindow().getDecorView(), "我的作品");
        assertNotNull(AppHost.findText(again.getWindow().getDecorView(), "00:00:04"));
    }

    @Test
    public void speedTwiceHalvesLengthKeepsPitch() throws Exception {
        Activity a = open(h -> VideoSpeedActivity.actionStart(h, video));
        ((RadioButton) a.findViewById(R.id.rb_speed_2)).setChecked(true);
        String out = done(a);
        // Twice the speed turns 2000 ms into about 1000 ms, while hz must stay near 440.
        assertEquals(1000, ms(out), 150);
        assertEquals(440, hz(out), 30);
    }

    @Test
    public void reverseStartsWithLastFrame() throws Exception {
        String out = done(open(h -> VideoReverseActivity.actionStart(h, video)));
        // The first output frame's red must match the last input frame: frame 49 x 4 = 196.
        assertEquals(196, px(out, 0, 10, 10) >> 16 & 0xff, 20);
        assertEquals(2000, ms(out), 150);
    }

    @Test
    public void clipKeepsSetSpan() throws Exception {
        Activity a = open(h -> VideoClipActivity.actionStart(h, video));
        ((SeekBar) a.findViewById(R.id.sb_clip_start)).setProgress(500);
        ((SeekBar) a.findViewById(R.id.sb_clip_end)).setProgress(1500);
        String out = done(a);
        assertEquals(1000, ms(out), 150);
        // A start at 500 ms is frame 500 / 40 = 12, with red 12 x 4 = 48, so the first output
        // frame must come from there.
        assertEquals(48, px(out, 0, 10, 10) >> 16 & 0xff, 16);
    }

    @Test
    public void concatAddsLengths() throws Exception {
        String b = make("b", 1000, 440, 200);
        // Clips of 2000 ms and 1000 ms together give about 3000 ms.
        assertEquals(3000, ms(done(open(h -> VideoConcatActivity.actionStart(h, list(video, b))))), 150);
    }

    @Test
    public void puzzlePutsBothSideBySide() throws Exception {
        String b = make("b", 2000, 440, 0);
        String out = done(open(h -> VideosPuzzleActivity.actionStart(h, list(video, b))));
        // The second clip has green 0, so the halves differ: in the 320-wide output, x 10 reads
        // the first clip's green 200 and x 170 the second clip's green 0.
        assertEquals(320, VideoEditor.getVideoInfo(out).width);
        assertEquals(200, px(out, 500, 10, 60) >> 8 & 0xff, 20);
        assertEquals(0, px(out, 500, 170, 60) >> 8 & 0xff, 20);
    }

    @Test
    public void cameraPuzzleAddsCameraOnTheRight() throws Exception {
        String out = done(open(h -> VideoCameraPuzzleActivity.actionStart(h, video)));
        // The left half still shows the clip's green 200, while x 165 lies in the right half that
        // the camera path adds.
        assertEquals(200, px(out, 0, 10, 60) >> 8 & 0xff, 20);
        assertEquals(0xe0e0e0, px(out, 0, 165, 60) & 0xe0e0e0); // the stand-in's first bar is white
        assertEquals(2000, ms(out), 150);
    }

    @Test
    public void extractGivesAudioOfSameLength() throws Exception {
        String out = done(open(h -> VideoToAudioPickerActivity.actionStart(h, video)));
        VideoEditor.VideoInfo info = VideoEditor.getVideoInfo(out);
        // The output is audio only, with the same 2000 ms and 440 Hz as the clip's tone.
        assertFalse(info.hasVideo);
        assertEquals(2000, info.durationMs, 150);
        assertEquals(440, hz(out), 30);
    }

    @Test
    public void voiceChangeRaisesPitchKeepsLength() throws Exception {
        Activity a = open(h -> VideoVoiceChangeActivity.actionStart(h, video));
        ((RadioButton) a.findViewById(R.id.rb_voice_loli)).setChecked(true);
        String out = done(a);
        assertEquals(2000, ms(out), 150);
        // rb_voice_loli raises the tone about 1.5 times, from 440 to 660 Hz, while the length
        // stays unchanged.
        assertEquals(660, hz(out), 40);
    }

    @Test
    public void replaceAudioPutsChosenMusic() throws Exception {
        // The music clip is 1000 ms of 880 Hz; the output keeps the video's 2000 ms, but its tone
        // must be 880.
        String music = make("music", 1000, 880, 200);
        Activity a = open(h -> VideoBuiltInAudioChangeActivity.actionStart(h, video));
        a.findViewById(R.id.tv_choose_audio).performClick();
        // Answers the chooser intent the tool started, using its request code and the music path
        // under KChooseResult.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), AudioChooseActivity.KChooseAudioRequestCode,
                new Intent().putExtra(AudioChooseActivity.KChooseResult, music));
        String out = done(a);
        assertEquals(2000, ms(out), 150);
        assertEquals(880, hz(out), 40);
    }

    @Test
    public void toGifMakesGif() throws Exception {
        String out = done(open(h -> VideoToGifActivity.actionStart(h, video)));
        // A GIF file starts with the bytes GIF8, and its width must stay 160.
        assertEquals("GIF8", new String(Files.readAllBytes(new File(out).toPath()), 0, 4));
        assertEquals(160, VideoEditor.getVideoInfo(out).width);
    }

    @Test
    public void filterBlackWhiteGreys() throws Exception {
        Activity a = open(h -> VideoFilterActivity.actionStart(h, video));
        assertTrue(AppHost.clickText(a.getWindow().getDecorView(), "黑白"));
        int c = px(done(a), 500, 10, 10);
        // For black and white, a pixel's red, green and blue must agree within 12.
        assertEquals(c >> 16 & 0xff, c >> 8 & 0xff, 12);
        assertEquals(c & 0xff, c >> 8 & 0xff, 12);
    }

    @Test
    public void eraseRemovesMarkInBox() throws Exception {
        // Pixel 80,60 lies inside the clip's white box, so its blue is 255 before erasing and must
        // drop below 200 after.
        assertEquals(255, px(video, 500, 80, 60) & 0xff, 20);
        assertTrue((px(done(open(h -> VideoWaterMarkEraseActivity.actionStart(h, video))), 500, 80, 60) & 0xff) < 200);
    }

    @Test
    public void markAddPutsWhiteTextTopLeft() throws Exception {
        Activity a = open(h -> VideoWaterMarkAddActivity.actionStart(h, video));
        ((EditText) a.findViewById(R.id.et_mark_text)).setText("Mark");
        // Scans the top-left 70 x 40 region for any pixel whose three channels all have their top
        // three bits set, that is at least 0xe0 each.
        int[] size = new int[2];
        int[] f = VideoEditor.grabFrame(done(a), 500, 1000, size);
        boolean white = false;
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 70; x++) {
                white |= (f[y * size[0] + x] & 0xe0e0e0) == 0xe0e0e0;
            }
        }
        assertTrue(white);
    }

    @Test
    public void backgroundHasTargetAspectAndColour() throws Exception {
        Activity a = open(h -> VideoBackgroundActivity.actionStart(h, video));
        ((RadioButton) a.findViewById(R.id.rb_ratio_9_16)).setChecked(true);
        ((RadioButton) a.findViewById(R.id.rb_color_red)).setChecked(true);
        String out = done(a);
        VideoEditor.VideoInfo info = VideoEditor.getVideoInfo(out);
        // The output must be 9:16, and pixel 80,10 must show the chosen colour: red near 0xff and
        // green near 0x4d within 30.
        assertEquals(9 / 16.0, info.width / (double) info.height, 0.01);
        assertEquals(0xff, px(out, 500, 80, 10) >> 16 & 0xff, 20);
        assertEquals(0x4d, px(out, 500, 80, 10) >> 8 & 0xff, 30);
    }

    @Test
    public void failureSaysSoAndLeavesNothing() throws Exception {
        File bad = new File(new File(video).getParent(), "bad.mp4");
        // 4096 zero bytes that do not form a playable file; the tool must toast the failure, leave
        // video_temp empty and start no preview.
        Files.write(bad.toPath(), new byte[4096]);
        Activity host = AppHost.launch(Activity.class);
        VideoReverseActivity.actionStart(host, bad.getPath());
        Activity a = AppHost.follow(host);
        a.findViewById(R.id.tv_title_action).performClick();
        until(() -> a.getString(R.string.video_process_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new File(a.getFilesDir(), "video_temp").list().length);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Starts the tool from a bare activity by its actionStart, as the chooser does, and waits for its preview. */
    private static Activity open(Consumer<Activity> actionStart) {
        Activity host = AppHost.launch(Activity.class);
        actionStart.accept(host);
        Activity tool = AppHost.follow(host);
        loaded(tool);
        return tool;
    }

    private static void loaded(Activity tool) {
        // Uses iv_video_frame when the layout has it and iv_video_1 otherwise, then waits until a
        // frame image is set on it.
        ImageView frame = tool.findViewById(tool.findViewById(R.id.iv_video_frame) != null ? R.id.iv_video_frame : R.id.iv_video_1);
        until(() -> frame.getDrawable() != null);
        AppHost.idle(100);
    }

    /** Clicks done, waits for the result preview it opens and gives its file. */
    private String done(Activity tool) {
        tool.findViewById(R.id.tv_title_action).performClick();
        // Assigns the field inside the lambda so the intent is still available to the caller once
        // the wait ends.
        until(() -> (preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(EditResultPreviewActivity.class.getName(), preview.getComponent().getClassName());
        return preview.getStringExtra("source_file");
    }

    private static void until(BooleanSupplier condition) {
        // Each failed check idles 50 ms, and the test fails at the 400th try, after about 20 s of
        // idled time.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 400);
            AppHost.idle(50);
        }
    }

    /**
     * The tools receive their paths as an ArrayList of CharSequence.
     */
    private static ArrayList<CharSequence> list(String... paths) {
        return new ArrayList<>(Arrays.asList(paths));
    }

    private static long ms(String path) throws Exception {
        return VideoEditor.getVideoInfo(path).durationMs;
    }

    private static int px(String path, long ms, int x, int y) throws Exception {
        int[] size = new int[2];
        // size is filled with width then height. Pixels are stored row by row, packed with red in
        // bits 16-23, green in 8-15 and blue in 0-7, as the tests read them.
        return VideoEditor.grabFrame(path, ms, 1000, size)[y * size[0] + x];
    }

    /** The tone's frequency, from the zero crossings of the first channel. */
    private static double hz(String path) throws Exception {
        try (FFmpegFrameGrabber g = new FFmpegFrameGrabber(path)) {
            g.setSampleFormat(avutil.AV_SAMPLE_FMT_FLT);
            // Mono float samples keep the count to a single channel.
            g.setAudioChannels(1);
            g.start();
            // n counts samples, and crossings counts sign changes between neighbouring samples,
            // carried across frames through last.
            long n = 0, crossings = 0;
            float last = 0;
            for (Frame f; (f = g.grabSamples()) != null; ) {
                FloatBuffer s = (FloatBuffer) f.samples[0];
                for (int i = s.position(); i < s.limit(); i++, n++) {
                    crossings += (last < 0) != (s.get(i) < 0) ? 1 : 0;
                    last = s.get(i);
                }
            }
            // A tone crosses zero twice per cycle, so hz = crossings / 2 / seconds. For example,
            // 440 Hz over 44100 samples gives 880 crossings, and 880 / 2 x 44100 / 44100 = 440.
            return crossings / 2.0 * g.getSampleRate() / n;
        }
    }

    /** A clip of ms milliseconds: red = 4 x frame, the given green, blue 128, a white 16 px box in the middle, a tone of hz. */
    private static String make(String name, int ms, int hz, int green) throws Exception {
        // Each name maps to one file in the app's external files dir.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name + ".mp4");
        // 160 x 120 video with one audio channel.
        try (FFmpegFrameRecorder r = new FFmpegFrameRecorder(file, 160, 120, 1)) {
            r.setFormat("mp4");
            r.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
            r.setVideoQuality(2);
            r.setFrameRate(25);
            r.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
            r.setSampleRate(44100);
            r.start();
            Frame frame = new Frame(160, 120, Frame.DEPTH_UBYTE, 4);
            ByteBuffer b = (ByteBuffer) frame.image[0];
            // 1764 samples = 44100 Hz / 25 fps, one frame's worth of audio, so sound and picture
            // come out the same length.
            float[] tone = new float[1764];
            // One frame every 40 ms, so 2000 ms gives 50 frames and 1000 ms gives 25.
            for (int i = 0; i < ms / 40; i++) {
                for (int y = 0; y < 120; y++) {
                    for (int x = 0; x < 160; x++) {
                        // The box covers |x-80| < 8 and |y-60| < 8, that is pixels 73 to 87 by 53
                        // to 67, white in all channels.
                        boolean box = Math.abs(x - 80) < 8 && Math.abs(y - 60) < 8;
                        // Bytes are R, G, B, A per pixel, with rows imageStride bytes apart.
                        int o = y * frame.imageStride + x * 4;
                        b.put(o, (byte) (box ? 255 : i * 4)).put(o + 1, (byte) (box ? 255 : green))
                                .put(o + 2, (byte) (box ? 255 : 128)).put(o + 3, (byte) 255);
                    }
                }
                r.record(frame, avutil.AV_PIX_FMT_RGBA);
                for (int k = 0; k < tone.length; k++) {
                    // The phase runs on across frames through i x 1764 + k, so the sine has no
                    // jump at frame edges; the amplitude is 0.5.
                    tone[k] = (float) (0.5 * Math.sin(2 * Math.PI * hz * (i * 1764 + k) / 44100));
                }
                r.recordSamples(44100, 1, FloatBuffer.wrap(tone));
            }
        }
        return file.getPath();
    }
}
