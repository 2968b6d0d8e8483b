/*
 * Checks Time parsing, formatting, unix and datevec round trips, time zone conversion and binary
 * storage, then zone offsets, daylight time and the rejection of malformed strings.
 */
package bu.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

class TimeTest
{
	@Test
	void parseFormatConvertAndStore() throws Exception
	{
		Time t = Time.toTimeS("2011-04-23 23:58:02.25");
		assertEquals("20110423235802", t.toStringI());
		// The fractional .25 seconds become 250 ms, while toStringI leaves them out.
		assertEquals(250, t.millisecond);
		assertEquals(t.toStringI(), Time.YYYYMMDDHHMMSS("20110423235802").toStringI());
		assertEquals(t.unixTime(), Time.unixTime(Time.unixToTime(t.unixTime())));
		assertEquals(t.unixTime(), Time.datevecToTime(Time.timeToDatevec(t)).unixTime());
		// 7200 s adds two hours, which carries over into the next day.
		assertEquals("20110424015802", t.addSeconds(7200).toStringI());
		// PST is UTC-8: 23:58 local is 07:58 UTC the next day
		assertEquals("20110424075802", t.toUTC("PST").toStringI());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		t.write(new DataOutputStream(bytes));
		Time back = new Time();
		back.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		// What write stores, read restores into a Time equal to the original.
		assertEquals(t, back);
		assertEquals("20110423235802", Time.excelToTime("2011-04-23 23:58:02").toStringI());
	}

	@Test
	void zonesDaylightTimeAndBadInput()
	{
		// MDT's offset from UTC is −6 hours.
		assertEquals(-6, Time.TimeZone.getOffset(Time.TimeZone.get("MDT")));
		// 2007 took the second Sunday of March (the 11th) already
		assertTrue(Time.isDST(new Time(new double[] { 2007, 3, 20, 12, 0, 0 })));
		assertFalse(Time.isDST(new Time(new double[] { 2006, 3, 20, 12, 0, 0 })));
		// A date with no time part is rejected with TimeInvalidFormatException.
		assertThrows(Time.TimeInvalidFormatException.class, () -> Time.toTimeS("2011-04-23"));
		Exception e = assertThrows(Exception.class, () -> Time.excelToTime("2011-04-23 23.58.02.0"));
		assertTrue(e.getMessage().contains("not properly formatted"));
	}
}
