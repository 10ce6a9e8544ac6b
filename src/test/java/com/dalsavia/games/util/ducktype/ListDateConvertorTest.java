/*
 * Checks that DuckTypeConvertor's valueOf turns lists, maps, arrays, Dates and Calendars into text
 * and back. The tests also cover text it must reject, which comes back as null or as the same
 * string.
 */
package com.dalsavia.games.util.ducktype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class ListDateConvertorTest {

	@Test
	public void listsOfStringsRoundTrip() {
		List<String> tokens = Arrays.asList("abc", "42", "true", "x y");
		String text = DuckTypeConvertor.valueOf(tokens);
		assertEquals("[abc, 42, true, x y]", text);
		// Parsing gives back an equal list, so "42" and "true" stay strings and are not turned
		// into numbers or booleans.
		assertEquals(tokens, DuckTypeConvertor.valueOf(text));
		assertEquals(new ArrayList<String>(), DuckTypeConvertor.valueOf(DuckTypeConvertor.valueOf(new ArrayList<String>())));
		// The item "null" becomes a real null element.
		assertEquals(Arrays.asList("a", null), ListConvertor.valueOf("[a, null]"));
		// Without the surrounding brackets the text is not a list.
		assertNull(ListConvertor.valueOf("a, b"));
	}

	@Test
	public void bracesGiveAMapAndAnEmptyArrayRoundTrips() {
		// The value 1 must parse to an Integer, because singletonMap equality would fail against a
		// Long.
		assertEquals(Collections.singletonMap("id", 1), IterableConvertor.valueOf("{id=1}"));
		assertEquals(0, ArraysConvertor.valueOf(ArraysConvertor.valueOf(new int[0])).length);
	}

	@Test
	public void datesRoundTripAndOtherTextIsNoDate() {
		// The nonzero millisecond part 123 checks that the date text keeps milliseconds.
		Date now = new Date(1700000000123L);
		assertEquals(now, DuckTypeConvertor.valueOf(DuckTypeConvertor.valueOf(now)));
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		assertEquals(DateConverter.valueOf(now), DuckTypeConvertor.valueOf(cal));
		// Text that has the date's shape but impossible month and day values gives null instead of
		// a rolled-over date.
		assertNull(DateConverter.valueOf("2023-13-45T00:00:00.000+0000"));
		assertNull(DateConverter.valueOf(DateConverter.valueOf(now) + "x"));
		// A token that is no list, map or date comes back unchanged.
		assertEquals("token", DuckTypeConvertor.valueOf("token"));
	}
}
