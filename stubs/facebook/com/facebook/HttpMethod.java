// A plain stand-in for Facebook's Android SDK 3 HttpMethod (Facebook's sign-in is not
// rebuilt here), not the real thing.
package com.facebook;

public enum HttpMethod {
	/**
	 * Only GET. The SDK's enum also has POST and DELETE.
	 */
	GET
}
