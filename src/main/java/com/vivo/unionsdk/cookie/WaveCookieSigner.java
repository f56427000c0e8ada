/*
 * Produces the vvc_s signature for a cookie map. The values are gathered, URL-decoded and sorted,
 * then joined with a colon before each. Four-byte UTF-8 characters are stripped and the string
 * goes to Wave.waveStringNet. The number it returns comes back as the URL-encoded string "2|"
 * followed by that number. An empty map, a null context or any exception inside computeSign yields
 * an empty string instead.
 */
package com.vivo.unionsdk.cookie;

import android.content.Context;

import com.vivo.unionsdk.Wave;
import com.vivo.unionsdk.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WaveCookieSigner {
    /**
     * The signature is order-independent: values are URL-decoded (one that is not valid URL
     * encoding is kept as given), sorted, and joined, so the keys and the map order do not affect
     * it. A null map gives "".
     */
    public static String signCookies(Context cxt, HashMap cookiesParams) {
        if (cookiesParams == null) {
            Logger.e("WaveForCookies", "cookiesParams is null", new Throwable());
            return "";
        }
        ArrayList<String> valueList = collectValues(cookiesParams, true);
        return signList(cxt, valueList);

    }

    /**
     * Keys are dropped and a null value counts as "". Example: values "a%20b" and "c" become "a b"
     * and "c".
     */
    private static ArrayList<String> collectValues(HashMap cookiesParams, boolean decode) {
        ArrayList<String> valueList = new ArrayList<String>();
        if (cookiesParams == null || cookiesParams.isEmpty()) {
            return valueList;
        }

        Set<Map.Entry<String, String>> set = cookiesParams.entrySet();
        for (Map.Entry<String, String> entry : set) {
            String value = entry.getValue();
            if (value == null) {
                value = "";
            }
            if (decode) {
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            valueList.add(value);
        }

        return valueList;
    }

    private static String signList(Context cxt, ArrayList<String> fillValueList) {
        String sign = "";
        if (fillValueList != null && fillValueList.size() > 0) {
            // Natural String order compares UTF-16 code units, so "B" sorts before "a".
            Collections.sort(fillValueList);
            String[] vs = new String[fillValueList.size()];
            for (int i = 0; i < fillValueList.size(); i++) {
                vs[i] = fillValueList.get(i);
            }
            // vs is passed as the varargs array itself, since a String[] is an Object[], so each
            // value becomes one element of args.
            sign = computeSign(cxt, vs);
        }
        return sign;
    }

    private static String computeSign(Context context, Object... args) {
        if (context != null && args != null) {
            try {
                StringBuffer secureSb = new StringBuffer();
                if (args != null) {
                    for (Object str : args) {
                        if (str == null) {
                            str = "";
                        }

                        // Every element, the first included, gets a leading colon: sorted values
                        // "a" and "b" give ":a:b", and a single empty value gives ":".
                        secureSb.append(":").append(str.toString());
                    }
                }

                String toEncodeParams = secureSb.toString();
                // 去掉四字节字符
                toEncodeParams = stripSupplementary(toEncodeParams);
                // The number is prefixed with "2|" and URL-encoded, so the result reads "2%7C"
                // followed by the digits, with a negative number keeping its minus sign.
                long result = Wave.waveStringNet(toEncodeParams);
                String finalParam = "2|" + result;
                return URLEncoder.encode(finalParam, "utf-8");
            } catch (Throwable e) {
                e.printStackTrace();
                return "";
            }
        } else {
            Logger.e("WaveForCookies", "getSign  params contains null!");
            return "";
        }
    }


    /**
     * 去掉str中的四字节字符
     */
    private static String stripSupplementary(String str) {
        try {
            List<Byte> lst = new ArrayList<Byte>();
            byte[] bytes = str.getBytes("utf-8");
            for (int k = 0, s = bytes.length; k < s; k++) {
                // A lead byte of the form 11110xxx starts a four-byte sequence; when all four
                // bytes are present they are skipped together. Example: "a", then a four-byte
                // character, then "b" leaves "ab". A truncated sequence at the very end is copied
                // unchanged.
                if (((bytes[k] & 0xF8) == 0xF0) && s - k >= 4) {
                    k += 3;
                    continue;
                }
                lst.add(bytes[k]);
            }
            byte[] tmp = new byte[lst.size()];
            for (int i = 0; i < tmp.length; i++) {
                tmp[i] = lst.get(i);
            }
            return new String(tmp, "utf-8");
        } catch (Exception e) {
            Logger.e("WaveForCookies", e.getMessage(), new Throwable());
            return "";
        }
    }

}
