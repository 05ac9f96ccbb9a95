package se.lornedor.give;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import se.lornedor.give.stubs.GiveServer;

public class CardsTest extends GiveTestCase {

	@Test
	public void cardsListAddThroughTheBrowserAndDeleteAfterConfirming() throws Exception {
		String token = signIn("Anna Berg", "+46701234567");
		String ticket = call("POST", API + "/me/cards/initiate", null, token).getString("id");
		String back = playCardPage(BuildConfig.API_URL + "/dibs/redirect/" + ticket, "5555555555554444");
		call("POST", API + "/me/cards", CardManageActivity.getQueryParams(back), token);

		ActivityController<CardManageActivity> controller = Robolectric.buildActivity(CardManageActivity.class).setup();
		ListView list = controller.get().findViewById(R.id.card_manage_list);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		await(() -> adapter.getWrappedAdapter().getCount() == 1);

		adapter.getView(1, null, list).performClick();
		Intent[] browser = new Intent[1];
		await(() -> (browser[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
		String location = playCardPage(browser[0].getDataString(), "4111111111111111");
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(location)));
		await(() -> adapter.getWrappedAdapter().getCount() == 2);
		assertEquals("411111XXXXXX1111", ((TextView) adapter.getView(1, null, list)
				.findViewById(R.id.card_no)).getText().toString());

		adapter.getView(0, null, list).findViewById(R.id.card_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(() -> adapter.getWrappedAdapter().getCount() == 1);
		JSONObject left = call("GET", API + "/me/cards", null, token);
		assertEquals(1, left.getInt("count"));
		assertEquals("411111XXXXXX1111", left.getJSONArray("results").getJSONObject(0).getString("masked_number"));

		// once the server has forgotten the session, a delete keeps the row and logs out
		GiveServer.reset();
		adapter.getView(0, null, list).findViewById(R.id.card_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent[] started = new Intent[1];
		await(() -> (started[0] = nextStarted()) != null);
		assertEquals(StartActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals(1, adapter.getWrappedAdapter().getCount());
	}

	@Test
	public void cardPageWhoseSessionTheServerForgotLogsOutAndTakesTheDialogAway() throws Exception {
		signIn("Anna Berg", "+46701234567");
		GiveServer.reset();
		Robolectric.buildActivity(AddCardActivity.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		await(() -> !loading.isShowing());
		assertEquals(StartActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
