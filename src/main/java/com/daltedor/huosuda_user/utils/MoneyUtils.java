package com.daltedor.huosuda_user.utils;

public class MoneyUtils {

    private static final MoneyUtils instance = new MoneyUtils();

    public static MoneyUtils getInstance() {
        return instance;
    }

    // A positive amount in plain digits with at most 2 decimals, e.g. "100", "0.5", "12.34".
    public boolean isMoney(String str) {
        return str != null && str.matches("(0|[1-9]\\d*)(\\.\\d{1,2})?") && Double.parseDouble(str) > 0;
    }
}
