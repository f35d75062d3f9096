package eid.common;

import java.util.UUID;

/**
 * 消息加签及加密算法接口类
 *
 */
public class MessageProtection {
	
	
	public static String genHexString(int len){
	
		String factor = null;
		
		if(len < 1){
			return factor;
		}
		
		int count = len % 16 == 0 ? len / 16 : len / 16 + 1;

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			String str = UUID.randomUUID().toString();
			str = str.replace("-", "").toUpperCase();
			sb.append(str);
		}
		
		factor = sb.toString().substring(0,len*2);
		
		return factor;
	}
	
	/**
	 * 根据安全因子明文(16进制字符)， 组装成16字节的因子明文
	 * @param securityFactor 安全因子
	 * @return 因子明文字节
	 */
	public static byte[] rebuildFactor(String securityFactor){ 
		
		byte[] factorHex = CryptoFuncUtil.hexStringToBytes(securityFactor);
		
		byte[] ret = new byte[16];
		//组装成16字节的签名因子 
		for(int i=0;i<factorHex.length;i++) {
			ret[i] = factorHex[i];
			ret[factorHex.length+i] = (byte)~factorHex[i];
		}
		
		return ret;
	}
	
	
	/**
	 * 根据安全因子及密钥来构建SM4密钥
	 * @param securityFactor
	 * @param key
	 * @return
	 */
	public static byte[] buildSM4Key(String securityFactor, String key) {
		return CryptoUtils.encryptSM4ECB(rebuildFactor(securityFactor), CryptoFuncUtil.hexStringToBytes(key));
	}
	

	
	/**
	 * 利用HMACSHA1签名算法，生成签名Base64格式签名值
	 * 
	 * @param strToSign
	 *            需要签名的字符串
	 * @param signFactor
	 *            签名因子
	 * @param key
	 *            签名密钥
	 * @return Base64签名值
	 */
	public static String createSignHMACSHA1(String strToSign, String signFactor, String key) {
		String sign = null;
		byte[] bytesToSign = CryptoFuncUtil.getStringBytes(strToSign);

		byte[] result = CryptoUtils.createHMACSHA1(bytesToSign, buildSM4Key(signFactor, key));

		if (!Converter.isEmpty(result)) {
			sign = Converter.encodeBase64ToString(result);
		}
		return sign;
	}
	
	

	/**
	 * 利用HMACSHA1签名算法，验证Base64格式签名值
	 * 
	 * @param sign
	 *             签名Base64
	 * @param strToSign
	 *            原文         
	 * @param signFactor
	 * 						    签名因子
	 * @param key
	 *           签名密钥
	 * @return 验签结果
	 */
	public static boolean verifySignHMACSHA1(String sign, String strToSign, String signFactor, String key){
		return CryptoUtils.verifyHMACSHA1(CryptoFuncUtil.getStringBytes(strToSign), Converter.decodeBase64(sign), buildSM4Key(signFactor, key));				
	}
	
	
	

	/**
	 * 利用SM4加密算法，生成加密后Base64格式的密文(使用PKCS5填充算法)
	 *
	 * @param encryptFactor
	 *            加密因子
	 * @param key
	 *            加密密钥
	 * @param strToEncrypt
	 *             明文字串
	 * @return 加密结果
	 */
	public static String encryptSM4ECBPKCS5(String strToEncrypt, String encryptFactor, String key) {
		String encryptData = null;
	
		byte[] result = CryptoUtils.encryptSM4ECBPKCS5(CryptoFuncUtil.getStringBytes(strToEncrypt), buildSM4Key(encryptFactor, key));
				
		if (!Converter.isEmpty(result)) {
			encryptData = Converter.encodeBase64ToString(result);
		}

		return encryptData;
	}


	/**
	 * 利用SM4解密算法，解密Base64格式的密文(使用PKCS5填充算法)
	 *
	 * @param encryptFactor
	 *            加密因子
	 * @param appkey
	 *            解密密钥
	 * @param strToDecrypt
	 *            Base64密文
	 * @return 解密结果
	 */
    public static String decryptSM4ECBPKCS5(String strToDecrypt, String encryptFactor, String appkey) {
		String decryptStr = null;

		byte[] result = CryptoUtils.decryptSM4ECBPKCS5(Converter.decodeBase64(strToDecrypt), buildSM4Key(encryptFactor, appkey));

		if (!Converter.isEmpty(result)) {
			decryptStr = CryptoFuncUtil.getBytesToString(result);
		}
		
		return decryptStr;
	}
    
}
