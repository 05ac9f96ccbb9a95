package se.lornedor.give;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import se.lornedor.give.stubs.GiveServer;
import se.lornedor.give.views.ErrorDialog;

public class CheckoutTest extends GiveTestCase {

	private String token;

	private void logIn() throws Exception {
		token = signIn("Anna Berg", "+46701234567");
	}

	private Intent started() {
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		return nextStarted();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void productShowsOptionsAndGivesTheChosenOne() throws Exception {
		logIn();
		// a product that the server no longer has takes the loading dialog away
		Robolectric.buildActivity(ProductActivity.class, new Intent(app, ProductActivity.class).putExtra("productId", "gone")).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		await(() -> !loading.isShowing());
		Intent intent = new Intent(app, ProductActivity.class).putExtra("productId", "cinema");
		ProductActivity product = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
		ViewGroup radioGroup = product.findViewById(R.id.radioGroup);
		await(() -> radioGroup.getChildCount() == 1);
		ViewGroup rows = (ViewGroup) radioGroup.getChildAt(0);
		assertEquals(4, rows.getChildCount());
		assertEquals("2 tickets", text(product, 301));
		assertEquals("249 SEK", text(product, 101));
		assertEquals("Total : 129 SEK", text(product, R.id.totalText));
		rows.getChildAt(1).performClick();
		assertEquals("Total : 249 SEK", text(product, R.id.totalText));

		product.findViewById(R.id.giveProductButton).performClick();
		Intent started = nextStarted();
		assertEquals(GiftView.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("optionId", 0));
		assertEquals("cinema", started.getStringExtra("productId"));
	}

	/** The colours of the slider's pages that are laid out. */
	private static Set<Integer> pictures(ViewPager pager) {
		Set<Integer> colours = new HashSet<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// each page's image view, in the frame that the support library puts around it
			View page = ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
			if (page.getBackground() instanceof BitmapDrawable)
				colours.add(((BitmapDrawable) page.getBackground()).getBitmap().getPixel(0, 0));
		}
		return colours;
	}

	@Test
	public void sliderShowsTheChosenOptionsPicturesAndAnOptionMayHaveNone() throws Exception {
		logIn();
		Intent intent = new Intent(app, ProductActivity.class).putExtra("productId", "cinema");
		ProductActivity product = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
		ViewGroup radioGroup = product.findViewById(R.id.radioGroup);
		await(() -> radioGroup.getChildCount() == 1);
		ViewPager pager = product.findViewById(R.id.pager);
		((ViewGroup) radioGroup.getChildAt(0)).getChildAt(2).performClick();
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		// 4 tickets: cinema3.png and cinema1.png
		await(() -> pictures(pager).equals(Set.of(0xff1478a0, 0xff282878)));
		assertEquals(2, pager.getChildCount());

		// the club card has no picture and still shows
		((ViewGroup) radioGroup.getChildAt(0)).getChildAt(3).performClick();
		assertEquals("Total : FREE", text(product, R.id.totalText));
	}

	@Test
	public void paidGiftWithNoRecipientTakesTheTypedPhoneThenOrders() throws Exception {
		logIn();
		String ticket = call("POST", API + "/me/cards/initiate", null, token).getString("id");
		String back = playCardPage(BuildConfig.API_URL + "/dibs/redirect/" + ticket, "4111111111111111");
		call("POST", API + "/me/cards", CardManageActivity.getQueryParams(back), token);
		Intent intent = new Intent(app, GiftView.class).putExtra("productId", "roses");
		GiftView gift = Robolectric.buildActivity(GiftView.class, intent).setup().get();
		assertEquals(View.VISIBLE, gift.findViewById(R.id.gift_phone).getVisibility());
		Spinner cards = gift.findViewById(R.id.card_spinner);
		await(() -> cards.getCount() == 1);
		assertEquals("411111XXXXXX1111", cards.getSelectedItem());

		gift.findViewById(R.id.give_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ErrorDialog && dialog.isShowing());
		assertEquals(" - phone number\n", ((TextView) dialog.findViewById(R.id.error_msg)).getText().toString());

		gift.findViewById(R.id.add_card).performClick();
		Intent addCard = nextStarted();
		assertEquals(AddCardActivity.class.getName(), addCard.getComponent().getClassName());
		AddCardActivity page = Robolectric.buildActivity(AddCardActivity.class, addCard).setup().get();
		WebView web = page.findViewById(R.id.webview);
		await(() -> shadowOf(web).getLastLoadedUrl() != null);
		shadowOf(web).getWebViewClient().onPageStarted(web, playCardPage(shadowOf(web).getLastLoadedUrl(), "4111111111111111"), null);
		assertTrue(page.isFinishing());
		shadowOf(gift).receiveResult(addCard, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		await(() -> cards.getCount() == 2);
		assertEquals(1, cards.getSelectedItemPosition());

		((EditText) gift.findViewById(R.id.gift_phone)).setText("+46709876543");
		gift.findViewById(R.id.give_button).performClick();
		Intent started = started();
		assertEquals(OrderConformActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("finish", false));
		JSONObject orders = call("GET", API + "/me/orders", null, token);
		assertEquals(1, orders.getInt("count"));
		JSONObject order = orders.getJSONArray("results").getJSONObject(0);
		assertEquals(started.getStringExtra("orderId"), order.getString("id"));
		assertEquals("+46709876543", order.getString("phone"));
	}

	@Test
	public void freeGiftWithoutPictureToFacebookFriendNeedsNoCard() throws Exception {
		logIn();
		Intent intent = new Intent(app, GiftView.class).putExtra("productId", "cinema").putExtra("optionId", 3).putExtra("res", 1001)
				.putExtra("id", "100002").putExtra("name", "Anna Holm").putExtra("first_name", "Anna")
				.putExtra("last_name", "Holm").putExtra("fb_token", "fb-token");
		GiftView gift = Robolectric.buildActivity(GiftView.class, intent).setup().get();
		await(() -> ((TextView) gift.findViewById(R.id.gift_item).findViewById(R.id.option_name)).length() > 0);
		gift.findViewById(R.id.give_button).performClick();
		Intent started = started();
		JSONObject order = call("GET", API + "/me/orders/" + started.getStringExtra("orderId"), null, token);
		assertEquals("100002", order.getString("fb_id"));
		assertEquals("facebook", order.getString("instructions_delivered_via"));
	}

	@Test
	public void orderConfirmationShowsOrderMailsFeedbackAndGoesHome() throws Exception {
		logIn();
		JSONObject order = call("POST", API + "/purchase", new JSONObject().put("product", "card")
				.put("option", "card-greeting").put("phone", "+46709876543"), token);
		Intent intent = new Intent(app, OrderConformActivity.class).putExtra("orderId", order.getString("id"))
				.putExtra("finish", true);
		OrderConformActivity confirm = Robolectric.buildActivity(OrderConformActivity.class, intent).setup().get();
		await(() -> text(confirm, R.id.order_no).equals(order.optString("number")));
		// a confirmation closed before its order arrives (the stand-in held) takes its loading dialog along
		synchronized (GiveServer.class) {
			Robolectric.buildActivity(OrderConformActivity.class, intent).setup().destroy();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		assertEquals("Greeting card", text(confirm, R.id.gift));
		assertEquals("Sent", text(confirm, R.id.status));

		confirm.findViewById(R.id.ordert_email).performClick();
		assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
		confirm.onBackPressed();
		assertEquals(HomeScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
