/*
 * Edits media files through JavaCV. Each editing operation hands a body to run, which gives it a
 * Job that records every reader, recorder and frame it opens, closes them all at the end, and
 * deletes the output if the body throws. Most video operations go through transcode: a VideoReader
 * pushes decoded frames through an FFmpeg filter graph that yields RGBA frames of fixed size and
 * rate, an optional PixelProcessor edits a packed copy, and Job.record encodes the frame and then
 * has AudioWriter pull samples from an AudioReader until the audio is as long as the frames
 * written so far. Job.finish pads the audio with silence and stops the recorder. The last part
 * runs such tasks on a background thread for Activities and posts the outcome back to the UI
 * thread.
 */
package com.lanritor.video.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.lanritor.video.R;
import com.lanritor.video.activity.EditResultPreviewActivity;
import com.lanritor.video.constants.Config;
import com.lanritor.video.view.CustomProgressDialog;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameFilter;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 视频工具的处理核心：用 JavaCV（FFmpegFrameGrabber / FFmpegFrameFilter / FFmpegFrameRecorder）完成
 * 提取音频、变速、倒放、剪裁、滤镜、配乐、去水印、加水印、转 GIF、变声、背景、拼接、拼图、合拍。
 * <p>
 * 处理方法只收文件路径和普通参数，不碰 android.*；它们在调用线程里同步执行（请在子线程调用），进度经
 * {@link OnProgressListener} 报出（0~100）。失败时抛出异常，并删除已写了一半的输出文件。
 * 文件末尾是给工具页面用的部分（预览帧、带进度框的后台处理、打开结果预览）。
 * <p>
 * 输出：视频为 mp4（H.264 用 libopenh264，不行时用 mpeg4；音频 aac），音频为 m4a（aac），动图为 gif。
 */
public class VideoEditor {

    /**
     * 进度回调
     */
    public interface OnProgressListener {
        /**
         * @param percent 0~100
         */
        void onProgress(int percent);
    }

    /**
     * 合拍时另一路画面的来源（相机）
     */
    public interface FrameSource {
        /**
         * 把 timeUs 时刻的一帧画面按 ARGB（0xAARRGGBB）写进 argb（width * height 个像素）
         */
        void fill(int[] argb, int width, int height, long timeUs);
    }

    /**
     * 媒体文件信息
     */
    public static class VideoInfo {
        public int width;
        public int height;
        public long durationMs;
        public double frameRate;
        /**
         * hasVideo also needs a positive width and hasAudio a positive channel count, so a stream
         * with no usable size or channels counts as absent.
         */
        public boolean hasVideo;
        public boolean hasAudio;
        /**
         * Never zero after getVideoInfo: a missing rate becomes 44100.
         */
        public int sampleRate;
        /**
         * Capped at 2 channels; stays 0 when the file reports none.
         */
        public int audioChannels;
    }

    /**
     * 对一帧 RGBA 像素（每像素 4 字节，行宽 width * 4）就地处理
     */
    private interface PixelProcessor {
        /**
         * The array is packed with no row padding: transcode copies each row out of the decoder
         * frame before the call and back into its own frame after it.
         */
        void process(byte[] rgba, int width, int height);
    }

    /**
     * 结果预览的请求码
     */
    public static final int KPreviewRequestCode = 56;

    private static final int KDefaultSampleRate = 44100;
    /**
     * At 1280x720 one RGBA frame is 3,686,400 bytes, so 64 MiB holds 18 frames and reverse uses
     * chunks of 18 frames even at 30 fps.
     */
    private static final long KReverseMemory = 64L * 1024 * 1024;//倒放时一段画面最多占用的内存

    static {
        // Runs once when the class loads and limits FFmpeg's own log output to errors for every
        // grabber, filter and recorder.
        avutil.av_log_set_level(avutil.AV_LOG_ERROR);
    }

