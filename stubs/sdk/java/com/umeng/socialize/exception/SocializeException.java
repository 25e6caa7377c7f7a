// Stand-in for the Umeng social SDK's com.umeng.socialize.exception.SocializeException (not the real
// SDK): the error handed to UMAuthListener.onError.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

	public SocializeException(String message) {
		super(message);
	}
}
