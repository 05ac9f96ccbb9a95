/*
 * Wraps a Facebook SDK Session for one Activity or Context. Construction reads the app id and
 * reuses or creates the process-wide active session. login opens that session for reading with the
 * friends and public profile permissions and reports through OnLoginCheckedListener.
 * fetchFacebookFriendList logs in first when needed, then requests the taggable friends list and
 * hands its "data" array to OnFriendListListener. Permission requests, login and the friend fetch
 * need the Activity constructor, and the host must forward onActivityResult and save/restore state
 * so pendingRequest survives recreation.
 */
package se.lornedor.give.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lornedor.give.R;

public class Facebook {
	private static final int REAUTH_ACTIVITY_CODE = 100;

	/**
	 * Same key literal used by onSaveInstanceState and onRestoreInstanceState.
	 */
	public static final String PENDING_REQUEST_BUNDLE_KEY = "com.facebook.samples.graphapi:PendingRequest";
	private static final String PENDING_ANNOUNCE_KEY = "pendingAnnounce";
	public static final String PUBLISH_PERMISSIONS = "publish_actions";
	public static final String USER_FRIEND_PERMISSIONS = "user_friends";
	public static final String PUBLIC_PROFILE_PERMISSIONS = "public_profile";

	public static interface OnLoginCheckedListener {
		public void onLoginCheck(boolean isLoggedin);
	}

	private OnLoginCheckedListener onLoginCheckedListener;

	private static final List<String> LOGIN_PERMISSIONS = Arrays.asList(
			USER_FRIEND_PERMISSIONS, PUBLIC_PROFILE_PERMISSIONS);

	public static interface OnFriendListListener {
		public void onFriendList(Response response, JSONArray friends, int errorCode);
	}

	private Context context;
	private Activity activity;
	private OnFriendListListener friendListListener;
	public Session session;
	/**
	 * Static, so it is shared by every instance; handleAnnounce clears it and sets it only when
	 * permissions are missing.
	 */
	private static boolean pendingAnnounce = false;
	private boolean pendingRequest = false;
	public String FB_APP_ID;

	public Facebook(Activity activity) {
		this.activity = activity;
		this.context = activity;
		init();
	}

	public Facebook(Context context) {
		this.context = context;
		init();
	}

	private void init() {
		FB_APP_ID = context.getString(R.string.facebook_app_id);
		session = createSession();
	}

	public Session createSession() {
		Session session = Session.getActiveSession();
		// A null or closed active session is replaced, and the new one is registered as active so
		// later instances reuse it.
		if ((session == null) || session.getState().isClosed()) {
			session = new Session.Builder(context).setApplicationId(FB_APP_ID)
					.build();
			Session.setActiveSession(session);
		}
		return session;
	}

	public void logout() {
		// Clears the stored token so the next login starts fresh; the listener is told false even
		// when the session was already closed.
		if (session != null && !session.getState().isClosed()) {
			session.closeAndClearTokenInformation();
		}
		if (this.onLoginCheckedListener != null)
			this.onLoginCheckedListener.onLoginCheck(false);
	}

	/**
	 * Marks the request as pending so onActivityResult can report its outcome, then asks through
	 * requestNewPublishPermissions with request code 100 whatever permissions are passed.
	 */
	private void requestPermissions(List<String> PERMISSIONS) {
		if ((session != null) && (activity != null)) {
			pendingRequest = true;
			Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(
					activity, PERMISSIONS).setRequestCode(REAUTH_ACTIVITY_CODE);
			session.requestNewPublishPermissions(request);
		}

	}

