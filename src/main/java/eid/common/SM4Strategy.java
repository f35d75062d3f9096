/*
 * Encrypts explicit or decrypts cipher with SM4 through SM4Alg, using the SM4A value's meaning as
 * the transformation name. Each call checks its inputs, creates a fresh SM4Alg, initialises it for
 * that one direction and runs doFinal, so an instance keeps no cipher state between calls. Any
 * failure inside SM4Alg is printed and rethrown as a CryptoException that names the algorithm.
 */
package eid.common;

import java.text.MessageFormat;

import javax.crypto.Cipher;

/**
 * 国产算法SM4加密解密方法硬编码
 * 
 */
public class SM4Strategy extends SecrecyStrategy {
	
	
	private SM4A algorithm;
	
	private byte[] key;
	
	public SM4Strategy(SM4A pAlgorithm, byte[] pExplicit, byte[] pCipher,
			byte[] pKey) {
		super(pExplicit, pCipher);
		algorithm = pAlgorithm;
		key = pKey;
	}
	
	
	@Override
	public byte[] encrypt() throws CryptoException {
		if (algorithm == null) {
			throw new CryptoException(MessageFormat.format(
					" Exception :  {0} is null or empty .", "algorithm"));
		}

		// Encryption reads only explicit, so cipher may be null, as CryptoUtils passes it.
		if (explicit == null || explicit.length < 1) {
			throw new CryptoException(MessageFormat.format(
					" Exception :  {0} is null or empty .", "explicit"));
		}

		if (key == null || key.length < 1) {
			throw new CryptoException(MessageFormat.format(
					" Exception :  {0} is null or empty .", "key"));
		}

		byte[]  encryptBuffer;
	
		try {
			SM4Alg sm4 = SM4Alg.getInstance(algorithm.getMeaning());

			// 初始化为加密模式
			sm4.init(Cipher.ENCRYPT_MODE, key);

			encryptBuffer = sm4.doFinal(explicit);
			
		} catch (Exception e) {

			e.printStackTrace();

			throw new CryptoException(MessageFormat.format(
					" Exception : Error during doing {0} encrypt.",
					algorithm.getMeaning()));
		}
	
		return encryptBuffer;		
	}

	@Override
	public byte[] decrypt() throws CryptoException {
		if (algorithm == null) {
			throw new CryptoException(MessageFormat.format(
					" Exception :  {0} is null or empty .", "algorithm"));
		}

		// Decryption reads only cipher, so explicit may be null.
		if (cipher == null || cipher.length < 1) {
			throw new CryptoException(MessageFormat.format(
					" Exception :  {0} is null or empty .", "cipher"));
		}

		if (key == null || key.length < 1) {
			throw new CryptoException(MessageFormat.format(
					" Exception :  {0} is null or empty .", "key"));
		}

		byte[]  decryptBuffer ;
		
		try {
			SM4Alg sm4 = SM4Alg.getInstance(algorithm.getMeaning());

			// 初始化为解密模式
			sm4.init(Cipher.DECRYPT_MODE, key);
			
			decryptBuffer = sm4.doFinal(cipher);

		} catch (Exception e) {

			e.printStackTrace();

			throw new CryptoException(MessageFormat.format(
					" Exception : Error during doing {0} decrypt.",
					algorithm.getMeaning()));
		}

		return decryptBuffer;
	}
	
	
	
	
}
