/*
 * Converts strings to and from Base64 over their UTF-8 bytes, returning the input unchanged if
 * that encoding is unavailable.
 */
package com.vivo.unionsdk.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Util {

    public static String encode(String str) {
        try {
            byte[] mByte = str.getBytes("UTF-8");
            // Base64.DEFAULT wraps long output and ends it with a line break.
            return Base64.encodeToString(mByte, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            Logger.i("Base64Util", "encodeToString exception: " + e.toString());
            return str;
        }
    }

    public static String decode(String str) {
        try {
            byte[] mByte = str.getBytes("UTF-8");
            // Malformed input throws IllegalArgumentException, which is not caught here.
            byte[] decodeMByte = Base64.decode(mByte, Base64.DEFAULT);
            return new String(decodeMByte);
        } catch (UnsupportedEncodingException e) {
            Logger.i("Base64Util", "decodeToString exception: " + e.toString());
            return str;
        }
    }
}