	/**
	 * Acts only with an Activity and an opened session. For example, with public_profile and
	 * user_friends granted, asking for publish_actions starts a permission request.
	 */
	public void handleAnnounce(String... permissions) {
		List<String> PERMISSIONS = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			PERMISSIONS.add(permissions[i]);
		}
		if (activity != null) {

			pendingAnnounce = false;
			if (session == null)
				session = createSession();
			if (!(session == null) && session.isOpened()) {
				List<String> grantedPermissions = session.getPermissions();
				if (!grantedPermissions.containsAll(PERMISSIONS)) {
					pendingAnnounce = true;
					requestPermissions(PERMISSIONS);
					return;
				}
			}
		}

	}

	public void setOnFriendListListener(OnFriendListListener listener) {
		this.friendListListener = listener;
	}

	public void login() {
		// An open session is reported at once without contacting Facebook; otherwise opening goes
		// through the callback below, which runs on each state change and stores the session it
		// receives.
		if (session.isOpened()) {
			if (this.onLoginCheckedListener != null)
				this.onLoginCheckedListener.onLoginCheck(true);
		} else {
			Session.StatusCallback statusCallback = new Session.StatusCallback() {

				@Override
				public void call(Session session, SessionState state,
						Exception exception) {
					Facebook.this.session = session;
					if (exception != null) {
						if (Facebook.this.onLoginCheckedListener != null)
							Facebook.this.onLoginCheckedListener
									.onLoginCheck(false);
						// Any login error closes the calling Activity, when there is one.
						if (activity != null)
							activity.finish();
					} else {
						// Reports the session's current open state, so intermediate states arrive
						// as false.
						if (Facebook.this.onLoginCheckedListener != null)
							Facebook.this.onLoginCheckedListener
									.onLoginCheck(session.isOpened());
					}
				}

			};
			session.openForRead(new Session.OpenRequest(activity)
					.setPermissions(LOGIN_PERMISSIONS).setCallback(
							statusCallback));
		}
	}

	public void fetchFacebookFriendList() {
		if (session.isOpened()) {

			friendList();
		} else {
			// The listener is replaced after login starts; this is in time only while the callback
			// arrives later. The one set before is put back and told too.
			login();
			final OnLoginCheckedListener previous = onLoginCheckedListener;
			// The wrapper restores the earlier listener on its first call, so it fetches friends
			// at most once per login attempt.
			Facebook.this.onLoginCheckedListener = new OnLoginCheckedListener() {

				@Override
				public void onLoginCheck(boolean isLoggedin) {
					onLoginCheckedListener = previous;
					if (previous != null)
						previous.onLoginCheck(isLoggedin);
					if (isLoggedin) {
						friendList();
					}

				}
			};
		}

	}

	/**
	 * Needs both a friend-list listener and an Activity; without them it only shows a toast.
	 */
	private void friendList() {
		if ((friendListListener != null) && (activity != null)) {
			Bundle params = new Bundle();
			params.putString("fields",
					"name,picture,id,last_name,first_name");
			Request request = new Request(session, "/me/taggable_friends",
					params, HttpMethod.GET, new Request.Callback() {

						@Override
						public void onCompleted(Response response) {
							JSONObject obj;
							// Errors pass a null array with the SDK's error code; success passes
							// the "data" array with code 0, and a reply without that array passes
							// null with code 400.
							if (response.getError() != null) {
								friendListListener.onFriendList(response, null,
										response.getError().getErrorCode());
							} else {
								try {
									obj = response.getGraphObject()
											.getInnerJSONObject();
									friendListListener.onFriendList(response,
											obj.getJSONArray("data"), 0);
								} catch (JSONException e) {
									friendListListener.onFriendList(response,
											null, 400);
								}

							}
						}
					});
			request.executeAsync();

		} else {
			Toast.makeText(context, "OnFriendListListener missing",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void setOnLoginCheckedListener(OnLoginCheckedListener listener) {
		this.onLoginCheckedListener = listener;
	}

	public boolean onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		// True only when the session handled the result, a permission request was pending, and the
		// session is now open.
		return (session
				.onActivityResult(activity, requestCode, resultCode, data) && pendingRequest)
				&& session.getState().isOpened();
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Falls back to the current value when the bundle lacks the key.
		pendingRequest = savedInstanceState.getBoolean(
				"com.facebook.samples.graphapi:PendingRequest", pendingRequest);

	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("com.facebook.samples.graphapi:PendingRequest",
				pendingRequest);

	}

}
