/*
 * Projects one opaque cloud cell at 2000 m onto a flat 5 x 5 ground grid at two times with
 * ShadowMap.computeShadows. It then builds binary and constant-kt SolarMap2D maps from those
 * shadows. Cloud and ground use the same longitude and latitude grid, so cell indices compare
 * directly. The maps are also checked through Writable round trips and Java serialization.
 */
package bu.science.solar;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bu.TestData;
import bu.io.Writable;
import bu.science.atmospheric.Atmosphere;
import bu.science.atmospheric.CloudMap;
import bu.science.atmospheric.SkyHemisphere;
import bu.science.geography.GroundMap;
import bu.science.geography.LookVector;
import bu.science.geography.Position;
import bu.util.Time;

class ShadowsTest
{
	@TempDir Path dir;

	/** 19:40 and 19:50 UTC on 2021-03-20, just before solar noon at 117.2 W: the sun is to the south. */
	static final Time[] TIMES = { new Time(new double[] { 2021, 3, 20, 19, 40, 0 }), new Time(new double[] { 2021, 3, 20, 19, 50, 0 }) };

	/** 5 x 5 cells of 0.01 degrees around (-117.2, 32.9), row 0 to the north. */
	private static double[][][] grid()
	{
		double[][] lon = new double[5][5], lat = new double[5][5];
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 5; j++)
			{
				// Longitude grows by column and latitude falls by row, so the centre cell [2][2]
				// is at (-117.20, 32.90) and [4][0] is at (-117.22, 32.88).
				lon[i][j] = -117.22 + 0.01 * j;
				lat[i][j] = 32.92 - 0.01 * i;
			}
		return new double[][][] { lon, lat };
	}

	private GroundMap ground()
	{
		GroundMap g = new GroundMap();
		g.longitude = grid()[0];
		g.latitude = grid()[1];
		g.altitude = new double[5][5];
		g.position = new Position(-117.2, 32.9, 0);
		g.resolutionLongitude = 0.01;
		g.resolutionLatitude = 0.01;
		return g;
	}

	private CloudMap clouds() throws Exception
	{
		Files.createDirectories(dir);
		CloudMap c = new CloudMap("cloud", dir.toString());
		double[][] ext = new double[5][5];
		// Only the centre cell has extinction 1, so a single ground cell should be shaded.
		ext[2][2] = 1;
		for (Time t : TIMES)
		{
			c.longitude.add(t, grid()[0]);
			c.latitude.add(t, grid()[1]);
			c.extinction.add(t, ext);
			// Altitude and resolution are stored per time, like the grids.
			c.altitude.put(t, 2000.0);
			c.resolutionLongitude.put(t, 0.01);
			c.resolutionLatitude.put(t, 0.01);
		}
		return c;
	}

	/**
	 * Writes w to a byte array and reads the bytes into into, which is returned with its own type.
	 */
	private static <T extends Writable> T roundTrip(Writable w, T into) throws Exception
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		w.write(new DataOutputStream(b));
		into.read(new DataInputStream(new ByteArrayInputStream(b.toByteArray())));
		return into;
	}

	@Test
	void shadowsAndSolarMaps() throws Exception
	{
		CloudMap clouds = clouds();
		GroundMap ground = ground();
		ShadowMap shadows = new ShadowMap("shadow", dir.toString());
		shadows.skyImagerLocation = new Position(-117.2, 32.9, 0);
		shadows.computeShadows(clouds, ground);
		assertEquals(2, shadows.size());
		for (Time t : TIMES)
		{
			double[][] s = shadows.get(t);
			// the sun ray from the cell north of the cloud meets it: the shadow falls away from the sun
			assertEquals(1.0, s[1][2], t.toString());
			// Exactly one cell is shaded, so the non-NaN shadow values add up to 1; NaN cells
			// count as 0.
			double sum = 0;
			for (double[] row : s)
				for (double v : row)
					sum += Double.isNaN(v) ? 0 : v;
			assertEquals(1.0, sum);
		}
		ShadowMap back = roundTrip(shadows, new ShadowMap("x", dir.toString()));
		back.shadows.setDirectory(dir.toString());
		assertEquals(1.0, back.get(TIMES[1])[1][2]);

		Atmosphere.LinkeTurbidity linke = Atmosphere.getLinkeObject(TestData.linke(dir.resolve("linke"), 60, 32.9).toFile());
		SolarMap2D map = new SolarMap2D("solar", dir.toString(), "solar.cfg");
		map.longitude = ground.longitude;
		map.latitude = ground.latitude;
		map.altitude = ground.altitude;
		map.position = ground.position;
		map.resolutionLongitude = 0.01;
		map.resolutionLatitude = 0.01;
		map.setLinkeObj(linke);
		map.setCloudMap(clouds);
		map.computeBinarySolarMap2D(shadows);
		// The unshaded centre cell equals the clear-sky global value. The shaded cell [1][2] at
		// latitude 32.91 gets about the diffuse part only, under 30% of the centre.
		double[][] ghi = map.get(TIMES[0]);
		ClearSkyModel csm = new ClearSkyModel(linke);
		assertEquals(csm.getGlobalClearSkyIrradiance(-117.2, 32.9, 0, TIMES[0]), ghi[2][2], 1e-6);
		assertEquals(csm.getDiffuseClearSkyIrradiance(-117.2, 32.91, 0, TIMES[0]), ghi[1][2], 0.1);
		assertTrue(ghi[1][2] < 0.3 * ghi[2][2]);

		SolarMap2D kt = new SolarMap2D("kt", dir.toString(), "solar.cfg");
		kt.longitude = ground.longitude;
		kt.latitude = ground.latitude;
		kt.altitude = ground.altitude;
		kt.position = ground.position;
		kt.setLinkeObj(linke);
		// With constant kt 0.4, the shaded cell is 0.4 times the unshaded centre.
		kt.computeConstKtSolarMap2D(shadows, 0.4);
		assertEquals(0.4 * kt.get(TIMES[1])[2][2], kt.get(TIMES[1])[1][2], 1e-6);

		// Java serialization of the maps in one stream
		SolarMap2D.SolarIntersections cut = new SolarMap2D.SolarIntersections();
		cut.x = new int[][] { { 1, 2 } };
		cut.y = new int[][] { { 3, 4 } };
		// All four objects go into one file and come back in the order given.
		Object[] objects = TestData.javaRoundTrip(dir.resolve("objects.ser"), shadows, map, clouds, cut);
		assertEquals(2, ((ShadowMap) objects[0]).size());
		assertEquals(map.size(), ((SolarMap2D) objects[1]).size());
		assertEquals(2000.0, ((CloudMap) objects[2]).altitude.get(TIMES[1]));
		assertEquals(4, ((SolarMap2D.SolarIntersections) objects[3]).y[0][1]);

		// The circumsolar grid gets one entry per time: two.
		map.computeCircumSolarMap2D();
		assertEquals(2, map.circumSolarGrid.size());
		SolarMap2D mapBack = roundTrip(map, new SolarMap2D("y", dir.toString(), "solar.cfg"));
		assertEquals(2, mapBack.size());
	}

	@Test
	void cloudGridsReadBackApart() throws Exception
	{
		CloudMap c = clouds();
		CloudMap back = roundTrip(c, new CloudMap("other", dir.toString()));
		back.longitude.setDirectory(dir.toString());
		back.latitude.setDirectory(dir.toString());
		back.extinction.setDirectory(dir.toString());
		// The grids read back match the original first cell: -117.22 and 32.92.
		assertEquals(-117.22, back.getLongitude(TIMES[0])[0][0], 1e-12);
		assertEquals(32.92, back.getLatitude(TIMES[0])[0][0], 1e-12);
		assertEquals(1.0, back.extinction.get(TIMES[1]).get(0)[2][2]);
		assertEquals(2000.0, back.altitude.get(TIMES[1]));
		GroundMap g = roundTrip(ground(), new GroundMap());
		// Row 4 latitude is 32.92 - 4 * 0.01 = 32.88.
		assertEquals(32.88, g.latitude[4][0], 1e-12);
		g = (GroundMap) TestData.javaRoundTrip(dir.resolve("objects.ser"), ground())[0];
		assertEquals(32.88, g.latitude[4][0], 1e-12);

		SkyHemisphere sky = new SkyHemisphere();
		@SuppressWarnings("unchecked")
		Vector<Position>[] sections = new Vector[] { new Vector<Position>() };
		sections[0].add(new Position(-117, 33, 1000));
		// One look vector with one section holding one position; the vector's second argument is
		// read back as zenith 30.
		sky.add(new LookVector(180, 30, 1), sections);
		assertEquals(1, sky.size());
		assertEquals(30, sky.get(0).zenith);
		assertEquals(33, sky.get(0, 0).get(0).latitude);
	}
}
