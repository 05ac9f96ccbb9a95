package se.lornedor.give.util;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;

import java.util.HashMap;

/**
 * The app's Application: initialises Parse once per process, holds the access token for the
 * process and keeps one analytics tracker per name.
 */
public class GiveApplication extends Application {

	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

	private static String accessToken;

	public enum TrackerName {
		GLOBAL_TRACKER
	}

	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
	}

	public static void setAccessToken(String token) {
		accessToken = token;
	}

	public static String getAccessToken() {
		return accessToken;
	}

	// An empty token (stored on logout) counts as none.
	public static boolean hasAccessToken() {
		return accessToken != null && !accessToken.isEmpty();
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
