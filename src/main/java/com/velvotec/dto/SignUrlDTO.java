/*
 * Carries two service URLs, one for the liveness check and one for portrait comparison, plus a
 * face key. All are plain strings that start null and are never checked.
 */
package com.velvotec.dto;

public class SignUrlDTO {

	/**
	 * 获取活体检测URL
	 */
	private String signUrl;

	/**
	 * 获取人像比对URL
	 */
	private String verifySignUrl;

	/**
	 * 人脸key
	 */
	private String appKey;

	public String getSignUrl() {
		return signUrl;
	}

	public void setSignUrl(String signUrl) {
		this.signUrl = signUrl;
	}

	public String getVerifySignUrl() {
		return verifySignUrl;
	}

	public void setVerifySignUrl(String verifySignUrl) {
		this.verifySignUrl = verifySignUrl;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

}
