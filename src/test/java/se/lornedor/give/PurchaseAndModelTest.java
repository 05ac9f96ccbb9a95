/*
 * Checks Purchase's form validation and the JSON it builds for each delivery method, both of which
 * take the physical flag.
 */
package se.lornedor.give;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;

import se.lornedor.give.model.Purchase;
import se.lornedor.give.model.Purchase.DELIVERY_METHOD;

public class PurchaseAndModelTest extends GiveTestCase {

	/**
	 * Sets the delivery-instruction channel and the delivery method to the same value, so one
	 * argument picks the case.
	 */
	private static Purchase purchase(String via, String card) {
		Purchase p = new Purchase();
		p.setProductId("roses");
		p.setOptionId("roses-bouquet");
		p.setCard(card);
		p.setInstructions_delivered_via(via);
		p.setDelivery_method(via);
		return p;
	}

	private static HashSet<String> errors(Purchase p, boolean physical) {
		// validation returns one " - field" line per error, each ending in a newline; split drops
		// the trailing empty piece, and the set makes the check independent of order.
		return new HashSet<>(Arrays.asList(p.validation(physical).split("\n")));
	}

	@Test
	public void validationFlagsShortOrMissingPhoneFacebookKeysAndAddress() {
		Purchase p = purchase(DELIVERY_METHOD.SMS, "7");
		// A three-digit number counts as missing, the same as an empty one.
		p.setPhone("123");
		assertEquals(" - phone number\n", p.validation(false));
		p.setPhone("");
		assertEquals(" - phone number\n", p.validation(false));
		p.setPhone("+46701234567");
		assertEquals("", p.validation(false));
		// With the physical flag the same purchase also needs a delivery name, address, zip code
		// and city.
		assertEquals(new HashSet<>(Arrays.asList(" - delivery name", " - delivery address", " - zip code",
				" - delivery city")), errors(p, true));

		Purchase fb = purchase(DELIVERY_METHOD.FACEBOOK, "FREE");
		assertEquals(new HashSet<>(Arrays.asList(" - facebook id", " - facebook token")), errors(fb, false));
		fb.setFb_id("100002");
		fb.setFb_token("token");
		assertEquals("", fb.validation(false));
	}

	@Test
	public void jsonLeavesOutFreeCardAndSendsKeysByCase() throws Exception {
		Purchase fb = purchase(DELIVERY_METHOD.FACEBOOK, "FREE");
		fb.setFb_id("100002");
		JSONObject json = fb.getJsonObject(false);
		// The card value FREE is left out, while fb_token is present though never set, and
		// personal_message defaults to empty.
		assertFalse(json.has("card"));
		assertEquals("100002", json.getString("fb_id"));
		assertTrue(json.has("fb_token"));
		assertEquals("", json.getString("personal_message"));
		assertFalse(json.has("delivery_address"));

		Purchase post = purchase(DELIVERY_METHOD.PHYSICAL, "7");
		post.setDelivery_city("Lund");
		json = post.getJsonObject(true);
		assertEquals("7", json.getString("card"));
		assertEquals("Lund", json.getString("delivery_city"));
		assertTrue(json.has("delivery_address") && json.has("phone") && json.has("personal_message"));
		assertFalse(json.has("fb_id"));
	}
}
