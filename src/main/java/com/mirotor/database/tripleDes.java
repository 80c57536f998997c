/*
 * Encrypts and decrypts strings with Triple DES in CBC mode without padding, using a fixed IV and
 * returning ciphertext as uppercase hex, and also offers hex/string helpers and an MD5-based key
 * builder. Keys shorter than 24 characters are padded with '0' characters to 24. With NoPadding,
 * the plaintext's byte length must be a multiple of 8 or doFinal throws.
 */
package com.mirotor.database;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class tripleDes {
    public static final String ALGO = "DESede/CBC/NoPadding";
    public static final String iv_str = "m0b1w3b1";
    /**
     * DESede in CBC mode needs an 8-byte IV; this one is built with the platform default charset.
     */
    public static final byte[] iv = "m0b1w3b1".getBytes();

    public tripleDes() {
    }

    /**
     * Mode 1 is Cipher.ENCRYPT_MODE; the key is padded as described for the class and then used as
     * raw DESede key bytes.
     */
    public String _encrypt(String plainText, String key) throws Exception {
        StringBuilder sb = new StringBuilder(key);
        if (sb.length() < 24) {
            for(int i = sb.length(); i < 24; ++i) {
                sb.append("0");
            }
        }

        byte[] keyBytes = sb.toString().getBytes();

        SecretKeySpec key0 = new SecretKeySpec(keyBytes, "DESede");
        Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
        c.init(1, key0, new IvParameterSpec(iv));
        byte[] plaintextBytes = plainText.getBytes();
        byte[] cipherText = c.doFinal(plaintextBytes);
        return byteArrayToHexString(cipherText);
    }

    /**
     * Takes hex ciphertext; mode 2 is Cipher.DECRYPT_MODE, and the bytes are turned back into text
     * with the default charset, keeping any trailing bytes exactly as decrypted.
     */
    public String _decrypt(String cipherText, String key) throws Exception {
        byte[] cipherTextBytes = hexStringToByteArray(cipherText);
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        StringBuilder sb = new StringBuilder(key);
        if (sb.length() < 24) {
            for(int i = sb.length(); i < 24; ++i) {
                sb.append("0");
            }
        }

        byte[] keyBytes = sb.toString().getBytes();
        SecretKeySpec key0 = new SecretKeySpec(keyBytes, "DESede");
        cipher.init(2, key0, new IvParameterSpec(iv));
        byte[] plainText = cipher.doFinal(cipherTextBytes);
        return new String(plainText);
    }

    /**
     * An MD5 digest is 16 bytes, and Arrays.copyOf pads it with zero bytes to the 24 that DESede
     * expects.
     */
    public SecretKey getSecreteKey(String encKey) throws Exception {
        byte[] digestOfPassword = MessageDigest.getInstance("md5").digest(encKey.getBytes(StandardCharsets.UTF_8));
        byte[] keyBytes = Arrays.copyOf(digestOfPassword, 24);
        SecretKey key = new SecretKeySpec(keyBytes, "DESede");
        return key;
    }

    /**
     * Needs an even-length string, because an odd length makes charAt(i + 1) throw; for example,
     * "0AFF" gives {0x0A, (byte)0xFF}.
     */
    public byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];

        for(int i = 0; i < len; i += 2) {
            data[i / 2] = (byte)((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }

        return data;
    }

    /**
     * Writes two uppercase digits per byte, masking with 255 to undo sign extension, so (byte)-1
     * becomes "FF".
     */
    public String byteArrayToHexString(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];

        for(int j = 0; j < bytes.length; ++j) {
            int v = bytes[j] & 255;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 15];
        }

        return new String(hexChars);
    }

    /**
     * The output is not fixed-width: '\n' becomes "a" rather than "0a", so convertHexToString only
     * reverses it for chars from 0x10 to 0xFF.
     */
    public String convertStringToHex(String str) {
        char[] chars = str.toCharArray();
        StringBuilder hex = new StringBuilder();
        char[] charArray = chars;
        int charCount = chars.length;

        for(int i = 0; i < charCount; ++i) {
            char aChar = charArray[i];
            hex.append(Integer.toHexString(aChar));
        }

        return hex.toString();
    }

    /**
     * Reads two hex digits at a time; a trailing odd digit is ignored.
     */
    public String convertHexToString(String hex) {
        StringBuilder sb = new StringBuilder();
        StringBuilder temp = new StringBuilder();

        for(int i = 0; i < hex.length() - 1; i += 2) {
            String output = hex.substring(i, i + 2);
            int decimal = Integer.parseInt(output, 16);
            sb.append((char)decimal);
            temp.append(decimal);
        }

        return sb.toString();
    }
    /**
     * Uppercase digit table read by byteArrayToHexString.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
}
