/*
 * Supplies the inputs AesStringDecoder needs: the IV-plus-ciphertext table, a 16-byte key builder,
 * and a repeating-key XOR applied as the final step. The XOR overwrites the array it is given and
 * returns that same array.
 */
package app.crypto;

import java.io.UnsupportedEncodingException;

final class KeyMaterial {

    // 16-byte IV followed by the AES-CBC ciphertext
    static final byte[] keyData = new byte[] {
            (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
            (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
            (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
            (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
            (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};

    /**
     * Returns a new array each time, so callers may modify it freely. Each byte becomes its
     * bitwise complement; for example 0x0F becomes 0xF0.
     */
    static final byte[] deriveKey() {
        final byte[] myKey = new byte[] {(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};

        for (int i = 0; i < 16; i++) {
            myKey[i] = (byte) ((~myKey[i]) & 0xff);
        }

        return myKey;
    }


    /**
     * With a key of length n, input byte i is XORed with key byte i mod n. The input array itself
     * is changed, and an empty input comes back unchanged.
     */
    static final byte[] xorWithKey(final byte[] bytesToProcess) throws UnsupportedEncodingException {
        final byte[] byteKey = Integer.toString(10201, 16).toUpperCase().getBytes("UTF-8");

        for (int inpos = 0, keypos = 0; inpos < bytesToProcess.length; inpos++) {
            // XOR The input bytes
            bytesToProcess[inpos] = (byte) (bytesToProcess[inpos] ^ byteKey[keypos++]);

            // Loop keypos back around to zero if needed:
            if (keypos == byteKey.length) {
                keypos = 0;
            }
        }

        return bytesToProcess;
    }

}
