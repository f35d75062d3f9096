package eid.common;

/**
 * 提供各种加解密算法接口类
 */
public class CryptoUtils {
	
		
	/**
	 * 利用HMACSHA1签名算法，生成签名字节数据
	 * 
	 * @param explicit
	 *            签名原幂文
	 * @param key
	 *            签名密钥
	 * @return 签名字节数据
	 */
	public static byte[] createHMACSHA1(byte[] explicit, byte[] key) {
		byte[] byteHMAC = null;
		HmacStrategy hmacStrategy = new HmacStrategy(HmacA.HMAC_SHA1, explicit,
				null, key);
		try {
			byteHMAC = UseCryptoStrategy.createSign(hmacStrategy);
		} catch (CryptoException ex) {
			ex.printStackTrace();
		}
		return byteHMAC;
	}

   
    /**
	 * 利用HMACSHA1签名算法，生成签名验签名字节数据
	 * 
	 * @param explicit
	 *            签名原幂文
	 * @param sign
	 * 			  签名字节数据		             
	 * @param key
	 *            签名密钥
	 * @return 验签结果
	 */
	public static boolean verifyHMACSHA1(byte[] explicit,byte[] sign,byte[] key) {
		HmacStrategy hmacStrategy = new HmacStrategy(HmacA.HMAC_SHA1, explicit,
				sign, key);
		boolean flag =false;
		try {
			flag = UseCryptoStrategy.verifySign(hmacStrategy);
		} catch (CryptoException ex) {
			ex.printStackTrace();
		}
		return flag;	
	}
 
	
	

	/**
	 * 利用SM4加密算法，生成加密签名字节数据(使用PKCS5填充算法)
	 *
	 * @param explicit
	 *            原文
	 * @param key
	 *            加密密钥
	 * @return 加密字节
	 */
	public static byte[] encryptSM4ECBPKCS5(byte[] explicit, byte[] key) {
		byte[] encryptBuffer = null;
		SM4Strategy sm4Strategy = new SM4Strategy(
				SM4A.SM4_ECB_PKCS5PADDING, explicit, null, key);
		try {
			encryptBuffer = UseCryptoStrategy.encrypt(sm4Strategy);
		} catch (CryptoException ex) {
			ex.printStackTrace();
		}
		return encryptBuffer;
	}
	
	
	
	/**
	 * 利用SM4加密算法，生成加密签名字节数据
	 *
	 * @param explicit
	 *            原文
	 * @param key
	 *            加密密钥
	 * @return 加密字节
	 */
	public static byte[] encryptSM4ECB(byte[] explicit, byte[] key) {
		byte[] encryptBuffer = null;
		SM4Strategy sm4Strategy = new SM4Strategy(
				SM4A.SM4_ECB_NOPADDING, explicit, null, key);
		try {
			encryptBuffer = UseCryptoStrategy.encrypt(sm4Strategy);
		} catch (CryptoException ex) {
			ex.printStackTrace();
		}
		return encryptBuffer;
	}
	
	
	/**
	 * 利用SM4加密算法，生成解密字节数据(使用PKCS5填充算法)
	 * 
	 * @param cipher
	 *            密文
	 * @param key
	 *            解密密钥
	 * @return 解密字节
	 */
	public static byte[] decryptSM4ECBPKCS5(byte[] cipher, byte[] key) {
		byte[] decryptBuffer = null;
		SM4Strategy sm4Strategy = new SM4Strategy(
				SM4A.SM4_ECB_PKCS5PADDING, null, cipher, key);
		try {
			decryptBuffer = UseCryptoStrategy.decrypt(sm4Strategy);
		} catch (CryptoException ex) {
			ex.printStackTrace();
		}
		return decryptBuffer;
	}

}
