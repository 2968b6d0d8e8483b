/*
 * Checks the solar position calculation, which reads inputs set as public fields on a
 * SolarPosition and fills results that accessor methods return. It also covers the series helpers
 * over a Time array and a Position, and delta T taken from a Bulletin A table named by a system
 * property.
 */
package bu.science.solar;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bu.science.geography.Position;
import bu.util.Time;

class SolarPositionTest
{
	/** NREL's published test case of the Solar Position Algorithm. */
	@Test
	void nrelTestCase()
	{
		SolarPosition sp = new SolarPosition();
		sp.time = new Time(new double[] { 2003, 10, 17, 12, 30, 30 });
		sp.timezone = -7;
		sp.latitude = 39.742476;
		sp.longitude = -105.1786;
		sp.elevation = 1830.14;
		sp.pressure = 820;
		sp.temperature = 11;
		sp.delta_t = 67;
		sp.slope = 30;
		sp.azm_rotation = -10;
		sp.function = SolarPositionAlgorithm.CalculationMode.SPA_ALL;
		// spa_calculate fills the result fields in place. Sunrise and transit come back as local
		// hours, so 6 + 12/60 + 43/3600 ≈ 6.212 h, checked to within one minute (1/60 h).
		SolarPositionAlgorithm.spa_calculate(sp);
		assertEquals(50.11162, sp.zenith(), 1e-4);
		assertEquals(194.34024, sp.azimuth(), 1e-4);
		// azimuth180 is the azimuth less 180 degrees: 194.34024 − 180 = 14.34024.
		assertEquals(14.34024, sp.azimuth180(), 1e-4);
		assertEquals(25.18700, sp.incidence(), 1e-3);
		assertEquals(0.9965423, sp.earthSunRadius(), 1e-6);
		assertEquals(6 + 12 / 60.0 + 43 / 3600.0, sp.sunrise(), 1.0 / 60);
		assertEquals(11 + 46 / 60.0 + 4 / 3600.0, sp.suntransit(), 1.0 / 60);
		assertTrue(sp.zenithnoon() < sp.zenith());
	}

	@Test
	void seriesAndUnknownMode()
	{
		// At latitude and longitude 0 the first time is near solar noon, so the zenith is within a
		// degree of 0 and transit is near 12.1 h. The second time, about six hours on, puts the
		// sun close to the horizon.
		Time[] times = { new Time(new double[] { 2021, 3, 20, 12, 7, 0 }), new Time(new double[] { 2021, 3, 20, 18, 0, 0 }) };
		Position pos = new Position(0, 0, 0);
		SolarPositionVector all = SolarPosition.computeSolarPosition(times, pos, "SPA_ALL");
		assertEquals(0, all.zenith[0], 1.0);
		assertTrue(all.zenith[1] > 85);
		assertTrue(all.earthSunRadius[0] > 0.99 && all.earthSunRadius[0] < 1.0);
		assertEquals(12.1, all.suntransit[0], 0.1);
		// An unknown mode name still yields the same zenith and earth–sun radius as SPA_ALL, but
		// leaves the transit at 0.
		SolarPositionVector za = SolarPosition.computeSolarPosition(times, pos, "NO_SUCH_MODE");
		assertEquals(all.zenith[1], za.zenith[1], 1e-9);
		assertEquals(0, za.suntransit[0]);
		assertEquals(all.earthSunRadius[0], za.earthSunRadius[0], 1e-12);
		assertEquals(2, SolarPosition.computeSolarAngles(times, pos).size());
	}

	/** Delta T from a hand-made excerpt of IERS Bulletin A, served through the setting. */
	@Test
	void deltaTFromBulletinA(@TempDir Path dir) throws Exception
	{
		Path table = dir.resolve("ser7.dat");
		Files.writeString(table, String.join("\n",
				" The difference TAI-UTC is constant",
				" TAI-UTC = 37.0 seconds",
				"      MJD      x(arcsec)   y(arcsec)   UT1-UTC(sec)",
				" 2021  3 20  59293  0.0561  0.3494  -0.18000",
				" 2021  3 21  59294  0.0560  0.3490  -0.18100",
				"") + "\n");
		String key = "bu.time.bulletinA.url";
		// The property points Time at the written table, and finally clears it so later tests
		// don't read this file.
		System.setProperty(key, table.toUri().toString());
		try
		{
			Time t = new Time(new double[] { 2021, 3, 21, 0, 0, 0 });
			// Delta T is 32.184 + (TAI−UTC) − (UT1−UTC) = 32.184 + 37 − (−0.181) = 69.365 s, taken
			// from the row whose day matches the time asked.
			assertEquals(32.184 + 37 + 0.181, Time.getUTCOffset(t), 1e-9);
			SolarPosition sp = SolarPosition.get(t, 0, 0, 0);
			assertEquals(32.184 + 37 + 0.181, sp.delta_t, 1e-9);
		}
		finally
		{
			System.clearProperty(key);
		}
	}
}
