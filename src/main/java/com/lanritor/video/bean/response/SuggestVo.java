package com.lanritor.video.bean.response;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 意见反馈结果
 */
public class SuggestVo implements Serializable {

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }
}
