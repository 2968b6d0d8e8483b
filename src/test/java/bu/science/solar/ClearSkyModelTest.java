/*
 * Checks ClearSkyModel irradiance at the equator near an equinox noon against expected values, and
 * checks that the overloads agree. Night must give zero, and leaving out the altitude must take it
 * from the elevation data.
 */
package bu.science.solar;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bu.TestData;
import bu.science.geography.Position;
import bu.util.Time;

class ClearSkyModelTest
{
	@TempDir Path dir;

	@Test
	void globalDirectDiffuseAndSeries() throws Exception
	{
		ClearSkyModel model = new ClearSkyModel(TestData.linke(dir.resolve("linke"), 60, 0, 32).toString(),
				TestData.elevation(dir).toString());
		// At longitude 0, 12:07 UTC is close to solar noon on this day, with the sun almost
		// overhead.
		Time noon = new Time(new double[] { 2021, 3, 20, 12, 7, 0 });
		double ghi = model.getGlobalClearSkyIrradiance(0, 0, 0, noon);
		double dni = model.getDirectClearSkyIrradiance(0, 0, 0, noon);
		double dif = model.getDiffuseClearSkyIrradiance(0, 0, 0, noon);
		// Near zenith, global is about direct plus diffuse: 951 + 124 = 1075.
		assertEquals(1075, ghi, 10);
		assertEquals(951, dni, 10);
		assertEquals(124, dif, 5);
		// The overloads with a trailing flag, or with a result object, must return the same value
		// as the plain call.
		assertEquals(ghi, model.getGlobalClearSkyIrradiance(0, 0, 0, noon, true), 1e-9);
		assertEquals(dif, model.getDiffuseClearSkyIrradiance(0, 0, 0, noon, false), 1e-9);
		assertEquals(ghi, model.getGlobalClearSkyIrradianceObj(0, 0, 0, noon, model.new GHIcskObj()).ghi, 1e-9);

		Time night = new Time(new double[] { 2021, 3, 20, 0, 7, 0 });
		Time[] series = { noon, night };
		double[] s = model.getGlobalClearSkyIrradiance(0, 0, 0, series);
		assertEquals(ghi, s[0], 0.01);
		// At 00:07 UTC at longitude 0 the sun is below the horizon, so the series entry and the
		// single call both give 0.
		assertEquals(0, s[1]);
		assertEquals(0, model.getGlobalClearSkyIrradiance(0, 0, 0, night));
		ClearSkyModel.GHIcskObj2 byPosition = model.getGlobalClearSkyIrradiance(new Position(0, 0, 0), series);
		assertArrayEquals(s, byPosition.ghi, 0.01);

		// altitude from the elevation data: SRTM1 tile N32W118 gives 605 m at (-117.5, 32.5)
		Time t = new Time(new double[] { 2021, 6, 21, 20, 0, 0 });
		double fromDem = model.getGlobalClearSkyIrradiance(-117.5, 32.5, t);
		// The call without an altitude must equal an explicit altitude of 605 m.
		assertEquals(model.getGlobalClearSkyIrradiance(-117.5, 32.5, 605, t), fromDem, 1e-9);
		assertEquals(fromDem, model.getGlobalClearSkyIrradianceObj(-117.5, 32.5, t).ghi, 1e-9);
		assertEquals(fromDem, model.getGlobalClearSkyIrradianceObj(-117.5, 32.5, t, model.new GHIcskObj()).ghi, 1e-9);
	}
}
