/*
 * Computes HMAC over SM3 by hand. getInstance accepts only the prefix Hmac followed by SM3 in any
 * case. init builds the 64-byte inner and outer pads from the key, and doFinal returns SM3(opad ||
 * SM3(ipad || msg)). init must run before doFinal, because doFinal reads the ipad and opad fields;
 * one init serves any number of doFinal calls.
 */
package eid.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**     
 * hmac算法组件类  	
 */
public class HmacAlg {
	
	private static final String HMAC = "Hmac";  
	
	private static final int HMACSM3 = 1;
	
	private static final String SM3 = "sm3";
	
	private int hashAlg = HMACSM3;
	
	private byte[] ipad;
	
	private byte[] opad;
	
	private HmacAlg(int hashAlg) {  
		this.hashAlg = hashAlg;
    }
	
	/**    
	 * 获取HmacAlg实例  
	 * @param algorithm    
	 * @return
	 * @throws NoSuchAlgorithmException    
	 */  
	public static HmacAlg getInstance(String algorithm) 
	throws NoSuchAlgorithmException {
		
		if (algorithm == null || "".equals(algorithm)) { 
			throw new IllegalArgumentException("missing algorithm");
		}
 
		// Drops the four-character Hmac prefix, so HmacSM3 yields SM3; a name shorter than the
		// prefix throws StringIndexOutOfBoundsException.
		String hash = algorithm.substring(HMAC.length());
		
		int hashAlg = 0;
		if (SM3.equalsIgnoreCase(hash)) { 
			hashAlg = HMACSM3;
		} 
		else {
			throw new NoSuchAlgorithmException(algorithm + " not found");
		}
		
		return new HmacAlg(hashAlg);
	}
	   
	/**    
	 * 初始化密钥   
	 * @param key
	 * @throws Exception    
	 */  
	public void init(byte[] key) throws Exception{ 
		byte[] ipad = new byte[64];
		byte[] opad = new byte[64];
		
		// 64 is the SM3 block size: longer keys are first hashed down to 32 bytes, and shorter
		// ones are zero-padded by the copies below.
		if (key.length > 64) { //key大于64字节，则进行摘要处理
			key = messageDigest(key);
		}
		
		Arrays.fill(ipad, (byte)0);
		Arrays.fill(opad, (byte)0);
		
		/** 填充明文key到ipad和opad */
		System.arraycopy(key, 0, ipad, 0, key.length);
		System.arraycopy(key, 0, opad, 0, key.length);
		
		/** 异或 */
		for(int i=0;i<64;i++) {
			// 0x36 and 0x5c are the standard HMAC inner and outer pad bytes, applied across all 64
			// bytes including the zero padding.
			ipad[i] ^= 0x36;
			opad[i] ^= 0x5c;
		}
	
		this.ipad = ipad;
		this.opad = opad;
	}
	
	/**    
	 * 对消息进行摘要计算
	 * @param msg
	 * @return
	 * @throws Exception   
	 */
	public byte[] doFinal(byte[] msg) throws Exception {

		byte[] tdig = messageDigest(toByteArray(ipad,msg));

		return messageDigest(toByteArray(opad,tdig));
	}
	 
	private byte[] messageDigest(byte[] msg) throws Exception {
		
		byte[] digestBuffer = null;
		
		switch (hashAlg) {
		case HMACSM3:
			digestBuffer = sm3(msg);
			break;
		}
		
		return digestBuffer;
	}
	  
	private byte[] sm3(byte[] msg) throws Exception {
		  
		SM3Alg sm3 = SM3Alg.getInstance();
		
		return sm3.digest(msg);
	}
	  
	private static byte[] toByteArray(byte[] b1, byte[] b2) {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try {
			baos.write(b1);
			baos.write(b2);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return baos.toByteArray();
	}
}
