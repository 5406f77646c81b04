package com.daltedor.huosuda_user.utils;

public class PhoneNumberUtils {

    private static final PhoneNumberUtils instance = new PhoneNumberUtils();

    public static PhoneNumberUtils getInstance() {
        return instance;
    }

    // mainland mobile number, e.g. 13812345678
    public boolean isMobile(String str) {
        return str != null && str.matches("1[3-9]\\d{9}");
    }

    // fixed-line number: area code (0 and 2-3 digits), optional '-', 7-8 digits, e.g. 021-12345678
    public boolean isPhone(String str) {
        return str != null && str.matches("0\\d{2,3}-?\\d{7,8}");
    }

    // either a mobile or a fixed-line number
    public boolean verifyPhoneNum(String str) {
        return isMobile(str) || isPhone(str);
    }
}
