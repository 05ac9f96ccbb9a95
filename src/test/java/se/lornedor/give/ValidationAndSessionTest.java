/*
 * Checks Validation's phone rule, that ErrorDialog neither shows nor logs out for a 400 HTML body,
 * a 500 JSON body or an error with no response, and how Api's authenticated requests build
 * headers, choose their method and parse bodies.
 */
package se.lornedor.give;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import se.lornedor.give.model.Constants;
import se.lornedor.give.model.Validation;
import se.lornedor.give.util.Api;
import se.lornedor.give.util.GiveApplication;
import se.lornedor.give.views.ErrorDialog;

public class ValidationAndSessionTest extends GiveTestCase {

	private SharedPreferences session() {
		return app.getSharedPreferences(Constants.SESSION, 0);
	}

	private static NetworkResponse response(int status, String body) {
		// Volley's arguments are status, body bytes, headers (none here) and notModified (false).
		return new NetworkResponse(status, body.getBytes(), Collections.emptyMap(), false);
	}

	@Test
	public void validationRules() {
		assertTrue(Validation.isValidePhoneNumber("123456789"));
		// Surrounding spaces are rejected rather than trimmed, and empty or null input gives false
		// without throwing.
		assertFalse(Validation.isValidePhoneNumber(" 12345678 "));
		assertFalse(Validation.isValidePhoneNumber(""));
		assertFalse(Validation.isValidePhoneNumber(null));
	}

	@Test
	public void errorDialogIgnoresOtherAnswersAndKeepsTheSession() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		session().edit().putString(Constants.AccessToken, "t").commit();
		ErrorDialog d = new ErrorDialog(a);
		d.setEroor(new VolleyError(response(400, "<html>Bad</html>")));
		d.setEroor(new VolleyError(response(500, "{\"message\":\"Down\"}")));
		d.setEroor(new VolleyError());
		assertFalse(d.isShowing());
		// Nothing is started and the token is unchanged, so none of the three errors led to a
		// logout.
		assertNull(nextStarted());
		assertEquals("t", session().getString(Constants.AccessToken, null));
	}

	@Test
	public void authRequestHeadersMethodAndParsing() throws Exception {
		GiveApplication.setAccessToken("first");
		// The anonymous subclass exposes the protected parseNetworkResponse; the request is built
		// while the token is "first".
		var get = new Api.AuthJsonObjectRequest(API + "/products", null, r -> {}, e -> {}) {
			Response<JSONObject> parse(NetworkResponse r) {
				return parseNetworkResponse(r);
			}
		};
		GiveApplication.setAccessToken("second");
		// "second" shows the token is read when headers are built, not when the request is made.
		assertEquals("Bearer second", get.getHeaders().get("Authorization"));
		assertEquals("Bearer second", new Api.UserDetail(r -> {}, e -> {}).getHeaders().get("Authorization"));
		assertTrue(get.getHeaders().get("User-Agent").startsWith("give/1.0.18 ("));
		// A null body gives GET, while a JSONObject body, even an empty one, gives POST.
		assertEquals(Request.Method.GET, get.getMethod());
		assertEquals(Request.Method.POST,
				new Api.AuthJsonObjectRequest(API + "/purchase", new JSONObject(), r -> {}, e -> {}).getMethod());

		// A non-JSON body comes back as a ParseError response rather than a thrown exception.
		assertTrue(get.parse(response(200, "<html></html>")).error instanceof ParseError);
		Response<JSONObject> ok = get.parse(response(200, "{\"count\":2}"));
		assertTrue(ok.isSuccess());
		assertEquals(2, ok.result.getInt("count"));
	}
}
