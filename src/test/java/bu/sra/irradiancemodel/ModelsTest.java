/*
 * Checks DynamicRange and AlbedoMap, which keep a fixed number of per-pixel samples (the lowest or
 * the highest), average them into bounds and reload them from their directory. It then checks the
 * static Perez and Heliosat-2 corrections. Finally it runs each full GHI pipeline in a separate
 * JVM through PipelineRun and checks the printed values against the clear and cloudy days
 * PipelineRun builds.
 */
package bu.sra.irradiancemodel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bu.image.PersistentImage;

class ModelsTest
{
	@TempDir Path dir;

	static final double[] SAMPLES = { 5, 9, 7, 4, 8 };

	/**
	 * Builds a 1×2 image at time (k + 1) × 1,000,000 ms, stored under the name status(k) points
	 * to, so each sample matches its tracker entry.
	 */
	private PersistentImage image(int k)
	{
		PersistentImage img = new PersistentImage(1, 2);
		img.setTime(1000000L * (k + 1));
		img.setFile(dir.toString(), "img" + k, "dat");
		img.add(new double[][] { { 10, 10 } }, "LATITUDE");
		return img;
	}

	private ImageStatus status(int k)
	{
		ImageStatus s = new ImageStatus(dir.resolve("img" + k + ".dat").toString());
		s.setTime(1000000L * (k + 1));
		return s;
	}

	@Test
	void dynamicRangeKeepsTheLowestAndReloads()
	{
		// Capacity 3; as the asserts show, true keeps the lowest samples.
		DynamicRange lower = new DynamicRange(dir.toString(), 3, true);
		for (int k = 0; k < SAMPLES.length; k++)
			lower.add(image(k), new double[][] { { SAMPLES[k], 10 * SAMPLES[k] } }, status(k));
		lower.computeBounds(false);
		assertTrue(lower.hasSetBounds());
		assertEquals(3, lower.size());
		// kept {5, 4, 7}: 9 replaced by 4, and 8 not lower than 7
		assertEquals(16.0 / 3, lower.get(0, 0), 1e-9);
		assertEquals(160.0 / 3, lower.get()[0][1], 1e-9);
		// getExtreme is the highest of the kept lowest values, the one a new sample has to beat.
		assertEquals(7, lower.getExtreme()[0][0]);

		// A new instance on the same directory reloads the three samples and the 1×2 shape without
		// any add.
		DynamicRange again = new DynamicRange(dir.toString(), 3, true);
		assertEquals(3, again.size());
		assertEquals(1, again.numRows());
		assertEquals(2, again.numCols());
		assertEquals(16.0 / 3, again.get(0, 0), 1e-9);
	}

	@Test
	void albedoMapKeepsTheHighestAndReloads()
	{
		// Capacity 2 with false keeps the highest samples, chosen for each pixel on its own.
		AlbedoMap upper = new AlbedoMap(dir.toString(), 2, false);
		double[][] zenith = { { 30, 30 } };
		for (int k = 0; k < SAMPLES.length; k++)
			upper.add(image(k), new double[][] { { SAMPLES[k], -SAMPLES[k] } }, zenith, status(k));
		upper.computeBounds(true);
		assertEquals(2, upper.size());
		// kept {9, 8} and {-5, -4}
		assertEquals(8.5, upper.get(0, 0), 1e-9);
		assertEquals(-4.5, upper.get(0, 1), 1e-9);
		AlbedoMap again = new AlbedoMap(dir.toString(), 2, false);
		assertEquals(2, again.size());
		again.computeBounds(true);
		assertEquals(8.5, again.get(0, 0), 1e-9);
		// The oldest tracked time is the first image's 1,000,000 ms.
		assertEquals(1000000L, again.iTracker.getOldestTime());
	}

