/*
 * Runs TSISimulation in a child JVM on a drive folder marked by a drive_id file under bu.mnt, with
 * 302 numbered frames. It checks the live image, the local raw copies and the remote copies made
 * through the scp and ssh scripts found first on PATH. Numeric frame sorting and the 30-second
 * timestamp file names are checked directly.
 */
package bu.science.instrument.skytrack;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bu.util.Time;

class TSISimulationTest
{
	@TempDir Path dir;

	/** Plays back 302 frames with the stand-in scp and ssh of stubs/ first on PATH. */
	@Test
	void playsBackTheFramesAfterThe300th() throws Exception
	{
		Path drive = Files.createDirectories(dir.resolve("mnt/lab8"));
		Files.writeString(drive.resolve("drive_id"), "DATALAB8TB1\n");
		Path frames = Files.createDirectories(drive.resolve("database/TSI/realtime/simulation/data"));
		for (int i = 0; i < 302; i++)
			Files.writeString(frames.resolve(i + ".jpg"), "frame " + i);
		Path live = Files.createDirectories(dir.resolve("live"));
		Path raw = Files.createDirectories(dir.resolve("raw"));
		Path remote = dir.resolve("remote");
		// The last two arguments are the live folder and the live image's file name.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Dbu.mnt=" + dir.resolve("mnt"), "-Dbu.tsi.rawDataDir=" + raw, "-cp", "target/classes",
				"bu.science.instrument.skytrack.TSISimulation", live.toString(), "live.jpg")
				.redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile());
		// The stubs folder is put ahead of the inherited PATH, so its scp and ssh are found first;
		// REMOTE_HOME tells where the remote rawdata copies are expected.
		pb.environment().put("PATH", new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		pb.environment().put("REMOTE_HOME", remote.toString());
		Process p = pb.start();
		// The wait is bounded, so a stuck child fails the test after 100 s instead of hanging it.
		assertTrue(p.waitFor(100, TimeUnit.SECONDS));
		assertEquals("frame 301", Files.readString(live.resolve("live.jpg")));
		for (String name : new String[] { "300.jpg", "301.jpg" })
		{
			// substring(0, 3) gives the frame number only because both names have three digits.
			assertEquals("frame " + name.substring(0, 3), Files.readString(raw.resolve(name)));
			Path copy = remote.resolve("rawdata").resolve(name);
			assertEquals("frame " + name.substring(0, 3), Files.readString(copy));
			assertTrue(copy.toFile().canExecute());
		}
		// Frame 299 is never copied to raw; only the frames from 300 on are.
		assertFalse(Files.exists(raw.resolve("299.jpg")));
	}

	@Test
	void sortByNumberAndTimestampNames()
	{
		// The sort is numeric, not by text: 9, then 10, then 100.
		File[] sorted = TSISimulation.sort(new File[] { new File("10.jpg"), new File("9.jpg"), new File("100.jpg") });
		assertEquals("9.jpg", sorted[0].getName());
		assertEquals("100.jpg", sorted[2].getName());
		// two names of one number give one frame, and no empty slot
		assertEquals(1, TSISimulation.sort(new File[] { new File("9.jpg"), new File("009.jpg") }).length);
		// interval 2 is 60 s after the epoch
		assertEquals("19700101000100.jpg", TSISimulation.filenameTimestamp(2));
		long now = Time.unixTime(new Time(new double[] { 2021, 3, 20, 12, 0, 30 }));
		// The argument counts 30-second intervals since the epoch; the 30 seconds in now divide
		// evenly, so the name keeps :30.
		assertEquals("20210320120030.jpg", TSISimulation.filenameTimestamp(now / 30));
	}
}
