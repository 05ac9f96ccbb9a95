/*
 * Tests the start screens' sign-up, log-in, code check, logout on an unknown token and region
 * choice under Robolectric, with requests answered by GiveServer. Each test drives an activity by
 * typing into its views and clicking its buttons. It then checks three things: the text of the
 * latest error dialog, the next started activity's class, and the session SharedPreferences.
 * mainOnTab, errorShown and awaitStarted are shared by the tests; awaitStarted leaves its match in
 * the started field.
 */
package se.lornedor.give;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import se.lornedor.give.model.Constants;
import se.lornedor.give.stubs.GiveServer;
import se.lornedor.give.util.GiveApplication;

public class SignInTest extends GiveTestCase {
	/**
	 * One number is used throughout, so GiveServer.lastCode(PHONE) finds the code sent to the user
	 * these tests register.
	 */
	private static final String PHONE = "+46701234567";
	/**
	 * Kept as a field because the lambda in awaitStarted cannot assign a local variable.
	 */
	private Intent started;

	private MainActivity mainOnTab(int tab) {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.getActionBar().setSelectedNavigationItem(tab);
		// Idling the main looper runs the posted work of the tab switch before callers look up
		// that tab's views.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Gives null when no dialog is showing, so a test that expects an error and gets none fails on
	 * a NullPointerException in contains.
	 */
	private static String errorShown() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.error_msg)).getText().toString() : null;
	}

	private void awaitStarted(Class<?> activity) {
		// The condition holds only once nextStarted gives an intent whose component class is the
		// wanted activity.
		await(() -> (started = nextStarted()) != null && started.getComponent().getClassName().equals(activity.getName()));
	}

	private SharedPreferences session() {
		// Mode 0 is Context.MODE_PRIVATE.
		return app.getSharedPreferences(Constants.SESSION, 0);
	}

	@Test
	public void signUpStoresServerUserAndOpensCodeScreen() {
		MainActivity a = mainOnTab(0);
		type(a, R.id.registerPhone, PHONE);
		a.findViewById(R.id.buttonRegisterUser).performClick();
		// Clicking with only a phone typed must stop at the missing name, before anything is
		// stored.
		assertTrue(errorShown().contains("Full name"));
		assertFalse(session().contains(Constants.PHONE_NO));

		ShadowDialog.getLatestDialog().dismiss();
		type(a, R.id.registerFullName, "Anna Berg");
		a.findViewById(R.id.buttonRegisterUser).performClick();
		awaitStarted(VerifyCodeActivity.class);
		assertEquals("Anna Berg", session().getString(Constants.USER_NAME, null));
		assertEquals("SE", session().getString(Constants.COUNTRY_CODE, null));
		// The default "" makes a missing id fail too.
		assertFalse(session().getString(Constants.USER_ID, "").isEmpty());
		// GiveServer's register calls sendCode, so a non-null code shows the register request
		// reached it.
		assertNotNull(GiveServer.lastCode(PHONE));
	}

	@Test
	public void signUpAnsweredAfterTheScreenTurnsOpensCodeScreenOverOneTab() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		type(controller.get(), R.id.registerFullName, "Anna Berg");
		type(controller.get(), R.id.registerPhone, PHONE);
		// the stand-in answers one call at a time, so holding it keeps the answer until after the turn
		synchronized (GiveServer.class) {
			controller.get().findViewById(R.id.buttonRegisterUser).performClick();
			controller.get().getActionBar().setSelectedNavigationItem(1);
			controller.recreate();
		}
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		// After the turn, the recreated activity's content must hold a single child; only then is
		// the late answer expected to open the code screen.
		assertEquals(1, content.getChildCount());
		awaitStarted(VerifyCodeActivity.class);
	}

	@Test
	public void logInShowsServerErrorForUnknownPhoneThenOpensCodeScreen() throws Exception {
		MainActivity a = mainOnTab(1);
		type(a, R.id.loginPhone, "123");
		a.findViewById(R.id.buttonLoginUser).performClick();
		// "123" fails the app's own phone check, so no request is made and no phone is stored.
		assertTrue(errorShown().contains(a.getString(R.string.valid_phone)));
		assertFalse(session().contains(Constants.PHONE_NO));

		ShadowDialog.getLatestDialog().dismiss();
		type(a, R.id.loginPhone, PHONE);
		a.findViewById(R.id.buttonLoginUser).performClick();
		// This is GiveServer's message for a login whose phone has no user.
		await(() -> "No user has this phone number.".equals(errorShown()));
		// After a failed server login, the phone key is present but empty, not absent.
		assertEquals("", session().getString(Constants.PHONE_NO, null));

		// Registers over HTTP, bypassing the screen, so the same click now finds the user.
		call("POST", API + "/register", new JSONObject().put("name", "Anna Berg").put("phone", PHONE)
				.put("country_code", "SE"), null);
		a.findViewById(R.id.buttonLoginUser).performClick();
		awaitStarted(VerifyCodeActivity.class);
		// The name can only come from the user that /login returns, since nothing was typed into a
		// name field.
		assertEquals("Anna Berg", session().getString(Constants.USER_NAME, null));
	}

	@Test
	public void verifyCodeStoresSessionAndOpensHome() throws Exception {
		Activity a = Robolectric.buildActivity(VerifyCodeActivity.class).setup().get();
		// Built before any user is stored, the screen hides resend.
		assertEquals(View.GONE, a.findViewById(R.id.resend_button).getVisibility());
		a.findViewById(R.id.verify_button).performClick();
		assertTrue(errorShown().contains("Verification Code"));

		call("POST", API + "/register", new JSONObject().put("name", "Anna Berg").put("phone", PHONE)
				.put("country_code", "SE"), null);
		Constants.STORE_USER(app, PHONE);
		String first = GiveServer.lastCode(PHONE);
		a = Robolectric.buildActivity(VerifyCodeActivity.class).setup().get();
		a.findViewById(R.id.resend_button).performClick();
		// sendCode skips codes still pending, and the first code is pending when the resend draws,
		// so the new code always differs and this wait can end.
		await(() -> !first.equals(GiveServer.lastCode(PHONE)));

		type(a, R.id.verify_code, GiveServer.lastCode(PHONE));
		a.findViewById(R.id.verify_button).performClick();
		awaitStarted(HomeScreenActivity.class);
		String token = session().getString(Constants.AccessToken, "");
		assertEquals(token, GiveApplication.getAccessToken());
		// GiveServer answers /me/cards only for a token it handed out at verify.
		call("GET", API + "/me/cards", null, token);
		assertEquals("Anna Berg", session().getString(Constants.USER_NAME, null));
		assertTrue(a.isFinishing());
	}

	@Test
	public void unauthorizedAnswerLogsOut() {
		// GiveServer knows no such token and answers 401 to the home screen's request.
		session().edit().putString(Constants.AccessToken, "unknown-token").commit();
		Robolectric.buildActivity(HomeScreenActivity.class).setup();
		awaitStarted(StartActivity.class);
		assertEquals("", session().getString(Constants.AccessToken, null));
		assertFalse(GiveApplication.hasAccessToken());
	}

	@Test
	public void secondMainActivityListsRegionsOnceAndChoosingOneWritesItsCode() {
		Constants.LOGOUT(mainOnTab(0));
		MainActivity a = mainOnTab(0);
		Spinner regions = a.findViewById(R.id.registrationRegion);
		// Three entries after a second MainActivity shows the regions were not added twice.
		assertEquals(3, regions.getCount());
		regions.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("+44", ((TextView) a.findViewById(R.id.registerPhone)).getText().toString());
	}
}
