/*
 * Generates AES keys of the configured size and encrypts or decrypts byte arrays with AES in CBC
 * mode with PKCS5 padding. Both directions read the IV from the aes.iv property through Config, so
 * ciphertext decrypts only with the same key and the same configured IV bytes.
 */
package com.solralio.cegp.security;

import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {
    private static final String AES_CBC = "AES/CBC/PKCS5Padding";
    public static final String AES = "AES";

    private int keySize;

    public EncryptionUtil(int keySize) {
        this.keySize = keySize;
    }

    /**
     * Key must have a size of 128,192 or 256 bits of length.
     */
    public SecretKey generateKey() throws NoSuchAlgorithmException {
        KeyGenerator kgen = KeyGenerator.getInstance(AES);
        // keySize from the constructor reaches KeyGenerator unchecked; a size the provider rejects
        // throws at this init call.
        kgen.init(keySize); // 128, 192 and 256 bits available
        return kgen.generateKey();
    }


    public byte[] encrypt(final byte[] data, final SecretKey key) throws Exception {
        final SecretKeySpec skeySpec = new SecretKeySpec(key.getEncoded(), AES);
        final Cipher cipher = Cipher.getInstance(AES_CBC);
        final String vector = Config.INSTANCE.get("aes.iv");
        // The IV is the property's bytes in the platform default charset; CBC needs exactly 16 of
        // them, or cipher init throws.
        final IvParameterSpec iv = new IvParameterSpec(vector.getBytes(Charset.defaultCharset()));
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        return cipher.doFinal(data);
    }

    public byte[] decrypt(final byte[] encryptedData, final SecretKeySpec key) throws Exception {
        final Cipher cipher = Cipher.getInstance(AES_CBC);
        final String vector = Config.INSTANCE.get("aes.iv");
        final IvParameterSpec iv = new IvParameterSpec(vector.getBytes(Charset.defaultCharset()));

        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        return cipher.doFinal(encryptedData);
    }

}
