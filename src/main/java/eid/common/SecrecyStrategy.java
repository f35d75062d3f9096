package eid.common;

public abstract class SecrecyStrategy {
	
	/** 待加密消息 **/
	protected byte[] explicit;
	
	/** 待解密密文**/
	protected byte[] cipher;
	
	
	public SecrecyStrategy(byte[] pExplicit,byte[] pCipher)
	{
		explicit = pExplicit;
		cipher = pCipher;
	}

	/**
	 * 加密信息
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] encrypt() throws CryptoException;
	
	/**
	 * 解密密文
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] decrypt() throws CryptoException;

}
