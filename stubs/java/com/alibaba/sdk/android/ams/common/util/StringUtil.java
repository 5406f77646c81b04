// Stand-in for Alibaba push SDK's StringUtil (com.alibaba.sdk.android.ams.common.util): isEmpty only. Not the real library.
package com.alibaba.sdk.android.ams.common.util;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