	@Test
	void boundsFollowEachAddOnceSet() throws Exception
	{
		String a = Files.createDirectories(dir.resolve("a")).toString(), d = Files.createDirectories(dir.resolve("d")).toString();
		AlbedoMap albedo = new AlbedoMap(a, 3, false);
		DynamicRange range = new DynamicRange(d, 3, true);
		for (int k = 0; k < 3; k++)
		{
			albedo.add(image(k), new double[][] { { SAMPLES[k], 1 } }, new double[][] { { 30, 30 } }, status(k));
			range.add(image(k), new double[][] { { SAMPLES[k], 1 } }, status(k));
			// Bounds are computed after every add, so each later add has to update them.
			albedo.computeBounds(false);
			range.computeBounds(false);
		}
		// bounds set after the first image, then 9 and 7 come: live and reloaded alike
		assertEquals(7, albedo.get(0, 0), 1e-9);
		assertEquals(7, new AlbedoMap(a, 3, false).get(0, 0), 1e-9);
		assertEquals(7, range.get(0, 0), 1e-9);
		assertEquals(7, new DynamicRange(d, 3, true).get(0, 0), 1e-9);
	}

	@Test
	void staticCorrections()
	{
		assertEquals(1.0631, PerezModel.normalizePixel_II_rev(1, 60), 1e-4);
		assertEquals(1.1425, PerezModel.secondaryAirmassCorrection(60, 2), 1e-4);
		assertEquals(1.175, PerezModel.backscatterCorrection(Math.toRadians(25)), 1e-3);
		// Heliosat2's normalization gives the same 1.0631 as Perez's for the same inputs.
		assertEquals(1.0631, Heliosat2.normalizePixel_II_rev(1, 60), 1e-4);
	}

	/** Each pipeline runs in a JVM of its own, from a folder that holds its perez.cfg. */
	private List<double[]> pipeline(String model) throws Exception
	{
		// prepare writes the perez.cfg, the inputs and the ser7.dat the child reads.
		PipelineRun.prepare(dir);
		// Under Surefire the test class path is held in its own property; otherwise the running
		// JVM's class path is used.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		Path out = dir.resolve(model + ".txt");
		// The child runs in dir so it finds perez.cfg there. bu.mnt and the Bulletin A URL point
		// at files prepare wrote, and stderr is merged into the output file.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dbu.mnt=" + dir.resolve("mnt"),
				"-Dbu.time.bulletinA.url=" + dir.resolve("ser7.dat").toUri(), "-cp", cp,
				"bu.sra.irradiancemodel.PipelineRun", model, dir.resolve("data").toString())
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out.toFile()).start();
		// The child gets at most 240 seconds; a timeout fails the test.
		assertTrue(p.waitFor(240, TimeUnit.SECONDS));
		List<double[]> ghi = new ArrayList<double[]>();
		// Only lines starting "GHI " are kept, parsed as day, GHI and clear-sky value.
		for (String line : Files.readAllLines(out))
			if (line.startsWith("GHI "))
			{
				String[] v = line.split(" ");
				ghi.add(new double[] { Double.parseDouble(v[1]), Double.parseDouble(v[2]), Double.parseDouble(v[3]) });
			}
		return ghi;
	}

	private void plausible(List<double[]> ghi)
	{
		// days 9 to 11 have nine days of background behind them: 9 is clear, 10 and 11 cloudy
		assertEquals(3, ghi.size());
		for (double[] g : ghi)
		{
			// Clear-sky GHI stays within 40 of 1035 on every reported day.
			assertEquals(1035, g[2], 40, "clear sky");
			// Days with a raw count below 100 are clear, so GHI must be within 10% of clear sky.
			// Cloudy days (count 200) must fall between 0 and 30% of it.
			if (PipelineRun.count((int) g[0]) < 100)
				assertEquals(g[2], g[1], 0.1 * g[2]);
			else
				assertTrue(g[1] < 0.3 * g[2] && g[1] > 0);
		}
	}

	@Test
	void perezPipeline() throws Exception
	{
		plausible(pipeline("perez"));
	}

	@Test
	void heliosat2Pipeline() throws Exception
	{
		plausible(pipeline("heliosat"));
	}
}
