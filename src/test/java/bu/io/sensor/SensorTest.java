/*
 * Tests point and spatial sensors on a temporary drive. Before each test, drive() makes mnt/disk
 * with a drive_id of TESTDRIVE and sets bu.mnt to it, so configurations that name DRIVE_ID
 * TESTDRIVE resolve there; undrive() clears the property afterwards. Two small subclasses turn
 * text raw files into DataPackage matrices. config() and array() write the sensor and array
 * configuration files. Each test registers its sensors with an array before adding raw files,
 * ingesting them and querying by index, time, range or field name.
 */
package bu.io.sensor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bu.TestData;
import bu.math.matrix.Matrix;
import bu.util.Time;
import bu.util.config.Configuration;

class SensorTest
{
	@TempDir Path dir;

	/** A point sensor of "YYYYMMDDHHMMSS,ghi,dni" lines. */
	static class Pyranometer extends PointSensor
	{
		private static final long serialVersionUID = 1L;

		Pyranometer(Configuration cfg) throws Exception
		{
			super(cfg);
		}

		/**
		 * Turns each line into one row: the parsed time in column 0, GHI in column 1 and DNI in
		 * column 2. Any failure, such as a short line or a bad number, returns null instead of a
		 * partial package.
		 */
		protected DataPackage readRawData(InputStream in)
		{
			DataPackage pack = getNewDataPackage();
			try
			{
				BufferedReader r = new BufferedReader(new InputStreamReader(in));
				String line;
				for (int row = 0; (line = r.readLine()) != null; row++)
				{
					String[] v = line.split(",");
					// The column order matches the POINTDATA block that config() writes: TIME,
					// GHI, DNI.
					pack.data.add(row, 0, Time.YYYYMMDDHHMMSS(v[0]));
					pack.data.add(row, 1, Double.valueOf(v[1]));
					pack.data.add(row, 2, Double.valueOf(v[2]));
				}
			}
			catch (Exception e)
			{
				return null;
			}
			return pack;
		}

		protected void writeRawData(OutputStream out, DataPackage pack) {}
	}

	/** A spatial sensor of files: a YYYYMMDDHHMMSS line, then rows of comma-separated values. */
	static class Imager extends SpatialSensor
	{
		private static final long serialVersionUID = 1L;

		Imager(Configuration cfg) throws Exception
		{
			super(cfg);
		}

		/**
		 * The first line gives one time shared by every row. Each later line becomes a row with
		 * the time in column 0 and its values from column 1 on, so "1,2,3" fills columns 0 to 3.
		 */
		protected DataPackage readRawData(InputStream in)
		{
			DataPackage pack = getNewDataPackage();
			try
			{
				BufferedReader r = new BufferedReader(new InputStreamReader(in));
				Time t = Time.YYYYMMDDHHMMSS(r.readLine());
				String line;
				for (int row = 0; (line = r.readLine()) != null; row++)
				{
					String[] v = line.split(",");
					pack.data.add(row, 0, t);
					for (int c = 0; c < v.length; c++)
						pack.data.add(row, c + 1, Double.valueOf(v[c]));
				}
			}
			catch (Exception e)
			{
				return null;
			}
			return pack;
		}

		protected void writeRawData(OutputStream out, DataPackage pack) {}
	}

	@BeforeEach
	void drive() throws Exception
	{
		Files.createDirectories(dir.resolve("mnt/disk/db"));
		Files.writeString(dir.resolve("mnt/disk/drive_id"), "TESTDRIVE\n");
		System.setProperty("bu.mnt", dir.resolve("mnt").toString());
	}

	@AfterEach
	void undrive()
	{
		System.clearProperty("bu.mnt");
	}

	/**
	 * Writes the SENSOR_INFORMATION and SENSORDATA blocks, and for point sensors also a POINTDATA
	 * block whose column lines each give a name, a unit and a one-letter code. It also creates
	 * db/<name> under the drive for DATA_DIR.
	 */
	private Configuration config(String name, boolean point) throws Exception
	{
		Path cfg = dir.resolve(name + ".cfg");
		Files.createDirectories(dir.resolve("mnt/disk/db/" + name));
		Files.writeString(cfg, String.join("\n",
				"$$ SENSOR_INFORMATION",
				"LOGFILE " + dir.resolve(name + ".log"),
				"NAME " + name,
				"MODEL test",
				"PLATFORM STATION",
				"$$",
				"$$ SENSORDATA",
				"DRIVE_ID TESTDRIVE",
				"DATA_DIR db/" + name,
				"FORMAT BINARY",
				"$$",
				point ? "$$ POINTDATA\n%% DATA_COLUMNS\nTIME none T\nGHI W/m2 D\nDNI W/m2 D\n%%\n$$" : "") + "\n");
		return new Configuration(cfg.toString());
	}

