/*
 * Wraps a single Cipher. getInstance picks the transformation, init must then set the mode and an
 * SM4 key, and doFinal processes one whole buffer. A Cipher keeps state, so an instance serves one
 * thread at a time.
 */
package eid.common;

import java.security.GeneralSecurityException;
import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * sm4算法组件类，由BouncyCastle完成加解密
 */
public class SM4Alg {

	/**
	 * Passing the provider object to Cipher.getInstance needs no global provider registration.
	 */
	private static final Provider PROVIDER = new BouncyCastleProvider();

	private final Cipher cipher;

	private SM4Alg(Cipher cipher) {
		this.cipher = cipher;
	}

	public static SM4Alg getInstance(String algorithm) throws GeneralSecurityException {
		return new SM4Alg(Cipher.getInstance(algorithm, PROVIDER));
	}

	/**
	 * @param mode Cipher.ENCRYPT_MODE 或 Cipher.DECRYPT_MODE
	 */
	public void init(int mode, byte[] key) throws GeneralSecurityException {
		cipher.init(mode, new SecretKeySpec(key, "SM4"));
	}

	public byte[] doFinal(byte[] data) throws GeneralSecurityException {
		return cipher.doFinal(data);
	}
}
