/*
 * Checks that StartActivity sends a user with no stored token to MainActivity and, once signIn has
 * stored one, to HomeScreenActivity; each launch builds a fresh StartActivity.
 */
package se.lornedor.give;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends GiveTestCase {

	@Test
	public void launchRoutesToSignUpWithoutTokenAndHomeWithOne() throws Exception {
		Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

		signIn("Anna Berg", "+46701234567");
		Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals(HomeScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
