package bu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

/** Small input files of the layouts the library reads, made at run time. */
public final class TestData
{
	/** Java-serializes the objects and a closing string into one file stream, and reads them back. */
	public static Object[] javaRoundTrip(Path f, Object... objects) throws Exception
	{
		try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(f)))
		{
			for (Object o : objects)
				out.writeObject(o);
			out.writeObject("end");
		}
		Object[] back = new Object[objects.length];
		try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(f)))
		{
			for (int i = 0; i < back.length; i++)
				back[i] = in.readObject();
			assertEquals("end", in.readObject());
		}
		return back;
	}

	private TestData() {}

	/**
	 * Twelve Linke turbidity months (4320 x 2160 bytes, row 0 at 90N): sparse files whose rows
	 * within a degree of each listed latitude hold the given byte.
	 */
	public static Path linke(Path dir, int value, double... latitudes) throws IOException
	{
		Files.createDirectories(dir);
		String[] months = { "jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec" };
		double step = 0.08335262792313035;
		byte[] row = new byte[4320];
		java.util.Arrays.fill(row, (byte) value);
		for (String m : months)
		{
			try (RandomAccessFile f = new RandomAccessFile(dir.resolve("TL5_" + m + ".bin").toFile(), "rw"))
			{
				f.setLength(4320L * 2160);
				for (double lat : latitudes)
					for (int r = (int) ((89 - lat) / step); r <= (int) ((91 - lat) / step) && r < 2160; r++)
					{
						f.seek(4320L * Math.max(r, 0));
						f.write(row);
					}
			}
		}
		return dir;
	}

	/** An SRTM .hgt tile (big-endian int16, row 0 at the north edge) of value base + row * 100 + col. */
	public static void hgt(Path file, int rows, int cols, int base) throws IOException
	{
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file.toFile())))
		{
			for (int r = 0; r < rows; r++)
				for (int c = 0; c < cols; c++)
					out.writeShort(base + r * 100 + c);
		}
	}

	/** An SRTM config over the given region folders. */
	public static Path srtmConfig(Path file, int rows, int cols, Path... regions) throws IOException
	{
		StringBuilder s = new StringBuilder("NUM_REGIONS " + regions.length + "\n");
		for (int i = 0; i < regions.length; i++)
			s.append("REGION_0" + (i + 1) + " " + regions[i].toAbsolutePath() + "\n");
		s.append("ROWS " + rows + "\nCOLS " + cols + "\n");
		Files.writeString(file, s);
		return file;
	}

	/**
	 * A GLOBE meta file of the 16 tiles a..p (little-endian int16 cells, row 0 at the north
	 * edge). Tile e covers 31..33N, 118..116W with 240 x 240 cells: -500 at the SW corner cell,
	 * else 1000 + column. The others are 2 x 2 cells of row * 2 + column + 1, far south.
	 */
	public static Path globe(Path dir) throws IOException
	{
		Files.createDirectories(dir);
		StringBuilder meta = new StringBuilder();
		for (char t = 'a'; t <= 'p'; t++)
		{
			int n = t == 'e' ? 240 : 2;
			ByteBuffer b = ByteBuffer.allocate(n * n * 2).order(ByteOrder.LITTLE_ENDIAN);
			for (int r = 0; r < n; r++)
				for (int c = 0; c < n; c++)
					b.putShort((short) (n == 2 ? r * 2 + c + 1 : r == 239 && c == 0 ? -500 : 1000 + c));
			Files.write(dir.resolve(t + "10G"), b.array());
			meta.append(t == 'e' ? "e10G 31 33 -118 -116 -500 3000 240 240\n"
					: t + "10G -80 -79 " + (t - 'a') + " " + (t - 'a' + 1) + " 0 0 2 2\n");
		}
		Path file = dir.resolve("globe.meta");
		Files.writeString(file, meta);
		return file;
	}

	/**
	 * An Elevation config: SRTM1 with tile N32W118 (base 100), SRTM3 with N33W118 (base 5000),
	 * both 11 x 11, and the GLOBE tile of globe().
	 */
	public static Path elevation(Path dir) throws IOException
	{
		Path s1 = Files.createDirectories(dir.resolve("srtm1"));
		Path s3 = Files.createDirectories(dir.resolve("srtm3"));
		hgt(s1.resolve("N32W118.hgt"), 11, 11, 100);
		hgt(s3.resolve("N33W118.hgt"), 11, 11, 5000);
		Path c1 = srtmConfig(dir.resolve("srtm1.cfg"), 11, 11, s1);
		Path c3 = srtmConfig(dir.resolve("srtm3.cfg"), 11, 11, s3);
		Path g = globe(dir.resolve("globe"));
		Path cfg = dir.resolve("elevation.cfg");
		Files.writeString(cfg, "SRTM1 " + c1.toAbsolutePath() + "\nSRTM3 " + c3.toAbsolutePath() + "\nGLOBE "
				+ g.toAbsolutePath() + "\n");
		return cfg;
	}

	/**
	 * A point sensor's config: its log, name, drive id, data folder and columns
	 * ({heading, unit, type} rows).
	 */
	public static Path sensorConfig(Path file, String name, String driveId, String dataDir, String[][] columns)
			throws IOException
	{
		StringBuilder s = new StringBuilder("$$ SENSOR_INFORMATION\nLOGFILE " + file.toAbsolutePath() + ".log\nNAME "
				+ name + "\nMODEL test\nPLATFORM STATION\n$$\n$$ SENSORDATA\nDRIVE_ID " + driveId + "\nDATA_DIR "
				+ dataDir + "\nFORMAT BINARY\n$$\n$$ POINTDATA\n%% DATA_COLUMNS\n");
		for (String[] c : columns)
			s.append(String.join(" ", c)).append("\n");
		Files.writeString(file, s.append("%%\n$$\n"));
		return file;
	}

	/** A drive folder that File_bu.getDriveLetter finds under the mount root of the setting bu.mnt. */
	public static Path drive(Path mnt, String id) throws IOException
	{
		Path drive = Files.createDirectories(mnt.resolve(id.toLowerCase()));
		Files.writeString(drive.resolve("drive_id"), id + "\n");
		System.setProperty("bu.mnt", mnt.toString());
		return drive;
	}

	/** A GOES-11 orbital elements file of the given epoch (YYMMDDHH:MM:SS.mmm) and longitude. */
	public static String elements(String epoch, double longitudeWest)
	{
		return String.join("\n", "header text", "GOES-11 ORBITAL ELEMENTS", "EPOCH (YMDHM:SZ)   " + epoch,
				"SEMI-MAJOR (KM)   42164.137", "ECCENTRICITY   0.0002", "INCLINATION (DEG)   0.5",
				"ASCENDING NODE (DEG)   80.0", "ARG. OF PERIGEE (DEG)   270.0", "MEAN ANOMALY (DEG)   10.0",
				"LONGITUDE (DEG WEST)   " + longitudeWest, "LONGITUDE DRIFT RATE (DEG/DAY)   0.012 EAST",
				"S/C TOTAL MASS (KG)   1500") + "\n";
	}
}
