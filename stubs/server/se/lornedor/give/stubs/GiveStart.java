/*
 * The start: a plain example run of the app under Robolectric against the stand-ins (the Give
 * server stand-in and the stand-in contacts provider), not the real server or phone. It plays the
 * host's part only: launches StartActivity as Android would, follows the activity it starts, and
 * prints the screen it lands on.
 * Run: mvn -B -q test -Dtest=GiveStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package se.lornedor.give.stubs;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.lornedor.give.StartActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GiveStart {

	@Test
	public void start() throws Exception {
		GiveServer.start();
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Robolectric.buildActivity(StartActivity.class).setup();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Activity: " + screen.getClass().getName());
		ActionBar bar = screen.getActionBar();
		for (int i = 0; bar != null && i < bar.getTabCount(); i++) {
			ActionBar.Tab tab = bar.getTabAt(i);
			View custom = tab.getCustomView();
			System.out.println("Tab: " + (custom instanceof TextView ? ((TextView) custom).getText() : tab.getText()));
		}
		print(screen.findViewById(android.R.id.content));
	}

	/** Prints the shown TextViews, EditTexts and Buttons with their texts and hints. */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView t = (TextView) view;
			String kind = view instanceof EditText ? "EditText" : view instanceof Button ? "Button" : "TextView";
			if (t.getText().length() > 0 || t.getHint() != null)
				System.out.println(kind + ": " + t.getText() + (t.getHint() == null ? "" : " (hint: " + t.getHint() + ")"));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
	}

	/** Parse.initialize may run only once per process: forget it, as a new process would. */
	@After
	public void resetParse() throws Exception {
		Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
		reset.setAccessible(true);
		reset.invoke(null);
	}
}
