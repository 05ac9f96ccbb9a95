/*
 * Checks birthday reminders end to end. DateChangeReceiver reads birthdays from the contacts
 * provider and schedules one alarm per contact. MyReceiver turns a fired alarm into a notification
 * that opens the home screen. The home screen itself offers a prompt whose no button turns
 * reminders off. Birthdays are written with a past year and the chosen day's month and day.
 */
package se.lornedor.give;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import se.lornedor.give.model.Constants;
import se.lornedor.give.stubs.ContactsProvider;

public class ReminderTest extends GiveTestCase {

	@Test
	public void birthdaysSetAlarmsAndNotify() throws Exception {
		signIn("Anna Berg", "+46701234567");
		// twenty days on: from 12 December the birthday falls in the new year
		LocalDate far = LocalDate.now().plusDays(20), near = LocalDate.now().plusDays(5);
		// substring(4) keeps the "-MM-dd" part, so the birthday falls on the chosen day whatever
		// the year.
		ContactsProvider.addContact(app, "Bo Ek", "1992" + far.toString().substring(4), "+46705550001");
		ContactsProvider.addContact(app, "Cia Lind", "1984" + near.toString().substring(4), "+46705550002");

		new DateChangeReceiver().onReceive(app, new Intent(Intent.ACTION_DATE_CHANGED));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarms may be set after onReceive returns, so the looper runs until both contacts
		// have one.
		await(() -> shadowOf(alarms).getScheduledAlarms().size() == 2);
		// Picks the alarm by the name extra on its pending intent, not by its place in the list.
		ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().stream()
				.filter(a -> "Bo Ek".equals(shadowOf(a.operation).getSavedIntent().getStringExtra("name"))).findFirst().get();
		// The expected trigger is the start of the birthday in the local zone plus 32400000 ms,
		// which is nine hours.
		assertEquals(far.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + 32400000L, alarm.triggerAtTime);

		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MyReceiver.class.getName(), fired.getComponent().getClassName());
		// Delivers the saved intent by hand, as the alarm firing would.
		new MyReceiver().onReceive(app, fired);
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertTrue(shadowOf(shown.get(0)).getContentText().toString().startsWith("Today is Bo Ek's birthday."));
		Intent home = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("Bo Ek", home.getStringExtra("name"));
		// The notification's intent carries the contact's name and res 1000 for the home screen.
		assertEquals(1000, home.getIntExtra("res", 0));
	}

	@Test
	public void homeScreenPromptsForTheNearestBirthdayAndNoTurnsRemindersOff() throws Exception {
		signIn("Anna Berg", "+46701234567");
		ContactsProvider.addContact(app, "Cia Lind", "1984" + LocalDate.now().plusDays(3).toString().substring(4), "+46705550002");
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		ViewGroup prompt = home.findViewById(R.id.birthday_prompt);
		// Three days on is the only and so nearest birthday; the wait covers the prompt being
		// filled in after setup.
		await(() -> prompt.getChildCount() == 1 && prompt.getChildAt(0).getVisibility() == View.VISIBLE);
		assertTrue(((TextView) prompt.findViewById(R.id.birthday_name)).getText().toString().contains("Cia Lind"));
		prompt.findViewById(R.id.no).performClick();
		assertEquals(View.GONE, prompt.getChildAt(0).getVisibility());
		// The no button both hides the prompt and clears the reminder setting that isNotify reads.
		assertFalse(Constants.isNotify(app));
	}
}
