package se.lornedor.give;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import se.lornedor.give.model.Contact;
import se.lornedor.give.model.Option;
import se.lornedor.give.model.Price;
import se.lornedor.give.model.Product;
import se.lornedor.give.model.Purchase;
import se.lornedor.give.model.Purchase.DELIVERY_METHOD;
import se.lornedor.give.stubs.ContactsProvider;

public class PurchaseAndModelTest extends GiveTestCase {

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
		return new HashSet<>(Arrays.asList(p.validation(physical).split("\n")));
	}

	@Test
	public void validationFlagsShortOrMissingPhoneFacebookKeysAndAddress() {
		Purchase p = purchase(DELIVERY_METHOD.SMS, "7");
		p.setPhone("123");
		assertEquals(" - phone number\n", p.validation(false));
		p.setPhone("");
		assertEquals(" - phone number\n", p.validation(false));
		p.setPhone("+46701234567");
		assertEquals("", p.validation(false));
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

	@Test
	public void priceOptionAndProductParsing() throws Exception {
		Price free = new Price(new JSONObject("{\"amount\": 0}"));
		assertTrue(free.isFree());
		assertEquals("FREE", free.getAmount());
		assertEquals("", free.getCurrency());
		Price paid = new Price(new JSONObject("{\"amount\": 249, \"currency\": \"SEK\"}"));
		assertEquals("249", paid.getAmount());
		assertEquals("SEK", paid.getCurrency());

		JSONObject option = new JSONObject("{\"id\": \"o1\", \"name\": \"Roses\", \"media\": [],"
				+ " \"pricing\": [{\"amount\": 0}, {\"amount\": 5, \"currency\": \"SEK\"}], \"option_title\": \"Ten\"}");
		Option noDescription = new Option(option);
		assertEquals(2, noDescription.getPricing().size());
		assertNull(noDescription.getDescription());
		assertNull(noDescription.getTitle());
		option.put("description", "d").remove("media");
		Option noMedia = new Option(option);
		assertEquals("Roses", noMedia.getName());
		assertNull(noMedia.getMedia());
		assertNull(noMedia.getPricing());

		JSONObject full = new JSONObject().put("id", "p1").put("media", new JSONObject().put("url", "u"))
				.put("options", new JSONArray().put(option).put(option)).put("physical", true).put("virtual", false);
		JSONObject noOptions = new JSONObject().put("id", "p2").put("media", new JSONObject().put("url", "u"))
				.put("physical", true);
		List<Product> products = Product.fromJson(new JSONArray().put(full).put(noOptions));
		assertEquals(2, products.size());
		assertEquals(2, products.get(0).getOptions().size());
		assertTrue(products.get(0).isPhysical);
		assertEquals("p2", products.get(1).getId());
		assertNull(products.get(1).getOptions());
		assertFalse(products.get(1).isPhysical);
	}

	@Test
	public void contactFromProviderBundlesAndOrder() {
		long id = ContactsProvider.addContact(app, "Ann Lee Smith", null, "+46700000001", "+46800000002");
		Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id));
		Contact ann = new Contact(app.getContentResolver(), uri);
		assertEquals("Ann", ann.getfName());
		assertEquals("Lee Smith", ann.getlName());
		assertEquals(2, ann.getNoOfContact());
		assertEquals("+46700000001", ann.getPhone());
		long cherId = ContactsProvider.addContact(app, "Cher", null);
		Contact cher = new Contact(app.getContentResolver(),
				Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(cherId)));
		assertEquals("Cher", cher.getfName());
		assertEquals("", cher.getlName());
		assertEquals(0, cher.getNoOfContact());

		Contact back = new Contact(ann.getBundle());
		assertEquals(1000, back.getType());
		assertEquals("Ann Lee Smith", back.getName());
		assertEquals("Lee Smith", back.getlName());
		assertEquals("+46700000001", back.getPhone());
		assertEquals(String.valueOf(id), back.getId());
		assertEquals(uri.toString(), back.getBundle().getString("data"));
		assertEquals("token", new Contact(cher.getBundle("token")).getFbToken());

		Bundle bo = new Bundle();
		bo.putString("name", "Bo");
		List<Contact> sorted = new ArrayList<>(Arrays.asList(cher, new Contact(bo), ann));
		Collections.sort(sorted);
		assertEquals("Ann Lee Smith", sorted.get(0).getName());
		assertEquals("Bo", sorted.get(1).getName());
		assertEquals("Cher", sorted.get(2).getName());
	}
}
