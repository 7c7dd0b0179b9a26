/*
 * Computes the MD5 hex digest of a string.
 */
package com.lorsato.utils.data;

import com.lorsato.utils.common.LogUtil;

import java.security.MessageDigest;
import java.util.Formatter;

/**
 * 哈希
 */
public class HashUtil {

    private HashUtil() {
        throw new UnsupportedOperationException("you can't instantiate me.");
    }

    public static String md5(String txt) {
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that charset.
            messageDigest.update(txt.getBytes());
            byte[] array = messageDigest.digest();
            Formatter formatter = new Formatter();
            for (byte b : array) {
                // Each of the 16 digest bytes becomes two lowercase hex digits, giving 32
                // characters.
                formatter.format("%02x", b);
            }
            sb.append(formatter.toString());
            formatter.close();
        } catch (Exception e) {
            // On any failure, including a null txt, the result is an empty string.
            LogUtil.e(e);
        }
        return sb.toString();
    }
}
