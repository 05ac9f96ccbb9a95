// A plain stand-in for Facebook's Android SDK 3 SessionState (Facebook's sign-in is not
// rebuilt here), not the real thing.
package com.facebook;

public enum SessionState {
	/**
	 * The SDK also has OPENING, OPENED_TOKEN_UPDATED and failed-login states.
	 */
	CREATED, OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
