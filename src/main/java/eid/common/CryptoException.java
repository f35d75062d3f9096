/*
 * Checked exception for the crypto strategies; it keeps the message in its own field, which
 * getMessage returns.
 */
package eid.common;

public class CryptoException extends Exception {

	private static final long serialVersionUID = 1L;
	
	private String message;
	
	public CryptoException(String pMessage) {
		message = pMessage;
	}
	
	public String getMessage() {
		return message;
	}


}
