/*
 * Checks that ImageSequenceHandler groups images into bins of a fixed length by time and keeps
 * each bin in time order. It records per-image operation flags in its tracker and persists images
 * with meta data, so a copy, a reopened handler or a handler built from another finds the same
 * images and flags. GOES-11 band 1 calibration to radiance and albedo is checked too.
 */
package bu.sra.irradiancemodel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bu.image.Image;
import bu.image.PersistentImage;

class ImageSequenceTest
{
	@TempDir Path dir;

	/**
	 * Bin length handed to the handler, in milliseconds.
	 */
	static final long HOUR = 3600000L;
	static final long T0 = 1118880000000L; // 2005-06-16 00:00 UTC

	private static Image image(ImageSequenceHandler ish, long time, double value)
	{
		// newImage only builds a 2×2 image; it joins the sequence when add is called.
		Image img = ish.newImage(2, 2, time);
		img.add(new double[][] { { value, value }, { value, value } }, "INTENSITY");
		return img;
	}

	@Test
	void imagesOfABinKeepTimeOrderAndCopy() throws Exception
	{
		ImageSequenceHandler ish = new ImageSequenceHandler(dir.resolve("a").toString(), "solar", HOUR);
		int id = ish.add(image(ish, T0 + 10 * HOUR + 30 * 60000, 30));
		// 10:15 and 10:30 share the hour-10 bin, so both adds return the same ID. The earlier
		// image takes index 0 even though it was added second.
		assertEquals(id, ish.add(image(ish, T0 + 10 * HOUR + 15 * 60000, 15)));
		ish.add(image(ish, T0 + 12 * HOUR, 12));
		assertEquals(3, ish.totalSize());
		assertEquals(2, ish.size(id));
		assertEquals(15, ish.get(id, 0).get("INTENSITY")[0][0]);
		assertEquals(ish.get(id, 0).getTime(), ish.get_iTracker().get(id).get(0).getTime());
		assertEquals(30, ish.get(id, 1).get("INTENSITY")[0][0]);
		assertTrue(ish.exists(ish.get(id, 1)));
		int[][] order = ish.getOrder();
		assertArrayEquals(new int[] { id, 0 }, order[0]);

		ish.set(id, ish.get(id, 1), ImageStatus.Operation.CALIBRATION);
		// set before add: the image comes in with its flag
		long t13 = T0 + 13 * HOUR;
		// getIDFromTime gives the 13:00 bin before it holds any image; set then adds the image
		// with its flag, bringing the total to four.
		ish.set(ish.getIDFromTime(t13), image(ish, t13, 13), ImageStatus.Operation.CALIBRATION);
		ImageStatus status = ish.get_iTracker().get(id).get(1);
		assertTrue(status.get(ImageStatus.Operation.CALIBRATION));
		// get(status) maps a tracker entry back to the very same image instance.
		assertSame(ish.get(id, 1), ish.get(status));

		ImageSequenceHandler copy = ish.copy(dir.resolve("b").toString(), false);
		assertEquals(4, copy.totalSize());
		assertEquals(30, copy.get(id, 1).get("INTENSITY")[0][0]);
		assertTrue(copy.iTracker.get(id).get(1).get(ImageStatus.Operation.CALIBRATION));
		assertTrue(copy.iTracker.get(copy.getIDFromTime(t13)).status(t13).get(ImageStatus.Operation.CALIBRATION));
		// The copy writes its images under the new directory, as the metafile path shows.
		assertTrue(new java.io.File(((PersistentImage) copy.get(id, 1)).getMetafile()).getPath().startsWith(dir.resolve("b").toString()));

		// reopened from its meta data
		ImageSequenceHandler again = new ImageSequenceHandler(dir.resolve("a").toString(), "solar", HOUR);
		// Reopening the first directory reads back all four images and the 13:00 flag.
		assertEquals(4, again.totalSize());
		assertTrue(again.iTracker.get(again.getIDFromTime(t13)).status(t13).get(ImageStatus.Operation.CALIBRATION));
		// a copy made from a handler re-reads the images without adding to the source's
		ImageSequenceHandler twin = new ImageSequenceHandler(again);
		assertEquals(30, twin.get(id, 1).get("INTENSITY")[0][0]);
		// again still holds two images in the bin, so index 2 is out of bounds; building twin did
		// not append to again.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> again.get(id, 2));
		// an image that can't be read keeps the next one at its tracker index
		new java.io.File(((PersistentImage) again.get(id, 0)).getMetafile()).delete();
		// With the first metafile deleted, the reopened handler returns null at index 0 and keeps
		// the image worth 30 at index 1.
		ImageSequenceHandler lost = new ImageSequenceHandler(dir.resolve("a").toString(), "solar", HOUR);
		assertNull(lost.get(id, 0));
		assertEquals(30, lost.get(id, 1).get("INTENSITY")[0][0]);
	}

	@Test
	void goes11BandOneCalibration()
	{
		// The same raw count of 129 with a row offset of 10 is calibrated twice; albedo is the
		// radiance times 0.00201524.
		for (String type : new String[] { "RADIANCE", "ALBEDO" })
		{
			PersistentImage img = new PersistentImage(1, 1);
			img.setFile(dir.toString(), "cal" + type, "dat");
			img.add(new double[][] { { 129 } }, PerezModel.ImageComponent.INTENSITY.toString());
			img.setRawOffset(new int[] { 0, 10 });
			Image cal = ImageCalibration.calImage(img, "GOES11_BAND_01", type);
			double expected = type.equals("RADIANCE") ? 55.8653 : 55.8653 * 0.00201524;
			assertEquals(expected, cal.get(PerezModel.ImageComponent.INTENSITY.toString())[0][0], 1e-4);
		}
		// a row offset above the data offset takes the coefficient of line -4 mod 8, M = 0.5557238
		PersistentImage top = new PersistentImage(1, 1);
		top.setFile(dir.toString(), "calTop", "dat");
		top.add(new double[][] { { 129 } }, PerezModel.ImageComponent.INTENSITY.toString());
		top.setRawOffset(new int[] { 0, 0 });
		assertEquals(55.57238, ImageCalibration.calImage(top, "GOES11_BAND_01", "RADIANCE").get(PerezModel.ImageComponent.INTENSITY.toString())[0][0], 1e-4);
		// An unknown sensor name or an unknown output type gives null instead of an image.
		assertNull(ImageCalibration.calImage(top, "GOES12_BAND_01", "RADIANCE"));
		assertNull(ImageCalibration.calImage(top, "GOES11_BAND_01", "counts"));
	}
}
