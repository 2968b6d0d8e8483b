/*
 * Runs GOESDataMiner and GOESDataTransfer in child JVMs against a local FTP tree, and checks which
 * files land in year/day-of-year folders of a temporary archive. The FTP address and the archive
 * folder reach the child JVMs through the bu.goes.classFtp and bu.goes.dataDir properties. serve()
 * builds two order folders: 12345 holds files across years and bands, and 67890 holds three files
 * of one day. Each tool runs twice, to show that a second run copies nothing new or resumes
 * without error.
 */
package bu.science.instrument.noaa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bu.LocalFtpServer;

class GOESDownloadTest
{
	@TempDir Path dir;

	private String run(String server, Path archive, String main, String... args) throws Exception
	{
		Path out = dir.resolve("out.txt");
		// Five fixed arguments: the java binary, two -D properties, -cp and the class path. copyOf
		// adds one slot so the main class sits at index 5 and the tool's arguments start at index
		// 6, giving 6 + args.length entries.
		String[] cmd = new String[5 + args.length];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-Dbu.goes.classFtp=" + server;
		cmd[2] = "-Dbu.goes.dataDir=" + archive + "/";
		cmd[3] = "-cp";
		// A relative class path, resolved against the working directory the child inherits, so the
		// classes must be compiled before these tests run.
		cmd[4] = "target/classes";
		String[] full = java.util.Arrays.copyOf(cmd, cmd.length + 1);
		full[5] = main;
		System.arraycopy(args, 0, full, 6, args.length);
		// Error output goes into the same file, so the returned text holds both streams; every
		// run, even the usage case, must exit with 0.
		Process p = new ProcessBuilder(full).redirectErrorStream(true).redirectOutput(out.toFile()).start();
		assertEquals(0, p.waitFor());
		return Files.readString(out);
	}

	private Path serve() throws Exception
	{
		Path root = Files.createDirectories(dir.resolve("ftp"));
		Path order = Files.createDirectories(root.resolve("12345"));
		Files.createDirectories(root.resolve("pub"));
		// Each file's content is its own name, so a copied file shows which source it came from;
		// the miner is expected to mirror two of these five.
		for (String name : new String[] { "goes11.2009.123.144500.BAND_01.nc", "goes11.2010.050.002900.BAND_01.nc",
				"goes11.2008.123.144500.BAND_01.nc", "goes11.2009.124.144500.BAND_02.nc",
				"goes11.2009.125.120000.BAND_01.nc" })
			Files.writeString(order.resolve(name), name);
		// an order's files are of one day
		Path day = Files.createDirectories(root.resolve("67890"));
		for (String hhmmss : new String[] { "144500", "151500", "160000" })
			Files.writeString(day.resolve("goes11.2009.123." + hhmmss + ".BAND_01.nc"), hhmmss);
		return root;
	}

	@Test
	void minerMirrorsValidFilesOnce() throws Exception
	{
		Path root = serve();
		Path archive = Files.createDirectories(dir.resolve("archive"));
		try (LocalFtpServer ftp = new LocalFtpServer(root))
		{
			String first = run(ftp.url(), archive, "bu.science.instrument.noaa.GOESDataMiner");
			assertTrue(first.contains("Found 2 orders"), first);
			// Files are placed under year/day-of-year; day 050 becomes folder 50, without leading
			// zeros.
			Path a = archive.resolve("2009/123/goes11.2009.123.144500.BAND_01.nc");
			assertEquals("goes11.2009.123.144500.BAND_01.nc", Files.readString(a));
			assertTrue(Files.isRegularFile(archive.resolve("2010/50/goes11.2010.050.002900.BAND_01.nc")));
			assertEquals(2, bu.io.File_bu.getFilesInFolder(archive.toFile()).length);
			String second = run(ftp.url(), archive, "bu.science.instrument.noaa.GOESDataMiner");
			// On the second run no "Copying file" line may appear: files already in the archive
			// are not fetched again.
			assertFalse(second.contains("Copying file"), second);
		}
	}

	@Test
	void transferCopiesAnOrderAndResumes() throws Exception
	{
		Path root = serve();
		Path archive = Files.createDirectories(dir.resolve("archive"));
		try (LocalFtpServer ftp = new LocalFtpServer(root))
		{
			// An order that is not a number only prints the usage text.
			assertTrue(run(ftp.url(), archive, "bu.science.instrument.noaa.GOESDataTransfer", "x12").contains("Use:"));
			String first = run(ftp.url(), archive, "bu.science.instrument.noaa.GOESDataTransfer", "67890");
			assertTrue(first.contains("Download for order 67890 has completed."), first);
			Path day = archive.resolve("2009/123");
			try (var files = Files.list(day))
			{
				// Four entries: the three copied files plus the .filetracker file.
				assertEquals(4, files.count());
			}
			// A finished file is recorded in the tracker as "F " followed by its name.
			assertTrue(Files.readString(day.resolve(".filetracker")).contains("F goes11.2009.123.160000.BAND_01.nc"));
			String second = run(ftp.url(), archive, "bu.science.instrument.noaa.GOESDataTransfer", "67890");
			assertFalse(second.contains("There was an error"), second);
			// Two runs over the three files leave six tracker lines.
			assertEquals(6, Files.readAllLines(day.resolve(".filetracker")).size());
			// an order across days and years gets each file's folder
			run(ftp.url(), archive, "bu.science.instrument.noaa.GOESDataTransfer", "12345");
			assertTrue(Files.isRegularFile(archive.resolve("2010/50/goes11.2010.050.002900.BAND_01.nc")));
			assertTrue(Files.isRegularFile(archive.resolve("2008/123/goes11.2008.123.144500.BAND_01.nc")));
		}
	}
}
