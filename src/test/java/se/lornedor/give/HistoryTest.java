package se.lornedor.give;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class HistoryTest extends GiveTestCase {

	@Test
	public void historyListsPagesAsItScrollsAndOpensAnOrder() throws Exception {
		String token = signIn("Anna Berg", "+46701234567");
		String first = null;
		// 25 orders fill pages of ten as 10, 20 and then 25 rows, so the last page is a partial
		// one.
		for (int i = 0; i < 25; i++) {
			// the oldest is a gift whose option has no picture
			JSONObject order = call("POST", API + "/purchase", new JSONObject().put("product", i == 0 ? "cinema" : "card")
					.put("option", i == 0 ? "cinema-club" : "card-greeting").put("phone", "+4670555000" + i), token);
			if (first == null)
				first = order.getString("id");
		}
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = history.findViewById(R.id.history_list);
		// the layout asks for page two (five rows show); scrolling to the end asks for the rest
		await(() -> list.getCount() == 20);
		// Selecting the last loaded row, 19, is what asks for the final page.
		list.setSelection(19);
		await(() -> list.getCount() == 25);
		// the top, middle and bottom rows each show their own tint against the screen's #f3f3f3
		Set<Integer> tints = new HashSet<>();
		for (int row : new int[]{0, 12, 24}) {
			View layout = list.getAdapter().getView(row, null, list).findViewById(R.id.layout);
			int c = ((BitmapDrawable) layout.getBackground()).getBitmap().getPixel(0, 0);
			// The summed channel distance from 0xf3 in each channel must exceed 48, about 16 per
			// channel, so the tint is visible.
			assertTrue(Math.abs(Color.red(c) - 0xf3) + Math.abs(Color.green(c) - 0xf3) + Math.abs(Color.blue(c) - 0xf3) > 48);
			tints.add(c);
		}
		// Three different colours, so no two of the chosen rows share a tint.
		assertEquals(3, tints.size());

		// Row 24 holds the first order posted, since the list runs newest first.
		shadowOf(list).performItemClick(24);
		Intent opened = nextStarted();
		assertEquals(OrderConformActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(first, opened.getStringExtra("orderId"));
	}
}
