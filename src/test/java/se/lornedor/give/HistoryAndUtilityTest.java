/*
 * Checks how History formats a purchase record for display and how DateUtility reads birthday
 * strings, with no server or screen involved; dates are built from today so every check holds on
 * any day.
 */
package se.lornedor.give;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;

import org.json.JSONObject;
import org.junit.Test;

import se.lornedor.give.model.History;
import se.lornedor.give.util.DateUtility;

public class HistoryAndUtilityTest extends GiveTestCase {

	@Test
	public void historyShowsFreeTaxAndStatus() throws Exception {
		// An amount of zero shows as FREE with an empty currency and no tax, and the lower-case
		// status comes back capitalised.
		History free = new History(new JSONObject().put("amount", 0).put("currency", "SEK").put("status", "sent"));
		assertEquals("FREE", free.getAmount());
		assertEquals("", free.getCurrency());
		assertEquals("No Tax", free.getSales_tax());
		assertEquals("Sent", free.getStatus());
		History paid = new History(new JSONObject().put("amount", 200).put("currency", "SEK"));
		assertEquals("200", paid.getAmount());
		// The expected tax is a quarter of the amount: 200 gives 50.0, followed by the currency.
		assertEquals("50.0 SEK", paid.getSales_tax());
	}

	@Test
	public void dateUtilityFindsBirthdays() {
		DateUtility dates = new DateUtility();
		LocalDate today = LocalDate.now();
		// substring(4) keeps the "-MM-dd" part of an ISO date, so the year prefix can be any year.
		assertTrue(dates.isBirthdayToday("1980" + today.toString().substring(4)));
		assertFalse(dates.isBirthdayToday("1980" + today.plusDays(1).toString().substring(4)));
		// the first of last month and of next month, as their next occurrence from today
		LocalDate earlier = today.withDayOfMonth(1).minusMonths(1), later = today.withDayOfMonth(1).plusMonths(1);
		assertEquals(millis(earlier.plusYears(1)), dates.getNextBirthdayDate("1990" + earlier.toString().substring(4)));
		assertEquals(millis(later), dates.getNextBirthdayDate("1990" + later.toString().substring(4)));
		// A day/month/year string is not read as a date here, so getBdayDate answers null.
		assertNull(dates.getBdayDate("24/12/1990"));
	}

	private static long millis(LocalDate date) {
		return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}
}
