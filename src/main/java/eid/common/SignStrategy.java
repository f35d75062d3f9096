package eid.common;

/**
 * 对信息和签名的操作。
 * 
 */
public abstract class SignStrategy {
	
	/** 待签名消息 或 待验签原文 **/
	protected byte[] explicit;
	
	/** 待验签的签名**/
	protected byte[] cipher;
	
	
	public SignStrategy(byte[] explicit,byte[] cipher)
	{
		this.explicit = explicit;
		this.cipher = cipher;
	}

	/**
	 * 为信息签名
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] createSign() throws CryptoException;
	
	/**
	 * 验证签名
	 * @return
	 * @throws CryptoException
	 */
	public abstract boolean verifySign() throws CryptoException;

}
