/*
 * Mutable result holder. The constructors reset all fields, build sets the outcome and returns the
 * same instance so calls can be chained, and isSuccess tests a server return code against 00,
 * ignoring case.
 */
package eid.common;

import java.io.Serializable;

/**
 * 操作结果参数，用来封装返回结果 
 *
 */
public class ResultParams implements Serializable{
	
	private static final long serialVersionUID = 7943978240383120670L;

	public String envTag = "";//环境标识

	public String reqUrl = "";//请求url
	
	public boolean isOK = false; //是否成功
	
	public String more = ""; //操作结果更多信息
	
	public static final String RESULT_CODE = "00";  //服务端返回码
	
	public ResultParams(){
		this.envTag = "";
		this.reqUrl = "";
		this.isOK = false;
		this.more = "";
	}
	
	public ResultParams(String envTag,String reqUrl){
		this();
		this.envTag = envTag;
		this.reqUrl = reqUrl;
		this.isOK = false;
		this.more = "";
	}
	
	public ResultParams build(boolean isOK,String more){
		this.isOK = isOK;
		this.more = more;
		return this;
	}
	
	/**
	 * 检查返回码(00:success)
	 * 
	 * @param retCode
	 * @return
	 */
	public static boolean isSuccess(String retCode){
		// equalsIgnoreCase returns false for null, so a missing code counts as failure.
		return RESULT_CODE.equalsIgnoreCase(retCode);
	}
}
