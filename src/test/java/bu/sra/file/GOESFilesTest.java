/*
 * Checks that an area study of GOES frames is written to a study folder and read back with all its
 * bands, and that repopulating keeps frames already on disk. It also checks that GOES data files
 * are found in per-day folders across a midnight. Study objects share state only through files
 * under the temporary directory, and each reader calls setStudyDirectory and setStudyLocation
 * before checkAreaStudy.
 */
package bu.sra.file;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bu.sra.file.areastudy.AreaStudy;
import bu.sra.file.areastudy.AreaStudySingleFrame;
import bu.sra.file.timesequence.GOESDataFileHandler;

class GOESFilesTest
{
	@TempDir Path dir;

	/**
	 * The names carry year, day of year and time of day: F1 falls just before midnight, F2 just
	 * after, and F3 later on the next day.
	 */
	static final String F1 = "goes11.2005.167.234510.BAND_01.nc", F2 = "goes11.2005.168.001500.BAND_01.nc",
			F3 = "goes11.2005.168.120000.BAND_01.nc";

	/**
	 * Builds a two-band frame whose indices and offsets derive from k, so a frame read back can be
	 * told apart; for k = 5, band 2's offsets are {10, 3}.
	 */
	private static AreaStudySingleFrame frame(String name, int k) throws Exception
	{
		AreaStudySingleFrame f = new AreaStudySingleFrame(name);
		f.add(1, new int[] { k, k + 10, k + 1, k + 20 }, new int[] { k, -k });
		f.add(2, new int[] { k + 2, k + 30, k + 3, k + 40 }, new int[] { 2 * k, 3 });
		return f;
	}

	@Test
	void areaStudyWrittenAndReadBackWithEveryBand() throws Exception
	{
		Path studies = Files.createDirectories(dir.resolve("studies/backup"));
		String studyDir = dir.resolve("studies") + "/";
		Path data = dir.resolve("GOES");
		AreaStudy a = new AreaStudy(data.toString());
		a.setStudyDirectory(studyDir);
		a.setStudyLocation(-120, -110, 45, 35);
		// Frames are added out of time order, yet the study read back lists F1 first.
		a.addFrameToStudy(frame(F2, 5));
		a.addFrameToStudy(frame(F1, 1));
		a.populateAreaStudy();
		// populateAreaStudy leaves exactly one file in the study folder itself, beside the backup
		// subfolder.
		assertEquals(1, studies.getParent().toFile().listFiles(File::isFile).length);

		AreaStudy b = new AreaStudy(data.toString());
		b.setStudyDirectory(studyDir);
		b.setStudyLocation(-120, -110, 45, 35);
		// checkAreaStudy loads the saved frames and returns the asked names it does not hold.
		String[] missing = b.checkAreaStudy(dir.toString(), new String[] { F1, F2, F3 });
		assertArrayEquals(new String[] { F3 }, missing);
		assertArrayEquals(new double[] { -120, -110, 45, 35 }, b.getAreaWindow());
		AreaStudySingleFrame first = b.getStudy().get(0);
		assertEquals(F1, first.getFileName());
		assertArrayEquals(new int[] { 1, 11, 2, 21 }, first.getLocationIndices(0));
		assertArrayEquals(new int[] { 3, 31, 4, 41 }, first.getLocationIndices(1));
		assertArrayEquals(new int[] { 10, 3 }, b.getStudy().get(1).getOffsets(1));
		// The path joins the data root with a year/month/day folder derived from day of year 167
		// in the name.
		assertEquals(data.resolve("2005/06/16/" + F1).toString(), first.getPath());

		// populating again keeps the bands of the frames read
		b.addFrameToStudy(frame(F3, 9));
		b.populateAreaStudy();
		AreaStudy c = new AreaStudy(data.toString());
		c.setStudyDirectory(studyDir);
		c.setStudyLocation(-120, -110, 45, 35);
		// After b added F3 and populated, all three names are held on disk.
		assertEquals(0, c.checkAreaStudy(dir.toString(), new String[] { F1, F2, F3 }).length);
		assertArrayEquals(new int[] { 1, 11, 2, 21 }, c.getStudy().get(0).getLocationIndices(0));
		assertEquals(3, c.getStudy().size());

		// a study checked for one file and populated keeps the frames not asked for
		String f4 = "goes11.2005.169.120000.BAND_01.nc";
		AreaStudy one = new AreaStudy(data.toString());
		one.setStudyDirectory(studyDir);
		one.setStudyLocation(-120, -110, 45, 35);
		one.checkAreaStudy(dir.toString(), new String[] { F2 });
		one.addFrameToStudy(frame(f4, 4));
		// The study named one loaded only F2, yet the rewrite keeps F1 and F3 as well, giving four
		// frames in all.
		one.populateAreaStudy();
		AreaStudy d = new AreaStudy(data.toString());
		d.setStudyDirectory(studyDir);
		d.setStudyLocation(-120, -110, 45, 35);
		assertEquals(0, d.checkAreaStudy(dir.toString(), new String[] { F1, F2, F3, f4 }).length);
		assertEquals(4, d.getStudy().size());

		// no study folder yet: every file is missing
		assertArrayEquals(new String[] { F1 }, new AreaStudy(data.toString()).checkAreaStudy(dir.toString(), new String[] { F1 }));
	}

	@Test
	void goesFilesAcrossMidnight() throws Exception
	{
		Path data = dir.resolve("GOES");
		for (String[] f : new String[][] { { "2005/06/16", "goes11.2005.167.220000.BAND_01.nc" }, { "2005/06/16", F1 },
				{ "2005/06/17", F2 }, { "2005/06/17", F3 } })
		{
			Files.createDirectories(data.resolve(f[0]));
			Files.writeString(data.resolve(f[0]).resolve(f[1]), "");
		}
		// The data path is static, so it is shared by the getGOESDataFiles calls that follow.
		GOESDataFileHandler.setDataPath(data.toString());
		assertEquals(data.toString(), GOESDataFileHandler.getDataPath());
		// The window runs from 23:00 to 01:00 and so spans two day folders. The 22:00 file falls
		// outside it, and F1 and F2 come back in time order.
		String[] files = GOESDataFileHandler.getGOESDataFiles(dir.toString(), "20050616T230000", "20050617T010000");
		assertEquals(2, files.length);
		assertTrue(files[0].endsWith(F1));
		assertTrue(files[1].endsWith(F2));
		assertEquals(1, GOESDataFileHandler.getGOESDataFiles(dir.toString(), "20050617T110000", "20050617T130000").length);
		// No file exists in a folder for the third day.
		assertEquals(0, GOESDataFileHandler.getGOESDataFiles(dir.toString(), "20050618T110000", "20050618T130000").length);
	}
}