	private File raw(String name, String... lines) throws Exception
	{
		Path f = dir.resolve(name);
		Files.writeString(f, String.join("\n", lines) + "\n");
		return f.toFile();
	}

	/**
	 * The array file sensors.dat is kept in the db folder of the TESTDRIVE drive; a test below
	 * deletes it from mnt/disk/db.
	 */
	private SensorArray array() throws Exception
	{
		Path cfg = dir.resolve("array.cfg");
		Files.writeString(cfg, "DATABASE_DRIVE TESTDRIVE\nDATABASE_DIR db\nSENSOR_ARRAY_FILE sensors.dat\n");
		return new SensorArray(cfg.toString());
	}

	/**
	 * Builds 2021-03-20 at hour:00:00, matching the timestamps of the raw lines.
	 */
	private static Time t(int hour)
	{
		return new Time(new double[] { 2021, 3, 20, hour, 0, 0 });
	}

	@Test
	void pointSensorIngestsAndAnswersEveryQuery() throws Exception
	{
		Pyranometer s = new Pyranometer(config("pyr", true));
		array().register(s, dir.resolve("pyr.meta").toFile());
		assertTrue(s.setDataDirectory(dir.resolve("pyrdata").toString()));
		assertTrue(s.addRawDataFile(raw("a.csv", "20210320100000,500,700", "20210320110000,600,800",
				"20210320120000,650,850")));
		assertTrue(s.addRawDataFile(raw("b.csv", "20210320140000,550,750", "20210320150000,450,650",
				"20210320160000,300,500")));
		assertTrue(s.ingestRawData());
		// Six rows come from two files of three lines each, with three fields per row.
		assertEquals(6, s.size());
		assertEquals(3, s.numFields());
		// row 3 is the first row of the second file
		assertEquals(t(14), s.get(3L).get(0, 0));
		// t(11) selects the second row, whose DNI in column 2 is 800.
		assertEquals(800.0, s.get(t(11)).get(0, 2));

		// fields in another order than stored: time first, then as asked
		SensorDataBuffer fields = s.get("DNI", "GHI");
		assertArrayEquals(new String[] { "TIME", "DNI", "GHI" }, fields.getDataFieldHeadings());
		assertEquals(6, fields.numRows());
		// Row 3 is 14:00, with GHI 550 and DNI 750; in the requested order DNI is column 1 and GHI
		// column 2.
		assertEquals(750.0, fields.get(3, 1));
		assertEquals(550.0, fields.get(3, 2));
		assertArrayEquals(new String[] { "TIME", "GHI" }, s.get("GHI").getDataFieldHeadings());

		// a range whose start is not a stored time
		Time halfPast = new Time(new double[] { 2021, 3, 20, 10, 30, 0 });
		// 10:30 falls between stored rows, so the range starts at 11:00 and takes 11, 12, 14 and
		// 15 o'clock, which is 4 rows with the 15:00 end included.
		SensorDataBuffer range = s.get(halfPast, t(15));
		assertEquals(t(11), range.get(0, 0));
		assertEquals(4, range.numRows());
		// 10:30 to 12:00 takes the 11:00 and 12:00 rows; row 1 is 12:00, with DNI 850.
		SensorDataBuffer rangeFields = s.get(halfPast, t(12), "DNI");
		assertArrayEquals(new String[] { "TIME", "DNI" }, rangeFields.getDataFieldHeadings());
		assertEquals(850.0, rangeFields.get(1, 1));
		// A range whose start and end both fall between the same two stored rows yields an empty
		// matrix.
		Matrix<Object> none = ((PointDataUnit) s.get(t(10), t(12))).get(halfPast, halfPast, "GHI");
		assertEquals(0, none.numRows());
		// a range ending between stored rows stops at the last row before its end
		SensorDataBuffer tail = s.get(t(14), new Time(new double[] { 2021, 3, 20, 15, 30, 0 }));
		// 14:00 to 15:30 keeps the 14:00 and 15:00 rows.
		assertEquals(2, tail.numRows());
		assertEquals(t(15), tail.get(1, 0));
		assertEquals(0, s.get(halfPast, halfPast).numRows());
	}

