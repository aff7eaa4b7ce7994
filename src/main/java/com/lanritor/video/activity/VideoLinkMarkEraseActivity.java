/*
 * Watermark removal from a pasted share link. The work is four chained server steps, each started
 * from the previous step's success callback: a quota check, a submission that returns an order id,
 * repeated result queries, and a download. The download saves the result video to external
 * storage, records it in MyMadesDBManager and hands it to the media scanner. mProcessing and the
 * disabled start button block a second run until fail or a successful save resets them. The
 * asynchronous callbacks check mDestroyed before touching the UI, and onDestroy clears the shared
 * main-thread Handler.
 */
package com.lanritor.video.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.green.mainlibrary.app.BaseActivity;
import com.lanritor.video.R;
import com.lanritor.video.bean.BaseEntity;
import com.lanritor.video.lib.MyMadesDBManager;
import com.lanritor.video.net.MethodsRequest;
import com.lanritor.video.net.retrofit.BaseObserver;
import com.lanritor.video.utils.MyUtils;
import com.lanritor.video.utils.Utils;
import com.tino.tino_statusbar.StatusBarUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 视频去水印（链接）：粘贴分享链接 → 检查次数 → 提交解析 → 轮询结果 → 下载视频并保存到我的作品
 */
public class VideoLinkMarkEraseActivity extends BaseActivity {
    private static final long KPollInterval = 2000;// 轮询间隔（毫秒）
    /**
     * With at most 60 queries, the waits between them add up to 59 x 2000 ms = 118 s, plus the
     * time the requests themselves take.
     */
    private static final int KMaxPollTimes = 60;// 最多轮询次数

    private FrameLayout mTitleBackFrameLayout;//标题栏返回按钮
    private EditText mLinkEditText;//链接输入框
    private TextView mPasteTextView;//粘贴
    private TextView mClearTextView;//清空
    private TextView mStartTextView;//开始去水印
    private TextView mStateTextView;//处理状态
    /**
     * Bound to the main looper, so delayed polls and the download result run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Checked by the start button in addition to its disabled state. Only setProcessing changes
     * it.
     */
    private boolean mProcessing;//是否正在处理
    private boolean mDestroyed;

