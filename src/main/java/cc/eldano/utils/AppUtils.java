/*
 * Reads the installed version name and sorts an ISBN by its first two digits. isRead is true for
 * any non-null value that matches none of the four prefixes, and every check returns false for
 * null.
 */
package cc.eldano.utils;

import android.content.Context;

/**
 * 版本信息与 ISBN 分类：看书 21…，Unity 22…，幼教识别 23…，视频/音频 24…，其余为点读书。
 * 每个判断既可传 isbn，也可传识别目标名 "&lt;isbn&gt;_&lt;页&gt;"。
 */
public class AppUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any lookup failure gives an empty string instead of an exception.
            return "";
        }
    }

    private static boolean is(String isbn, String prefix) {
        return isbn != null && isbn.startsWith(prefix);
    }

    public static boolean isLook(String isbn) {
        return is(isbn, "21");
    }

    public static boolean isU3d(String isbn) {
        return is(isbn, "22");
    }

    public static boolean isYjsb(String isbn) {
        return is(isbn, "23");
    }

    public static boolean isAudio(String isbn) {
        return is(isbn, "24");
    }

    public static boolean isRead(String isbn) {
        return isbn != null && !isLook(isbn) && !isU3d(isbn) && !isYjsb(isbn) && !isAudio(isbn);
    }
}
