/*
 * Stand-in for the ad server (host adv.example:8080): GET /LR_WaterMark/AppData/GetAllAdList?appName&versionCode&channel
 * answers, in plain JSON, {"status":200,"msg":"成功","data":[AdvertModel rows]} with the rows of data/ads.json
 * (locations banner, Lock, mainadmulti, quitmulti, newinsert; fields advert_location, advert_type,
 * advert_param_0 = picture URL, advert_param_1..3 = click parameters).
 */
package com.lanritor.video.server;

import com.lanritor.video.bean.BaseEntity;

class AdvertApi {

    static final String HOST = "adv.example";

    private final ServerState mState;

    AdvertApi(ServerState state) {
        mState = state;
    }

    StubServer.Answer answer(String path) {
        if (!"LR_WaterMark/AppData/GetAllAdList".equals(path)) {
            return StubServer.Answer.notFound();
        }
        String rows;
        synchronized (mState) {
            rows = StubServer.GSON.toJson(mState.settings.get("ads"));
        }
        return StubServer.Answer.json(200, "{\"status\":" + BaseEntity.SUCCESS_CODE + ",\"msg\":\"成功\",\"data\":" + rows + "}");
    }
}
