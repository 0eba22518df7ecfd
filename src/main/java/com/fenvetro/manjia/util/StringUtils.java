/*
 * Small static helpers: a blank check, regex checks for mobile numbers and zip codes, and an MD5
 * hex string for cache keys.
 */
package com.fenvetro.manjia.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串处理.
 */
public class StringUtils {

    /**
     * null、空字符串或只有空白时为true.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * 手机号码：1开头的11位数字.
     */
    public static boolean isPhoneNumberValid(String s) {
        // matches() needs the whole string to fit the pattern, so the second digit must be 3 to 9:
        // 13800138000 passes and 12345678901 fails.
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    /**
     * 邮政编码：6位数字.
     */
    public static boolean isZipValid(String s) {
        return s != null && s.matches("\\d{6}");
    }

    /**
     * 缓存用的键：MD5的16进制小写字符串.
     */
    public static String encodeCacheKey(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest positive and %032x pads with leading zeros, so the key is
            // always 32 lowercase hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
