/*
 * Static helpers for symmetric encryption, HMAC, hashing, lock scoping and Unix time. The
 * byte-array AES128 methods take a raw key cut to 16 bytes and a fixed IV, and ILBleCrypto uses
 * them for BLE messages. The String-keyed AES methods hash the key with SHA-256 and exchange
 * Base64 text. Each decrypt method reverses only its matching encrypt method with the same key and
 * IV convention.
 */
package com.veldevan.link.telvelia.auth.crypto;

import android.util.Base64;
import android.util.Log;

import java.io.Closeable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Crypto, locking and time helpers. */
public final class PrototypeHelper {

  private static final Random random = new Random(System.nanoTime());

  /* Algorithm-related helpers. */
  /**
   * AES-128 decryption with CBC mode and PKCS5 padding.
   *
   * @param key Key, 16 bytes only
   * @param ciphertext Ciphertext
   * @return Plaintext
   * @throws InvalidKeyException If Invalid Key
   * @throws NoSuchAlgorithmException If AES-128 Block Cipher not found.
   * @throws NoSuchPaddingException If PKCS5 Padding not supported.
   * @throws InvalidAlgorithmParameterException If Invalid Algorithm Parameter
   * @throws BadPaddingException If Bad Padding
   * @throws IllegalBlockSizeException If Illegal Block Size
   */
  public static byte[] AES128DecryptCBC(byte[] key, byte[] ciphertext)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
          BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    // A longer key keeps only its first 16 bytes, so a 32-byte X25519 secret becomes AES-128 with
    // bytes 0 to 15. A key under 16 bytes passes through unchanged, and init then throws
    // InvalidKeyException.
    if(key.length>16){
      key = Arrays.copyOfRange(key, 0, 16);
    }
    SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

