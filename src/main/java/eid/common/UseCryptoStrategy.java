package eid.common;

/**
 * 签名及加解密策略的调用入口
 * 
 */
public class UseCryptoStrategy {

	/**
	 * 对数字信息进行数字签名。
	 * 
	 * @param ss
	 * @return
	 * @throws CryptoException
	 */
	public static byte[] createSign(SignStrategy ss) throws CryptoException {
		return ss.createSign();
	}

	/**
	 * 对数字信息进行数字验签。
	 * 
	 * @param ss
	 * @return
	 * @throws CryptoException
	 */
	public static boolean verifySign(SignStrategy ss) throws CryptoException {
		return ss.verifySign();
	}

	/**
	 * 对数字信息进行加密。
	 * 
	 * @param ss
	 * @return
	 * @throws CryptoException
	 */
	public static byte[] encrypt(SecrecyStrategy ss) throws CryptoException {
		return ss.encrypt();
	}

	/**
	 * 对数字信号进行解密。
	 * 
	 * @param ss
	 * @return
	 * @throws CryptoException
	 */
	public static byte[] decrypt(SecrecyStrategy ss) throws CryptoException {
		return ss.decrypt();
	}

}
