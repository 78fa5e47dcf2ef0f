/*
 * Runs the app side of an X25519 key exchange with a BLE device, then encrypts and decrypts
 * messages with the resulting key. appCreateECDHPair must run first: it makes a fresh key pair,
 * derives sharedKey from the device public key, and builds the encrypted secret that goes back to
 * the device. bleEncryptText and bleDecryptText reuse that sharedKey through PrototypeHelper's
 * AES-CBC methods, so calling them earlier passes a null key and they throw.
 */
package com.veldevan.link.telvelia.auth.crypto;

import com.clj.fastble.crypto.IMsgCrypto;
import com.clj.fastble.utils.HexUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.whispersystems.curve25519.Curve25519KeyPair;

public class ILBleCrypto implements IMsgCrypto {
    private byte[] appPublicKey;// App端公钥（用于发送给设备）
    private byte[] encryptedSecret;// App端密文（用于发送给设备）

    /**
     * Replaced on every appCreateECDHPair call. The agreement gives 32 bytes, of which the AES
     * helpers use only the first 16.
     */
    private byte[] sharedKey;// 共享密钥， 加解密都用这个key
    private static final int MAX_LEN = 15;

    public AppCryptoBean appCreateECDHPair(String sbPublicKey) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // 获取密钥对，做ECDH密钥交换
        Curve25519KeyPair app = SecretHelper.getCurve25519KeyPairDefault();
        // The private key stays local to this call; only the derived sharedKey is kept.
        byte[] MSa = app.getPrivateKey();
        appPublicKey = app.getPublicKey();
        String mPa = HexUtil.encodeHexStr(appPublicKey);
        // sbPublicKey is the device public key as hex text. If it is null, this throws after
        // appPublicKey has already been replaced.
        sharedKey = SecretHelper.getCurve25519Key(HexUtil.decodeHex(sbPublicKey.toCharArray()), MSa);

        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        byte[] Na = new byte[2];
        random.nextBytes(Na);// 随机数

        StringBuilder secretStr = new StringBuilder();

        // 拼接加密字符串为： app公钥+2字节随机数
        secretStr.append(mPa);
        // Joining the two hex strings and decoding them yields the raw bytes in order: 32
        // public-key bytes and then 2 random bytes, 34 in all. PKCS5 padding grows that to 48
        // bytes of ciphertext.
        secretStr.append(HexUtil.encodeHexStr(Na));
        // AES加密拼接的字符串
        encryptedSecret = PrototypeHelper.AES128EncryptCBC(sharedKey,
                HexUtil.decodeHex(secretStr.toString().toCharArray()));

        System.out.println("Na(随机数) = " + HexUtil.encodeHexStr((Na)) + "\n mPa( Public Key) =" + mPa
                + " , sapp= " + HexUtil.encodeHexStr(encryptedSecret));


        // Returns the arrays held in the fields, so the caller and this object share them.
        return new AppCryptoBean(encryptedSecret, appPublicKey);
    }

    @Override
    public byte[] bleDecryptText(byte[] cipherText) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        return PrototypeHelper.AES128DecryptCBC(sharedKey, cipherText);
    }

    @Override
    public byte[] bleEncryptText(byte[] plainBytes) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        return PrototypeHelper.AES128EncryptCBC(sharedKey, plainBytes);
    }


    @Override
    public int maxLen() {
        return MAX_LEN;
    }

    public static class AppCryptoBean {
        private final byte[] secretText;
        private final byte[] publicKey;

        public AppCryptoBean(byte[] secretText, byte[] publicKey) {
            this.secretText = secretText;
            this.publicKey = publicKey;
        }

        public byte[] getAppPublicKey() {
            return publicKey;
        }

        public byte[] getAppSecretText() {
            return secretText;
        }

    }


}
