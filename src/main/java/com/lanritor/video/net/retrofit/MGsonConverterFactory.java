/*
 * Retrofit converter factory that uses Gson to turn request objects into JSON bodies and response
 * bodies into the declared type. The isAes flag chosen at create time is passed to every
 * converter, but only the response side acts on it. In that mode the response is first read as a
 * BaseEntity envelope, its data string is decrypted through MyUtils, and the result is combined
 * with the envelope before the final parse.
 */
package com.lanritor.video.net.retrofit;

import android.text.TextUtils;

import com.lanritor.video.bean.BaseEntity;
import com.lanritor.video.utils.MyUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * describe：转换Gson的工厂
 * 重写requestBodyConverter和responseBodyConverter两个方法中的逻辑,
 * 加密模式下响应中的data字段需先解密再解析
 */
public class MGsonConverterFactory extends Converter.Factory {

    /**
     * Set once in create and copied into each converter.
     */
    private boolean isAes;
    private Gson gson;

    public static MGsonConverterFactory create(boolean isAes) {
        return new MGsonConverterFactory(isAes);
    }

    private MGsonConverterFactory(boolean isAes) {
        this.isAes = isAes;
        gson = new Gson();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new RequestBodyConverter<>(type, isAes, gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
            Type type, Annotation[] annotations, Retrofit retrofit) {
        return new ResponseBodyConverter<>(type, isAes);
    }

    public class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {

        private Type type;
        private boolean isAes;

        ResponseBodyConverter(Type type, boolean isAes) {
            this.isAes = isAes;
            this.type = type;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            try {
                if (isAes) {
                    String json = value.string();
                    /**
                     * 解析外层数据
                     */
                    MyUtils.getPasswordOfAES();
                    BaseEntity baseEntity = new Gson().fromJson(json, BaseEntity.class);
                    String encryptedData = (String) baseEntity.getData();
                    // Empty or absent data, such as an envelope with no payload, skips decryption,
                    // and the raw json is parsed as it is.
                    if (!TextUtils.isEmpty(encryptedData)) {
                        /**
                         * data不为空时先解密,再与外层数据组装后解析
                         */
                        String s = MyUtils.decryptString(encryptedData);
                        // The outer json and the decrypted text go to getAssembleResult, and its
                        // output, not json, is what gets parsed into the target type.
                        String assembleResult = MyUtils.getAssembleResult(json, s);
                        return new GsonBuilder().disableHtmlEscaping().create().fromJson(assembleResult, type);
                    } else {
                        return new GsonBuilder().disableHtmlEscaping().create().fromJson(json, type);
                    }
                } else {
                    String json = value.string();
                    return new GsonBuilder().disableHtmlEscaping().create().fromJson(json, type);
                }
            } finally {
                value.close();
            }
        }
    }

    public static class RequestBodyConverter<T> implements Converter<T, RequestBody> {

        private static final MediaType MEDIA_TYPE = MediaType.parse(
                "application/wxt;charset=UTF-8");
        private static final MediaType MEDIA_TYPE_JSON = MediaType.parse(
                "application/json;charset=UTF-8");
        private Gson gson;
        private Type type;
        private boolean isAes;

        RequestBodyConverter(Type type, boolean isAes, Gson gson) {
            this.isAes = isAes;
            this.gson = gson;
            this.type = type;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            // The gson passed in by the factory is replaced on every call with one that leaves
            // characters such as < and = unescaped. type and isAes are not consulted, so the body
            // is always plain JSON sent as application/json.
            gson = new GsonBuilder().disableHtmlEscaping().create();

            return RequestBody.create(gson.toJson(value), MEDIA_TYPE_JSON);
        }
    }
}
