package com.daltedor.huosuda_user.utils;

import org.json.JSONObject;

public class JSONUtils {

    // true when the text is a JSON object
    public static boolean isJSONFormat(String str) {
        try {
            new JSONObject(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
