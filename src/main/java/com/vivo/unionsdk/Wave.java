package com.vivo.unionsdk;

import java.nio.charset.Charset;

/**
 * String hash used to sign cookie values.
 */
public class Wave {

    /**
     * The hash needs no set-up; kept as the start-up hook the initializer calls.
     */
    public static void init() {
    }

    /**
     * 64-bit FNV-1a over the UTF-8 bytes, with the sign bit cleared so the result is never
     * negative.
     */
    public static long waveStringNet(String s) {
        long hash = 0xcbf29ce484222325L;
        // A null string hashes like an empty one.
        byte[] bytes = (s == null ? "" : s).getBytes(Charset.forName("UTF-8"));
        for (byte b : bytes) {
            // Masks the byte to 0..255 so negative bytes do not sign-extend.
            hash ^= (b & 0xff);
            hash *= 0x100000001b3L;
        }
        return hash & Long.MAX_VALUE;
    }
}
