/*
 * Runs the date helpers of DeviceUtilities over one instant, 5 March 2024 at 14:30, written in the
 * server pattern, the database pattern and shorter display patterns. It checks conversion both
 * ways, that dropping the time gives midnight, that text not matching its pattern gives an empty
 * string or null, and that parsing from either pattern gives the same Calendar and millisecond
 * value.
 */
package com.selsadex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** Date text conversions between the app's formats (server, database, display). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceUtilitiesDateTest {

	private static final String API = "dd MMM, yyyy hh:mm:ss a";
	private static final String DB = "yyyy-MM-dd HH:mm:ss";

	@Test
	public void convertsBetweenTheAppsDateFormats() {
		assertEquals("2024-03-05 14:30:00", DeviceUtilities.changeDateFormat("05 Mar, 2024 02:30:00 PM", API, DB));
		assertEquals("05 Mar, 2024 02:30:00 PM", DeviceUtilities.changeDateFormat("2024-03-05 14:30:00", DB, API));
		assertEquals("05 Mar 2024", DeviceUtilities.changeDateFormat("05 Mar, 2024 02:30:00 PM", API, "dd MMM yyyy"));
		// A source pattern with no time of day gives midnight, shown as 12:00:00 AM in the 12-hour
		// server pattern.
		assertEquals("05 Mar, 2024 12:00:00 AM", DeviceUtilities.changeDateFormat("05/03/2024", "dd/MM/yyyy", API));
		// Text that does not match the source pattern gives "" (and no Date).
		assertEquals("", DeviceUtilities.changeDateFormat("5 /3 /2024", "dd/MM/yyyy", API));
		assertNull(DeviceUtilities.getDateFromString("not a date", API));

		Calendar cal = DeviceUtilities.getCalendarFromDateString("05 Mar, 2024 02:30:00 PM", API);
		assertEquals(2024, cal.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, cal.get(Calendar.MONTH));
		assertEquals(14, cal.get(Calendar.HOUR_OF_DAY));
		assertEquals("PM", DeviceUtilities.getAM_PMFromCalender(cal));
		// The database text holds the same instant as the server text, so both parses must land on
		// the same milliseconds in the same time zone.
		assertEquals(cal.getTimeInMillis(), DeviceUtilities.getDateFromStringInMillis("2024-03-05 14:30:00", DB));

		// Moving the copy back a day leaves the original on the 5th, so the copy does not share
		// state with the Calendar it was made from.
		Calendar copy = DeviceUtilities.getCalendarFromOtherCalendar(cal);
		copy.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(5, cal.get(Calendar.DAY_OF_MONTH));
	}
}
