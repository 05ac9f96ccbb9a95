// A plain stand-in for Facebook's Android SDK 3 FacebookRequestError (Facebook's sign-in is not
// rebuilt here), not the real thing.
package com.facebook;

public class FacebookRequestError {
	private final int errorCode;

	FacebookRequestError(int errorCode) {
		this.errorCode = errorCode;
	}

	// The Graph error's code (190 for a bad token), or -1 when nothing answered.
	public int getErrorCode() {
		return errorCode;
	}
}