    /**
     * 读取媒体文件信息
     */
    public static VideoInfo getVideoInfo(String path) throws Exception {
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path);
        try {
            grabber.start();
            VideoInfo info = new VideoInfo();
            info.hasVideo = grabber.hasVideo() && grabber.getImageWidth() > 0;
            info.width = grabber.getImageWidth();
            info.height = grabber.getImageHeight();
            // getLengthInTime is in microseconds; dividing by 1000 gives milliseconds, and a
            // negative reported length becomes 0.
            info.durationMs = Math.max(0, grabber.getLengthInTime() / 1000);
            // Rates outside (0, 60] are replaced with 25, so later divisions by the frame rate
            // never see zero.
            info.frameRate = validFrameRate(grabber.getFrameRate());
            info.hasAudio = grabber.hasAudio() && grabber.getAudioChannels() > 0;
            info.sampleRate = grabber.getSampleRate() > 0 ? grabber.getSampleRate() : KDefaultSampleRate;
            info.audioChannels = Math.min(2, grabber.getAudioChannels());
            return info;
        } finally {
            // Runs even when start throws, so the native decoder is always released.
            close(grabber);
        }
    }

    /**
     * 取 timeMs 处的一帧画面，缩到最长边不超过 maxSide
     *
     * @param size 得到宽、高（size[0]、size[1]）
     * @return ARGB 像素（0xAARRGGBB）
     */
    public static int[] grabFrame(String path, long timeMs, int maxSide, int[] size) throws Exception {
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path);
        try {
            // The decoder converts to RGBA, so each pixel is 4 bytes in R, G, B, A order, which
            // the loop below relies on.
            grabber.setPixelFormat(avutil.AV_PIX_FMT_RGBA);
            grabber.start();
            // A time of 0 or less skips seeking and returns the first frame; the seek itself takes
            // microseconds.
            if (timeMs > 0) {
                grabber.setVideoTimestamp(timeMs * 1000);
            }
            Frame frame = grabber.grabImage();
            if (frame == null) {
                throw new Exception("no video frame at " + timeMs + "ms: " + path);
            }
            int w = frame.imageWidth;
            int h = frame.imageHeight;
            // The scale is capped at 1 so small frames are never enlarged; a 1920x1080 frame with
            // maxSide 480 gives 0.25 and a 480x270 result.
            float scale = Math.min(1f, maxSide / (float) Math.max(w, h));
            int outW = Math.max(1, Math.round(w * scale));
            int outH = Math.max(1, Math.round(h * scale));
            ByteBuffer buffer = (ByteBuffer) frame.image[0];
            int[] argb = new int[outW * outH];
            for (int y = 0; y < outH; y++) {
                // Nearest-neighbour sampling: output row y reads source row y * h / outH (row 1
                // reads source row 4 in the example above), and imageStride is used because
                // decoder rows may be padded.
                int row = (y * h / outH) * frame.imageStride;
                for (int x = 0; x < outW; x++) {
                    int o = row + (x * w / outW) * 4;
                    // The alpha byte at o + 3 is ignored and the result is forced opaque.
                    argb[y * outW + x] = 0xff000000 | (buffer.get(o) & 0xff) << 16
                            | (buffer.get(o + 1) & 0xff) << 8 | (buffer.get(o + 2) & 0xff);
                }
            }
            // size is written only when a frame was found, since the failing path throws first.
            size[0] = outW;
            size[1] = outH;
            return argb;
        } finally {
            close(grabber);
        }
    }

    /**
     * 提取音轨为 m4a（aac）
     */
    public static void extractAudio(String input, String output, OnProgressListener listener) throws Exception {
        run(output, listener, job -> {
            // getInfo with false throws when the file has no audio, so the channel count and rate
            // below are usable.
            VideoInfo info = getInfo(input, false);
            AudioReader reader = job.open(new AudioReader(input, 0, 0, null, info.sampleRate, info.audioChannels));
            // Built with only an audio channel count, so the m4a holds a single aac track.
            FFmpegFrameRecorder recorder = job.open(new FFmpegFrameRecorder(output, info.audioChannels));
            recorder.setFormat("mp4");
            recorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
            recorder.setSampleRate(info.sampleRate);
            recorder.setAudioBitrate(128000);
            recorder.start();
            AudioWriter writer = new AudioWriter(recorder, info.sampleRate, info.audioChannels);
            // Expected sample count per channel for progress, e.g. 10,000 ms at 44100 Hz gives
            // 441,000; at least 1.
            long total = Math.max(1, info.durationMs * info.sampleRate / 1000);
            // Each pass asks for one more second of samples, so progress updates about once per
            // second of audio; the loop ends when pump reports that the reader is exhausted.
            while (writer.pump(reader, writer.mWritten + info.sampleRate)) {
                progress(listener, writer.mWritten, total);
            }
            // Throws when no samples were written, which makes run delete the empty output.
            stop(recorder, writer.mWritten, listener);
        });
    }

    /**
     * 变速：画面和声音一起变（speed 0.5~2，声音用 atempo 保持音调）
     */
    public static void changeSpeed(String input, String output, double speed, OnProgressListener listener) throws Exception {
        // The video timestamps are divided by speed so the fps filter keeps or repeats frames to
        // match, e.g. PTS/2.0000 drops every other frame; atempo changes the audio duration by the
        // same factor without shifting pitch.
        transcode(input, output, 0, 0, speed, "atempo=" + num(speed), 0, 0, 0, null, listener);
    }

    /**
     * 剪裁：保留 [startMs, endMs) 之间的部分
     */
    public static void clip(String input, String output, long startMs, long endMs, OnProgressListener listener) throws Exception {
        // Empty or inverted spans are rejected; milliseconds become microseconds, and VideoReader
        // drops frames before the start and stops at the end.
        if (endMs <= startMs) {
            throw new Exception("bad span: " + startMs + "~" + endMs);
        }
        transcode(input, output, startMs * 1000, endMs * 1000, 1, null, 0, 0, 0, null, listener);
    }

    /**
     * 变声：音调乘以 pitch（如 1.5 变尖、0.7 变粗），时长不变（asetrate + aresample + atempo）
     */
    public static void changeVoice(String input, String output, double pitch, OnProgressListener listener) throws Exception {
        int rate = getInfo(input, false).sampleRate;
        // With rate 44100 and pitch 1.5: asetrate=66150 plays the samples 1.5 times faster and
        // higher, aresample=44100 brings the rate back, and atempo=0.6667 stretches the sound back
        // to its original length while keeping the raised pitch.
        String filter = "asetrate=" + Math.round(rate * pitch) + ",aresample=" + rate + ",atempo=" + num(1 / pitch);
        transcode(input, output, 0, 0, 1, filter, 0, 0, 0, null, listener);
    }

    /**
     * 颜色滤镜：每帧乘以 4x5 颜色矩阵（与 android.graphics.ColorMatrix 的排列相同，偏移量以 0~255 计）
     */
    public static void applyColorMatrix(String input, String output, float[] matrix, OnProgressListener listener) throws Exception {
        // At least 20 entries are required because colorMatrix reads indices 0 to 19; further
        // entries are ignored.
        if (matrix == null || matrix.length < 20) {
            throw new Exception("bad colour matrix");
        }
        transcode(input, output, 0, 0, 1, null, 0, 0, 0, (rgba, width, height) -> colorMatrix(rgba, matrix), listener);
    }

    /**
     * 去水印：把框内（视频像素坐标）的内容换成由框四周像素插值、再模糊后的结果
     */
    public static void eraseRegion(String input, String output, int x, int y, int w, int h,
                                   OnProgressListener listener) throws Exception {
        // Only a fully empty box is rejected here; erase clips the box to the frame and does
        // nothing when nothing of it is left.
        if (w <= 0 || h <= 0) {
            throw new Exception("empty region");
        }
        transcode(input, output, 0, 0, 1, null, 0, 0, 0, (rgba, width, height) -> erase(rgba, width, height, x, y, w, h), listener);
    }

    /**
     * 加水印：把一张 ARGB 图片（文字或图片水印）叠加到每帧的 (x, y) 处（视频像素坐标，按透明度混合）
     */
    public static void overlayPicture(String input, String output, int[] argb, int pictureWidth, int pictureHeight,
                                      int x, int y, OnProgressListener listener) throws Exception {
        // The picture is read row by row with pictureWidth as its row length, so the array must
        // hold at least pictureWidth * pictureHeight pixels.
        if (argb == null || argb.length < pictureWidth * pictureHeight) {
            throw new Exception("bad picture");
        }
        transcode(input, output, 0, 0, 1, null, 0, 0, 0,
                (rgba, width, height) -> overlay(rgba, width, height, argb, pictureWidth, pictureHeight, x, y), listener);
    }

    /**
     * 视频背景：把视频放到 ratioWidth:ratioHeight 比例、颜色为 rgb（0xRRGGBB）的背景上（scale + pad）
     */
    public static void setBackground(String input, String output, int ratioWidth, int ratioHeight, int rgb,
                                     OnProgressListener listener) throws Exception {
        VideoInfo info = getInfo(input, true);
        int w = info.width;
        int h = info.height;
        // Compares the aspect ratios by cross-multiplying in long to avoid overflow and grows only
        // the short side: a 1280x720 video with ratio 1:1 becomes 1280x1280, and the video is
        // scaled into it and padded with rgb.
        if ((long) w * ratioHeight > (long) h * ratioWidth) {
            h = (int) ((long) w * ratioHeight / ratioWidth);
        } else {
            w = (int) ((long) h * ratioWidth / ratioHeight);
        }
        transcode(input, output, 0, 0, 1, null, even(w), even(h), rgb, null, listener);
    }

    /**
     * 配乐：用 audioPath 的声音替换视频原声（声音短于视频时循环，长于视频时截断）
     */
    public static void replaceAudio(String input, String audioPath, String output, OnProgressListener listener) throws Exception {
        run(output, listener, job -> {
            // Only the video file must have a picture and only the audio file must have sound; the
            // output audio track takes the audio file's rate and channel count.
            VideoInfo info = getInfo(input, true);
            VideoInfo audioInfo = getInfo(audioPath, false);
            int w = even(info.width);
            int h = even(info.height);
            VideoReader videoReader = job.open(new VideoReader(input, w, h, info.frameRate));
            job.start(w, h, info.frameRate, audioInfo, frameCount(info.durationMs * 1000, info.frameRate));
            AudioReader audioReader = job.openAudio(audioPath, 0, 0, null);
            Frame frame;
            while ((frame = videoReader.next()) != null) {
                // record returns false when the audio file ran out before reaching the length of
                // the frames written so far.
                boolean full = job.record(frame, audioReader);
                while (!full) {
                    //声音读完了：从头再来
                    long before = job.mWriter.mWritten;
                    job.close(audioReader);
                    audioReader = job.openAudio(audioPath, 0, 0, null);
                    // The gap is filled from a fresh copy of the file; when the reopened file
                    // yields no samples at all, mWritten is unchanged and the loop stops instead
                    // of spinning, leaving the rest to the silence added by finish.
                    full = job.mWriter.pump(audioReader, job.samples()) || job.mWriter.mWritten == before;
                }
            }
            // The audio is kept level with the frames after each one, so finish with a null reader
            // only pads what might still be missing.
            job.finish(null);
        });
    }

    /**
     * 倒放：画面和声音都倒过来。按段倒序读取（每段先跳到段首再解码），内存只放一段画面
     */
    public static void reverse(String input, String output, OnProgressListener listener) throws Exception {
        run(output, listener, job -> {
            VideoInfo info = getInfo(input, true);
            int w = even(info.width);
            int h = even(info.height);
            double fps = info.frameRate;
            // Video and audio use separate grabbers so each can seek to the start of a chunk on
            // its own.
            FFmpegFrameGrabber videoGrabber = job.open(new FFmpegFrameGrabber(input));
            videoGrabber.setPixelFormat(avutil.AV_PIX_FMT_RGBA);
            // Setting the image size makes the grabber scale frames to the even output size, so no
            // filter graph is needed here.
            videoGrabber.setImageWidth(w);
            videoGrabber.setImageHeight(h);
            videoGrabber.start();
            FFmpegFrameGrabber audioGrabber = null;
            if (info.hasAudio) {
                audioGrabber = job.open(new FFmpegFrameGrabber(input));
                audioGrabber.setSampleFormat(avutil.AV_SAMPLE_FMT_FLT);
                audioGrabber.setSampleRate(info.sampleRate);
                audioGrabber.setAudioChannels(info.audioChannels);
                audioGrabber.start();
            }
            // The expected total is 0 because progress is reported per chunk below, and the
            // one-argument record does not report progress.
            job.start(w, h, fps, info, 0);
            int channels = info.audioChannels;
            // Frames per chunk is the smaller of one second of frames and the memory budget in
            // KReverseMemory, and at least 1.
            int framesPerChunk = (int) Math.max(1, Math.min(Math.round(fps), KReverseMemory / (w * h * 4L)));
            // For 18 frames at 30 fps a chunk spans 600,000 µs.
            long chunkUs = (long) (framesPerChunk * 1000000L / fps);
            long durationUs = Math.max(1, info.durationMs * 1000);
            // Ceiling division: 10 s at 600,000 µs per chunk gives 17 chunks, walked from last to
            // first.
            long chunks = (durationUs + chunkUs - 1) / chunkUs;
            for (long k = chunks - 1; k >= 0; k--) {
                // The first chunk has no lower bound and the last no upper bound, so frames
                // stamped before 0 or after the reported duration are still kept.
                long chunkStart = k == 0 ? Long.MIN_VALUE : k * chunkUs;
                long chunkEnd = k == chunks - 1 ? Long.MAX_VALUE : (k + 1) * chunkUs;
                //画面
                seek(videoGrabber, k * chunkUs);
                List<Frame> images = new ArrayList<>();
                try {
                    Frame frame;
                    // The seek lands up to 0.2 s early, so frames before chunkStart are skipped
                    // and reading stops at the first frame past chunkEnd.
                    while ((frame = videoGrabber.grabImage()) != null && frame.timestamp < chunkEnd) {
                        if (frame.timestamp >= chunkStart) {
                            // The grabber reuses its frame for the next grab, so each kept frame
                            // is cloned.
                            images.add(frame.clone());
                        }
                    }
                    // Writing the chunk's frames last-to-first, with chunks taken last-to-first,
                    // reverses the whole video.
                    for (int i = images.size() - 1; i >= 0; i--) {
                        job.record(images.get(i));
                    }
                } finally {
                    // Clones hold their own buffers and are closed even when encoding fails.
                    for (Frame image : images) {
                        image.close();
                    }
                }
                //声音
                if (audioGrabber != null) {
                    seek(audioGrabber, k * chunkUs);
                    List<float[]> parts = new ArrayList<>();
                    int count = 0;
                    Frame frame;
                    while ((frame = audioGrabber.grabSamples()) != null && frame.timestamp < chunkEnd) {
                        if (frame.timestamp >= chunkStart) {
                            float[] part = floats(frame);
                            parts.add(part);
                            count += part.length;
                        }
                    }
                    float[] reversed = new float[count];
                    int pos = 0;
                    // Parts are taken in reverse and, inside each part, whole sample frames are
                    // reversed while their channel order is kept, so stereo [L0,R0,L1,R1] becomes
                    // [L1,R1,L0,R0] without swapping sides.
                    for (int p = parts.size() - 1; p >= 0; p--) {
                        float[] part = parts.get(p);
                        for (int s = part.length / channels - 1; s >= 0; s--) {
                            System.arraycopy(part, s * channels, reversed, pos, channels);
                            pos += channels;
                        }
                    }
                    // write counts per-channel samples, hence pos / channels.
                    job.mWriter.write(reversed, 0, pos / channels);
                }
                // Progress counts finished chunks, e.g. after the first pass of 17 chunks it
                // reports 1/17.
                progress(listener, chunks - k, chunks);
            }
            job.finish(null);
        });
    }

    /**
     * 拼接：把 2~4 个视频首尾相接，画面大小统一为第一个视频的大小（等比缩放，不足处补黑边）
     */
    public static void concat(List<String> inputs, String output, OnProgressListener listener) throws Exception {
        // At least two inputs are required.
        if (inputs == null || inputs.size() < 2) {
            throw new Exception("need 2 videos at least");
        }
        run(output, listener, job -> {
            List<VideoInfo> infos = new ArrayList<>();
            // When no input has sound, sound stays null and the output has no audio track.
            VideoInfo sound = null;//第一个有声音的视频，声音按它的采样率、声道数
            for (String input : inputs) {
                VideoInfo info = getInfo(input, true);
                if (info.hasAudio && sound == null) {
                    sound = info;
                }
                infos.add(info);
            }
            // Output size and frame rate come from the first video; the others are scaled with
            // aspect kept and padded to it.
            int w = even(infos.get(0).width);
            int h = even(infos.get(0).height);
            double fps = infos.get(0).frameRate;
            long totalFrames = 0;
            for (VideoInfo info : infos) {
                // Every input's frame count is estimated at the first video's rate, because all
                // inputs are resampled to that rate.
                totalFrames += frameCount(info.durationMs * 1000, fps);
            }
            job.start(w, h, fps, sound, totalFrames);
            for (int i = 0; i < inputs.size(); i++) {
                VideoReader videoReader = job.open(new VideoReader(inputs.get(i), w, h, fps));
                // openAudio converts each input to the output's rate and channel count; an input
                // without sound gets null, its audio falls behind, and fillTo below fills that
                // part with silence.
                AudioReader audioReader = infos.get(i).hasAudio ? job.openAudio(inputs.get(i), 0, 0, null) : null;
                Frame frame;
                while ((frame = videoReader.next()) != null) {
                    job.record(frame, audioReader);
                }
                if (job.mWriter != null) {
                    //每段的声音补齐到画面的长度，后面的段才不会错位
                    job.mWriter.fillTo(job.samples());
                }
                // Decoders are released as soon as an input is done rather than at the end of run.
                job.close(videoReader);
                job.close(audioReader);
            }
            job.finish(null);
        });
    }

    /**
     * 拼图：2 个视频左右并排，3~4 个排成 2x2 宫格，同时播放；声音用第一个视频的，长度取最长的一个
     */
    public static void puzzle(List<String> inputs, String output, OnProgressListener listener) throws Exception {
        if (inputs == null || inputs.size() < 2 || inputs.size() > 4) {
            throw new Exception("need 2~4 videos");
        }
        run(output, listener, job -> {
            List<VideoInfo> infos = new ArrayList<>();
            long durationUs = 0;
            for (String input : inputs) {
                VideoInfo info = getInfo(input, true);
                durationUs = Math.max(durationUs, info.durationMs * 1000);
                infos.add(info);
            }
            VideoInfo first = infos.get(0);
            // Cell size keeps the first video's shape within 480 pixels, e.g. 1920x1080 gives a
            // 480x270 cell, so two inputs make 960x270 and three or four make 960x540.
            int[] cell = fit(first, 480);
            int columns = 2;
            int rows = inputs.size() == 2 ? 1 : 2;
            int w = cell[0] * columns;
            int h = cell[1] * rows;
            VideoReader[] readers = new VideoReader[inputs.size()];
            for (int i = 0; i < readers.length; i++) {
                // Each reader scales its video into the cell with aspect kept and pads the rest,
                // so every frame is exactly one cell.
                readers[i] = job.open(new VideoReader(inputs.get(i), cell[0], cell[1], first.frameRate));
            }
            // The expected length is that of the longest input, because the loop runs until every
            // reader is done.
            job.start(w, h, first.frameRate, first, frameCount(durationUs, first.frameRate));
            AudioReader audioReader = job.openAudio(inputs.get(0), 0, 0, null);
            Frame canvas = job.open(new Frame(w, h, Frame.DEPTH_UBYTE, 4));
            ByteBuffer canvasBuffer = (ByteBuffer) canvas.image[0];
            // Cleared to opaque black once; with three inputs the fourth cell stays black, and the
            // canvas is never cleared again so finished cells keep their last frame.
            clear(canvasBuffer, canvas.imageStride, w, h);
            boolean[] ended = new boolean[readers.length];
            while (true) {
                boolean any = false;
                for (int i = 0; i < readers.length; i++) {
                    if (ended[i]) {
                        continue;
                    }
                    Frame frame = readers[i].next();
                    if (frame == null) {
                        ended[i] = true;//放完的格子停在最后一帧
                        continue;
                    }
                    any = true;
                    // Index i lands in column i % 2 and row i / 2, so input 2 goes to (0, cellH).
                    copyInto(frame, canvasBuffer, canvas.imageStride, (i % columns) * cell[0], (i / columns) * cell[1]);
                }
                // The grid is written once per round, and rounds end when no reader produced a
                // frame.
                if (!any) {
                    break;
                }
                job.record(canvas, audioReader);
            }
            // The first video's sound is pumped up to the final length; if it is shorter, finish
            // pads it with silence.
            job.finish(audioReader);
        });
    }

    /**
     * 合拍：视频在左，camera 的画面在右（同样大小），长度和声音取视频的
     */
    public static void duet(String input, FrameSource camera, String output, OnProgressListener listener) throws Exception {
        run(output, listener, job -> {
            VideoInfo info = getInfo(input, true);
            // Each half keeps the video's shape within 960 pixels, and the camera picture is drawn
            // at the same size.
            int[] cell = fit(info, 960);
            int cellW = cell[0];
            int cellH = cell[1];
            int w = cellW * 2;
            double fps = info.frameRate;
            VideoReader videoReader = job.open(new VideoReader(input, cellW, cellH, fps));
            job.start(w, cellH, fps, info, frameCount(info.durationMs * 1000, fps));
            AudioReader audioReader = job.openAudio(input, 0, 0, null);
            Frame canvas = job.open(new Frame(w, cellH, Frame.DEPTH_UBYTE, 4));
            ByteBuffer canvasBuffer = (ByteBuffer) canvas.image[0];
            int[] cameraPixels = new int[cellW * cellH];
            Frame frame;
            while ((frame = videoReader.next()) != null) {
                copyInto(frame, canvasBuffer, canvas.imageStride, 0, 0);
                // Time of the frame about to be recorded, counted from frames already written:
                // frame 45 at 30 fps asks the camera for 1,500,000 µs.
                camera.fill(cameraPixels, cellW, cellH, (long) (job.mFrames * 1000000L / fps));
                for (int y = 0; y < cellH; y++) {
                    // The camera half starts cellW * 4 bytes into each canvas row.
                    int row = y * canvas.imageStride + cellW * 4;
                    for (int x = 0; x < cellW; x++) {
                        int c = cameraPixels[y * cellW + x];
                        int o = row + x * 4;
                        // The camera's 0xAARRGGBB int is split into R, G, B bytes and written as
                        // RGBA with alpha forced opaque.
                        canvasBuffer.put(o, (byte) (c >> 16));
                        canvasBuffer.put(o + 1, (byte) (c >> 8));
                        canvasBuffer.put(o + 2, (byte) c);
                        canvasBuffer.put(o + 3, (byte) 0xff);
                    }
                }
                job.record(canvas, audioReader);
            }
            job.finish(audioReader);
        });
    }

    /**
     * 转 GIF：取 [startMs, endMs) 一段（endMs <= 0 表示到结尾），fps 帧每秒，最长边不超过 maxSide
     */
    public static void toGif(String input, String output, long startMs, long endMs, int maxSide, int fps,
                             OnProgressListener listener) throws Exception {
        run(output, listener, job -> {
            VideoInfo info = getInfo(input, true);
            int[] size = fit(info, maxSide);
            // With palette set, the filter outputs pal8 frames with a palette per frame; the
            // integer fps sets the GIF frame rate and the background is black.
            VideoReader reader = job.open(new VideoReader(input, startMs * 1000, endMs * 1000, null, size[0], size[1], fps, 0, true));
            // Zero audio channels make a video-only recorder, as GIF has no sound.
            FFmpegFrameRecorder recorder = job.open(new FFmpegFrameRecorder(output, size[0], size[1], 0));
            recorder.setFormat("gif");
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_GIF);
            recorder.setPixelFormat(avutil.AV_PIX_FMT_PAL8);
            recorder.setFrameRate(fps);
            recorder.start();
            // Expected frames for progress: 0 to 3000 ms at 10 fps gives 30; an end of 0 or less
            // runs to the end of the video.
            long total = frameCount(spanUs(info, startMs * 1000, endMs * 1000), fps);
            long frames = 0;
            Frame frame;
            while ((frame = reader.next()) != null) {
                // Frames come out of the filter already palette-indexed, so they are passed as
                // PAL8.
                recorder.record(frame, avutil.AV_PIX_FMT_PAL8);
                progress(listener, ++frames, total);
            }
            // Throws when no frame was written, so run deletes the output.
            stop(recorder, frames, listener);
        });
    }

    //------------------------------------------------------------------------------------------
    // 通用流程：VideoReader（滤镜图）→ 像素处理 → 录制；声音经 AudioReader（滤镜图）按画面时长写入

    private static void transcode(String input, String output, long startUs, long endUs, double speed,
                                  String audioFilter, int width, int height, int background,
                                  PixelProcessor processor, OnProgressListener listener) throws Exception {
        // startUs and endUs of 0 mean the whole file, a speed of 1 adds no setpts, a width or
        // height of 0 keeps the source size rounded to even, background is the pad colour, and a
        // null processor leaves frames untouched.
        run(output, listener, job -> {
            VideoInfo info = getInfo(input, true);
            int w = width > 0 ? width : even(info.width);
            int h = height > 0 ? height : even(info.height);
            VideoReader videoReader = job.open(new VideoReader(input, startUs, endUs, speed != 1 ? "PTS/" + num(speed) : null,
                    w, h, info.frameRate, background, false));
            // Expected frames are span / speed * fps: 10 s at 30 fps and speed 2 gives 150.
            job.start(w, h, info.frameRate, info, frameCount((long) (spanUs(info, startUs, endUs) / speed), info.frameRate));
            AudioReader audioReader = job.openAudio(input, startUs, endUs, audioFilter);
            // One frame and one packed array are allocated up front and reused for every frame.
            Frame own = processor != null ? job.open(new Frame(w, h, Frame.DEPTH_UBYTE, 4)) : null;
            byte[] pixels = processor != null ? new byte[w * h * 4] : null;
            Frame frame;
            while ((frame = videoReader.next()) != null) {
                if (processor != null) {
                    ByteBuffer in = (ByteBuffer) frame.image[0];
                    ByteBuffer out = (ByteBuffer) own.image[0];
                    // Copies row by row because imageStride can exceed w * 4; the packed array
                    // then has exactly w * 4 bytes per row for the processor.
                    for (int y = 0; y < h; y++) {
                        in.position(y * frame.imageStride);
                        in.get(pixels, y * w * 4, w * 4);
                    }
                    processor.process(pixels, w, h);
                    for (int y = 0; y < h; y++) {
                        out.position(y * own.imageStride);
                        out.put(pixels, y * w * 4, w * 4);
                    }
                    // The relative get and put calls moved both positions; they are reset so later
                    // users of these buffers start at offset 0.
                    out.position(0);
                    in.position(0);
                    frame = own;
                }
                job.record(frame, audioReader);
            }
            // Writes the rest of the sound up to the video's length and pads with silence if it is
            // shorter.
            job.finish(audioReader);
        });
    }

    /**
     * 一次处理的内容，打开的读写器都交给 job
     */
    private interface Body {
        void run(Job job) throws Exception;
    }

    /**
     * 执行 body；结束时关闭它打开的读写器，失败时还删掉输出
     */
    private static void run(String output, OnProgressListener listener, Body body) throws Exception {
        // done is set only when the body returns normally; the exception still propagates after
        // cleanup.
        Job job = new Job(output, listener);
        boolean done = false;
        try {
            body.run(job);
            done = true;
        } finally {
            // Everything opened through the job is released here, including a recorder that finish
            // already stopped; objects closed early were removed from the list.
            for (Object closeable : job.mOpen) {
                close(closeable);
            }
            if (!done) {
                // Files are closed before the delete, so no writer still holds the partial output.
                new File(output).delete();
            }
        }
    }

    /**
     * 结束录制（count 为写出的帧数或样本数，为 0 时失败）
     */
    private static void stop(FFmpegFrameRecorder recorder, long count, OnProgressListener listener) throws Exception {
        // Throws before stopping, so run treats an empty output as a failure and deletes it.
        if (count == 0) {
            throw new Exception("nothing recorded");
        }
        recorder.stop();
        progress(listener, 1, 1);
    }

    /**
     * 一次处理：记下打开的读写器；mp4 输出逐帧录制画面，声音跟着画面的时长写
     */
    private static class Job {
        /**
         * Every object passed to open, in order; run closes them all when the body ends.
         */
        private final List<Object> mOpen = new ArrayList<>();
        private final String mOutput;
        private final OnProgressListener mListener;
        /**
         * Set only by start; record and finish need start to have succeeded first.
         */
        private FFmpegFrameRecorder mRecorder;
        private AudioWriter mWriter;//没有声音时为 null
        private double mFps;
        /**
         * Sample rate of the sound source, 0 when there is none.
         */
        private int mRate;
        private long mFrames;//已录的画面帧数
        private long mTotal;//预计的帧数（算进度用）

        Job(String output, OnProgressListener listener) {
            mOutput = output;
            mListener = listener;
        }

        <T> T open(T closeable) {
            // Returns its argument so a constructor call can be wrapped inline and stay registered
            // for cleanup.
            mOpen.add(closeable);
            return closeable;
        }

        /**
         * 提前关闭 open 过的 closeable
         */
        void close(Object closeable) {
            // Removed first so run does not release the object a second time.
            mOpen.remove(closeable);
            VideoEditor.close(closeable);
        }

        /**
         * 打开 mp4 输出（H.264 用 libopenh264，不行时用 mpeg4）；sound 有声音时加 aac 音轨，采样率、声道数与它相同
         *
         * @param total 预计的帧数（算进度用）
         */
        void start(int width, int height, double fps, VideoInfo sound, long total) throws Exception {
            // A channel count of 0 makes a video-only recorder, and mWriter then stays null.
            int channels = sound != null && sound.hasAudio ? sound.audioChannels : 0;
            mFps = fps;
            mRate = sound != null ? sound.sampleRate : 0;
            mTotal = total;
            // The output folder is created when missing, so the recorder can create the file.
            File parent = new File(mOutput).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            Exception last = null;
            // libopenh264 is tried first; a recorder whose start fails is released and the next
            // codec tried, and the last error is thrown when both fail.
            for (String codec : new String[]{"libopenh264", "mpeg4"}) {
                FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(mOutput, width, height, channels);
                recorder.setFormat("mp4");
                recorder.setVideoCodecName(codec);
                recorder.setPixelFormat(avutil.AV_PIX_FMT_YUV420P);
                recorder.setFrameRate(fps);
                // One keyframe per second of video.
                recorder.setGopSize((int) Math.round(fps));
                // About 4 bits per pixel per second: 1280x720 gives 3,686,400 bit/s, while 320x240
                // would give 307,200 and is raised to the 400,000 floor.
                recorder.setVideoBitrate(Math.max(400000, width * height * 4));
                if (channels > 0) {
                    recorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
                    recorder.setSampleRate(mRate);
                    recorder.setAudioBitrate(128000);
                }
                try {
                    recorder.start();
                    mRecorder = open(recorder);
                    mWriter = channels > 0 ? new AudioWriter(recorder, mRate, channels) : null;
                    return;
                } catch (Exception e) {
                    last = e;
                    VideoEditor.close(recorder);
                }
            }
            throw last;
        }

        /**
         * 打开 path 的声音（采样率、声道数与输出相同）；输出没有声音时为 null
         */
        AudioReader openAudio(String path, long startUs, long endUs, String filterGraph) throws Exception {
            // The reader resamples to the output's rate and channel count, so pump can write its
            // samples directly.
            return mWriter == null ? null : open(new AudioReader(path, startUs, endUs, filterGraph, mRate, mWriter.mChannels));
        }

        /**
         * Encodes the frame without touching audio or progress; reverse writes its audio
         * separately.
         */
        void record(Frame frame) throws Exception {
            mRecorder.record(frame, avutil.AV_PIX_FMT_RGBA);
            mFrames++;
        }

        /**
         * 录一帧画面，再从 audio 把声音写到与画面同长
         *
         * @return 声音写够了（没有声音时总是 true），audio 读完了（或为 null）为 false
         */
        boolean record(Frame frame, AudioReader audio) throws Exception {
            record(frame);
            // Audio is caught up after every frame, so the sound never runs ahead of the picture
            // by more than one frame.
            boolean full = mWriter == null || mWriter.pump(audio, samples());
            progress(mListener, mFrames, mTotal);
            return full;
        }

        /**
         * 与已录画面同长的声音样本数（每声道）
         */
        long samples() {
            // Computed from the frame count rather than accumulated: 30 frames at 30 fps and 44100
            // Hz give 44,100 samples.
            return (long) (mFrames * mRate / mFps);
        }

        /**
         * 收尾：声音补齐（或截断）到画面的长度，然后结束录制
         */
        void finish(AudioReader audio) throws Exception {
            // A run without frames fails here, so run deletes the output.
            if (mFrames == 0) {
                throw new Exception("no video frames");
            }
            if (mWriter != null) {
                // pump takes what the reader still has up to the target, then fillTo pads the rest
                // with silence; with a null reader only the padding happens.
                mWriter.pump(audio, samples());
                mWriter.fillTo(samples());
            }
            mRecorder.stop();
        }
    }

    /**
     * 读一个文件，可再经一个滤镜图
     */
    private abstract static class Reader implements AutoCloseable {
        /**
         * mEndUs of 0 or less means read to the end; mInputDone is set once the grabber is
         * exhausted or passes the end, after which only frames left in the filter are returned.
         */
        final FFmpegFrameGrabber mGrabber;
        FFmpegFrameFilter mFilter;
        final long mEndUs;
        boolean mInputDone;

        Reader(String path, long endUs) {
            mGrabber = new FFmpegFrameGrabber(path);
            mEndUs = endUs;
        }

        @Override
        public void close() {
            // The filter is released before the grabber; a null filter is skipped because close
            // ignores null.
            VideoEditor.close(mFilter);
            VideoEditor.close(mGrabber);
        }
    }

    /**
     * 把一个视频读成固定帧率、固定大小的 RGBA 画面。滤镜图：settb=AVTB[,setpts=..],fps=..,scale=..,pad=..,format=rgba
     * （FFmpegFrameFilter 自己给帧编号，变速要先换成 AVTB 时基再改 PTS，最后由 fps 重新取帧）
     */
    private static class VideoReader extends Reader {
        private final long mStartUs;

        VideoReader(String path, int width, int height, double fps) throws Exception {
            this(path, 0, 0, null, width, height, fps, 0, false);
        }

        /**
         * @param palette true 时输出带调色板的 pal8 画面（每帧一个调色板，GIF 用），否则输出 rgba
         */
        VideoReader(String path, long startUs, long endUs, String ptsExpression, int width, int height,
                    double fps, int background, boolean palette) throws Exception {
            // The constructor closes its own grabber and filter on failure, since the caller never
            // receives an object to register with the job.
            super(path, endUs);
            mStartUs = startUs;
            try {
                mGrabber.setPixelFormat(avutil.AV_PIX_FMT_RGBA);
                mGrabber.start();
                if (!mGrabber.hasVideo()) {
                    throw new Exception("no video: " + path);
                }
                if (startUs > 0) {
                    // The seek may land before startUs, so next still drops frames stamped
                    // earlier.
                    mGrabber.setVideoTimestamp(startUs);
                }
                // For 640x360 at 30 fps, black, no PTS change:
                // settb=AVTB,fps=30.0000,scale=640:360:force_original_aspect_ratio=decrease,pad=640:360:(ow-iw)/2:(oh-ih)/2:color=0x000000,setsar=1,format=rgba,
                // which fits the picture inside the box and centres it on the colour.
                String graph = "settb=AVTB"
                        + (ptsExpression != null ? ",setpts=" + ptsExpression : "")
                        + ",fps=" + num(fps)
                        + ",scale=" + width + ":" + height + ":force_original_aspect_ratio=decrease"
                        + ",pad=" + width + ":" + height + ":(ow-iw)/2:(oh-ih)/2:color="
                        + String.format(Locale.US, "0x%06X", background & 0xffffff)
                        + ",setsar=1"
                        + (palette ? ",split[a][b];[a]palettegen=stats_mode=single[p];[b][p]paletteuse=new=1"
                        : ",format=rgba");
                // The filter input takes the size the grabber decodes at, before any scaling.
                mFilter = new FFmpegFrameFilter(graph, mGrabber.getImageWidth(), mGrabber.getImageHeight());
                mFilter.setPixelFormat(avutil.AV_PIX_FMT_RGBA);
                mFilter.setFrameRate(validFrameRate(mGrabber.getFrameRate()));
                mFilter.start();
            } catch (Exception e) {
                close();
                throw e;
            }
        }

        /**
         * @return 下一帧（缓冲区归滤镜所有，下次调用前用完），读完返回 null
         */
        Frame next() throws Exception {
            // Pulls from the filter first and feeds it one more decoded frame only when it has
            // nothing ready; at the end a null push flushes the filter, and null is returned once
            // the flushed frames are used up.
            while (true) {
                Frame frame = mFilter.pull();
                // Results without image data are skipped.
                if (frame != null && frame.image != null) {
                    return frame;
                }
                if (mInputDone) {
                    return null;
                }
                Frame in = mGrabber.grabImage();
                // The first frame at or past the end stops input for good, while frames before the
                // start are only dropped.
                if (in == null || (mEndUs > 0 && in.timestamp >= mEndUs)) {
                    mInputDone = true;
                    mFilter.push(null);
                } else if (mStartUs <= 0 || in.timestamp >= mStartUs) {
                    mFilter.push(in);
                }
            }
        }
    }

    /**
     * 把一个文件的声音读成交错的 float 样本（指定采样率、声道数），可再经一个音频滤镜图
     */
    private static class AudioReader extends Reader {
        /**
         * mPendingPos counts per-channel sample frames, not floats, and is advanced by
         * AudioWriter.pump.
         */
        private float[] mPending;//读出来还没写完的样本
        private int mPendingPos;

        AudioReader(String path, long startUs, long endUs, String filterGraph, int sampleRate, int channels) throws Exception {
            super(path, endUs);
            try {
                // The grabber resamples and mixes to the requested rate and channel count as
                // interleaved float, so every reader feeding one writer shares its format.
                mGrabber.setSampleFormat(avutil.AV_SAMPLE_FMT_FLT);
                mGrabber.setSampleRate(sampleRate);
                mGrabber.setAudioChannels(channels);
                mGrabber.start();
                if (!mGrabber.hasAudio()) {
                    throw new Exception("no audio: " + path);
                }
                if (startUs > 0) {
                    mGrabber.setAudioTimestamp(startUs);
                }
                if (filterGraph != null) {
                    // aformat is appended so the filter output stays float for floats.
                    mFilter = new FFmpegFrameFilter(filterGraph + ",aformat=sample_fmts=flt", channels);
                    mFilter.setSampleFormat(avutil.AV_SAMPLE_FMT_FLT);
                    mFilter.setSampleRate(sampleRate);
                    mFilter.start();
                }
            } catch (Exception e) {
                close();
                throw e;
            }
        }

        /**
         * @return 下一段交错样本，读完返回 null
         */
        float[] next() throws Exception {
            // Without a filter, grabbed samples are returned directly; with one, input is pushed
            // only when the filter has nothing ready, and a null push at the end flushes what it
            // still holds.
            while (true) {
                if (mFilter != null) {
                    Frame frame = mFilter.pullSamples();
                    if (frame != null && frame.samples != null) {
                        return floats(frame);
                    }
                }
                if (mInputDone) {
                    return null;
                }
                Frame in = mGrabber.grabSamples();
                if (in == null || (mEndUs > 0 && in.timestamp >= mEndUs)) {
                    mInputDone = true;
                    if (mFilter == null) {
                        return null;
                    }
                    mFilter.push(null);
                } else if (mFilter == null) {
                    return floats(in);
                } else {
                    mFilter.push(in);
                }
            }
        }
    }

    /**
     * 按样本计数写声音，可补静音
     */
    private static class AudioWriter {
        private final FFmpegFrameRecorder mRecorder;
        private final int mRate;
        private final int mChannels;
        /**
         * Counted per channel, so it compares directly with Job.samples.
         */
        private long mWritten;//已写的样本数（每声道）

        AudioWriter(FFmpegFrameRecorder recorder, int rate, int channels) {
            mRecorder = recorder;
            mRate = rate;
            mChannels = channels;
        }

        void write(float[] data, int offset, int count) throws Exception {
            if (count <= 0) {
                return;
            }
            // offset and count are per-channel samples, so stereo offset 100 and count 50 cover
            // floats 200 to 299; slice makes the buffer start at that window.
            mRecorder.recordSamples(mRate, mChannels, FloatBuffer.wrap(data, offset * mChannels, count * mChannels).slice());
            mWritten += count;
        }

        /**
         * 从 reader 写到 target 个样本为止
         *
         * @return 写够了为 true，reader 读完了（或为 null）为 false
         */
        boolean pump(AudioReader reader, long target) throws Exception {
            // Leftover samples stay in the reader for the next call: with 43,000 written, a target
            // of 44,100 and 2048 pending, 1100 are written and position 1100 is kept.
            while (mWritten < target) {
                if (reader == null) {
                    return false;
                }
                // A new block is read only when the current one is missing or used up.
                if (reader.mPending == null || reader.mPendingPos >= reader.mPending.length / mChannels) {
                    reader.mPending = reader.next();
                    reader.mPendingPos = 0;
                    if (reader.mPending == null) {
                        return false;
                    }
                }
                int count = (int) Math.min(reader.mPending.length / mChannels - reader.mPendingPos, target - mWritten);
                write(reader.mPending, reader.mPendingPos, count);
                reader.mPendingPos += count;
            }
            return true;
        }

        /**
         * 不足 target 个样本时补静音
         */
        void fillTo(long target) throws Exception {
            // Writes zeros in blocks of at most 1024: a gap of 2500 becomes 1024, 1024 and 452.
            float[] silence = new float[1024 * mChannels];
            while (mWritten < target) {
                write(silence, 0, (int) Math.min(1024, target - mWritten));
            }
        }
    }

    //------------------------------------------------------------------------------------------
    // 像素处理

    /**
     * 4x5 颜色矩阵：R' = m0*R + m1*G + m2*B + m3*A + m4，依此类推（与 android.graphics.ColorMatrix 相同）
     */
    static void colorMatrix(byte[] rgba, float[] m) {
        // Bytes are read as unsigned 0 to 255 and each result is rounded and clamped: with m0 = 1
        // and m4 = 50, R = 230 gives 280 and is stored as 255.
        for (int i = 0; i < rgba.length; i += 4) {
            float r = rgba[i] & 0xff;
            float g = rgba[i + 1] & 0xff;
            float b = rgba[i + 2] & 0xff;
            float a = rgba[i + 3] & 0xff;
            rgba[i] = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
            rgba[i + 1] = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
            rgba[i + 2] = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
            rgba[i + 3] = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]);
        }
    }

    /**
     * 去水印：框内每个像素取框外一圈像素的横、纵向线性插值之平均，再做一遍 3x3 均值模糊
     */
    static void erase(byte[] rgba, int width, int height, int x, int y, int w, int h) {
        // The box is clipped so at least one pixel remains on every side of it, which gives the
        // interpolation and the 3x3 blur neighbours inside the frame; right and bottom are the
        // first column and row outside the box.
        int left = Math.max(1, x);
        int top = Math.max(1, y);
        int right = Math.min(width - 1, x + w);//框外右边一列
        int bottom = Math.min(height - 1, y + h);//框外下边一行
        if (right <= left || bottom <= top) {
            return;
        }
        int bw = right - left;
        int bh = bottom - top;
        for (int j = top; j < bottom; j++) {
            for (int i = left; i < right; i++) {
                // Weights run from 1/(bw+1) next to the left edge to bw/(bw+1) next to the right:
                // with left 10 and right 30, column 10 gets 1/21 of the right border.
                float fx = (i - left + 1f) / (bw + 1f);
                float fy = (j - top + 1f) / (bh + 1f);
                // Only border pixels outside the box are read and only pixels inside are written,
                // so filling in place in any order gives the same result.
                int pl = (j * width + left - 1) * 4;
                int pr = (j * width + right) * 4;
                int pt = ((top - 1) * width + i) * 4;
                int pb = (bottom * width + i) * 4;
                int o = (j * width + i) * 4;
                for (int c = 0; c < 3; c++) {
                    float horizontal = (rgba[pl + c] & 0xff) * (1 - fx) + (rgba[pr + c] & 0xff) * fx;
                    float vertical = (rgba[pt + c] & 0xff) * (1 - fy) + (rgba[pb + c] & 0xff) * fy;
                    rgba[o + c] = clamp((horizontal + vertical) / 2);
                }
            }
        }
        // The blur writes to a separate copy so already blurred pixels do not feed their
        // neighbours; the window at the box's edge includes the untouched border pixels.
        byte[] copy = new byte[bw * bh * 4];
        for (int j = top; j < bottom; j++) {
            for (int i = left; i < right; i++) {
                int o = ((j - top) * bw + (i - left)) * 4;
                for (int c = 0; c < 3; c++) {
                    int sum = 0;
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dx = -1; dx <= 1; dx++) {
                            sum += rgba[((j + dy) * width + i + dx) * 4 + c] & 0xff;
                        }
                    }
                    // Integer division truncates the mean; alpha is neither blurred nor changed.
                    copy[o + c] = (byte) (sum / 9);
                }
            }
        }
        for (int j = top; j < bottom; j++) {
            for (int i = left; i < right; i++) {
                int o = ((j - top) * bw + (i - left)) * 4;
                int p = (j * width + i) * 4;
                rgba[p] = copy[o];
                rgba[p + 1] = copy[o + 1];
                rgba[p + 2] = copy[o + 2];
            }
        }
    }

    /**
     * 把 ARGB 图片按透明度叠加到 RGBA 画面的 (x, y) 处
     */
    static void overlay(byte[] rgba, int width, int height, int[] argb, int pw, int ph, int x, int y) {
        // Loop bounds clip the picture to the frame: a negative y starts at picture row -y, and
        // rows past the frame's bottom are never reached.
        for (int j = Math.max(0, -y); j < ph && y + j < height; j++) {
            for (int i = Math.max(0, -x); i < pw && x + i < width; i++) {
                int c = argb[j * pw + i];
                int a = c >>> 24;
                // Fully transparent pixels are skipped and the frame's alpha byte is never
                // changed.
                if (a == 0) {
                    continue;
                }
                int o = ((y + j) * width + x + i) * 4;
                // Blends as (src * a + dst * (255 - a)) / 255: a = 128 with src 255 over dst 0
                // gives 128.
                rgba[o] = (byte) ((((c >> 16) & 0xff) * a + (rgba[o] & 0xff) * (255 - a)) / 255);
                rgba[o + 1] = (byte) ((((c >> 8) & 0xff) * a + (rgba[o + 1] & 0xff) * (255 - a)) / 255);
                rgba[o + 2] = (byte) (((c & 0xff) * a + (rgba[o + 2] & 0xff) * (255 - a)) / 255);
            }
        }
    }

    //------------------------------------------------------------------------------------------
    // 小工具

    private static void copyInto(Frame frame, ByteBuffer target, int targetStride, int left, int top) {
        // Copies whole rows honouring both strides without bounds checks; the frames come from
        // readers sized to the cell or half they are placed in, so they fit.
        ByteBuffer in = (ByteBuffer) frame.image[0];
        byte[] row = new byte[frame.imageWidth * 4];
        for (int y = 0; y < frame.imageHeight; y++) {
            in.position(y * frame.imageStride);
            in.get(row);
            target.position((top + y) * targetStride + left * 4);
            target.put(row);
        }
        // Both positions are reset so the buffers look untouched to the filter and the recorder.
        in.position(0);
        target.position(0);
    }

    /**
     * Writes opaque black into every pixel of the width x height area, leaving any row padding as
     * it was.
     */
    private static void clear(ByteBuffer buffer, int stride, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int o = y * stride + x * 4;
                buffer.put(o, (byte) 0);
                buffer.put(o + 1, (byte) 0);
                buffer.put(o + 2, (byte) 0);
                buffer.put(o + 3, (byte) 0xff);
            }
        }
    }

    /**
     * duplicate keeps the frame's buffer position untouched, and copying out lets the samples be
     * kept after later grabs; with packed float they are already interleaved.
     */
    private static float[] floats(Frame frame) {
        FloatBuffer buffer = ((FloatBuffer) frame.samples[0]).duplicate();
        buffer.position(0);
        float[] data = new float[buffer.limit()];
        buffer.get(data);
        return data;
    }

    private static void seek(FFmpegFrameGrabber grabber, long timeUs) throws Exception {
        //往前多留 0.2 秒，段首的帧由调用方按时间戳挑出
        grabber.setTimestamp(Math.max(0, timeUs - 200000));
    }

    /**
     * Rounds and clamps to 0 to 255; 255 is stored as byte -1 and read back as 255 through & 0xff.
     */
    private static byte clamp(float v) {
        return (byte) (v < 0 ? 0 : v > 255 ? 255 : Math.round(v));
    }

    /**
     * 读取媒体文件信息，没有画面（video 为 true 时）或没有声音时抛出异常
     */
    private static VideoInfo getInfo(String path, boolean video) throws Exception {
        VideoInfo info = getVideoInfo(path);
        if (video ? !info.hasVideo : !info.hasAudio) {
            throw new Exception((video ? "no video: " : "no audio: ") + path);
        }
        return info;
    }

    /**
     * 缩到最长边不超过 maxSide 的宽、高（偶数）
     */
    private static int[] fit(VideoInfo info, float maxSide) {
        // Never enlarges: 1920x1080 with maxSide 960 gives 960x540, and 640x360 stays as it is.
        float scale = Math.min(1f, maxSide / Math.max(info.width, info.height));
        return new int[]{even(Math.round(info.width * scale)), even(Math.round(info.height * scale))};
    }

    /**
     * [startUs, endUs) 落在视频内的时长（endUs <= 0 表示到结尾）
     */
    private static long spanUs(VideoInfo info, long startUs, long endUs) {
        // Example: a 10 s video from 2 s with no end gives 8 s, and an end of 15 s is cut to the
        // duration and also gives 8 s.
        long durationUs = info.durationMs * 1000;
        return (endUs > 0 ? Math.min(endUs, durationUs) : durationUs) - startUs;
    }

    private static int even(int v) {
        // Clears the lowest bit with a minimum of 2, so 721 becomes 720 and 1 becomes 2; the
        // recorder encodes YUV420P, whose chroma planes are half size.
        return Math.max(2, v & ~1);
    }

    private static double validFrameRate(double fps) {
        return fps > 0 && fps <= 60 ? fps : 25;
    }

    private static long frameCount(long durationUs, double fps) {
        // At least 1: 10 s at 29.97 fps gives 299.
        return Math.max(1, (long) (durationUs * fps / 1000000));
    }

    private static String num(double v) {
        // Locale.US keeps a dot as decimal point in filter strings on any device locale, e.g.
        // 1/1.5 becomes 0.6667.
        return String.format(Locale.US, "%.4f", v);
    }

    private static void progress(OnProgressListener listener, long done, long total) {
        if (listener != null) {
            // Clamped to 0 to 100, and a total below 1 counts as 1.
            listener.onProgress((int) Math.max(0, Math.min(100, done * 100 / Math.max(1, total))));
        }
    }

    private static void close(Object closeable) {
        // Native FFmpeg objects are released, Readers and other AutoCloseable objects closed, and
        // null or other types ignored; exceptions are swallowed so one failure does not stop the
        // rest of the cleanup.
        try {
            if (closeable instanceof FFmpegFrameGrabber) {
                ((FFmpegFrameGrabber) closeable).release();
            } else if (closeable instanceof FFmpegFrameRecorder) {
                ((FFmpegFrameRecorder) closeable).release();
            } else if (closeable instanceof FFmpegFrameFilter) {
                ((FFmpegFrameFilter) closeable).release();
            } else if (closeable instanceof AutoCloseable) {
                ((AutoCloseable) closeable).close();
            }
        } catch (Exception ignored) {
        }
    }

    //------------------------------------------------------------------------------------------
    // 工具页面用：预览帧、后台处理并打开结果预览

    /**
     * 一次处理：把结果写到 output
     */
    public interface Task {
        void run(String output, OnProgressListener listener) throws Exception;
    }

    /**
     * 预览帧读取完成（只在成功时回调，失败时已提示）
     */
    public interface OnPreviewListener {
        void onPreview(VideoInfo info, Bitmap frame);
    }

    /**
     * 在子线程读取视频信息和 timeMs 处的一帧，回到主线程交给 listener；打不开时提示
     */
    public static void loadPreview(Activity activity, String path, long timeMs, int maxSide, OnPreviewListener listener) {
        // Both the info and the frame are read on a new thread because decoding blocks.
        new Thread(() -> {
            VideoInfo info = null;
            Bitmap frame = null;
            try {
                info = getVideoInfo(path);
                int[] size = new int[2];
                // The time is kept at least 100 ms before the end so the seek still finds a frame:
                // a 5000 ms video asked for 9000 ms reads at 4900, and videos under 100 ms read at
                // 0.
                int[] argb = grabFrame(path, Math.min(timeMs, Math.max(0, info.durationMs - 100)), maxSide, size);
                frame = Bitmap.createBitmap(argb, size[0], size[1], Bitmap.Config.ARGB_8888);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Effectively final copies so the UI lambda can use them.
            VideoInfo resultInfo = info;
            Bitmap resultFrame = frame;
            activity.runOnUiThread(() -> {
                // Nothing is shown when the Activity is already finishing.
                if (activity.isFinishing()) {
                    return;
                }
                if (resultInfo == null || resultFrame == null) {
                    ToastUtils.s(activity, activity.getString(R.string.video_open_failed));
                } else {
                    listener.onPreview(resultInfo, resultFrame);
                }
            });
        }).start();
    }

    /**
     * 显示进度框，在子线程执行 task；成功后打开结果预览（保存到 Config.VIDEO_STORAGE_DIR），失败时提示并删掉输出
     *
     * @param extension 输出文件扩展名，如 ".mp4"
     * @param type      EditResultPreviewActivity 的结果类型
     * @param title     预览页标题
     */
    public static void process(Activity activity, String extension, int type, String title, Task task) {
        // Clears earlier temporary results and picks a new output path before the work starts.
        String output = tempFile(activity, extension);
        CustomProgressDialog dialog = new CustomProgressDialog(activity);
        dialog.setContent(activity.getString(R.string.video_processing, 0));
        dialog.show();
        new Thread(() -> {
            // A one-element array lets the lambda remember the last percent, so the dialog text
            // changes only when the percent changes.
            int[] lastPercent = {-1};
            boolean success;
            try {
                task.run(output, percent -> {
                    if (percent != lastPercent[0]) {
                        lastPercent[0] = percent;
                        dialog.setContent(activity.getString(R.string.video_processing, percent));
                    }
                });
                // Success also requires that the output file exists after the task returns.
                success = new File(output).isFile();
            } catch (Throwable e) {
                e.printStackTrace();
                success = false;
            }
            if (!success) {
                new File(output).delete();
            }
            boolean result = success;
            activity.runOnUiThread(() -> {
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
                // When the Activity is gone the output stays in the temp folder until the next
                // tempFile call deletes it.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (result) {
                    // The save name is the current time in seconds formatted as yyyyMMdd_HHmmss
                    // plus the extension.
                    String savePath = Config.VIDEO_STORAGE_DIR
                            + Utils.formatDateTime(System.currentTimeMillis() / 1000) + extension;
                    EditResultPreviewActivity.actionStartForResult(activity, output, savePath, type, true,
                            title, activity.getString(R.string.video_edit_again), KPreviewRequestCode);
                } else {
                    ToastUtils.s(activity, activity.getString(R.string.video_process_failed));
                }
            });
        }).start();
    }

    /**
     * 毫秒 → mm:ss.s
     */
    public static String formatTime(long ms) {
        // Minutes do not wrap at an hour: 83,456 ms gives 01:23.4 and 3,700,000 ms gives 61:40.0.
        return String.format(Locale.US, "%02d:%02d.%d", ms / 60000, ms / 1000 % 60, ms / 100 % 10);
    }

    /**
     * 临时输出文件 <filesDir>/video_temp/<毫秒>.<扩展名>；先删掉上次留下的
     */
    private static String tempFile(Context context, String extension) {
        // listFiles returns null when the folder does not exist yet, and every file found is
        // deleted before the folder is created.
        File dir = new File(context.getFilesDir(), "video_temp");
        File[] old = dir.listFiles();
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + extension).getPath();
    }
}
