// Replacement for apache.rio.kluas_update (update library): the update service calls (OkHttp,
// JSON) and the APK download with progress. The update service is at http://update.example/.
package apache.rio.kluas_update.net;

import android.os.Handler;
import android.os.Looper;

import apache.rio.kluas_update.bean.AppBean;
import apache.rio.kluas_update.bean.DataModel;
import apache.rio.kluas_update.bean.LogBean;
import apache.rio.kluas_update.listener.UpdateListener;
import apache.rio.kluas_update.retrofit.UpdateObserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AppHttpReq {

    private static final String BASE_URL = "http://update.example/";
    /** 日活上报：POST 表单 code、stringEntity */
    private static final String PATH_DAYLIVE = "kluas/daylive/upload";
    /** 版本检查：GET appname、channel */
    private static final String PATH_VERSION = "kluas/update/version";

    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * 上传日活
     */
    public static void uploadDaylive(HashMap<String, String> params, UpdateObserver<LogBean<Object>> observer) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request request = new Request.Builder().url(BASE_URL + PATH_DAYLIVE).post(form.build()).build();
        Type type = new TypeToken<LogBean<Object>>() {
        }.getType();
        Observable.fromCallable(() -> AppHttpReq.<LogBean<Object>>call(request, type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 获取最新版本信息
     */
    public static void getUpdateVerison(HashMap<String, String> params, UpdateObserver<DataModel<AppBean>> observer) {
        HttpUrl.Builder url = HttpUrl.get(BASE_URL + PATH_VERSION).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(url.build()).get().build();
        Type type = new TypeToken<DataModel<AppBean>>() {
        }.getType();
        Observable.fromCallable(() -> AppHttpReq.<DataModel<AppBean>>call(request, type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private static <T> T call(Request request, Type type) throws Exception {
        try (Response response = sClient.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new Exception("HTTP " + response.code());
            }
            T result = new Gson().fromJson(body.string(), type);
            if (result == null) {
                throw new Exception("empty response");
            }
            return result;
        }
    }

    /**
     * 下载文件到目录 targetDir（文件名取自 url 最后一段），在主线程回调进度与结果
     */
    public static void doDownload(String url, String targetDir, UpdateListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File file = new File(targetDir, url.substring(url.lastIndexOf('/') + 1));
            try {
                Request request = new Request.Builder().url(url).get().build();
                try (Response response = sClient.newCall(request).execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        throw new Exception("HTTP " + response.code());
                    }
                    File dir = file.getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    long total = body.contentLength();
                    long done = 0;
                    int lastProgress = -1;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            done += len;
                            if (total > 0) {
                                int progress = (int) (done * 100 / total);
                                if (progress != lastProgress) {
                                    lastProgress = progress;
                                    main.post(() -> listener.inProgress(progress));
                                }
                            }
                        }
                    }
                }
                String path = file.getAbsolutePath();
                main.post(() -> listener.onSuccess(path));
            } catch (Exception e) {
                file.delete();
                String message = e.getMessage();
                main.post(() -> listener.onFailed(message));
            }
        }).start();
    }
}
