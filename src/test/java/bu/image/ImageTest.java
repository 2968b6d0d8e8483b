/*
 * Tests of bu.image. PersistentImage bands are written and read back with and without gzip, and
 * its time is built from a year-and-day number plus an HHMMSS value. Other cases cover a band file
 * that cannot be written, and a read given a bare relative file name. The pixel regions of
 * rectangle, circle and polygon shapes are checked, along with regions read from a text file and
 * pixel lists written and read as text.
 */
package bu.image;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bu.image.classification.ImageRegion;
import bu.image.shapes.ImageCircle;
import bu.image.shapes.ImagePolygon;
import bu.image.shapes.ImageRectangle;

class ImageTest
{
	@TempDir Path dir;

	@Test
	void persistentImageBandsWithAndWithoutGzip() throws Exception
	{
		for (boolean gzip : new boolean[] { false, true })
		{
			String root = "img" + gzip;
			PersistentImage img = new PersistentImage(2, 3, gzip);
			img.setFile(dir.toString(), root, "dat");
			img.setTime(2021079, 500);
			img.add(new double[][] { { 1, 2, 3 }, { 4, 5, 6 } }, "VIS");
			img.add(new int[][] { { 7, 8, 9 }, { 10, 11, 12 } }, "COUNT");
			// set replaces the VIS values in place, so the 1 at [0][0] becomes 0 in the file that
			// is read back.
			img.set(new double[][] { { 0, 2, 3 }, { 4, 5, 6 } }, "VIS");
			img.write();
			// read is given only the main root.dat file, and from it finds both bands.
			Image back = PersistentImage.read(new File(dir.toFile(), root + ".dat"));
			assertEquals(2, back.numBands());
			assertEquals(0, back.get("VIS")[0][0]);
			// a replaced band keeps its position
			assertEquals("VIS", back.getBand(0));
			assertEquals(0, back.get(0)[0][0]);
			assertArrayEquals(new int[] { 10, 11, 12 }, back.getInt("COUNT")[1]);
			// day 79 of 2021 at 00:05:00
			assertEquals(1616198700000L, back.getTime());
		}
		PersistentImage plain = new PersistentImage(1, 1);
		plain.setTime(2021079, 0);
		// With time 0 the result is 300000 ms earlier than with 500. The second argument therefore
		// reads as HHMMSS, and 500 means five minutes.
		assertEquals(1616198400000L, plain.getTime());
		// a band file that can't be written is an error
		plain.setFile(dir.toString(), "plain", "dat");
		// Each band goes to its own file, named root_band.ext with the band name lower-cased. A
		// non-empty folder at plain_ir.dat blocks the IR write, and add throws.
		Files.createDirectories(dir.resolve("plain_ir.dat/x"));
		assertThrows(PersistentImage.PersistentImageFileWritingException.class, () -> plain.add(new int[][] { { 1 } }, "IR"));
	}

	@Test
	void readOfABareFileName() throws Exception
	{
		String root = "bare-" + ProcessHandle.current().pid();
		PersistentImage img = new PersistentImage(1, 1);
		// Folder "." leaves a bare file name with no parent. The process id keeps the names of
		// separate runs apart, and the finally block deletes both the main file and the band file
		// from the working directory.
		img.setFile(".", root, "dat");
		try
		{
			img.add(new double[][] { { 3 } }, "A");
			assertEquals(3, PersistentImage.read(new File(root + ".dat")).get("A")[0][0]);
		}
		finally
		{
			new File(root + ".dat").delete();
			new File(root + "_a.dat").delete();
		}
	}

	@Test
	void shapesAndRegions() throws Exception
	{
		// A 4 by 2 rectangle covers 4 x 2 = 8 pixels. Each shape's image gets its dimensions
		// before getRegion is called.
		ImageRectangle r = new ImageRectangle(10, 10, 4, 2, 0);
		r.image.setDimensions(50, 50);
		assertEquals(8, r.getRegion().length);
		ImageCircle c = new ImageCircle(10, 10, 2);
		c.image.setDimensions(50, 50);
		assertTrue(c.getRegion().length > 8);
		// The corners (1,1), (5,1), (5,5) and (1,5) enclose a 4 by 4 square, so at least 16
		// pixels.
		ImagePolygon p = new ImagePolygon(new int[] { 1, 5, 5, 1 }, new int[] { 1, 1, 5, 5 }, 4);
		p.image.setDimensions(50, 50);
		assertTrue(p.getRegion().length >= 16);

		Files.writeString(dir.resolve("sky.jpg"), "x");
		Files.writeString(dir.resolve("regions.txt"), String.join("\n",
				"# image,type,box or corners",
				"sky.jpg,1,2,3,4,5",
				"sky.jpg,2,10,10,14,10,14,12,10,12") + "\n");
		ImageRegion[] regions = ImageRegion.readFile(dir.toString(), "regions.txt");
		assertEquals(2, regions.length);
		assertFalse(regions[0].isShape());
		int[][][] box = regions[0].region();
		assertEquals(3, box.length);
		assertArrayEquals(new int[] { 3, 2 }, box[0][0]);
		assertTrue(regions[1].isShape());
		// A region given as a corner list is a shape, and it gets an image size before region()
		// lists its pixels.
		regions[1].setImageSize(50, 50);
		assertTrue(regions[1].region().length > 0);

		int[][] pixels = { { 3, 2 }, { 3, 3 }, { 4, 2 } };
		StringWriter w = new StringWriter();
		// Writing to a StringWriter and reading the text back gives the same pixel pairs in the
		// same order.
		ImageRegion.write(pixels, w);
		assertArrayEquals(pixels, ImageRegion.read(new StringReader(w.toString())));
	}
}
