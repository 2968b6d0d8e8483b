/*
 * Tests parsers of instrument and solar text files: GOES-11 orbital elements, radiosonde soundings
 * and NSRDB hourly records. The orbital elements come either from a folder of yearly files or from
 * a URL given in the bu.goes11.elementsUrl property. Each test writes its input into the JUnit
 * temporary folder, using TestData helpers or inline strings, and checks the parsed fields.
 */
package bu.science.instrument.noaa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bu.TestData;
import bu.science.solar.NSRDB;
import bu.util.Time;

class InstrumentFilesTest
{
	@TempDir Path dir;

	@Test
	void goes11ElementsFromArchiveAndSetting() throws Exception
	{
		Path archive = Files.createDirectories(dir.resolve("elements"));
		// Two yearly element files; the archive constructor takes its time zero from the later
		// one.
		Files.writeString(archive.resolve("goes11elm_2006.txt"), TestData.elements("06121514:30:12.345", 135.0));
		Files.writeString(archive.resolve("goes11elm_2010.txt"), TestData.elements("10010100:00:00.000", 136.0));
		// read once, when GOES_11 is loaded
		System.setProperty("bu.goes11.elementsUrl", archive.resolve("goes11elm_2006.txt").toUri().toString());
		GOES_11 goes = new GOES_11(archive.toString());
		assertEquals("20100101000000", goes.getTimeZero().toStringI());
		// Values for a geostationary orbit: about 42164 km of semi-major axis and a period of
		// about one sidereal day, 86164 s.
		assertEquals(42164137, goes.getOrbitalElements().semi_major_axis, 1e-3);
		assertEquals(86164, goes.getOrbitalElements().orbital_period, 1);
		// Moving the archive time back selects the earlier file, whose 135 is read as a west
		// longitude: -135 degrees, in radians.
		goes.updateArhciveTime(new Time(new double[] { 2007, 1, 1, 0, 0, 0 }));
		assertEquals(Math.toRadians(-135.0), goes.getPosition().longitude, 1e-9);
		// The element time reads as yyMMddHH:mm:ss.SSS, so the fractional part .345 becomes 345
		// ms.
		Time t = GOES_11.getOrbitalParamTime("06121514:30:12.345");
		assertEquals(345, t.millisecond);

		Path raw = Files.createDirectories(dir.resolve("raw/2010"));
		// The file sits in a year folder below raw, and getRawDataPath still finds it from its
		// bare name once raw is added.
		Files.writeString(raw.resolve("goes11.2010.001.144500.BAND_01.nc"), "x");
		goes.addDataDirectory(dir.resolve("raw").toString());
		assertEquals(raw.resolve("goes11.2010.001.144500.BAND_01.nc").toString(),
				goes.getRawDataPath("goes11.2010.001.144500.BAND_01.nc"));

		// The no-argument constructor reads the elements from the URL property, here the 2006
		// file.
		GOES_11 online = new GOES_11();
		assertEquals(1500, online.getMass());
		assertEquals("20061215143012", online.getTimeZero().toStringI());
		// elements that can't be read build no satellite
		Files.delete(archive.resolve("goes11elm_2006.txt"));
		// With the URL's file gone, construction fails with IllegalStateException rather than
		// leaving an empty satellite.
		assertThrows(IllegalStateException.class, GOES_11::new);
	}

	@Test
	void radiosondeKeepsTheLastSoundingAndFillsGaps() throws Exception
	{
		Path f = dir.resolve("sonde.txt");
		// A 254 line starts a sounding and each 4 line is one level; 99999 marks a missing
		// temperature or dew point.
		Files.writeString(f, String.join("\n", "254 12 20 APR 2011", "1 3190 72293", "2 100 1000", "3 NKX",
				"4 10000 100 200 150 270 50", "4 9000 1000 99999 99999 280 60", "4 8000 2000 100 50 290 70",
				"254 0 21 APR 2011", "1 3190 72293", "4 10000 110 210 160 260 40") + "\n");
		Radiosonde r = new Radiosonde(f.toString());
		r.readFile();
		// Two 254 headers give two soundings; the second has one level.
		assertEquals(2, r.soundings.size());
		assertEquals(1, r.soundings.get(1).sounding.size());
		Radiosonde.Sounding first = r.soundings.get(0);
		// Pressure 10000 is read as 100000.0, ten times the file value.
		assertEquals(100000.0, first.sounding.get(0).pressure);
		first.condition();
		// condition() fills the missing values from the levels on either side: (200 + 100) / 2 =
		// 150 tenths gives 15.0, and (150 + 50) / 2 gives 10.0.
		assertEquals(15.0, first.sounding.get(1).temperature, 1e-9);
		assertEquals(10.0, first.sounding.get(1).dewPointTemperature, 1e-9);
	}

	@Test
	void nsrdbHourlyRecords() throws Exception
	{
		Path f = dir.resolve("nsrdb.csv");
		// A header row, then three hourly rows; the hour 24:00 is read as midnight of the next
		// day.
		Files.writeString(f, String.join("\n",
				"Date (YYYY-MM-DD),Time (HH:MM),Zenith (deg),Azimuth (deg),ETR (W/m^2),ETRN (W/m^2),SUNY Glo (Wh/m^2),SUNY Glo Flg,SUNY Glo Unc (%),SUNY Dir (Wh/m^2),SUNY Dir Flg,SUNY Dir Unc (%),SUNY Dif (Wh/m^2),SUNY Dif Flg,SUNY Dif Unc (%)",
				"2005-06-21,12:00,10.5,180.2,1320,1325,980,1,8,850,1,15,120,1,12",
				"2005-06-21,13:00,15.1,210.0,1290,1325,940,1,8,830,1,15,115,1,12",
				"2005-06-21,24:00,99.0,0.0,0,0,0,1,0,0,1,0,0,1,0") + "\n");
		NSRDB db = new NSRDB();
		db.readDataBase(f.toString());
		assertEquals(3, db.data.size());
		assertEquals("20050621120000", db.data.get(0).time.toStringI());
		assertEquals(10.5, db.data.get(0).zenith);
		// The SUNY global, direct and diffuse columns map to their named fields, and ETRN to
		// extraTerrestrialRadiationNormal.
		assertEquals(940.0, db.data.get(1).sunyGlobalHorizontalRadiation);
		assertEquals(830.0, db.data.get(1).sunyDirectNormalIrradiance);
		assertEquals(115.0, db.data.get(1).sunyDiffuseIrradiance);
		assertEquals(1325.0, db.data.get(1).extraTerrestrialRadiationNormal);
		assertEquals("20050622000000", db.data.get(2).time.toStringI());
	}
}
