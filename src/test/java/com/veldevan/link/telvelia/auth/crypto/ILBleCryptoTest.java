/*
 * Plays the device side of the key exchange: it gives ILBleCrypto the hex of a fresh Curve25519
 * public key. It then checks that the returned app public key and the device's private key reach a
 * shared secret that opens the app's secret text and carries chunks both ways.
 */
package com.veldevan.link.telvelia.auth.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.clj.fastble.utils.HexUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.curve25519.Curve25519;
import org.whispersystems.curve25519.Curve25519KeyPair;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's side of the ECDH exchange, checked by a device that holds its own key pair.
 */
@RunWith(RobolectricTestRunner.class)
public class ILBleCryptoTest {

    /**
     * Keys AES-128 with the first 16 bytes of the 32-byte agreement, under an all-zero IV and
     * PKCS5 padding; both round trips agree only if ILBleCrypto uses the same setup.
     */
    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }

    @Test
    public void deviceDerivesTheSameKeyAndReadsTheAppSecret() throws Exception {
        Curve25519 curve = Curve25519.getInstance(Curve25519.BEST);
        Curve25519KeyPair device = curve.generateKeyPair();

        ILBleCrypto crypto = new ILBleCrypto();
        ILBleCrypto.AppCryptoBean bean = crypto.appCreateECDHPair(HexUtil.encodeHexStr(device.getPublicKey()));

        byte[] shared = curve.calculateAgreement(bean.getAppPublicKey(), device.getPrivateKey());
        byte[] secret = aes(Cipher.DECRYPT_MODE, shared, bean.getAppSecretText());
        // The opened secret is 34 bytes, and its first 32 must be the app's own public key.
        assertEquals(32 + 2, secret.length);
        assertArrayEquals(bean.getAppPublicKey(), Arrays.copyOf(secret, 32));

        byte[] chunk = "fifteen bytes!!".getBytes();
        // Fifteen bytes plus one byte of PKCS5 padding fill exactly one 16-byte block, so maxLen
        // is the longest chunk that still travels as a single block.
        assertEquals(crypto.maxLen(), chunk.length);
        byte[] sent = crypto.bleEncryptText(chunk);
        assertEquals(16, sent.length);
        assertArrayEquals(chunk, aes(Cipher.DECRYPT_MODE, shared, sent));
        assertArrayEquals(chunk, crypto.bleDecryptText(aes(Cipher.ENCRYPT_MODE, shared, chunk)));
    }
}
