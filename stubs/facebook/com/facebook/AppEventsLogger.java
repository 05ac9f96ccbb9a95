// A plain stand-in for Facebook's Android SDK 3 AppEventsLogger (Facebook's sign-in is not rebuilt
// here), not the real thing: there is nothing to log app events to here.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
	public static void activateApp(Context context, String applicationId) {
	}
}
