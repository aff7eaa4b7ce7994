// Stand-in for WeChat open SDK: the app's handle on WeChat.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Whether the WeChat app (package com.tencent.mm) is installed. */
    boolean isWXAppInstalled();

    /** Hands the request to the WeChat app; false when WeChat is not there or cannot take it. */
    boolean sendReq(BaseReq req);
}
