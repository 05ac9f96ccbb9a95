package se.lornedor.give;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import se.lornedor.give.model.History;
import se.lornedor.give.util.DateUtility;

public class HistoryAndUtilityTest extends GiveTestCase {

	@Test
	public void historyShowsFreeTaxAndStatus() throws Exception {
		History free = new History(new JSONObject().put("amount", 0).put("currency", "SEK").put("status", "sent"));
		assertEquals("FREE", free.getAmount());
		assertEquals("", free.getCurrency());
		assertEquals("No Tax", free.getSales_tax());
		assertEquals("Sent", free.getStatus());
		History paid = new History(new JSONObject().put("amount", 200).put("currency", "SEK"));
		assertEquals("200", paid.getAmount());
		assertEquals("50.0 SEK", paid.getSales_tax());
	}

	@Test
	public void queryParamsKeepTheCardKeysDecoded() throws Exception {
		JSONObject params = CardManageActivity.getQueryParams(
				"give://cards?ticket=12&foo=1&cardNumberMasked=411111XX%20XX1111&expYear=&ticketStatus=ACCEPTED");
		assertEquals(4, params.length());
		assertEquals("12", params.getString("ticket"));
		assertEquals("411111XX XX1111", params.getString("cardNumberMasked"));
		assertEquals("", params.getString("expYear"));
		assertEquals("ACCEPTED", params.getString("ticketStatus"));
		assertEquals(0, CardManageActivity.getQueryParams("give://cards").length());
	}

	@Test
	public void dateUtilityCountsDaysAndFindsBirthdays() {
		DateUtility dates = new DateUtility();
		Date now = new Date(1_000_000_000_000L);
		long h36 = 36L * 3600 * 1000;
		assertEquals(1, dates.getDifferenceOfDays(now, new Date(now.getTime() + h36)));
		assertEquals(-1, dates.getDifferenceOfDays(now, new Date(now.getTime() - h36)));

		LocalDate today = LocalDate.now();
		assertTrue(dates.isBirthdayToday("1980" + today.toString().substring(4)));
		assertFalse(dates.isBirthdayToday("1980" + today.plusDays(1).toString().substring(4)));
		// the first of last month and of next month, as their next occurrence from today
		LocalDate earlier = today.withDayOfMonth(1).minusMonths(1), later = today.withDayOfMonth(1).plusMonths(1);
		assertEquals(millis(earlier.plusYears(1)), dates.getNextBirthdayDate("1990" + earlier.toString().substring(4)));
		assertEquals(millis(later), dates.getNextBirthdayDate("1990" + later.toString().substring(4)));
		assertNull(dates.getBdayDate("24/12/1990"));
	}

	private static long millis(LocalDate date) {
		return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	@Test
	public void infiniteScrollLoadsOnceNearTheEnd() {
		List<Integer> pages = new ArrayList<>();
		InfiniteScrollListener listener = new InfiniteScrollListener(2) {
			@Override
			public void loadMore(int page, int totalItemsCount) {
				pages.add(page);
			}
		};
		listener.onScroll(null, 0, 5, 0);
		listener.onScroll(null, 0, 5, 10);
		assertTrue(pages.isEmpty());
		listener.onScroll(null, 4, 5, 10);
		listener.onScroll(null, 5, 5, 10);
		assertEquals(List.of(1), pages);
		listener.onScroll(null, 5, 5, 20);
		listener.onScroll(null, 14, 5, 20);
		assertEquals(List.of(1, 2), pages);
	}
}
