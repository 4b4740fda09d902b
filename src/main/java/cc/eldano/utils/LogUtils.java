/*
 * Sends log lines under one tag, writes a null message as the text "null", and prints byte arrays
 * in hex.
 */
package cc.eldano.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "RTV";
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /** 以十六进制打印字节数据 */
    public static void logBytes(String msg, byte[] bytes) {
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        if (bytes != null) {
            // Masking with 15 removes sign extension; e.g. byte -1 gives indices 15 and 15 and
            // prints " FF".
            for (byte b : bytes) sb.append(' ').append(HEX[(b >> 4) & 15]).append(HEX[b & 15]);
        }
        Log.i(TAG, sb.toString());
    }
}
