/*
 * Walks the internal cache dir and, when it is available, the external one. getTotalCacheSize adds
 * up file lengths recursively and formats the sum; clearAllCache deletes every entry below both
 * folders but keeps the folders themselves.
 */
package com.daltedor.huosuda_user.utils;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Size and clearing of the app's cache folders (internal and external cache dirs).
 */
public class CleanMessageUtil {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = 0;
        for (File dir : cacheDirs(context)) {
            size += getFolderSize(dir);
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        for (File dir : cacheDirs(context)) {
            deleteDir(dir, false);
        }
    }

    private static File[] cacheDirs(Context context) {
        File external = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, and then only the
        // internal dir is used.
        return external == null ? new File[]{context.getCacheDir()} : new File[]{context.getCacheDir(), external};
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null for an unreadable folder, which then adds nothing to the size.
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    // Deletes the contents of dir, and dir itself when self is true.
    private static void deleteDir(File dir, boolean self) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Entries are emptied before they are deleted, because File.delete fails on a
                // folder that still has contents.
                deleteDir(child, true);
            }
        }
        if (self) {
            dir.delete();
        }
    }

    // Same form as the screen's own "0 KB": one decimal at most, then the unit.
    private static String getFormatSize(long size) {
        DecimalFormat format = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
        // 0 bytes gives "0 KB" and 1536 gives "1.5 KB"; 5242880 gives 5120 KB, so it moves on to
        // "5 MB". Locale.US keeps the dot as the decimal separator.
        double kb = size / 1024.0;
        if (kb < 1024) {
            return format.format(kb) + " KB";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return format.format(mb) + " MB";
        }
        return format.format(mb / 1024) + " GB";
    }
}
