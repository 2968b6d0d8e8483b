/*
 * Reads big-endian numbers from a binary file that holds a grid of numRows by numCols cells,
 * either one cell at a time or the whole grid at once. The first single-value read opens the file
 * for random access, and the handle stays open until close; after close, the next read opens it
 * again. Each single-value read turns row and column into a byte offset through getPos, using the
 * current order and the value's width, then seeks and reads. setOrder switches between row-major
 * and column-major offsets for later reads.
 */
package bu.io;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BinaryGrid {

	private enum DataOrder {
		ROW_MAJOR,
		COLUMN_MAJOR,
	}
	
	/**
	 * Width in bytes of each value type; getPos multiplies the cell index by it.
	 */
	private enum DataType
	{
		BYTE(1),
		SHORT(2),
		INT(4),
		LONG(8)
		;
		int numBytes;
		
		DataType(int numBytes)
		{
			this.numBytes = numBytes;
		}
		
		public int get()
		{
			return numBytes;
		}
		
	}
	
	private java.io.File datafile;
	private RandomAccessFile file;
	private DataOrder order;
	private int numRows, numCols;
	/**
	 * Only records the file and the grid size; nothing is opened until a value is read, and the
	 * order starts as row-major.
	 */
	public BinaryGrid(java.io.File datafile, int numRows, int numCols)
	throws FileNotFoundException
	{
		this.datafile = datafile;
		this.file = null;
		this.numRows = numRows;
		this.numCols = numCols;
		this.order = DataOrder.ROW_MAJOR;
	}

	public BinaryGrid(String pathname, int numRows, int numCols)
	throws FileNotFoundException
	{
		this.datafile = new java.io.File(pathname);
		this.file = null;
		this.numRows = numRows;
		this.numCols = numCols;
		this.order = DataOrder.ROW_MAJOR;
	}
	
	public void close() throws IOException
	{
		if (this.file != null) this.file.close();
		this.file = null;
	}
	
	/**
	 * Example: row-major with numCols 3, a short at row 2, column 1 gives (2*3+1)*2 = 14, and the
	 * read goes ahead only if bytes 14 and 15 lie inside the file.
	 */
	private long getPos(int row, int col, DataType type) throws IOException
	{
		long pos = 0;
		if (this.order == DataOrder.ROW_MAJOR)
			pos = (row * numCols + col) * type.get();
		else
			pos = (col * numRows + row) * type.get();
		
		try {
			if (pos + type.get() > file.length())
				throw new BinaryGridIndexOutOfBoundsException("Pos:"+pos+", length:"+file.length());
		} catch (IOException e) {
			file = new RandomAccessFile(this.datafile, "r");
			if (pos + type.get() > file.length())
				throw new BinaryGridIndexOutOfBoundsException("Pos:"+pos+", length:"+file.length());			
		}
		return pos;
	}
	
	public byte getByte(int row, int col) throws IOException
	{
		if (file == null)
			this.file = new RandomAccessFile(this.datafile, "r");
		this.file.seek(getPos(row, col, DataType.BYTE));
		return this.file.readByte();
	}
	
	public short getShort(int row, int col) throws IOException
	{
		if (file == null)
			this.file = new RandomAccessFile(this.datafile, "r");
		this.file.seek(getPos(row, col, DataType.SHORT));
		return this.file.readShort();
	}
	
	public int getInt(int row, int col) throws IOException
	{
		if (file == null)
			this.file = new RandomAccessFile(this.datafile, "r");
		this.file.seek(getPos(row, col, DataType.INT));
		return this.file.readInt();
	}
	
	public long getlong(int row, int col) throws IOException
	{
		if (file == null)
			this.file = new RandomAccessFile(this.datafile, "r");
		this.file.seek(getPos(row, col, DataType.LONG));
		return this.file.readLong();
	}
	
	/**
	 * Reads the whole file from its start through a fresh stream, filling each row in turn; the
	 * random-access handle and the order set by setOrder play no part here.
	 */
	public short[][] getShort() throws IOException
	{
		DataInputStream file = new DataInputStream(
				new BufferedInputStream(
						new FileInputStream(this.datafile), 
						Streams.BUFSIZE)
				);
		short[][] data = new short[this.numRows][this.numCols];
		for (int i = 0; i < this.numRows; i++)
			for (int j = 0; j < this.numCols; j++)
				data[i][j] = file.readShort();
		return data;
	}
	
	public void setOrder(boolean isRowMajor)
	{
		if (isRowMajor)
			this.order = DataOrder.ROW_MAJOR;
		else
			this.order = DataOrder.COLUMN_MAJOR;
	}
	
	public class BinaryGridIndexOutOfBoundsException extends IndexOutOfBoundsException
	{
		private static final long serialVersionUID = 1L;

		public BinaryGridIndexOutOfBoundsException()
		{
			super();
		}

		public BinaryGridIndexOutOfBoundsException(String s)
		{
			super(s);
		}
	}
	
}
