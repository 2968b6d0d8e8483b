package bu.science.geography.dem;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bu.TestData;
import bu.science.geography.CardinalDirection;

class DemTest
{
	@TempDir Path dir;

	@Test
	void elevationFallsBackFromSrtm1ToSrtm3ToGlobe() throws Exception
	{
		// a meta file path relative to the working directory
		Path relative = Path.of("").toAbsolutePath().relativize(TestData.elevation(dir));
		// a tile that no lookup reads
		TestData.hgt(dir.resolve("srtm3/N40W100.hgt"), 11, 11, 0);
		Elevation el = new Elevation(relative.toString());
		// N32W118, 11 x 11: (-117.5, 32.5) is row 5, col 5
		assertEquals(100 + 505, el.altitude(-117.5, 32.5));
		assertEquals("SRTM1", el.lastUsedDEM());
		// only SRTM3 has N33W118: (-117.9, 33.1) is row 9, col 1
		assertEquals(5000 + 901, el.altitude(-117.9, 33.1));
		assertEquals("SRTM3", el.lastUsedDEM());
		// only GLOBE covers 117W
		assertEquals(1000 + 179, el.altitude(-116.5, 31.5));
		assertEquals("GLOBE", el.lastUsedDEM());
		assertTrue(el.close());
	}

	@Test
	void srtmAndSrtm1ReadTheSameCells() throws Exception
	{
		Path[] regions = new Path[7];
		for (int i = 0; i < 7; i++)
			regions[i] = Files.createDirectories(dir.resolve("r" + i));
		TestData.hgt(regions[0].resolve("N32W118.hgt"), 11, 11, 100);
		Path cfg = TestData.srtmConfig(dir.resolve("srtm.cfg"), 11, 11, regions);
		SRTM srtm = new SRTM(cfg.toString());
		SRTM1 srtm1 = new SRTM1(cfg.toString());
		for (double[] p : new double[][] { { -117.5, 32.5 }, { -117.95, 32.0 }, { -117.0, 32.95 } })
		{
			DEM.Altitude a = srtm.altitude(p[0], p[1]);
			assertTrue(a.isValid);
			assertEquals(a.altitude, srtm1.altitude(p[0], p[1]).altitude);
		}
		// the south edge is row 10
		assertEquals(100 + 1000, srtm1.altitude(-118 + 0.05, 32.0).altitude, 1.0);
		assertFalse(srtm1.altitude(10.5, 10.5).isValid);
		assertFalse(srtm.altitude(10.5, 10.5).isValid);
		assertNull(srtm.tile(10.5, 10.5));
		assertNull(srtm1.tile(10.5, 10.5));

		// a second region repeats a key of the first; both are read back from their logs
		Path first = Files.createDirectories(dir.resolve("first")), second = Files.createDirectories(dir.resolve("second"));
		TestData.hgt(first.resolve("N32W118.hgt"), 11, 11, 100);
		TestData.hgt(second.resolve("N32W118.hgt"), 11, 11, 200);
		TestData.hgt(second.resolve("N33W118.hgt"), 11, 11, 300);
		Path twoRegions = TestData.srtmConfig(dir.resolve("two.cfg"), 11, 11, first, second);
		new SRTM(twoRegions.toString());
		SRTM fromLogs = new SRTM(twoRegions.toString());
		assertEquals(200 + 505, fromLogs.altitude(-117.5, 32.5).altitude);
		assertEquals(300 + 505, fromLogs.altitude(-117.5, 33.5).altitude);
		assertEquals(200 + 505, new SRTM(twoRegions.toString()).tile(-117.5, 32.5)[5][5]);

		// a configuration that isn't there
		assertThrows(RuntimeException.class, () -> new SRTM(dir.resolve("none.cfg").toString()));
		assertThrows(RuntimeException.class, () -> new Elevation(dir.resolve("none.cfg").toString()));
	}

	@Test
	void globeCellsAndEastEdge() throws Exception
	{
		GLOBE globe = new GLOBE(TestData.globe(dir).toString());
		assertEquals(1000 + 119, globe.altitude(-117.0, 32.0).altitude);
		// east of the tile's last column is the first column of the next tile, f
		assertEquals(1000 + 239, globe.altitude(-116.0, 33.0).altitude);
		assertEquals(1, globe.move("East", true));
		// west of tile e's first column wraps to the last column of tile h
		globe.altitude(-118.0, 33.0);
		assertEquals(2, globe.move("West", true));
		assertEquals(-999, globe.move("Up", true));

		// a tile that can't be opened leaves the other tiles' readers in place
		Path other = TestData.globe(dir.resolve("other"));
		Files.delete(dir.resolve("other/a10G"));
		Files.createDirectory(dir.resolve("other/a10G"));
		assertEquals(1000 + 119, new GLOBE(other.toString()).altitude(-117.0, 32.0).altitude);
	}

	@Test
	void terrainSlopeAndAspect() throws Exception
	{
		Terrain t = new Terrain(TestData.globe(dir).toFile());
		t.set(-117.0, 32.0);
		// height rises 1 m a cell eastward: the slope faces west
		assertEquals(270, t.getAspect(), 1.0);
		double eastSpacing = bu.science.astronomy.Earth.RADIUS_MEAN.doubleValue() * 2 * Math.PI / 43200
				* Math.cos(Math.toRadians(32));
		assertEquals(1 / eastSpacing, t.getSlope(), 1e-3 / eastSpacing);

		// a plane rising 1 m a cell eastward and 1 m a cell southward faces northwest (-500 marks the byte order)
		ByteBuffer b = ByteBuffer.allocate(240 * 240 * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (int r = 0; r < 240; r++)
			for (int c = 0; c < 240; c++)
				b.putShort((short) (r == 239 && c == 0 ? -500 : 1000 + r + c));
		Files.write(dir.resolve("e10G"), b.array());
		t = new Terrain(dir.resolve("globe.meta").toFile());
		t.set(-117.0, 32.0);
		double northSpacing = eastSpacing / Math.cos(Math.toRadians(32));
		assertEquals(360 - Math.toDegrees(Math.atan(northSpacing / eastSpacing)), t.getAspect(), 0.1);
		double size = Math.hypot(1 / eastSpacing, 1 / northSpacing);
		assertEquals(size, t.getSlope(), 1e-3 * size);
	}

	@Test
	void cardinalDirections()
	{
		assertEquals(CardinalDirection.NORTH, CardinalDirection.get("North"));
		assertEquals(CardinalDirection.WEST, CardinalDirection.get("w"));
		assertEquals(CardinalDirection.NULL, CardinalDirection.get("Up"));
	}
}
