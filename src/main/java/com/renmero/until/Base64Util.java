/*
 * Encodes a string's UTF-8 bytes as Base64 text on a single line.
 */
package com.renmero.until;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Util {

    /**
     * UTF-8字节的Base64，不换行（拼在URL里）
     */
    public static String GetBase64(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
