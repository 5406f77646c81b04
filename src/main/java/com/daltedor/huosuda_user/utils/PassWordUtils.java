package com.daltedor.huosuda_user.utils;

public class PassWordUtils {

    private static final PassWordUtils instance = new PassWordUtils();

    public static PassWordUtils getInstance() {
        return instance;
    }

    // 2-25 letters or digits
    public boolean isUserName(String str) {
        return str != null && str.matches("[A-Za-z0-9]{2,25}");
    }

    // 6-16 letters, digits or ASCII symbols; no spaces
    public boolean ispwd(String str) {
        return str != null && str.matches("[\\x21-\\x7E]{6,16}");
    }
}
