/*
 * Recovers a text value from the byte table in KeyMaterial. decodeSecret passes the table to
 * decryptPayload, which takes the first 16 bytes as the IV, adjusts a freshly derived 16-byte key,
 * and decrypts the remaining bytes with AES/CBC/PKCS5Padding. The plaintext then goes through
 * KeyMaterial.xorWithKey and is read as UTF-8. Every cipher or encoding failure reaches the caller
 * as a checked exception.
 */
package app.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesStringDecoder {

    private static byte[] decryptPayload(byte[] byData) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The input must hold at least 16 bytes. The bytes after the IV must be a whole number of
        // 16-byte AES blocks, or doFinal throws IllegalBlockSizeException.
        final byte[] byIv = Arrays.copyOfRange(byData, 0, 16);
        // deriveKey builds a new array on every call, so the in-place XOR below changes only this
        // local copy.
        final byte[] key = KeyMaterial.deriveKey();

        // Built the same way as the repeating key in KeyMaterial.xorWithKey.
        final String pubKeyStr = Integer.toString(10201, 16);

        final byte[] pubKeyStrBytes = pubKeyStr.toUpperCase().getBytes("UTF-8");

        // Only the first min(key length, string length) key bytes are altered. The key stays 16
        // bytes long, so AES uses a 128-bit key.
        final int l = Math.min(key.length, pubKeyStrBytes.length);
        for (int i = 0; i < l; i++) {
            // Each key byte is XORed with the bitwise complement of the matching string byte;
            // masking with 0xff before the cast leaves the low 8 bits unchanged.
            key[i] ^= (byte) ((~pubKeyStrBytes[i]) & 0xff);
        }
        final SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        final IvParameterSpec ivSpec = new IvParameterSpec(byIv);
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        // decrypt the response, skip first 16 bytes, which is IV vector
        return cipher.doFinal(byData, 16, byData.length - 16);
    }

    /**
     * Nothing is cached, so each call decrypts again. xorWithKey overwrites the array that
     * decryptPayload returns before it is turned into a String.
     */
    public static final String decodeSecret() throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return new String(KeyMaterial.xorWithKey(decryptPayload(KeyMaterial.keyData)), "UTF8");
    }

}
