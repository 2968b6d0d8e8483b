/*
 * Tests sky-imager files. A SkyDataBase is written to the file it was built on, then read back
 * through the constructor. A comma-separated daily log is looked up by day. A CloudMotionElement's
 * toString layout is also checked.
 */
package bu.science.instrument.skytrack;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bu.science.geography.CardinalDirection;
import bu.util.Time;

class SkyFilesTest
{
	@TempDir Path dir;

	private static Time t(int day, int hour)
	{
		return new Time(new double[] { 2011, 4, day, hour, 0, 0 });
	}

	@Test
	void skyDatabaseWrittenAndReadBack() throws Exception
	{
		File file = dir.resolve("sky.db").toFile();
		SkyDataBase db = new SkyDataBase(file);
		SkyDataBase.SkyDataElement e = db.newInstance();
		e.time = t(23, 12);
		e.img = dir.resolve("img/1.jpg").toFile();
		e.info = dir.resolve("info/1.txt").toFile();
		db.add(e.time, e);
		db.add(t(23, 13), db.newInstance());
		// The second element gets only a time, so its img and info stay unset and read back as
		// null.
		db.get(t(23, 13)).time = t(23, 13);
		try (java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.FileOutputStream(file)))
		{
			db.write(out);
		}
		SkyDataBase back = new SkyDataBase(file);
		assertEquals(2, back.size());
		assertEquals(e.img, back.get(t(23, 12)).img);
		assertEquals(e.info, back.get(t(23, 12)).info);
		assertNull(back.get(t(23, 13)).info);
		// Equal start and end times return just the element at that time.
		assertEquals(1, back.getTimes(t(23, 12), t(23, 12)).length);
	}

	@Test
	void dailyLogOfTwoDays() throws Exception
	{
		Path f = dir.resolve("log.csv");
		Files.writeString(f, String.join("\n", "# sky imager log",
				"year,doy,month,day,dirt,csk,wv,dir,timezone,offset_time,offset_azimuth,cal_status,notes",
				"2011,113,April,23,1,2,3,North,-8,5,1.5,1,clean, clear", "2011,114,April,24,2,x,3,sideways,,0,0,0,") + "\n");
		SkyImagerDailyLog log = new SkyImagerDailyLog(f.toString());
		assertEquals(2, log.size());
		SkyImagerDailyLog.LogEntry first = log.get(t(23, 15));
		assertEquals(CardinalDirection.NORTH, first.dir);
		assertEquals(5, first.offset_time);
		assertEquals("clean, clear", first.notes);
		SkyImagerDailyLog.LogEntry second = log.get(t(24, 0));
		// The unknown direction becomes NULL and the unreadable csk becomes -1; the empty timezone
		// still comes back as -8, the value from the row before.
		assertEquals(CardinalDirection.NULL, second.dir);
		assertEquals(-1, second.csk);
		assertEquals(-8, second.timezone);
	}

	@Test
	void cloudMotionRecord()
	{
		CloudMotionElement c = new CloudMotionElement();
		c.speed.mean.val = 4.5;
		c.speed.u.pixel = 2;
		CloudMotionElement.Speed s = c.speed;
		assertEquals(4.5, s.mean.val);
		// toString pads each dotted field name to a fixed width, and the int 2 shows as 2.0.
		assertTrue(c.toString().contains("speed.u.pixel       2.0"));
	}
}
