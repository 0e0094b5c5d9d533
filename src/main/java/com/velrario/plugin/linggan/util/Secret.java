/*
 * Encrypts and decrypts strings with AES in CBC mode, deriving both the key and the IV from an MD5
 * hash of a shared secret joined to a millisecond timestamp. initKey must run first to set that
 * secret and a version label. encode packs the version, the timestamp and the hex ciphertext into
 * a JSON text. decode reads the timestamp back from that JSON to rebuild the same key and IV, and
 * the two hex helpers convert ciphertext bytes to text and back.
 */
package com.velrario.plugin.linggan.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class Secret {

    /**
     * Shared secret set by initKey and read by every getKey call.
     */
    private static String key = null;
    /**
     * Version label written into the "v" field of encoded output; decode never reads it.
     */
    private static String ver = null;
    private static String ENCODING = "utf-8"; // 此处使用的是utf-8编码

    public static void initKey(String sk, String sv) {
        key = sk;
        ver = sv;
    }

    /**
     * Hashes key + v and cuts two overlapping 16-character slices from the 32-character digest:
     * characters 3–18 become the AES key and 14–29 the IV. If MD5 gives null or another length, it
     * returns two nulls, which encode and decode treat as a reason to skip work.
     */
    private static String[] getKey(String v) {
        String m = MD5.md5(key + v);
        if (m != null && m.length() == 32) {
            return new String[]{m.substring(3, 19), m.substring(14, 30)};
        } else {
            return new String[]{null, null};
        }
    }

    /**
     * AES加密
     */
    public static String encode(String s) {
        String ret = null;
        // A fresh timestamp for each call gives a different key and IV each time; it travels in
        // "t" so decode can derive them again.
        String v = System.currentTimeMillis() + "";
        String[] vkey = getKey(v);
        if (vkey != null && vkey.length == 2 && vkey[0] != null && vkey[1] != null) {
            try {
                // 使用CBC模式，需要一个向量iv
                SecretKeySpec keyspec = new SecretKeySpec(vkey[0].getBytes(ENCODING), "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, keyspec, new IvParameterSpec(vkey[1].getBytes(ENCODING)));
                byte[] encrypted = cipher.doFinal(s.getBytes(ENCODING));
                // Output looks like {"v":ver,"t":timestamp,"c":hex}; ret stays null if key
                // derivation fails or encryption throws.
                ret = "{\"v\":\"" + ver + "\",\"t\":\"" + v + "\",\"c\":\"" + byte2hex(encrypted) + "\"}";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * AES解密
     */
    public static String decode(String data) {
        // Returns null for null or empty input or a failed key derivation, but "" when JSON
        // parsing, hex conversion or decryption throws.
        String ret = null;
        if (data != null && data.length() != 0) {
            try {
                JSONObject json = new JSONObject(data);
                String v = json.getString("t");
                String c = json.getString("c");
                String[] vkey = getKey(v);
                if (vkey != null && vkey.length == 2 && vkey[0] != null && vkey[1] != null) {
                    SecretKeySpec skeySpec = new SecretKeySpec(vkey[0].getBytes(ENCODING), "AES");
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(vkey[1].getBytes(ENCODING)));
                    byte[] original = cipher.doFinal(hex2byte(c));
                    ret = new String(original, ENCODING);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ret = "";
            }
        }
        return ret;
    }

    /**
     * Reads pairs of hex digits into bytes, for example "a3" gives 10*16+3 = 163, stored as byte
     * -93. The length/2 bound drops an odd trailing digit, and a non-hex digit makes parseInt
     * throw, which decode catches.
     */
    private static byte[] hex2byte(String szSrc) {
        byte[] encrypted = new byte[szSrc.length() / 2];
        for (int i = 0; i < szSrc.length() / 2; i++) {
            int high = Integer.parseInt(szSrc.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(szSrc.substring(i * 2 + 1, i * 2 + 2), 16);
            encrypted[i] = (byte) (high * 16 + low);
        }
        return encrypted;
    }

    private static String byte2hex(byte[] encrypted) {
        StringBuilder sbuf = new StringBuilder(encrypted.length * 2);
        String strTemp = "";
        for (int i = 0; i < encrypted.length; i++) {
            // Masking each nibble after the shift stops negative bytes from sign-extending: byte
            // -93 (0xA3) gives "a" then "3", so every byte becomes exactly two lowercase digits.
            strTemp = Integer.toString((encrypted[i] >> 4) & 0x0F, 16) + Integer.toString(encrypted[i] & 0x0F, 16);
            sbuf.append(strTemp);
        }
        return sbuf.toString();
    }
}
