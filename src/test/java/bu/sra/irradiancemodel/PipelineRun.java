package bu.sra.irradiancemodel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import bu.TestData;
import bu.image.Image;
import bu.util.Time;

/**
 * Runs a satellite-to-GHI pipeline as a user does, from a working directory that holds its
 * perez.cfg: hand-made GOES-11 elements, DEM, Linke files, landmarks and images of 12 days.
 * Prints one "GHI time value clearsky" line per image with a GHI.
 */
public class PipelineRun
{
	static final long DAY = 86400000L;
	/** 2021-06-01 20:00 UTC, early afternoon in San Diego. */
	static final long T0 = 1622577600000L;

	/** Writes the inputs and the perez.cfg into dir. */
	public static void prepare(Path dir) throws Exception
	{
		Path orbit = Files.createDirectories(dir.resolve("orbit"));
		Files.writeString(orbit.resolve("goes11elm_2021.txt"), TestData.elements("21060100:00:00.000", 135.0));
		Path dem = TestData.elevation(Files.createDirectories(dir.resolve("dem")));
		Path drive = TestData.drive(dir.resolve("mnt"), "LINKEDRIVE");
		TestData.linke(drive.resolve("linke"), 60, 32);
		Path nav = dir.resolve("landmarks.nav");
		Files.writeString(nav, "GOES-11\ngoes11.2021.152.200000.BAND_01.nc,1,2,30,40,10,12,-117.2,32.9,0,0\n");
		Path raw = Files.createDirectories(dir.resolve("raw"));
		Files.writeString(dir.resolve("ser7.dat"), " TAI-UTC = 37.0 seconds\n TAI-UTC = 37.0 seconds\n"
				+ " MJD x(arcsec) y(arcsec) UT1-UTC(sec)\n 2021  6  1  59366  0.1  0.4  -0.18\n");
		Files.writeString(dir.resolve("perez.cfg"), String.join("\n", "GOES_ORBIT_DIRECTORY " + orbit,
				"ELEVATION_DEM_META " + dem, "LINKE_TURBIDITY_DATABASE linke", "LINKE_TURBIDITY_DRIVE LINKEDRIVE",
				"LANDMARK_CORRECTION " + nav, "$$ GOES_RAW_DATA", "%% GOES_RAW_DATA", raw.toString(), "%%", "$$") + "\n");
	}

	/** Raw counts of day d: clear (60) but on days 4, 10 and 11, which are cloudy (200). */
	static double count(int d)
	{
		return d == 4 || d == 10 || d == 11 ? 200 : 60;
	}

	static Image image(ImageSequenceHandler data, int d)
	{
		Image img = data.newImage(2, 2, T0 + d * DAY);
		double c = count(d);
		img.add(new double[][] { { c, c + 1 }, { c + 2, c + 3 } }, "INTENSITY");
		img.add(new double[][] { { -117.5, -117.49 }, { -117.5, -117.49 } }, "LONGITUDE");
		img.add(new double[][] { { 32.5, 32.5 }, { 32.49, 32.49 } }, "LATITUDE");
		img.setRawOffset(new int[] { 0, 10 });
		return img;
	}

	public static void main(String[] args) throws Exception
	{
		String model = args[0];
		String data = Paths.get(args[1]).toString();
		if (model.equals("perez"))
		{
			PerezModel m = new PerezModel(data, "perez");
			for (int d = 0; d < 12; d++)
				m.add(image(m.getData(), d), "GOES11_BAND_01", "RADIANCE");
			// add() alone calibrates and normalizes
			m.cloudIndex();
			m.clearSkyGlobalIrradiance();
			m.globalHorizontalIrradiance();
			print(m.getData(), m.get(0, 0, "IRRADIANCE_GLOBAL_HORIZONTAL"), m.get(0, 0, "IRRADIANCE_CLEAR_SKY"));
		}
		else
		{
			Heliosat2 m = new Heliosat2(data, "heliosat");
			for (int d = 0; d < 12; d++)
				m.add(image(m.getData(), d), "GOES11_BAND_01", "ALBEDO");
			m.calibrate("GOES11_BAND_01", "ALBEDO");
			m.normalize_I();
			m.cloudIndex();
			m.clearSkyGlobalIrradiance();
			m.globalHorizontalIrradiance();
			print(m.getData(), m.get(0, 0, "IRRADIANCE_GLOBAL_HORIZONTAL"), m.get(0, 0, "IRRADIANCE_CLEAR_SKY"));
		}
	}

	static void print(ImageSequenceHandler data, double[] ghi, double[] clear)
	{
		int[][] order = data.getOrder("IRRADIANCE_GLOBAL_HORIZONTAL");
		for (int i = 0; i < ghi.length; i++)
		{
			long t = data.get(order[i][0], order[i][1]).getTime();
			System.out.println("GHI " + (t - T0) / DAY + " " + ghi[i] + " " + clear[clear.length - ghi.length + i]);
		}
	}
}
