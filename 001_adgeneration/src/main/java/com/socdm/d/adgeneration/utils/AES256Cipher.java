/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using a key and
 * initialization vector that the caller supplies. Each call builds its own cipher, so the two
 * static methods share no state. Each caught checked failure is printed and turned into an empty
 * result instead of an exception.
 */
package com.socdm.d.adgeneration.utils;

import android.annotation.SuppressLint;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Cipher {

    @SuppressLint("TrulyRandom")
    public static byte[] encrypt(byte[] ivBytes, byte[] keyBytes, byte[] target) {
        // The result starts empty, so any caught failure returns a zero-length array. With PKCS5
        // padding a real ciphertext is never empty: a 5-byte input gives 16 bytes, and a 16-byte
        // input gives 32.
        byte[] crypted = new byte[0];
        // The IV must be 16 bytes and the key 16, 24 or 32 bytes; other lengths fail at init and
        // yield the empty array.
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            crypted = cipher.doFinal(target);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return crypted;
    }

    public static byte[] decrypt(byte[] ivBytes, byte[] keyBytes, byte[] crypted) {
        // Decryption needs the same key and IV that were used to encrypt; a wrong key usually
        // shows up as a padding failure and an empty array.
        byte[] decrypted = new byte[0];
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            decrypted = cipher.doFinal(crypted);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return decrypted;
    }
}
