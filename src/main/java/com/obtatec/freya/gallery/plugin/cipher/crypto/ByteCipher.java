package com.obtatec.freya.gallery.plugin.cipher.crypto;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * In-place, length-preserving byte cipher of the safe box (callers pass SafeBox.DEFAULT_KEY).
 * <p>
 * AES in counter mode: the AES key is the first 16 bytes of SHA-256(key), the counter starts at 0
 * on every call. So the transform of byte {@code off + i} depends only on {@code i} and the key,
 * and {@link #decrypt} is the same operation as {@link #encrypt}. Callers rely on this: files are
 * processed in separate 1 MiB chunks after the 148-byte header, cached thumbnails and the stored
 * pattern and answer are processed whole.
 */
public final class ByteCipher {
    private static final String TAG = "ByteCipher";

    private ByteCipher() {
    }

    /** Encrypts {@code len} bytes of {@code data} starting at {@code off}, in place. */
    public static void encrypt(byte[] data, int off, int len, byte[] key) {
        apply(data, off, len, key);
    }

    /** Inverts {@link #encrypt(byte[], int, int, byte[])} for the same offset, length and key. */
    public static void decrypt(byte[] data, int off, int len, byte[] key) {
        apply(data, off, len, key);
    }

    /** Encrypts the whole array in place. */
    public static void encrypt(byte[] data, byte[] key) {
        encrypt(data, 0, data.length, key);
    }

    /** MD5 digest of data, or null when the digest is not available. */
    public static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            Log.w(TAG, "no MD5", e);
            return null;
        }
    }

    private static void apply(byte[] data, int off, int len, byte[] key) {
        if (len <= 0) {
            return;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key);
            SecretKeySpec aesKey = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(new byte[16]));
            // Cipher.doFinal is copy-safe: input and output may share the array.
            int done = cipher.doFinal(data, off, len, data, off);
            if (done != len) {
                throw new GeneralSecurityException("short output " + done + " of " + len);
            }
        } catch (GeneralSecurityException e) {
            // Leaving the bytes as they are would store plain data as if it were encrypted.
            throw new IllegalStateException("cipher failed", e);
        }
    }
}
