/*
 * Builds a METAR database on a drive folder labelled METARDRIVE. The folder holds a 43-column
 * sensor config, a station list and one month of hourly records. The test processes two WBAN
 * stations and queries them by WBAN, month, index and region. A sky-condition element is also
 * written and read back through data streams. bu.mnt is cleared after each test, so a drive root
 * set in one test does not carry into the next.
 */
package bu.science.instrument.noaa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bu.TestData;
import bu.io.sensor.Sensor;
import bu.science.instrument.metar.METARSkyConditionElmt;
import bu.util.Time;

class METARTest
{
	@TempDir Path dir;

	@AfterEach
	void undrive()
	{
		System.clearProperty("bu.mnt");
	}

	private static String record(String wban, String hhmm, String sky, double temp)
	{
		return String.join(",", wban, "20210320", hhmm, "12", sky, "", "10.00", "", "", "", "60", "", String.valueOf(temp),
				"", "55", "", "12.8", "", "50", "", "10.0", "", " 70", "", " 6", "", "270", "", "", "", "29.90", "", "", "",
				"", "", "30.00", "", "AA", "", "0.00", "", "30.01", "X");
	}

	@Test
	void databaseOfTwoStations() throws Exception
	{
		Path drive = TestData.drive(dir.resolve("mnt"), "METARDRIVE");
		Path metar = Files.createDirectories(drive.resolve("metar"));
		Path db = Files.createDirectories(drive.resolve("db"));
		String[] types = { "I", "T", "I", "S", "S", "D", "S", "S", "S", "I", "S", "D", "S", "I", "S", "D", "S", "I", "S",
				"D", "S", "I", "S", "I", "S", "I", "S", "S", "S", "D", "S", "S", "S", "S", "S", "D", "S", "S", "S", "D",
				"S", "D", "S" };
		String[][] columns = new String[types.length][];
		for (int i = 0; i < types.length; i++)
			columns[i] = new String[] { i == 1 ? "TIME" : "F" + i, "none", types[i] };
		TestData.sensorConfig(metar.resolve("metar_station.cfg"), "metar", "METARDRIVE", "db", columns);
		Files.writeString(metar.resolve("metar_array.cfg"), "DATABASE_DRIVE METARDRIVE\nDATABASE_DIR db\nSENSOR_ARRAY_FILE metar.dat\n");
		Files.writeString(db.resolve("202103station.txt"), String.join("\n",
				"WBAN|WMO|CallSign|ClimateDivisionCode|ClimateDivisionStateCode|ClimateDivisionStationCode|Name|State|Location|Latitude|Longitude|GroundHeight|StationHeight|Barometer|TimeZone",
				"03131|72290|SAN|04|04|07|SAN DIEGO|CA|LINDBERGH FIELD|32.73|-117.18|15|17|30|-8",
				"93107|72291|NKX|04|04|07|MIRAMAR|CA|MCAS|32.87|-117.14|477|480|30|") + "\n");
		Files.writeString(db.resolve("202103hourly.txt"), String.join("\n", "WBAN,Date,Time,...",
				record("03131", "1000", "CLR", 15.6).replace(",X", ","), record("03131", "1100", "FEW020", 16.1),
				record("93107", "1000", "OVC008", 13.0)) + "\n");
		Path cfg = dir.resolve("metar.cfg");
		Files.writeString(cfg, String.join("\n", "DATABASE_DRIVE METARDRIVE", "METAR_DIR metar", "DATABASE_DIR db",
				"LOGFILE metar.log", "STATION_FILE YYYYMMstation.txt", "HOURLY_FILE YYYYMMhourly.txt",
				"REMARKS_FILE YYYYMMremarks.txt", "TIME_BEGIN 202103", "TIME_END 202103",
				"METAR_STATION_CFG metar_station.cfg", "METAR_SENSOR_ARRAY_CFG metar_array.cfg") + "\n");

		METARDatabase database = new METARDatabase(cfg.toString());
		// WBANs are passed as numbers, so "03131" in the files matches 3131.
		database.processRawData(new int[] { 3131, 93107 });
		assertEquals(2, database.size());
		Time month = database.getTimeSpan()[0];
		assertEquals(2, database.size(month));
		Sensor san = database.getByWBAN(3131);
		assertEquals("SAN DIEGO", san.getName());
		assertEquals(2, san.size());
		// Row 0, column 3 holds the sky field of the 11:00 record.
		assertEquals("FEW020", san.get(new Time(new double[] { 2021, 3, 20, 11, 0, 0 })).get(0, 3));
		// right-aligned integers, read from the record whose last column is empty
		Time ten = new Time(new double[] { 2021, 3, 20, 10, 0, 0 });
		assertEquals(70, san.get(ten).get(0, 21));
		assertEquals(6, san.get(ten).get(0, 23));
		assertEquals(1, database.getByWBAN(93107).size());
		// Index 1 of the month is the second station listed, MIRAMAR.
		METARDatabase.Station miramar = database.get(month, 1);
		assertEquals(93107, miramar.wban);
		assertEquals("LINDBERGH FIELD", database.get(database.get(0)).location);
		// The bounds are longitude west, longitude east, then latitude north and south. MIRAMAR at
		// -117.14 lies inside; SAN DIEGO at -117.18 lies west of -117.16.
		assertArrayEquals(new int[] { 93107 }, database.getStationsInRegion(month, -117.16, -117.0, 33, 32.8));
		assertEquals(2, database.getStationsInRegion(month, -118, -117, 33, 32).length);
	}

	@Test
	void skyConditionRoundTrip() throws Exception
	{
		METARSkyConditionElmt e = new METARSkyConditionElmt("BKN", 1500, 10.5, 20);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		e.write(new DataOutputStream(b));
		METARSkyConditionElmt back = new METARSkyConditionElmt();
		back.read(new DataInputStream(new ByteArrayInputStream(b.toByteArray())));
		// The round trip is judged by equal toString text.
		assertEquals(e.toString(), back.toString());
	}
}
