/*
 * Keeps an image's bands on disk, with one data file per band next to a metafile that stores the
 * state written by Image plus the file locations and the compression flag. Each band file holds
 * its cells row by row as big-endian doubles or ints, with no header. The location must be set
 * through setFile, setDirectory or the static read(File) before bands are added or read, because
 * every access builds its file path from those fields. Adding a band writes its data file and then
 * rewrites the metafile. Single-cell reads and writes seek into an uncompressed file, while
 * gzip-compressed images allow only whole-band reads and writes.
 */
package bu.image;

import bu.io.Writable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class PersistentImage extends Image implements Writable {
	private static final long serialVersionUID = 1L;
	/**
	 * Width of one stored double, 8 bytes, used to turn a cell position into a byte offset.
	 */
	private static final int NUM_BYTES_PER_DATA_POINT = Double.SIZE / 8;
	/**
	 * Width of one stored int, 4 bytes, so int bands use half the offset of double bands for the
	 * same cell.
	 */
	private static final int NUM_BYTES_PER_INT_DATA_POINT = Integer.SIZE / 8;
	/**
	 * These location fields are transient and so left out of default Java serialization; they are
	 * restored from the metafile stream or from the metafile's own path.
	 */
	private transient File directory, metafile;
	private transient String fileroot, extension;
	/**
	 * Set only by the static read(File), after band files that are missing have been dropped.
	 */
	private transient boolean hasDeletedBands = false;
	/**
	 * Not transient, so it is the only field of this class kept by default serialization; it
	 * chooses gzip or plain streams for whole-band input and output.
	 */
	private boolean isCompressed;

	public class PersistentImageBandNameDoesNotExistException extends
			RuntimeException {
		private static final long serialVersionUID = 1L;

		public PersistentImageBandNameDoesNotExistException() {
		}

		public PersistentImageBandNameDoesNotExistException(String string) {
			super(string);
		}
	}

	public class PersistentImageBandOutOfBoundsException extends
			RuntimeException {
		private static final long serialVersionUID = 1L;

		public PersistentImageBandOutOfBoundsException() {
		}

		public PersistentImageBandOutOfBoundsException(String string) {
			super(string);
		}
	}

	public class PersistentImageDataBoundsNotConsistentException extends
			RuntimeException {
		private static final long serialVersionUID = 1L;

		public PersistentImageDataBoundsNotConsistentException() {
		}

		public PersistentImageDataBoundsNotConsistentException(String string) {
			super(string);
		}
	}

	/**
	 * Thrown by add when the band it has just registered cannot be found by name.
	 */
	public class PersistentImageDebugBryansCodeException extends
			RuntimeException {
		private static final long serialVersionUID = 1L;

		public PersistentImageDebugBryansCodeException() {
		}

		public PersistentImageDebugBryansCodeException(String string) {
			super(string);
		}
	}

	public class PersistentImageDuplicateBandnameException extends
			RuntimeException {
		private static final long serialVersionUID = 1L;

		public PersistentImageDuplicateBandnameException() {
		}

		public PersistentImageDuplicateBandnameException(String string) {
			super(string);
		}
	}

	public class PersistentImageFileExistsException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public PersistentImageFileExistsException() {
		}

		public PersistentImageFileExistsException(String string) {
			super(string);
		}
	}

	public class PersistentImageFileNotFoundException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public PersistentImageFileNotFoundException() {
		}

		public PersistentImageFileNotFoundException(String string) {
			super(string);
		}
	}

	public class PersistentImageFileWritingException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public PersistentImageFileWritingException() {
		}

		public PersistentImageFileWritingException(String string) {
			super(string);
		}
	}

	public class PersistentImageFilePathInvalidException extends
			RuntimeException {
		private static final long serialVersionUID = 1L;

		public PersistentImageFilePathInvalidException() {
		}

		public PersistentImageFilePathInvalidException(String string) {
			super(string);
		}
	}

	public class PersistentImageFileNotSetException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public PersistentImageFileNotSetException() {
		}

		public PersistentImageFileNotSetException(String string) {
			super(string);
		}
	}

	public class PersistentImageOutOfBoundsException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public PersistentImageOutOfBoundsException() {
		}

		public PersistentImageOutOfBoundsException(String string) {
			super(string);
		}
	}

	/**
	 * Thrown by the cell-level get, getInt and set methods when the image is compressed, because a
	 * gzip stream cannot be entered at a byte offset.
	 */
	public class PersistentCompressedImageException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public PersistentCompressedImageException() {
		}

		public PersistentCompressedImageException(String string) {
			super(string);
		}
	}

	public PersistentImage() {
		super();
		isCompressed = false;
	}

	public PersistentImage(int numRows, int numCols) {
		super(numRows, numCols);
	}

	public PersistentImage(int numRows, int numCols, boolean isCompressed) {
		super(numRows, numCols);
		this.isCompressed = isCompressed;
	}

	public PersistentImage(PersistentImage image) {
		super(image);
		isCompressed = image.isCompressed;
	}

	/**
	 * Builds the band file name from the root, an underscore, the lowercased band name and the
	 * extension: root "scene", band "Red" and extension "img" give scene_red.img in the directory.
	 * Band names that differ only in case therefore map to the same file.
	 */
	private File getDatafile(int bandIndex) {
		return new File(this.directory, this.fileroot + "_"
				+ getBand(bandIndex).toLowerCase() + "." + this.extension);
	}

	/**
	 * Gives the row-major byte offset of a double cell: with 10 columns, row 2 and column 3 give
	 * (20 + 3) * 8 = 184.
	 */
	private int getSkipBytes(int row, int col) {
		return (numCols() * row + col) * NUM_BYTES_PER_DATA_POINT;
	}

	/**
	 * Same offset for int cells: row 2 and column 3 with 10 columns give 23 * 4 = 92. The band
	 * must have been written as ints for this offset to land on a value.
	 */
	private int getSkipBytesInt(int row, int col) {
		return (numCols() * row + col) * NUM_BYTES_PER_INT_DATA_POINT;
	}

	/**
	 * Removes each band whose data file is not a regular file and reports whether any band was
	 * removed.
	 */
	private boolean bandExistanceVerification() {
		boolean hasDeletedBands = false;
		// The loop walks from the last index down so that removing a band does not shift the
		// indexes still to be checked.
		for (int b = numBands() - 1; b >= 0; b--) {
			if (!getDatafile(b).isFile()) {
				removeBand(b);
				hasDeletedBands = true;
			}
		}

		return hasDeletedBands;
	}

	/**
	 * Reads one double by skipping to its offset in the uncompressed band file. Any I/O failure is
	 * printed and -999.0 is returned instead of an exception.
	 */
	@Override
	public double get(int row, int col, int bandIndex) {
		if (isCompressed)
			throw new PersistentCompressedImageException();
		if (row < 0 || col < 0 || bandIndex < 0)
			throw new PersistentImageOutOfBoundsException();
		if (row >= numRows() || col >= numCols() || bandIndex >= numBands())
			throw new PersistentImageOutOfBoundsException();

		File datafile = getDatafile(bandIndex);
		if (!datafile.exists())
			throw new PersistentImageFileNotFoundException();

		try {
			DataInputStream fileIn = new DataInputStream(new FileInputStream(
					datafile));
			fileIn.skipBytes(getSkipBytes(row, col));
			double d = fileIn.readDouble();
			fileIn.close();

			return d;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -999.0;
	}

	@Override
	public double get(int row, int col, String bandName) {
		if (isCompressed)
			throw new PersistentCompressedImageException();
		// getBand returns -1 for an unknown name, and that case is turned into an exception here
		// before the index overload is called.
		int b = getBand(bandName);
		if (b == -1)
			throw new PersistentImageBandNameDoesNotExistException();
		return get(row, col, b);
	}

	@Override
	public double[][] get(int bandIndex) {
		if (bandIndex < 0 || bandIndex >= numBands())
			throw new PersistentImageOutOfBoundsException();

		File datafile = getDatafile(bandIndex);
		if (!datafile.exists())
			throw new PersistentImageFileNotFoundException();

		try {
			DataInputStream fileIn;
			if (isCompressed)
				fileIn = new DataInputStream(new GZIPInputStream(
						new BufferedInputStream(
								new FileInputStream(datafile))));
			else
				fileIn = new DataInputStream(new BufferedInputStream(
						new FileInputStream(datafile)));

			// Cells are read in the same row-then-column order that add writes them.
			double[][] b = new double[numRows()][numCols()];
			for (int row = 0; row < numRows(); row++)
				for (int col = 0; col < numCols(); col++)
				{
					b[row][col] = fileIn.readDouble();
				}
			fileIn.close();

			return b;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public double[][] get(String bandName) {
		int b = getBand(bandName);
		if (b == -1)
			throw new PersistentImageBandNameDoesNotExistException();
		return get(b);
	}

	@Override
	public int getInt(int row, int col, int bandIndex) {
		if (isCompressed)
			throw new PersistentCompressedImageException();
		if (row < 0 || col < 0 || bandIndex < 0)
			throw new PersistentImageOutOfBoundsException();
		if (row >= numRows() || col >= numCols() || bandIndex >= numBands())
			throw new PersistentImageOutOfBoundsException();

		File datafile = getDatafile(bandIndex);
		if (!datafile.exists())
			throw new PersistentImageFileNotFoundException();

		try {
			DataInputStream fileIn = new DataInputStream(new FileInputStream(
					datafile));
			fileIn.skipBytes(getSkipBytesInt(row, col));
			int d = fileIn.readInt();
			fileIn.close();

			return d;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -999;
	}

	@Override
	public int getInt(int row, int col, String bandName) {
		if (isCompressed)
			throw new PersistentCompressedImageException();
		int b = getBand(bandName);
		if (b == -1)
			throw new PersistentImageBandNameDoesNotExistException();
		return getInt(row, col, b);
	}

	@Override
	public int[][] getInt(int bandIndex) {
		if (bandIndex < 0 || bandIndex >= numBands())
			throw new PersistentImageOutOfBoundsException();

		File datafile = getDatafile(bandIndex);
		if (!datafile.exists())
			throw new PersistentImageFileNotFoundException();

		// A compressed band is read through gzip, as in get(int).
		try {
			DataInputStream fileIn;
			if (isCompressed)
				fileIn = new DataInputStream(new GZIPInputStream(
						new BufferedInputStream(new FileInputStream(datafile))));
			else
				fileIn = new DataInputStream(new BufferedInputStream(
						new FileInputStream(datafile)));

			int[][] b = new int[numRows()][numCols()];
			for (int row = 0; row < numRows(); row++)
				for (int col = 0; col < numCols(); col++)
					b[row][col] = fileIn.readInt();
			fileIn.close();

			return b;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public int[][] getInt(String bandName) {
		int b = getBand(bandName);
		if (b == -1)
			throw new PersistentImageBandNameDoesNotExistException();
		return getInt(b);
	}

	/**
	 * Throws when no location has been set yet, instead of returning a null path.
	 */
	public String getMetafile() {
		if (this.metafile == null)
			throw new PersistentImageFileNotSetException();
		return this.metafile.getPath();
	}

	public boolean hasDeletedBands() {
		return hasDeletedBands;
	}

	public boolean getCompression() {
		return isCompressed;
	}

	@Override
	public void add(double[][] bandData, String bandName) {
		addBand(bandName);
		int b = getBand(bandName);
		if (b == -1)
			throw new PersistentImageDebugBryansCodeException(
					"Tell Morgan his code has bugs...");

		// Make sure bounds are consistent
		if (bandData.length != numRows())
			throw new PersistentImageDataBoundsNotConsistentException(
					"Expected rows: " + numRows() + "\nIncoming rows: "
							+ bandData.length);
		// Every row is checked separately, so a jagged array is rejected before any file is
		// touched.
		for (int row = 0; row < numRows(); row++)
			if (bandData[row].length != numCols())
				throw new PersistentImageDataBoundsNotConsistentException(
						"Expected cols: " + numCols() + "\nIncoming cols["
								+ row + "]: " + bandData[row].length);

		// The old file is deleted and the new one opened with append false, so a band is always
		// replaced whole and never appended to.
		File datafile = getDatafile(b);
		if (datafile.exists())
			datafile.delete();

		try {
			DataOutputStream fileOut;
			if (isCompressed)
				fileOut = new DataOutputStream(new GZIPOutputStream(
						new BufferedOutputStream(new FileOutputStream(datafile,
								false))));
			else
				fileOut = new DataOutputStream(new BufferedOutputStream(
						new FileOutputStream(datafile, false)));

			for (int row = 0; row < numRows(); row++)
				for (int col = 0; col < numCols(); col++)
					fileOut.writeDouble(bandData[row][col]);
			// Closing the stream also finishes the gzip trailer when compression is on; without
			// the close, the compressed file could not be read back.
			fileOut.flush();
			fileOut.close();

			// The metafile is deleted and then written again by write(), which stores the band
			// list that now includes this band.
			this.metafile.delete();
			this.write();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including one while the metafile is being written, comes back as an
			// unchecked writing exception.
			throw new PersistentImageFileWritingException(e.toString());
		}
	}

	@Override
	public void set(int row, int col, int bandIndex, double value) {
		if (isCompressed)
			throw new PersistentCompressedImageException();
		if (row < 0 || col < 0 || bandIndex < 0)
			throw new PersistentImageOutOfBoundsException();
		if (row >= numRows() || col >= numCols() || bandIndex >= numBands())
			throw new PersistentImageOutOfBoundsException();

		File datafile = getDatafile(bandIndex);
		if (!datafile.exists())
			throw new PersistentImageFileNotFoundException();

		try {
			int skip = getSkipBytes(row, col);
			// Mode "rw" would create a missing file, but the existence check above has already
			// rejected that case.
			RandomAccessFile raf = new RandomAccessFile(datafile, "rw");
			raf.seek(skip);
			raf.writeDouble(value);
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void set(int row, int col, String bandName, double value) {
		if (isCompressed)
			throw new PersistentCompressedImageException();
		int b = getBand(bandName);
		if (b == -1)
			throw new PersistentImageBandNameDoesNotExistException();
		set(row, col, b, value);
	}

	@Override
	public void set(double[][] bandData, int bandIndex) {
		if (bandIndex < 0 || bandIndex >= numBands())
			throw new PersistentImageOutOfBoundsException();

		if (bandData.length != numRows())
			throw new PersistentImageDataBoundsNotConsistentException();
		for (int row = 0; row < numRows(); row++)
			if (bandData[row].length != numCols())
				throw new PersistentImageDataBoundsNotConsistentException();

		File datafile = getDatafile(bandIndex);
		if (datafile.exists())
			datafile.delete();

		// Replacing a band goes through add by name, which keeps the band's position and rewrites
		// both the data file and the metafile.
		String bandName = getBand(bandIndex);
		add(bandData, bandName);
	}

	@Override
	public void set(double[][] bandData, String bandName) {
		int b = getBand(bandName);
		if (b == -1)
			throw new PersistentImageBandNameDoesNotExistException();
		set(bandData, b);
	}
	
	@Override
	public void add(int[][] bandData, String bandName) {
		addBand(bandName);
		int b = getBand(bandName);
		if (b == -1)
			throw new PersistentImageDebugBryansCodeException(
					"Tell Morgan his code has bugs...");

		// Make sure bounds are consistent
		if (bandData.length != numRows())
			throw new PersistentImageDataBoundsNotConsistentException();
		for (int row = 0; row < numRows(); row++)
			if (bandData[row].length != numCols())
				throw new PersistentImageDataBoundsNotConsistentException();

		File datafile = getDatafile(b);
		if (datafile.exists())
			datafile.delete();

		try {
			DataOutputStream fileOut;
			if (isCompressed)
				fileOut = new DataOutputStream(new GZIPOutputStream(
						new BufferedOutputStream(new FileOutputStream(datafile,
								false))));
			else
				fileOut = new DataOutputStream(new BufferedOutputStream(
						new FileOutputStream(datafile, false)));

			for (int row = 0; row < numRows(); row++)
				for (int col = 0; col < numCols(); col++)
					fileOut.writeInt(bandData[row][col]);
			fileOut.flush();
			fileOut.close();

			this.metafile.delete();
			this.write();
		} catch (IOException e) {
			e.printStackTrace();
			throw new PersistentImageFileWritingException(e.toString());
		}
	}

	@Override
	public void set(int row, int col, int bandIndex, int value) {
		if (isCompressed)
			throw new PersistentCompressedImageException();
		if (row < 0 || col < 0 || bandIndex < 0)
			throw new PersistentImageOutOfBoundsException();
		if (row >= numRows() || col >= numCols() || bandIndex >= numBands())
			throw new PersistentImageOutOfBoundsException();

		File datafile = getDatafile(bandIndex);
		if (!datafile.exists())
			throw new PersistentImageFileNotFoundException();

		try {
			int skip = getSkipBytesInt(row, col);
			RandomAccessFile raf = new RandomAccessFile(datafile, "rw");
			raf.seek(skip);
			raf.writeInt(value);
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void set(int row, int col, String bandName, int value) {
		if (isCompressed)
			throw new PersistentCompressedImageException();
		int b = getBand(bandName);
		if (b == -1)
			throw new PersistentImageBandNameDoesNotExistException();
		set(row, col, b, value);
	}

	@Override
	public void set(int[][] bandData, int bandIndex) {
		if (bandIndex < 0 || bandIndex >= numBands())
			throw new PersistentImageOutOfBoundsException();

		if (bandData.length != numRows())
			throw new PersistentImageDataBoundsNotConsistentException();
		for (int row = 0; row < numRows(); row++)
			if (bandData[row].length != numCols())
				throw new PersistentImageDataBoundsNotConsistentException();

		File datafile = getDatafile(bandIndex);
		if (datafile.exists())
			datafile.delete();

		String bandName = getBand(bandIndex);
		add(bandData, bandName);
	}

	@Override
	public void set(int[][] bandData, String bandName) {
		int b = getBand(bandName);
		if (b == -1)
			throw new PersistentImageBandNameDoesNotExistException();
		set(bandData, b);
	}

	/**
	 * Requires an existing directory. If the metafile root.extension already exists, its stored
	 * state is loaded first, and then the path fields are set from the arguments, so the given
	 * location takes the place of any location stored in the file.
	 */
	public void setFile(String directory, String fileroot, String extension) {
		File f = new File(directory);
		if (!f.isDirectory())
			throw new PersistentImageFilePathInvalidException(f.getPath());

		File metafile = new File(f, fileroot + "." + extension);
		if (metafile.exists()) {
			try {
				DataInputStream fileIn = new DataInputStream(
						new BufferedInputStream(new FileInputStream(metafile)));
				this.read(fileIn);
				fileIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		this.directory = f;
		this.metafile = metafile;
		this.fileroot = fileroot;
		this.extension = extension;
	}

	/**
	 * Sets the location without reading any existing metafile, so the next add will overwrite
	 * whatever metafile is there.
	 */
	public void setDirectory(String directory, String fileroot, String extension) {
		File f = new File(directory);
		if (!f.isDirectory())
			throw new PersistentImageFilePathInvalidException(f.getPath());

		this.directory = f;
		this.metafile = new File(f, fileroot + "." + extension);
		this.fileroot = fileroot;
		this.extension = extension;
	}

	@Override
	public void read(DataInputStream fileIn) throws IOException {
		@SuppressWarnings("unused")
		long version = fileIn.readLong();

		super.read(fileIn);
		this.directory = new File(fileIn.readUTF());
		this.metafile = new File(fileIn.readUTF());
		this.fileroot = fileIn.readUTF();
		this.extension = fileIn.readUTF();
		this.isCompressed = fileIn.readBoolean();
	}

	@Override
	public void write(DataOutputStream fileOut) throws IOException {
		long version = 1;
		fileOut.writeLong(version);

		super.write(fileOut);
		fileOut.writeUTF(this.directory.getPath());
		fileOut.writeUTF(this.metafile.getPath());
		fileOut.writeUTF(this.fileroot);
		fileOut.writeUTF(this.extension);
		fileOut.writeBoolean(this.isCompressed);
	}

	/**
	 * Loads an image from its metafile and then derives the location from where that file actually
	 * lies, replacing the paths that were stored inside it. An image directory that has been moved
	 * therefore still finds its band files.
	 */
	public static Image read(File metafile) throws IOException {
		DataInputStream fileIn = new DataInputStream(new BufferedInputStream(
				new FileInputStream(metafile)));
		PersistentImage image = new PersistentImage();
		image.read(fileIn);
		fileIn.close();

		// The name has to contain a dot: with "scene.img" the root is "scene" and the extension is
		// "img", while with no dot, substring(0, -1) throws.
		int fileRoot_I = metafile.getName().lastIndexOf(".");
		image.directory = metafile.getAbsoluteFile().getParentFile();
		image.metafile = metafile;
		image.fileroot = image.metafile
				.getName().substring(0, fileRoot_I);
		image.extension = image.metafile
				.getName().substring(fileRoot_I + 1);
		// Bands whose data files are missing are removed here, and the result is kept for
		// hasDeletedBands.
		image.hasDeletedBands = image
				.bandExistanceVerification();

		return image;
	}

	@Override
	public void write() throws IOException {
		DataOutputStream fileOut = new DataOutputStream(
				new BufferedOutputStream(new FileOutputStream(this.metafile,
						false)));
		this.write(fileOut);
		fileOut.flush();
		fileOut.close();
	}
}
