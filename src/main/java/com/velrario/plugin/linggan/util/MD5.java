package com.velrario.plugin.linggan.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5 {

    /**
     * 32 lower-case hex digits of the UTF-8 bytes' MD5, or null when it can't be computed.
     */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
