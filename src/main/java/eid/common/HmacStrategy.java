/*
 * Signs and verifies byte messages with HMAC. createSign validates algorithm, explicit and key,
 * then uses HmacAlg for HMAC_SM3 and the JCE Mac for the other HmacA values. verifySign recomputes
 * the signature through createSign and compares it with the cipher field, so here cipher holds the
 * expected signature rather than ciphertext. Failures reach callers as CryptoException.
 */
package eid.common;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacStrategy extends SignStrategy {
	

	private HmacA algorithm;
	
	private byte[] key;
	
	/**
	 * 带参构造函数
	 * @param algorithm
	 * @param explicit
	 * @param cipher
	 * @param key
	 */
	public HmacStrategy(HmacA algorithm, byte[] explicit, byte[] cipher,
			byte[] key) {
		super(explicit, cipher);
		this.algorithm = algorithm;
		this.key = key;
	}
	
	@Override
	public byte[] createSign() throws CryptoException {

		if (algorithm == null) {
			throw new CryptoException(MessageFormat.format(
					" Exception :  {0} is null or empty .", "algorithm"));
		}
		if (explicit == null || explicit.length < 1) {
			throw new CryptoException(MessageFormat.format(
					" Exception :  {0} is null or empty .", "explicit"));
		}

		if (key == null || key.length < 1) {
			throw new CryptoException(MessageFormat.format(
					" Exception :  {0} is null or empty .", "key"));
		}
		
		byte[] sig = null;
		// SM3 goes to the hand-built HmacAlg rather than to Mac.getInstance; every other value is
		// resolved by the installed provider.
		if(HmacA.HMAC_SM3.equals(algorithm)){
			try {	
				/**利用sm3实现hmac*/
				HmacAlg hmac = HmacAlg.getInstance(algorithm.getMeaning());
				hmac.init(key);
				sig = hmac.doFinal(explicit);
			}catch (NoSuchAlgorithmException e) {				
				throw new CryptoException(super.getClass().getName()
						+ " Exception : no such algorithm exception.");
			} catch (Exception e) {
				e.printStackTrace();
				throw new CryptoException(MessageFormat.format(
						" Exception : Error during doing {0} signature.",
						algorithm.getMeaning()));
			}
			
		}else{		
			try {
				// The meaning string is the JCE name; a provider without it raises
				// NoSuchAlgorithmException, which is mapped to its own message below.
				Mac mac = Mac.getInstance(algorithm.getMeaning());
				
				SecretKeySpec sks = new SecretKeySpec(key, algorithm.getMeaning());
				
				mac.init(sks);
				
				sig = mac.doFinal(explicit);
			} catch (NoSuchAlgorithmException e) {
				
				throw new CryptoException(super.getClass().getName()
						+ " Exception : no such algorithm exception.");
			} catch (InvalidKeyException e) {
				
				throw new CryptoException(super.getClass().getName()
						+ " Exception : invalid key exception.");
			} catch (Exception e) {
				e.printStackTrace();
				throw new CryptoException(MessageFormat.format(
						" Exception : Error during doing {0} signature.",
						algorithm.getMeaning()));
			}
		}	
		return sig;
	}

	@Override
	public boolean verifySign() throws CryptoException {
		boolean result = false;
		// cipher is checked first, so an empty signature fails before any HMAC is computed.
		if (cipher == null || cipher.length < 1) {
			throw new CryptoException(MessageFormat.format(
					" Exception :  {0} is null or empty .", "cipher"));
		}

		try {
			byte[] byteHMAC = createSign();
			// MessageDigest.isEqual returns false when the lengths differ and does not stop at the
			// first mismatching byte.
			result = MessageDigest.isEqual(byteHMAC, cipher);
		} catch (Exception e) {
			e.printStackTrace();
			// A CryptoException from createSign, such as an empty key, is rewrapped here as a
			// verify error, and its original message is lost.
			throw new CryptoException(MessageFormat.format(
					" Exception : Error during doing {0} verify.",
					algorithm.getMeaning()));
		}

		return result;
	}

}
