/*
 * Checks the home screen: the product grid loaded from the server, choosing a recipient from the
 * phone book, Facebook or the phone button, how back closes the recipient panel before the screen,
 * and dragging a product onto a delivery spot. Each test calls openHome first, since it signs in,
 * builds the activity and waits for the grid. The drag helpers then feed touch events to the
 * DragLayer in the order a finger would: long press, move, lift.
 */
package se.lornedor.give;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import se.lornedor.give.drag.DragLayer;
import se.lornedor.give.model.Contact;
import se.lornedor.give.stubs.ContactsProvider;

public class HomeTest extends GiveTestCase {

	/**
	 * Set by openHome and shared by the helpers below; the controller is kept so a test can drive
	 * the activity through its lifecycle.
	 */
	private ActivityController<HomeScreenActivity> controller;
	private HomeScreenActivity home;
	private GridView grid;
	private DragLayer layer;

	private void openHome() throws Exception {
		signIn("Anna Berg", "+46701234567");
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
		home = controller.get();
		grid = home.findViewById(R.id.gridview);
		layer = home.findViewById(R.id.drag_layer);
		// Waits until all four catalog items are in the adapter and laid out as child views, since
		// press and the grid clicks use getChildAt.
		await(() -> grid.getAdapter().getCount() == 4 && grid.getChildCount() == 4);
	}

	/**
	 * Reads the name text inside the given panel; for contactView it holds the chosen recipient's
	 * first name.
	 */
	private String name(int panelId) {
		return ((TextView) home.findViewById(panelId).findViewById(R.id.option_name)).getText().toString();
	}

	@Test
	public void gridLoadsCatalogAndTapOpensProduct() throws Exception {
		openHome();
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent started = nextStarted();
		assertEquals(ProductActivity.class.getName(), started.getComponent().getClassName());
		// Grid position 1 is the cinema product, so a tap starts ProductActivity with its id.
		assertEquals("cinema", started.getStringExtra("productId"));
	}

