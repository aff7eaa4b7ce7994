package com.lanritor.video.bean.response;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * 模板列表（一页）
 */
public class VideoModelVo implements Serializable {

    private List<VideoBean> data;

    public List<VideoBean> getData() {
        return data;
    }

    public void setData(List<VideoBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }

    /**
     * 模板
     */
    public static class VideoBean implements Serializable {

        /**
         * 模板id
         */
        private long id;
        /**
         * 模板名称
         */
        private String templateName;
        /**
         * 模板图片地址
         */
        private String templatePic;
        /**
         * 模板视频地址，没有视频时为空
         */
        private String templateVideo;
        /**
         * 当前用户是否已收藏
         */
        private boolean collected;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getTemplateName() {
            return templateName;
        }

        public void setTemplateName(String templateName) {
            this.templateName = templateName;
        }

        public String getTemplatePic() {
            return templatePic;
        }

        public void setTemplatePic(String templatePic) {
            this.templatePic = templatePic;
        }

        public String getTemplateVideo() {
            return templateVideo;
        }

        public void setTemplateVideo(String templateVideo) {
            this.templateVideo = templateVideo;
        }

        public boolean isCollected() {
            return collected;
        }

        public void setCollected(boolean collected) {
            this.collected = collected;
        }

        @Override
        public String toString() {
            return JSONObject.toJSON(this).toString();
        }
    }
}
