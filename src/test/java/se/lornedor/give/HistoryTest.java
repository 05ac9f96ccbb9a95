package se.lornedor.give;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;


public class HistoryTest extends GiveTestCase {

	@Test
	public void historyListsPagesAsItScrollsAndOpensAnOrder() throws Exception {
		String token = signIn("Anna Berg", "+46701234567");
		String first = null;
		for (int i = 0; i < 25; i++) {
			JSONObject order = call("POST", API + "/purchase", new JSONObject().put("product", "card")
					.put("option", "card-greeting").put("phone", "+4670555000" + i), token);
			if (first == null)
				first = order.getString("id");
		}
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = history.findViewById(R.id.history_list);
		// the layout asks for page two (five rows show); scrolling to the end asks for the rest
		await(() -> list.getCount() == 20);
		list.setSelection(19);
		await(() -> list.getCount() == 25);

		shadowOf(list).performItemClick(24);
		Intent opened = nextStarted();
		assertEquals(OrderConformActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(first, opened.getStringExtra("orderId"));
	}
}
