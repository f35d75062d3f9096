/*
 * Two SM4 ECB transformation strings, one unpadded and one with PKCS5 padding, read through
 * getMeaning.
 */
package eid.common;

/**
 *  sm4算法定义
 *
 */
public enum SM4A {

	SM4_ECB_NOPADDING("SM4/ECB/NoPadding"),

	SM4_ECB_PKCS5PADDING("SM4/ECB/PKCS5Padding");


	SM4A(String meaning){

		this.meaning = meaning;

	}

	private String meaning;

	public String getMeaning() {
		return meaning;
	}

}
