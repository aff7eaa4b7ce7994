// Stand-in for WeChat open SDK: the request that opens a WeChat mini program.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXLaunchMiniProgram {

    private WXLaunchMiniProgram() {
    }

    public static final class Req extends BaseReq {
        /** 正式版 (the SDK's own spelling) */
        public static final int MINIPTOGRAM_TYPE_RELEASE = 0;
        /** 正式版, the spelling HomeFragment uses */
        public static final int MINIPROGRAM_TYPE_RELEASE = 0;

        public String userName;
        public String path;
        public int miniprogramType = MINIPTOGRAM_TYPE_RELEASE;
    }
}
