/*
 * Builds OkHttp interceptors that decorate outgoing requests for the app's API clients. The header
 * interceptors add fixed package, version and channel headers. The two token interceptors gather
 * the stored user id and token, the package name, device build info and the URL query parameters.
 * One encrypts them into a single form field; the other appends them to the query string. Each
 * method returns a fresh anonymous Interceptor for an OkHttpClient.Builder, and values from
 * SPUtils and MainApplication are read on every request, not when the interceptor is built.
 */
package com.lanritor.video.net.retrofit;

import android.os.Build;

import apache.rio.kluas_base.utils.SPUtils;

import com.lanritor.video.app.MainApplication;
import com.green.mainlibrary.aes.FH_CipherUtilWithPHP;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class InterceptorUtil {


    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Logs at BASIC level, which covers the request line and the response code, but sends the
     * lines to a logger whose log method is empty, so nothing reaches logcat.
     */
    public static HttpLoggingInterceptor LogInterceptor() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
            }
        });
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return httpLoggingInterceptor;
    }

    /**
     * For POST requests with a form body, joins the encoded fields into a string such as a=1,b=2
     * after trimming the trailing comma. The request itself is passed on unchanged.
     */
    public static Interceptor RetrofitLgInterceptor() {
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                long t1 = System.currentTimeMillis();
                if ("POST".equals(request.method())) {
                    StringBuilder sb = new StringBuilder();
                    if (request.body() instanceof FormBody) {
                        FormBody body = (FormBody) request.body();
                        for (int i = 0; i < body.size(); i++) {
                            sb.append(body.encodedName(i) + "=" + body.encodedValue(i) + ",");
                        }
                        // 去掉末尾的逗号
                        if (sb.length() > 0) {
                            sb.delete(sb.length() - 1, sb.length());
                        }
                    }
                }
                return chain.proceed(request);
            }
        };
        return interceptor;
    }

    public static Interceptor headerInterceptor() {
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // addHeader appends rather than replaces, so a request that already carries one of
                // these headers is sent with both values.
                Request request = chain.request();
                String packageName = MainApplication.getInstance().getPackageName();
                Request mRequest = request.newBuilder()
                        .addHeader("Content-Type", "application/json")
                        .addHeader("package",packageName)
                        .addHeader("version", "653")
                        .addHeader("channel", "vivo")
                        .build();

                return chain.proceed(mRequest);
            }
        };

        return interceptor;
    }
    /**
     * Sends the same headers as headerInterceptor except Content-Type, plus the token read from
     * SPUtils on every request.
     */
    public static Interceptor headerInterceptor2() {
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String packageName = MainApplication.getInstance().getPackageName();
                String token = SPUtils.getToken();
                Request mRequest = request.newBuilder()
                        .addHeader("package",packageName)
                        .addHeader("version", "653")
                        .addHeader("channel", "vivo")
                                .addHeader("token", token)
                        .build();

                return chain.proceed(mRequest);
            }
        };

        return interceptor;
    }

    /**
     * 公用参数
     * 与url参数一起加密后放入APIDATA表单字段
     */

    public static Interceptor tokenInterceptor() {
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                String userId = SPUtils.getUserId();
                String token = SPUtils.getToken();
                Request request = chain.request();
                HttpUrl originalHttpUrl = request.url();
                Set<String> names = originalHttpUrl.queryParameterNames();
                JSONObject jsonObject = new JSONObject();
                String encrypt = null;
                try {
                    jsonObject.put("user_id", userId);
                    jsonObject.put("token", token);
                    jsonObject.put("package_name", MainApplication.getInstance().getPackageName());
                    jsonObject.put("version", "653");
                    jsonObject.put("channel", "vivo");
                    jsonObject.put("brand", Build.BRAND);
                    jsonObject.put("model", Build.MODEL);
                    jsonObject.put("os_version", Build.VERSION.RELEASE);
                     // Query values are copied after the common fields, so a query parameter with
                     // the same name as one of them, for example version, overwrites it.
                     // queryParameter keeps only the first value of a repeated name.
                     for (String name : names) {
                        jsonObject.put(name, originalHttpUrl.queryParameter(name));
                    }
                    encrypt = new FH_CipherUtilWithPHP().encrypt(jsonObject.toString().getBytes());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FormBody.Builder builder1 = new FormBody.Builder();
                builder1.add("APIDATA", encrypt);
                // The request is built from scratch. It keeps the URL, query string included, but
                // becomes a POST whose only body field is APIDATA, and the original method,
                // headers and body are dropped.
                Request request1 = new Request.Builder().url(request.url()).post(builder1.build()).build();
                return chain.proceed(request1);
            }

        };
        return interceptor;
    }

    public static Interceptor tokenInterceptor_NoAes() {
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                String userId = SPUtils.getUserId();
                String token = SPUtils.getToken();
                Request request = chain.request();
                HttpUrl originalHttpUrl = request.url();
                // query(null) clears the query so it can be rebuilt, and the loop re-adds every
                // value of each name, keeping repeats. For ?id=5 the result is
                // ?id=5&user_id=…&…&os_version=…&noAes=1.
                HttpUrl.Builder builder = originalHttpUrl.newBuilder().query(null);
                Set<String> names = originalHttpUrl.queryParameterNames();

                for (String name : names) {
                    for (String value : originalHttpUrl.queryParameterValues(name)) {
                        builder.addQueryParameter(name, value);
                    }
                }
                HttpUrl url = builder.addQueryParameter("user_id", userId)
                        .addQueryParameter("token", token)
                        .addQueryParameter("package_name", MainApplication.getInstance().getPackageName())
                        .addQueryParameter("version", "653")
                        .addQueryParameter("channel", "vivo")
                        .addQueryParameter("brand", Build.BRAND)
                        .addQueryParameter("model", Build.MODEL)
                        .addQueryParameter("os_version", Build.VERSION.RELEASE)
                        .addQueryParameter("noAes", "1")
                        .build();
                // Unlike tokenInterceptor, this keeps the original method, headers and body and
                // changes only the URL.
                Request request1 = request.newBuilder().method(request.method(), request.body()).url(url).build();
                return chain.proceed(request1);
            }
        };


        return interceptor;
    }

    private void printParams(RequestBody requestBody) {
    }

    /**
     * Rebuilds the request from its own URL, method and body, so the result is equivalent to the
     * input.
     */
    private Request addParam(Request request) {
        Request original = request;
        HttpUrl httpUrl = original.url();
        HttpUrl.Builder builder = httpUrl.newBuilder();
        HttpUrl url = builder.build();
        Request.Builder newBuilder = original.newBuilder();
        // 保留原始请求类型和请求体
        newBuilder.method(original.method(), original.body());
        newBuilder.url(url);
        //生成请求
        request = newBuilder.build();
        return request;
    }

}
