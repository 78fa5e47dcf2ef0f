package com.clj.fastble.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 数据加密解密
 */
public interface IMsgCrypto {
	/**
	 * 对数据加密
	 */
	public byte[] bleEncryptText(byte[] bleText) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

	/**
	 * 对数据解密
	 */
	public byte[] bleDecryptText(byte[] byteText) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

	/**
	 * 加密发送时的最大数据长度
	 */
	public int maxLen();
}