	@Test
	public void recipientFromPhoneBookWithSeveralNumbers() throws Exception {
		// One contact with two numbers, so the chooser lists them for the user to pick one.
		long id = ContactsProvider.addContact(app, "Ann Lee Smith", null, "+46700000001", "+46800000002");
		openHome();
		home.findViewById(R.id.contact).performClick();
		IntentForResult forResult = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(1000, forResult.requestCode);
		PhoneChooserActivity chooser = Robolectric.buildActivity(PhoneChooserActivity.class, forResult.intent).setup().get();
		Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id));
		// Hands back the picked contact's URI as the contacts picker would.
		shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
		ViewGroup numbers = chooser.findViewById(R.id.main_layout);
		// Two numbers give three child views; the second child is titled Mobile and the third
		// holds the second number.
		assertEquals(3, numbers.getChildCount());
		assertEquals("Mobile", ((TextView) numbers.getChildAt(1).findViewById(R.id.phone_title)).getText().toString());
		assertEquals("+46800000002", ((TextView) numbers.getChildAt(2).findViewById(R.id.phone_no)).getText().toString());
		numbers.getChildAt(2).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		Intent result = shadowOf(chooser).getResultIntent();
		// The chooser answers with res 1004 and the picked number, which the home screen then
		// receives under its own request code 1000.
		assertEquals(1004, result.getIntExtra("res", 0));
		assertEquals("+46800000002", result.getStringExtra("phone_no"));

		shadowOf(home).receiveResult(forResult.intent, Activity.RESULT_OK, result);
		assertEquals(View.VISIBLE, home.findViewById(R.id.view_layout).getVisibility());
		// Only the first word of "Ann Lee Smith" is shown.
		assertEquals("Ann", name(R.id.contactView));
	}

	@Test
	public void recipientFromFacebookOrUnknownAndBackHidesPanel() throws Exception {
		openHome();
		home.findViewById(R.id.facebook).performClick();
		IntentForResult forResult = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(1001, forResult.requestCode);
		FacebookFriendPickerActivity picker = Robolectric.buildActivity(FacebookFriendPickerActivity.class, forResult.intent).setup().get();
		ListView list = picker.findViewById(R.id.list);
		// The friend list is filled after setup, so the looper runs until all four friends are
		// listed.
		await(() -> list.getAdapter().getCount() == 4);
		assertEquals("Anna Holm", ((Contact) list.getAdapter().getItem(0)).getName());
		assertEquals("Sara Lind", ((Contact) list.getAdapter().getItem(3)).getName());
		list.performItemClick(null, 1, 1);
		Intent result = shadowOf(picker).getResultIntent();
		assertFalse(result.getStringExtra("fb_token").isEmpty());
		shadowOf(home).receiveResult(forResult.intent, Activity.RESULT_OK, result);
		View panel = home.findViewById(R.id.view_layout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Position 1 is the friend whose first name is Erik; only that first name shows.
		assertEquals("Erik", name(R.id.contactView));

		// Back first hides the recipient panel without leaving; the phone button opens it with no
		// name, and only a back press with the panel already hidden finishes the screen.
		home.onBackPressed();
		assertEquals(View.GONE, panel.getVisibility());
		home.findViewById(R.id.phone).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("", name(R.id.contactView));
		home.onBackPressed();
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void backAfterReturningFromCheckoutLeavesAtOnce() throws Exception {
		openHome();
		home.findViewById(R.id.phone).performClick();
		// A full stop and restart, as on returning from checkout, hides the panel again, so a
		// single back press leaves.
		controller.pause().stop().restart().start().resume();
		assertEquals(View.GONE, home.findViewById(R.id.view_layout).getVisibility());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	private void press(int position) {
		// Calls the long-click listener directly and requires it to consume the press, which
		// starts dragging that grid item.
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position));
	}

	private int[] centre(int spotId) {
		View spot = home.findViewById(spotId);
		Rect r = new Rect();
		spot.getDrawingRect(r);
		// Converts the spot's bounds into DragLayer coordinates, since the touch events are
		// dispatched to the layer.
		layer.offsetDescendantRectToMyCoords(spot, r);
		return new int[]{r.centerX(), r.centerY()};
	}

	private void touch(int action, int[] at) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant; the final 0 is the meta state.
		layer.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0], at[1], 0));
	}

	private Intent drag(int position, int[] to) {
		press(position);
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_UP, to);
		// Answers the intent started by the drop, or null when nothing was started.
		return nextStarted();
	}

	@Test
	public void dragOntoPhoneGoesToCheckout() throws Exception {
		openHome();
		Intent started = drag(0, centre(R.id.phone));
		assertEquals(GiftView.class.getName(), started.getComponent().getClassName());
		assertEquals("roses", started.getStringExtra("productId"));
		// Dropping the roses on the phone spot goes straight to GiftView with res 1002, while the
		// cinema product opens ProductActivity instead; a drop at (5, 5) starts nothing.
		assertEquals(1002, started.getIntExtra("res", 0));
		started = drag(1, centre(R.id.phone));
		assertEquals(ProductActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("cinema", started.getStringExtra("productId"));
		assertNull(drag(0, new int[]{5, 5}));
	}

	@Test
	public void dragEnterAndExitShowAndClearTheSpotImage() throws Exception {
		openHome();
		press(0);
		View image = home.findViewById(R.id.phone).findViewById(R.id.drop_image);
		touch(MotionEvent.ACTION_MOVE, centre(R.id.phone));
		// Moving over the phone spot puts an image in its drop_image; moving away replaces it with
		// a ColorDrawable of colour 0.
		assertTrue(image.getBackground() instanceof BitmapDrawable);
		touch(MotionEvent.ACTION_MOVE, new int[]{5, 5});
		assertEquals(0, ((ColorDrawable) image.getBackground()).getColor());
	}
}
