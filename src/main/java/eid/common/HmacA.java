/*
 * Lists the HMAC variants used by HmacStrategy, each pairing an index with the name passed to
 * Mac.getInstance or HmacAlg.getInstance. The setters change the shared enum constant for every
 * user.
 */
package eid.common;

/**
 *  hmac算法定义
 *
 */
public enum HmacA{

	HMAC_SHA1("10","HmacSHA1"),
	
	HAMC_SHA256("11","HmacSHA256"),
	
	HMAC_MD5("12","HmacMD5"),
	
	HMAC_SM3("13","HmacSM3");
	

	HmacA(String index,String meaning){
		
		this.index = index;
		this.meaning = meaning;
		
	}

	private String index; 
	
	private String meaning;

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getMeaning() {
		return meaning;
	}

	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}

}
