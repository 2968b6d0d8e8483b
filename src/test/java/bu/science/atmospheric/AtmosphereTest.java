/*
 * Checks the atmosphere formulas: relative air mass by zenith angle and Rayleigh optical
 * thickness. It also checks Linke turbidity lookup from month files written by TestData.linke, a
 * set missing one month, and a folder that does not exist.
 */
package bu.science.atmospheric;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bu.TestData;
import bu.util.Time;

class AtmosphereTest
{
	@TempDir Path dir;

	@Test
	void airmassRayleighAndLinke() throws Exception
	{
		// A flat 1/cos(60°) would give 2, and the formula gives 1.994. At 95 degrees, below the
		// horizon, it still gives a finite 37.9.
		assertEquals(1.994, Atmosphere.relativeAirmassZenith(60), 1e-3);
		// At an air mass of 1 the thickness is 1/10.3.
		assertEquals(1 / 10.3, Atmosphere.rayleighOpticalThickness(1), 1e-12);
		assertEquals(37.9, Atmosphere.relativeAirmassZenith(95), 0.1);
		// a stored byte above 127
		Atmosphere.LinkeTurbidity tl = Atmosphere.getLinkeObject(TestData.linke(dir, 200, 32, -89.99).toFile());
		assertEquals(10.0, tl.get(-117, 32, new Time(new double[] { 2021, 7, 1, 0, 0, 0 })), 1e-9);
		// the last cell, at the southern edge
		assertEquals(10.0, tl.get(179.99, -89.99, new Time(new double[] { 2021, 7, 1, 0, 0, 0 })), 1e-9);
	}

	@Test
	void missingMonthFile() throws Exception
	{
		TestData.linke(dir, 60, 0);
		Files.delete(dir.resolve("TL5_may.bin"));
		// Without the May file the folder setup throws, while a folder that does not exist gives
		// null.
		assertThrows(Atmosphere.LinkeTurbidity.LinkeTurbidtyFileSetupException.class,
				() -> Atmosphere.getLinkeObject(dir.toString()));
		assertNull(Atmosphere.getLinkeObject(dir.resolve("none").toString()));
	}
}