    Cipher cipher;
    cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    // A new 16-byte array holds only zero bytes; this matches the IV that AES128EncryptCBC(key,
    // plaintext) uses, so the two round-trip.
    byte[] iv = new byte[16];
    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));

    // Input whose length is not a multiple of 16 gives IllegalBlockSizeException. A wrong key or
    // altered data usually shows up as BadPaddingException.
    return cipher.doFinal(ciphertext);
  }

  /**
   * AES-128 encryption with CBC mode and PKCS5 padding.
   *
   * @param key Key, 16 bytes only
   * @param plaintext Plaintext
   * @return Ciphertext
   * @throws InvalidKeyException If Invalid Key
   * @throws NoSuchAlgorithmException If AES-128 Block Cipher not found.
   * @throws NoSuchPaddingException If PKCS5 Padding not supported.
   * @throws InvalidAlgorithmParameterException If Invalid Algorithm Parameter
   * @throws BadPaddingException If Bad Padding
   * @throws IllegalBlockSizeException If Illegal Block Size
   */
  public static byte[] AES128EncryptCBC(byte[] key, byte[] plaintext)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
          BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    // Same all-zero IV as AES128DecryptCBC builds.
    byte[] defaultIV = new byte[16];
    return AES128EncryptCBC(key, plaintext, defaultIV);
  }

  /**
   * AES-128 encryption with CBC mode and PKCS5 padding.
   *
   * @param key Key, 16 bytes only
   * @param plaintext Plaintext
   * @param iv Initialization vector
   * @return Ciphertext
   * @throws InvalidKeyException If Invalid Key
   * @throws NoSuchAlgorithmException If AES-128 Block Cipher not found.
   * @throws NoSuchPaddingException If PKCS5 Padding not supported.
   * @throws InvalidAlgorithmParameterException If Invalid Algorithm Parameter
   * @throws BadPaddingException If Bad Padding
   * @throws IllegalBlockSizeException If Illegal Block Size
   */
  public static byte[] AES128EncryptCBC(byte[] key, byte[] plaintext, byte[] iv)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
          BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    // Same 16-byte cut as in decryption. iv must be exactly 16 bytes, or init throws
    // InvalidAlgorithmParameterException.
    if(key.length>16){
      key = Arrays.copyOfRange(key, 0, 16);
    }
    SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

    Cipher encryptCipher;
    encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    encryptCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
    // PKCS5 always adds 1 to 16 bytes, so 34 bytes of plaintext become 48 and 32 bytes also become
    // 48.
    return  encryptCipher.doFinal(plaintext);
  }

  /**
   * The AES key is the 32-byte SHA-256 digest of sKey's UTF-8 bytes, so this is AES-256 whatever
   * the length of sKey. The same bytes, unhashed, are the IV, so sKey must encode to exactly 16
   * bytes (a 16-character ASCII string, say), or init throws. Reverses AESEncrypt.
   */
  public static String AESDecrypt(String sKey, String sSrc) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
    // Flag 0 is Base64.DEFAULT, which accepts the line breaks that AESEncrypt output contains.
    byte[] raw = Base64.decode(sSrc,0);
    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
    messageDigest.update(sKey.getBytes(StandardCharsets.UTF_8));
    byte[] sKeyDigest = messageDigest.digest();
    SecretKeySpec skeySpec = new SecretKeySpec(sKeyDigest, "AES");
    Cipher cipher;
    cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(sKey.getBytes(StandardCharsets.UTF_8)));
    byte[] original = cipher.doFinal(raw);

    return new String(original, StandardCharsets.UTF_8);
  }

  /**
   * Same key and IV rules as the String overload, for ciphertext already held as bytes.
   */
  public static String AESDecrypt(String sKey, byte[] raw) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
    messageDigest.update(sKey.getBytes("utf-8"));
    byte[] sKeyDigest = messageDigest.digest();
    SecretKeySpec skeySpec = new SecretKeySpec(sKeyDigest, "AES");
    Cipher cipher;
    cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(sKey.getBytes("utf-8")));
    byte[] original = cipher.doFinal(raw);

    return new String(original, "utf-8");
  }
  /**
   * ECB takes no IV. The key is the raw UTF-8 bytes of key, not a hash, so it must be 16, 24 or 32
   * bytes, or init throws InvalidKeyException. data is Base64 text as AESEncryptECB writes it.
   */
  public static String AESDecryptECB(String key,String data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    byte[] keyKytes = key.getBytes(StandardCharsets.UTF_8);
    SecretKeySpec secretKeySpec = new SecretKeySpec(keyKytes, "AES");
    Cipher cipher = null;
    cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
    byte[] originDataByte = Base64.decode(data,0);
    byte[] decryptTextEx = cipher.doFinal(originDataByte);
    return new String(decryptTextEx, StandardCharsets.UTF_8);
  }

  /**
   * Mirror of AESDecrypt: it uses the same hashed key and the same key-bytes IV, so sKey must be
   * 16 UTF-8 bytes. Base64.DEFAULT output wraps every 76 characters and ends with a newline.
   */
  public static String AESEncrypt(String sKey, String cleartext) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
      InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
    messageDigest.update(sKey.getBytes("utf-8"));
    byte[] sKeyDigest = messageDigest.digest();
    SecretKeySpec skeySpec = new SecretKeySpec(sKeyDigest, "AES");
    Cipher cipher;
    cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(sKey.getBytes("utf-8")));
    byte[] cipherbytes = cipher.doFinal(cleartext.getBytes("utf-8"));
    return Base64.encodeToString(cipherbytes,0);
  }

  /**
   * Bytes that are not valid UTF-8 do not come back unchanged, because both AESDecrypt overloads
   * return a UTF-8 String.
   */
  public static String AESEncrypt(String sKey, byte[] cleartext) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
          InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
    messageDigest.update(sKey.getBytes("utf-8"));
    byte[] sKeyDigest = messageDigest.digest();
    SecretKeySpec skeySpec = new SecretKeySpec(sKeyDigest, "AES");
    Cipher cipher;
    cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(sKey.getBytes("utf-8")));
    byte[] cipherbytes = cipher.doFinal(cleartext);
    return Base64.encodeToString(cipherbytes,0);
  }

  /**
   * Each 16-byte block is encrypted on its own with no IV, so for a given key the same data always
   * gives the same output. Same raw-key length rule as AESDecryptECB.
   */
  public static String AESEncryptECB(String key,String data) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    byte[] keyKytes = key.getBytes(StandardCharsets.UTF_8);
    SecretKeySpec secretKeySpec = new SecretKeySpec(keyKytes, "AES");
    Cipher cipher = null;
    cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
    byte[] originDataByte = data.getBytes("utf-8");
    byte[] decryptTextEx = cipher.doFinal(originDataByte);
    return Base64.encodeToString(decryptTextEx,0);
  }

  /**
   * Expects Base64 of a 16-byte IV followed by ciphertext, the layout encryptStringToString
   * writes. For 48 decoded bytes, bytes 0 to 15 are the IV and bytes 16 to 47 are the ciphertext.
   * Any key string works, since its SHA-256 digest is always 32 bytes.
   */
  public static String decryptStringToString(String key,String encryptedBase64String) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
    byte[] keyKytes = key.getBytes(StandardCharsets.UTF_8);
    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
    messageDigest.update(keyKytes);
    byte[] keyb = messageDigest.digest();
    SecretKeySpec keyKS  = new SecretKeySpec(keyb, "AES");
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    byte[] iv = new byte[16];
    byte[] ciphertextAndIV = Base64.decode(encryptedBase64String,0);
    // Fewer than 16 decoded bytes make this size negative, and NegativeArraySizeException is
    // thrown.
    byte[] ciphertext = new byte[ciphertextAndIV.length - 16];
    System.arraycopy(ciphertextAndIV, 0, iv, 0, iv.length);
    System.arraycopy(ciphertextAndIV, iv.length, ciphertext, 0, ciphertext.length);
    cipher.init(Cipher.DECRYPT_MODE,keyKS,new IvParameterSpec(iv));
    byte[] handlermpData = cipher.doFinal(ciphertext);
    return  new String(handlermpData, StandardCharsets.UTF_8);
  }
  /**
   * The second argument is encrypted as UTF-8 plaintext. Because init gets no IV, the provider
   * picks a random one, so the same input encrypts differently on each call.
   */
  public static String encryptStringToString(String key,String encryptedBase64String) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
    byte[] keyKytes = key.getBytes(StandardCharsets.UTF_8);
    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
    messageDigest.update(keyKytes);
    byte[] keyb = messageDigest.digest();
    SecretKeySpec keyKS  = new SecretKeySpec(keyb, "AES");
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE,keyKS);
    byte[] handlermpData = cipher.doFinal(encryptedBase64String.getBytes(StandardCharsets.UTF_8));
    byte[] iv = cipher.getIV();
    // Layout is the IV, then the ciphertext: 5 bytes of plaintext give 16 + 16 = 32 bytes before
    // Base64.
    byte[] ivData = new byte[iv.length+handlermpData.length];
    System.arraycopy(iv,0,ivData,0,iv.length);
    System.arraycopy(handlermpData,0,ivData,iv.length,handlermpData.length);
    return Base64.encodeToString(ivData,0);
  }


  /**
   * Calculate the HMAC-SHA1.
   *
   * @param key Key
   * @param data Message
   * @return HMAC value
   * @throws InvalidKeyException If Invalid Key
   * @throws NoSuchAlgorithmException If HMAC SHA-1 not available.
   */
  public static byte[] hmacsha1(byte[] key, byte[] data)
      throws InvalidKeyException, NoSuchAlgorithmException {
    // A new Mac on every call, so no state carries over between calls; the result is 20 bytes.
    Mac hmacsha1 = Mac.getInstance("HmacSHA1");
    hmacsha1.init(new SecretKeySpec(key, "HmacSHA1"));
    hmacsha1.update(data);
    return hmacsha1.doFinal();
  }

  /**
   * Calculate the HMAC-SHA256.
   *
   * @param key Key
   * @param data Message
   * @return HMAC value
   * @throws InvalidKeyException If Invalid Key
   * @throws NoSuchAlgorithmException If HMAC SHA-256 not available.
   */
  public static byte[] hmacsha256(byte[] key, byte[] data)
      throws InvalidKeyException, NoSuchAlgorithmException {
    // Same per-call Mac as hmacsha1; the result is 32 bytes.
    Mac hmacsha256 = Mac.getInstance("HmacSHA256");
    hmacsha256.init(new SecretKeySpec(key, "HmacSHA256"));
    return hmacsha256.doFinal(data);
  }

  /**
   * Calculate the SHA-256 cryptographic hash.
   *
   * @param data Message
   * @return Hash of SHA-256
   */
  public static byte[] sha256(byte[] data) {
    // Returns null instead of throwing when SHA-256 is unavailable, so callers must check for
    // null. Otherwise the result is 32 bytes.
    MessageDigest sha_256 ;
    try {
      sha_256 = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
      Log.d("TAG", "sha256: "+e.toString());
      return null;
    }
    return sha_256.digest(data);
  }

  /**
   * Calculate the SHA-1 cryptographic hash.
   *
   * @param data Message
   * @return Hash of SHA-1
   */
  public static byte[] sha1(byte[] data) {
    // Same null-on-failure rule as sha256; the result is 20 bytes.
    MessageDigest sha_1 ;
    try {
      sha_1 = MessageDigest.getInstance("SHA-1");
    } catch (NoSuchAlgorithmException e) {
      Log.d("TAG", "sha1: "+e.toString());
      return null;
    }
    return sha_1.digest(data);
  }

  /* Concurrency-related helpers. */

  /**
   * Auto closeable locking.
   *
   * @param lock ReadLock
   * @return An auto closeable locking.
   */
  public static Closeable lock(ReentrantReadWriteLock.ReadLock lock) {
    // The lock is already held when this returns; closing the result, for example in
    // try-with-resources, releases it. Each call adds one hold, so close it exactly once, on the
    // same thread.
    lock.lock();
    return lock::unlock;
  }

  /**
   * Auto closeable locking.
   *
   * @param lock WriteLock
   * @return An auto closeable locking.
   */
  public static Closeable lock(ReentrantReadWriteLock.WriteLock lock) {
    // Same pattern for the exclusive write lock.
    lock.lock();
    return lock::unlock;
  }

  /* Time-related helpers. */

  /**
   * Get UNIX timestamp.
   *
   * @return Seconds since 01/01/1970.
   */
  public static int getNowInSecoud() {
    // Integer division truncates, so 1999 ms gives 1. The int cast keeps only the low 32 bits, so
    // seconds past Integer.MAX_VALUE wrap to negative.
    return (int) (System.currentTimeMillis() / 1000L);
  }
}
