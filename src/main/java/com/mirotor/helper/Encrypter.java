/*
 * Encrypts strings to bytes and decrypts them back with triple DES (DESede) in CBC mode. The key
 * and IV are built once in the constructor from the given strings and are shared by both methods.
 * Failures are caught and printed, and the methods then return null instead of throwing.
 */
package com.mirotor.helper;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Encrypter
{
    private IvParameterSpec iv;
    private SecretKey key;

    public Encrypter(String encryptionKey, String encryptionIV)
    {
        byte[] arrayBytes;

        try
        {
            arrayBytes = encryptionKey.getBytes(StandardCharsets.UTF_8);

            // DESedeKeySpec takes the first 24 bytes of the UTF-8 key and throws when there are
            // fewer; the exception is caught, key stays null, and later encrypt or decrypt calls
            // return null.
            DESedeKeySpec keySpec = new DESedeKeySpec(arrayBytes);

            SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
            key = factory.generateSecret(keySpec);
            // CBC with DESede needs an 8-byte IV; any other length makes cipher.init throw in the
            // methods below, which then return null.
            iv = new IvParameterSpec(encryptionIV.getBytes());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public byte[] encryptByte(String plainText)
    {
        byte[] encryptedByte = null;

        try
        {
            Cipher cipher = Cipher.getInstance("DESede/CBC/ZeroBytePadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);

            // A null input gives null without encrypting anything.
            if (plainText == null)
                return null;

            encryptedByte = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return encryptedByte;
    }

    public String decryptByte(byte[] b)
    {
        byte[] decryptedByte;

        try
        {
            Cipher cipher = Cipher.getInstance("DESede/CBC/ZeroBytePadding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);

            if (b == null)
                return null;

            decryptedByte = cipher.doFinal(b);

            // Strip only the trailing zero byte padding
            String text = new String(decryptedByte, StandardCharsets.UTF_8);
            int end = text.length();
            // Because all trailing zero characters are removed, a plaintext that itself ended in
            // '\0' comes back without them.
            while (end > 0 && text.charAt(end - 1) == '\0')
                end--;
            return text.substring(0, end);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