    /**
     * 启动
     *
     * @param activity 调用方Activity
     */
    public static void actionStart(Activity activity) {
        Intent intent = new Intent(activity, VideoLinkMarkEraseActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_link_erase;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mLinkEditText = findViewById(R.id.et_video_link);
        mPasteTextView = findViewById(R.id.tv_link_paste);
        mClearTextView = findViewById(R.id.tv_link_clear);
        mStartTextView = findViewById(R.id.tv_link_start);
        mStateTextView = findViewById(R.id.tv_link_state);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPasteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Each part is checked because the clipboard service, its primary clip or its
                // items may be absent. coerceToText also turns a non-text item, such as a URI,
                // into text.
                if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClip() != null
                        && clipboard.getPrimaryClip().getItemCount() > 0) {
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    CharSequence text = item.coerceToText(VideoLinkMarkEraseActivity.this);
                    if (!TextUtils.isEmpty(text)) {
                        mLinkEditText.setText(text);
                        // Puts the cursor at the end of the pasted text.
                        mLinkEditText.setSelection(mLinkEditText.getText().length());
                    }
                }
            }
        });
        mClearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLinkEditText.setText("");
            }
        });
        mStartTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = mLinkEditText.getText().toString().trim();
                if (TextUtils.isEmpty(link)) {
                    Toast.makeText(VideoLinkMarkEraseActivity.this, R.string.image_link_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A click while a run is under way is dropped, not queued.
                if (mProcessing) return;
                startProcess(link);
            }
        });
    }

    /**
     * 第一步：检查是否还能去水印
     */
    private void startProcess(final String link) {
        // The state text names the current step, and each later step replaces it.
        setProcessing(true, getString(R.string.image_link_checking));
        MethodsRequest.isProcessVideoLink(new BaseObserver<BaseEntity<Object>>() {
            @Override
            public void onNext(BaseEntity<Object> entity) {
                if (mDestroyed) return;
                // Any non-success reply, including a null entity, ends the run through fail. The
                // server message is used if there is one.
                if (MyUtils.isResponseSuccess(entity)) {
                    submitLink(link);
                } else {
                    fail(entity == null ? null : entity.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (!mDestroyed) fail(getString(R.string.image_link_net_error));
            }
        });
    }

    /**
     * 第二步：提交链接，服务端生成订单
     */
    private void submitLink(String link) {
        setProcessing(true, getString(R.string.image_link_processing));
        MethodsRequest.processVideoLink(this, link, new BaseObserver<BaseEntity<Object>>() {
            @Override
            public void onNext(BaseEntity<Object> entity) {
                if (mDestroyed) return;
                // orderId is read only from a successful reply. getField accepts either an object
                // with an orderId field or a bare string as data.
                String orderId = MyUtils.isResponseSuccess(entity) ? getField(entity.getData(), "orderId") : null;
                if (!TextUtils.isEmpty(orderId)) {
                    // Counting starts at 1, so times reaches KMaxPollTimes on the last allowed
                    // query.
                    pollResult(orderId, 1);
                } else {
                    fail(entity == null ? null : entity.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (!mDestroyed) fail(getString(R.string.image_link_net_error));
            }
        });
    }

    /**
     * 第三步：查询结果，未完成时稍后再查
     */
    private void pollResult(final String orderId, final int times) {
        MethodsRequest.getVideoLinkProcessResult(this, orderId, new BaseObserver<BaseEntity<Object>>() {
            @Override
            public void onNext(BaseEntity<Object> entity) {
                if (mDestroyed) return;
                if (!MyUtils.isResponseSuccess(entity)) {
                    fail(entity == null ? null : entity.getMsg());
                    return;
                }
                Object data = entity.getData();
                String state = getField(data, "state");
                String videoUrl = getField(data, "videoUrl");
                // Checks run in this order: a failed state ends the run first; a non-empty
                // videoUrl is used when state is absent or done; otherwise the query repeats until
                // the limit. For example, state running with a videoUrl keeps polling, and the
                // sixtieth unfinished reply fails with the timeout text.
                if ("failed".equals(state)) {
                    fail(entity.getMsg());
                } else if (!TextUtils.isEmpty(videoUrl) && (state == null || "done".equals(state))) {
                    downloadVideo(videoUrl);
                } else if (times >= KMaxPollTimes) {
                    fail(getString(R.string.image_link_timeout));
                } else {
                    // Only one query is outstanding at a time, because the next one is scheduled
                    // from this reply, 2 s later.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Re-checks the flag, since the screen may have closed during the
                            // wait.
                            if (!mDestroyed) pollResult(orderId, times + 1);
                        }
                    }, KPollInterval);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (!mDestroyed) fail(getString(R.string.image_link_net_error));
            }
        });
    }

    /**
     * 第四步：下载结果视频，保存并记入我的作品
     */
    private void downloadVideo(final String videoUrl) {
        setProcessing(true, getString(R.string.image_link_downloading));
        // Saves under the external storage root in a fixed subfolder, named from the current time
        // in seconds as formatted by Utils.formatDateTime. A slash is added only when the root
        // lacks one.
        String saveDir = Environment.getExternalStorageDirectory().getPath();
        if (!saveDir.endsWith("/")) saveDir += "/";
        final String savePath = saveDir + "vivo/link_erase/" + Utils.formatDateTime(System.currentTimeMillis() / 1000) + ".mp4";
        // The worker uses the application context for the media scan.
        final Context appContext = getApplicationContext();
        // Download, database insert and media scan run on a separate thread, and the outcome is
        // posted back through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    download(videoUrl, new File(savePath));
                    MyMadesDBManager manager = MyMadesDBManager.getInstance();
                    if (manager != null) {
                        // The duration is read from the saved file. Recording is skipped if the
                        // manager instance is null.
                        manager.addMedia(savePath, MyMadesDBManager.TYPE_VIDEO, EditResultPreviewActivity.readDuration(savePath));
                    }
                    MediaScannerConnection.scanFile(appContext, new String[]{savePath}, new String[]{"video/mp4"}, null);
                } catch (Exception e) {
                    error = e.getMessage();
                    new File(savePath).delete();
                }
                final String message = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDestroyed) return;
                        if (message == null) {
                            // Success sets mProcessing to false with the saved text as the state,
                            // so another link can be run.
                            setProcessing(false, getString(R.string.image_link_saved));
                            Toast.makeText(VideoLinkMarkEraseActivity.this, R.string.image_link_saved, Toast.LENGTH_SHORT).show();
                        } else {
                            fail(getString(R.string.image_link_net_error));
                        }
                    }
                });
            }
        }, "VideoLinkDownload").start();
    }

    /**
     * Blocking network I/O. Android forbids it on the main thread, which is why downloadVideo
     * calls it from a worker.
     */
    private static void download(String url, File target) throws IOException {
        File parent = target.getParentFile();
        // Missing parent folders are created. If that fails, the download stops before any request
        // is made.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // Builds a new client for each download, with 15 s connect and 60 s read timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(url).get().build();
        // Closing the Response also closes its body stream. A non-2xx status or a missing body
        // throws with the status code, for example "HTTP 404".
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            InputStream in = body.byteStream();
            try (OutputStream os = new FileOutputStream(target)) {
                byte[] buffer = new byte[32 * 1024];
                int n;
                // Copies in 32 KB chunks until read reports the end of the stream.
                while ((n = in.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            }
        }
    }

    /**
     * 从响应的data中取字段：data为对象时取其字段，为字符串时就是该值
     */
    private static String getField(Object data, String key) {
        // Map values of any type are turned into strings; for example, the number 123 becomes
        // "123". A missing key gives null.
        if (data instanceof Map) {
            Object value = ((Map<?, ?>) data).get(key);
            return value == null ? null : String.valueOf(value);
        }
        // A plain string counts only as the orderId. For example, data "abc" gives "abc" for
        // orderId and null for state or videoUrl.
        if (data instanceof String && "orderId".equals(key)) {
            return (String) data;
        }
        return null;
    }

    private void fail(String message) {
        // An empty or null message falls back to the generic failure text. Calling fail always
        // ends processing.
        String text = TextUtils.isEmpty(message) ? getString(R.string.image_link_failed) : message;
        setProcessing(false, text);
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void setProcessing(boolean processing, String state) {
        mProcessing = processing;
        // While processing, the start button is disabled and dimmed to half alpha.
        mStartTextView.setEnabled(!processing);
        mStartTextView.setAlpha(processing ? 0.5f : 1f);
        mStateTextView.setText(state);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super, so pending network callbacks see it and return. Removing all Handler
        // messages also drops a scheduled poll and a queued download result.
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
    }
}
