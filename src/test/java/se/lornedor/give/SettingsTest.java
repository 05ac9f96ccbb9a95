/*
 * Checks the settings screen: it shows the signed-in user, toggles birthday reminders, opens each
 * linked screen, logs out, and links or unlinks Facebook. The click helper reads the next started
 * intent from the application's queue, so each click is checked before the next one is made.
 */
package se.lornedor.give;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.Session;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.lornedor.give.model.Constants;

public class SettingsTest extends GiveTestCase {

	private SettingActivity open() throws Exception {
		// Signs in first so the screen has a stored user and token to show.
		signIn("Anna Berg", "+46701234567");
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private Intent click(SettingActivity settings, int id) {
		settings.findViewById(id).performClick();
		return nextStarted();
	}

	@Test
	public void settingsShowTheUserAndOpenEachScreen() throws Exception {
		SettingActivity settings = open();
		assertEquals("Anna Berg", ((TextView) settings.findViewById(R.id.name)).getText().toString());
		assertEquals("+46701234567", ((TextView) settings.findViewById(R.id.phone_no)).getText().toString());

		CheckBox reminders = settings.findViewById(R.id.notif);
		// Reminders start switched on; unchecking clears the setting and sends a broadcast to
		// DateChangeReceiver, the first one the app sent in this test.
		assertTrue(reminders.isChecked());
		reminders.performClick();
		assertFalse(Constants.isNotify(app));
		assertEquals(DateChangeReceiver.class.getName(),
				shadowOf(app).getBroadcastIntents().get(0).getComponent().getClassName());

		assertEquals(CardManageActivity.class.getName(), click(settings, R.id.manage_card).getComponent().getClassName());
		assertEquals(HistoryActivity.class.getName(), click(settings, R.id.history).getComponent().getClassName());
		Intent terms = click(settings, R.id.terms_of_use);
		// TermsActivity is built from the intent the settings screen started, and loads the terms
		// page from the app's assets.
		TermsActivity termsActivity = Robolectric.buildActivity(TermsActivity.class, terms).setup().get();
		assertEquals("file:///android_asset/terms.html",
				shadowOf((WebView) termsActivity.findViewById(R.id.webview)).getLastLoadedUrl());

		Intent chooser = click(settings, R.id.feedback);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("help@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		assertEquals(StartActivity.class.getName(), click(settings, R.id.log_out).getComponent().getClassName());
		// Log out stores an empty token rather than removing it, so the read with a null default
		// returns an empty string; the screen then finishes.
		assertEquals("", app.getSharedPreferences(Constants.SESSION, 0).getString(Constants.AccessToken, null));
		assertTrue(settings.isFinishing());

		// The terms screen's menu opens settings from its settings item and closes itself from the
		// up button.
		shadowOf(termsActivity).clickMenuItem(R.id.action_settings);
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
		shadowOf(termsActivity).clickMenuItem(android.R.id.home);
		assertTrue(termsActivity.isFinishing());
	}

	@Test
	public void facebookLinksAndUnlinks() throws Exception {
		// Clearing any active Facebook session first makes the button start with the link text.
		Session.setActiveSession(null);
		SettingActivity settings = open();
		Button link = settings.findViewById(R.id.link_facebook);
		assertEquals(settings.getString(R.string.link_fb), link.getText().toString());
		link.performClick();
		// Linking completes later, so the looper runs until the label changes; unlinking changes
		// it at once.
		await(() -> link.getText().toString().equals(settings.getString(R.string.unlink_fb)));
		link.performClick();
		assertEquals(settings.getString(R.string.link_fb), link.getText().toString());
	}
}
