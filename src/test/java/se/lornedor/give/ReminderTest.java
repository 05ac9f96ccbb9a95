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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import se.lornedor.give.model.Constants;
import se.lornedor.give.stubs.ContactsProvider;
import se.lornedor.give.views.BirthdayView;

public class ReminderTest extends GiveTestCase {

	@Test
	public void birthdaysSetAlarmsNotifyAndPrompt() throws Exception {
		signIn("Anna Berg", "+46701234567");
		// twenty days on: from 12 December the birthday falls in the new year
		LocalDate far = LocalDate.now().plusDays(20), near = LocalDate.now().plusDays(5);
		ContactsProvider.addContact(app, "Bo Ek", "1992" + far.toString().substring(4), "+46705550001");
		ContactsProvider.addContact(app, "Cia Lind", "1984" + near.toString().substring(4), "+46705550002");

		new DateChangeReceiver().onReceive(app, new Intent(Intent.ACTION_DATE_CHANGED));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		await(() -> shadowOf(alarms).getScheduledAlarms().size() == 2);
		ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().stream()
				.filter(a -> "Bo Ek".equals(shadowOf(a.operation).getSavedIntent().getStringExtra("name"))).findFirst().get();
		assertEquals(far.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + 32400000L, alarm.triggerAtTime);

		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MyReceiver.class.getName(), fired.getComponent().getClassName());
		new MyReceiver().onReceive(app, fired);
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertTrue(shadowOf(shown.get(0)).getContentText().toString().startsWith("Today is Bo Ek's birthday."));
		Intent home = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("Bo Ek", home.getStringExtra("name"));
		assertEquals(1000, home.getIntExtra("res", 0));

		View[] prompt = new View[1];
		new BirthdayView(app).fetchView(LayoutInflater.from(app), (list, view, notify) -> prompt[0] = view);
		await(() -> prompt[0] != null);
		assertEquals(View.VISIBLE, prompt[0].getVisibility());
		assertTrue(((TextView) prompt[0].findViewById(R.id.birthday_name)).getText().toString().contains("Cia Lind"));
		prompt[0].findViewById(R.id.no).performClick();
		assertFalse(Constants.isNotify(app));
	}
}
