/*
 * Reads the installed app's versionName through the package manager.
 */
package com.daltedor.huosuda_user.utils;

import android.content.Context;

public class AppVersionUtil {

    /**
     * The class holds no state, so one eagerly created instance is shared by every caller.
     */
    private static final AppVersionUtil instance = new AppVersionUtil();

    public static AppVersionUtil getInstance() {
        return instance;
    }

    // versionName of the installed app, "" when it cannot be read
    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
