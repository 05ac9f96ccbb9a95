package se.lornedor.give;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.lornedor.give.model.Constants;
import se.lornedor.give.stubs.ContactsProvider;
import se.lornedor.give.stubs.GiveServer;
import se.lornedor.give.util.GiveApplication;

/**
 * Shared set-up: the stand-in server and contacts provider for each test, Parse forgotten after it
 * (a new process would), and the main looper run while the server's replies arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GiveTestCase {
	protected static final String API = "https://api.shopfront.example/v1";
	protected Application app;

	@Before
	public void startStandIns() {
		GiveServer.start();
		GiveServer.reset();
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void resetParse() throws Exception {
		// The method is looked up and made accessible by reflection, so the call goes through even
		// though it is not public.
		Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
		reset.setAccessible(true);
		reset.invoke(null);
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	protected static void await(BooleanSupplier condition) {
		// 500 rounds with a 20 ms sleep each give the ten seconds, plus however long the idling
		// takes.
		for (int i = 0; i < 500; i++) {
			// Idling runs the tasks posted to the main thread, so replies handed back to it are
			// applied before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt fails the test rather than being swallowed and letting the wait
				// carry on.
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting");
	}

	/** The next activity that the app started, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Signs a user up with the server and stores the session as the code screen does; returns the token. */
	protected String signIn(String name, String phone) throws Exception {
		call("POST", API + "/register", new JSONObject().put("name", name).put("phone", phone)
				.put("country_code", "SE"), null);
		// Verification uses the code the server last recorded for this phone, and its reply
		// carries both the token and the user.
		JSONObject verified = call("POST", API + "/login/verify",
				new JSONObject().put("code", GiveServer.lastCode(phone)), null);
		String token = verified.getString("access_token");
		// The token is kept in memory, with the user, and in the session preferences, all three as
		// the app reads them. commit() writes at once, so an activity built next already sees it.
		GiveApplication.setAccessToken(token);
		Constants.STORE_USER(app, verified.getJSONObject("user"));
		app.getSharedPreferences(Constants.SESSION, 0).edit().putString(Constants.AccessToken, token).commit();
		return token;
	}

	/** The browser's part: opens the card page, fills in and posts its form; answers the Location it redirects to. */
	protected static String playCardPage(String page, String number) throws Exception {
		String html;
		// The "\\A" delimiter makes the scanner return the whole page as one token.
		try (InputStream in = new URL(page).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			html = s.next();
		}
		Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(html);
		// Both the form and its card_number field must be present before anything is posted.
		assertTrue(action.find() && html.contains("name=\"card_number\""));
		HttpURLConnection c = (HttpURLConnection) new URL(action.group(1)).openConnection();
		// Redirects are not followed, so the 302 and its Location header stay readable.
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("card_number=" + number + "&exp_month=12&exp_year=30").getBytes("UTF-8"));
		}
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	/** A plain request to the stand-in server; answers the JSON body, or throws on an error status. */
	protected static JSONObject call(String method, String url, JSONObject body, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (token != null)
			c.setRequestProperty("Authorization", "Bearer " + token);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
		}
		// HttpURLConnection throws on getInputStream for an error status, so the status is checked
		// first and reported with the method and URL.
		if (c.getResponseCode() >= 400)
			throw new AssertionError(method + " " + url + ": " + c.getResponseCode());
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			// An empty body reads as an empty JSON object instead of failing in next().
			return new JSONObject(s.hasNext() ? s.next() : "{}");
		}
	}
}
