/*
 * Checks that EncryptionUtil round-trips bytes: a generated key encrypts data into different bytes
 * and decrypts them back to the original.
 */
package com.solralio.cegp.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class EncryptionUtilTest {

    @Test
    public void decryptGivesBackWhatEncryptTook() throws Exception {
        final EncryptionUtil util = new EncryptionUtil(192);
        final SecretKey key = util.generateKey();
        // 192 bits over 8 is 24 bytes, so generateKey follows the size given to the constructor.
        assertEquals(24, key.getEncoded().length);
        final byte[] data = "some secret data".getBytes(StandardCharsets.UTF_8);
        final byte[] encrypted = util.encrypt(data, key);
        assertFalse(Arrays.equals(data, encrypted));
        // Decrypts with a SecretKeySpec rebuilt from the raw bytes, the same form
        // SecurityVaultImpl.init passes on.
        assertArrayEquals(data, util.decrypt(encrypted, new SecretKeySpec(key.getEncoded(), EncryptionUtil.AES)));
    }
}
