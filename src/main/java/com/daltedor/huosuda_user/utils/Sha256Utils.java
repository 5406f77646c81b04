/*
 * Hashes text with SHA-256 and returns the 32-byte digest as 64 lowercase hex characters.
 */
package com.daltedor.huosuda_user.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Sha256Utils {

    private static final Sha256Utils instance = new Sha256Utils();

    public static Sha256Utils getInstance() {
        return instance;
    }

    // lowercase hex SHA-256 of the UTF-8 bytes
    public String getSHA256StrJava(String str) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking gives a value from 0 to 255, so byte -1 prints as ff and byte 10 as 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null str also ends here, because its NullPointerException is caught above.
            throw new IllegalStateException(e);
        }
    }
}
