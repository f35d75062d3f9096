package com.velvotec.dto;

/**
 * Answer of the licence query; result is the string "true" when a licence is granted.
 */
public class FaceCode {

	/**
	 * 是否授权
	 */
	private String result;

	/**
	 * 授权码
	 */
	private String code;

	public String getResult() {
		return result;
	}

	public String getCode() {
		return code;
	}

}
