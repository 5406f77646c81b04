// Stand-in for WeChat OpenSDK's BaseReq (com.tencent.mm.opensdk.modelbase): base of requests. Not the real library.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
