// Replacement for the maker's com.newwatermarker.camera module: its network calls. The collage
// template list is GET http://files.example/jigsaw/list, answered as
// {"code":200,"msg":..,"data":[WaterModel...]}; files are downloaded with OkHttp.
package com.newwatermarker.camera.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.green.mainlibrary.retrofit.http.bean.BaseModel;
import com.green.mainlibrary.retrofit.http.download.DownloadListener;
import com.newwatermarker.camera.bean.WaterModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 水印/拼图模板网络请求
 */
public class WaterMarkMethod {
    public static final String KBaseUrl = "http://files.example/";
    public static final String KPintuListUrl = KBaseUrl + "jigsaw/list";

    private static OkHttpClient sClient;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }

    /**
     * 获取拼图模板列表（结果在主线程回调）
     */
    public static void GetPintuDetailList(Observer<BaseModel<List<WaterModel>>> observer) {
        Observable.fromCallable(new Callable<BaseModel<List<WaterModel>>>() {
            @Override
            public BaseModel<List<WaterModel>> call() throws Exception {
                Request request = new Request.Builder().url(KPintuListUrl).get().build();
                try (Response response = client().newCall(request).execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    Type type = new TypeToken<BaseModel<List<WaterModel>>>() {
                    }.getType();
                    BaseModel<List<WaterModel>> model = new Gson().fromJson(body.string(), type);
                    if (model == null) {
                        throw new IOException("empty response");
                    }
                    return model;
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 下载文件到destPath（回调在主线程）
     */
    public static void downloadWaterMark(final String url, final String destPath, final DownloadListener listener) {
        if (listener != null) listener.onStartDownload();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File dest = new File(destPath);
                File temp = new File(destPath + ".tmp");
                try {
                    File parent = dest.getParentFile();
                    if (parent != null && !parent.exists()) parent.mkdirs();
                    Request request = new Request.Builder().url(url).get().build();
                    try (Response response = client().newCall(request).execute()) {
                        ResponseBody body = response.body();
                        if (!response.isSuccessful() || body == null) {
                            throw new IOException("HTTP " + response.code());
                        }
                        long total = body.contentLength();
                        long done = 0;
                        int lastProgress = -1;
                        InputStream in = body.byteStream();
                        OutputStream os = new FileOutputStream(temp);
                        try {
                            byte[] buffer = new byte[16 * 1024];
                            int n;
                            while ((n = in.read(buffer)) > 0) {
                                os.write(buffer, 0, n);
                                done += n;
                                if (total > 0) {
                                    final int progress = (int) (done * 100 / total);
                                    if (progress != lastProgress) {
                                        lastProgress = progress;
                                        postProgress(listener, progress);
                                    }
                                }
                            }
                        } finally {
                            os.close();
                        }
                    }
                    if (dest.exists()) dest.delete();
                    if (!temp.renameTo(dest)) {
                        throw new IOException("cannot write " + dest);
                    }
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onFinishDownload(dest);
                        }
                    });
                } catch (final Exception e) {
                    temp.delete();
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onFail(e);
                        }
                    });
                }
            }
        }, "WaterMarkDownload").start();
    }

    private static void postProgress(final DownloadListener listener, final int progress) {
        if (listener == null) return;
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(progress);
            }
        });
    }
}
