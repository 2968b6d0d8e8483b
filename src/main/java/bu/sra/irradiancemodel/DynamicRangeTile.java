package bu.sra.irradiancemodel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The records of every pixel of one tile, in one file. Record k of all pixels is stored as one
 * block of rows x cols (time, value) pairs, in row-major order, so the record count is the file
 * length over the block length. The file is opened when used and closed by close().
 */
class DynamicRangeTile
{
	/** Bytes of one (long time, double value) record. */
	private static final int RECORD_BYTES = 16;

	private final File file;
	private final int rows;
	private final int cols;
	private RandomAccessFile access;

	/** The capacity is DynamicRange's to keep: it adds records only while below it. */
	DynamicRangeTile( File file, int rows, int cols, int capacity )
	{
		this.file = file;
		this.rows = rows;
		this.cols = cols;
	}

	private long blockBytes()
	{
		return (long) rows * cols * RECORD_BYTES;
	}

	private RandomAccessFile open() throws IOException
	{
		if ( access == null )
			access = new RandomAccessFile( file, "rw" );
		return access;
	}

	/** Number of records held for each pixel. */
	int size()
	{
		return (int) ( file.length() / blockBytes() );
	}

	/** All records, as [row][col][record]. */
	DynamicRangePixel[][][] get() throws IOException
	{
		DynamicRangePixel[][][] data = new DynamicRangePixel[rows][cols][size()];
		RandomAccessFile in = open();
		in.seek( 0 );
		for ( int k = 0; k < data[0][0].length; k++ )
			for ( int r = 0; r < rows; r++ )
				for ( int c = 0; c < cols; c++ )
					data[r][c][k] = new DynamicRangePixel( in.readLong(), in.readDouble() );
		return data;
	}

	/** The records of one pixel. */
	DynamicRangePixel[] get( int r, int c ) throws IOException
	{
		DynamicRangePixel[] pixel = new DynamicRangePixel[size()];
		RandomAccessFile in = open();
		for ( int k = 0; k < pixel.length; k++ )
		{
			in.seek( offset( r, c, k ) );
			pixel[k] = new DynamicRangePixel( in.readLong(), in.readDouble() );
		}
		return pixel;
	}

	/** Adds one record for every pixel. DynamicRange adds only while below capacity. */
	void add( DynamicRangePixel[][] reading ) throws IOException
	{
		RandomAccessFile out = open();
		out.seek( out.length() );
		for ( int r = 0; r < rows; r++ )
			for ( int c = 0; c < cols; c++ )
			{
				out.writeLong( reading[r][c].time );
				out.writeDouble( reading[r][c].value );
			}
	}

	/** Replaces record index of one pixel. */
	void insert( int r, int c, int index, long time, double value ) throws IOException
	{
		RandomAccessFile out = open();
		out.seek( offset( r, c, index ) );
		out.writeLong( time );
		out.writeDouble( value );
	}

	/** Keeps the first n records of every pixel. */
	boolean resize( int n ) throws IOException
	{
		open().setLength( n * blockBytes() );
		return size() == n;
	}

	void close() throws IOException
	{
		if ( access != null )
			access.close();
		access = null;
	}

	private long offset( int r, int c, int k )
	{
		return k * blockBytes() + ( (long) r * cols + c ) * RECORD_BYTES;
	}
}
