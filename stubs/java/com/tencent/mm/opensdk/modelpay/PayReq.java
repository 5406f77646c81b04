// Stand-in for WeChat OpenSDK's PayReq (com.tencent.mm.opensdk.modelpay): the payment request fields. Not the real library.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
