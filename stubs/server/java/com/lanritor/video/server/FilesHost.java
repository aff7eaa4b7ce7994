/*
 * Stand-in for the file and template host (host files.example):
 *   GET /jigsaw/list      the jigsaw (collage) templates for com.newwatermarker.camera's
 *                         WaterMarkMethod.GetPintuDetailList: {"code":200,"msg":"成功","data":[WaterModel rows of
 *                         data/jigsaw.json]} (F_Id, F_MarkName, F_MarkFileUrl = SVG URL, F_MarkThumbUrl = picture,
 *                         F_IsDefault = number of pictures, F_IsVip = 1 for VIP templates)
 *   GET /link/<orderId>.mp4  the result of a video-link watermark removal order (process/filter)
 *   GET /<path>           any file under data/files: pic/*.png, video/*.mp4, jigsaw/*.svg, update/*.apk, share/*.html
 */
package com.lanritor.video.server;

import com.green.mainlibrary.retrofit.http.bean.BaseModel;

import java.io.File;
import java.util.Locale;

class FilesHost {

    private final ServerState mState;

    FilesHost(ServerState state) {
        mState = state;
    }

    StubServer.Answer answer(String path, StubServer.Canned canned) {
        if ("jigsaw/list".equals(path)) {
            if (canned != null) {
                return StubServer.Answer.json(200, envelope(canned.status, canned.msg, canned.data == null ? null
                        : StubServer.GSON.toJson(canned.data)));
            }
            String rows;
            synchronized (mState) {
                rows = StubServer.GSON.toJson(mState.settings.get("jigsaw"));
            }
            return StubServer.Answer.json(200, envelope(BaseModel.SUCCESS_CODE, "成功", rows));
        }
        File file;
        synchronized (mState) {
            file = mState.servedFile(path);
        }
        return file == null ? StubServer.Answer.notFound() : StubServer.Answer.file(file, contentType(path));
    }

    private static String envelope(int code, String msg, String dataJson) {
        return "{\"code\":" + code + ",\"msg\":" + StubServer.GSON.toJson(msg)
                + (dataJson == null ? "" : ",\"data\":" + dataJson) + "}";
    }

    private static String contentType(String path) {
        String name = path.toLowerCase(Locale.US);
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (name.endsWith(".svg")) {
            return "image/svg+xml";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        } else if (name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        } else if (name.endsWith(".html")) {
            return "text/html;charset=UTF-8";
        }
        return "application/octet-stream";
    }
}