	@Test
	void registryKeepsEachSensorsOwnFiles() throws Exception
	{
		SensorArray array = array();
		Pyranometer one = new Pyranometer(config("one", true));
		Pyranometer two = new Pyranometer(config("two", true));
		File meta1 = dir.resolve("one.meta").toFile();
		File meta2 = dir.resolve("two.meta").toFile();
		array.register(one, meta1);
		array.register(two, meta2);
		one.addRawDataFile(raw("one.csv", "20210320100000,1,2"));
		one.ingestRawData();
		two.addRawDataFile(raw("two1.csv", "20210320100000,1,2"));
		two.addRawDataFile(raw("two2.csv", "20210320110000,1,2"));
		two.ingestRawData();
		// Each sensor keeps only its own rows: one has one row and two has one row from each of
		// its two files.
		assertEquals(2, array.size());
		assertEquals(1, array.get(0).size());
		assertEquals(2, array.get(1).size());
		// The array's text lists the data file made from two2.csv as two2.pdb.
		assertTrue(array.toString().contains("two2.pdb"));
		assertTrue(array.saveMetadata());
		assertTrue(array.backupMetadata());

		// reload, and register the second sensor again from its metadata file
		SensorArray again = array();
		assertEquals(2, again.size());
		Pyranometer twoAgain = new Pyranometer(config("two", true));
		// Registering a fresh object with its metadata file restores the sensor's two stored rows.
		again.register(twoAgain, meta2);
		assertEquals(2, twoAgain.size());
		assertEquals(1, again.get(0).size());
		assertEquals(2, again.get(1).size());

		// an array that lost its file takes a sensor back in from the sensor's metadata file
		Files.delete(dir.resolve("mnt/disk/db/sensors.dat"));
		SensorArray fresh = array();
		// With sensors.dat gone, the new array is empty, and registration takes the sensor and its
		// row back from meta1.
		assertTrue(fresh.register(new Pyranometer(config("one", true)), meta1));
		assertEquals(1, fresh.size());
		assertEquals(1, fresh.get(0).size());
		Pyranometer newer = new Pyranometer(config("three", true));
		fresh.register(newer, dir.resolve("three.meta").toFile());
		assertNotEquals(1, newer.getID());
	}

	@Test
	void unknownPlatformIsRefusedAndBooleansSerialize() throws Exception
	{
		config("bad", true);
		Path bad = dir.resolve("bad.cfg");
		// Changing only the PLATFORM value to "tower" makes the constructor throw
		// SensorConfigurationException.
		Files.writeString(bad, Files.readString(bad).replace("PLATFORM STATION", "PLATFORM tower"));
		assertThrows(Sensor.SensorConfigurationException.class, () -> new Pyranometer(new Configuration(bad.toString())));

		// Builds a one-row unit by hand, with a TIME column and a BOOLEAN column, and passes it
		// through Java serialization to check that the boolean cell survives.
		PointDataUnit u = new PointDataUnit();
		u.dataFieldHeadings.add("TIME");
		u.dataFieldHeadings.add("OK");
		u.dataTypes.add(SensorData.DataType.TIME);
		u.dataTypes.add(SensorData.DataType.BOOLEAN);
		u.units.add("none");
		u.units.add("none");
		u.data = new Matrix<Object>(1, 2);
		u.data.set(0, 0, t(10));
		u.data.set(0, 1, true);
		PointDataUnit back = (PointDataUnit) TestData.javaRoundTrip(dir.resolve("unit.ser"), u)[0];
		assertEquals(true, back.data.get(0, 1));
	}

	@Test
	void spatialSensorStoresGrids() throws Exception
	{
		// A spatial sensor's configuration has no POINTDATA block.
		Imager s = new Imager(config("sky", false));
		array().register(s, dir.resolve("sky.meta").toFile());
		s.addRawDataFile(raw("g1.txt", "20210320100000", "1,2,3", "4,5,6"));
		s.addRawDataFile(raw("g2.txt", "20210320110000", "7,8,9", "10,11,12"));
		assertTrue(s.ingestRawData());
		// Each raw file is one grid, so two files give a size of 2.
		assertEquals(2, s.size());
		assertEquals(3, s.numFields());
		// The 11:00 grid has two rows; cell (1, 3) is 12, the last value of its second row.
		SensorDataBuffer grid = s.get(t(11));
		assertEquals(2, grid.numRows());
		assertEquals(12.0, grid.get(1, 3));
		// Index 0 is the first grid, where cell (1, 3) is 6.
		assertEquals(6.0, s.get(0L).get(1, 3));
		assertEquals(4, s.get(t(10), t(11)).numRows());
		// A start time plus 3600 seconds reaches 11:00 and so returns the same two grids of two
		// rows each.
		assertEquals(4, s.get(t(10), 3600L).numRows());
		// Of the indices 1 to 5 only grid 1 exists, which gives its two rows.
		assertEquals(2, s.get(1L, 5L).numRows());
	}
}
