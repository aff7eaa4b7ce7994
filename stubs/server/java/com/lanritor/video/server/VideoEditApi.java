/*
 * Stand-in for the app's videoedit backend (host api.example): every path of
 * com.lanritor.video.net.APIFunctions. Request body {"content": AES(JSON of the request bean)} (plus a
 * plain "packageName" on filter/checkfilter); answer {"status":..,"msg":..,"data": AES(JSON text of
 * the payload)}, AES as the app's AESEncrypUtil with the key from MyUtils.getPasswordOfAES(). A failed
 * answer carries no data.
 */
package com.lanritor.video.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.green.mainlibrary.info.AESEncrypUtil;
import com.lanritor.video.bean.BaseEntity;
import com.lanritor.video.utils.MyUtils;

import java.util.function.Function;

class VideoEditApi {

    static final String HOST = "api.example";
    /** Status of a failed answer that is not the token error. */
    static final int FAIL_CODE = 500;

    private final ServerState mState;

    VideoEditApi(ServerState state) {
        mState = state;
    }

    /** Answers one POST; path without the leading slash, e.g. videoedit/common/appStart. */
    StubServer.Answer answer(String path, String body) {
        Function<JsonObject, ServerState.Reply> route = route(path);
        if (route == null) {
            return StubServer.Answer.json(404, envelope(FAIL_CODE, "接口不存在", null));
        }
        JsonObject req;
        try {
            JsonObject wrapper = JsonParser.parseString(body).getAsJsonObject();
            String plain = AESEncrypUtil.Decrypt(wrapper.get("content").getAsString(), MyUtils.getPasswordOfAES());
            req = JsonParser.parseString(plain).getAsJsonObject();
        } catch (RuntimeException e) {
            return StubServer.Answer.json(200, envelope(FAIL_CODE, "参数错误", null));
        }
        ServerState.Reply reply;
        synchronized (mState) {
            reply = route.apply(req);
        }
        if (!reply.ok) {
            return StubServer.Answer.json(200, envelope(FAIL_CODE, reply.msg, null));
        }
        String data = reply.data == null ? null
                : AESEncrypUtil.Encrypt(StubServer.GSON.toJson(reply.data), MyUtils.getPasswordOfAES());
        return StubServer.Answer.json(200, envelope(BaseEntity.SUCCESS_CODE, reply.msg, data));
    }

    /** {"status":..,"msg":..,"data":..}; data is an already encrypted string, or absent. */
    static String envelope(int status, String msg, String data) {
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        out.addProperty("msg", msg);
        if (data != null) {
            out.addProperty("data", data);
        }
        return StubServer.GSON.toJson(out);
    }

    private Function<JsonObject, ServerState.Reply> route(String path) {
        switch (path) {
            case "videoedit/common/appStart":
                return mState::appStart;
            case "videoedit/personal/getUserInfo":
                return mState::getUserInfo;
            case "videoedit/personal/login":
                return mState::login;
            case "videoedit/personal/bind":
                return mState::bind;
            case "videoedit/personal/quit":
                return mState::quit;
            case "videoedit/personal/cancel":
                return mState::cancel;
            case "videoedit/common/getShare":
                return req -> mState.share();
            case "videoedit/common/packageUpdateStatus":
                return mState::packageUpdateStatus;
            case "videoedit/common/getVipInfo":
                return req -> mState.vipInfo();
            case "videoedit/common/getCsdInfog":
                return req -> mState.serviceQq();
            case "videoedit/leavingMessage/addLeavingMessage":
                return mState::suggestion;
            case "videoedit/personal/createOrder":
                return mState::createOrder;
            case "videoedit/common/checkRemoveWatermarkAvailable":
                return mState::linkAvailable;
            case "videoedit/process/filter":
                return mState::linkProcess;
            case "videoedit/process/checkfilter":
                return mState::linkResult;
            case "videoedit/videoTemplate/templateList":
                return mState::templateList;
            case "videoedit/videoTemplate/hotTemplateList":
                return mState::hotTemplateList;
            case "videoedit/videoTemplate/templateTypeList":
                return req -> mState.templateTypes();
            case "videoedit/videoTemplate/userCollections":
                return mState::userCollections;
            case "videoedit/videoTemplate/collect":
                return req -> mState.collect(req, true);
            case "videoedit/videoTemplate/collectionDelete":
                return req -> mState.collect(req, false);
            case "videoedit/achievement/getBackgroundImageType":
                return req -> mState.achievementBackgrounds();
            case "videoedit/common/packageStatus":
                return req -> mState.packageStatus();
            default:
                return null;
        }
    }
}
