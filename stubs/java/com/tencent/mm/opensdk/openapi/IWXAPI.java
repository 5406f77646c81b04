// Stand-in for WeChat OpenSDK's IWXAPI (com.tencent.mm.opensdk.openapi): the calls the app makes. Not the real library.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
