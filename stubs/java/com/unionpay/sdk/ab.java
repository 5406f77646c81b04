// Stand-in for UnionPay SDK's internal class ab (com.unionpay.sdk): only its static context field is used. Not the real library.
package com.unionpay.sdk;

import android.content.Context;

public class ab {
    public static Context mContext;
}
