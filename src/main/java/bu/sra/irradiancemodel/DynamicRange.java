package bu.sra.irradiancemodel;

import bu.image.Image;
import bu.util.Print;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Formatter;
import java.util.Vector;

/**
 * <b>Dynamic Range Algorithm<b>:
 * 
 * Keeps, per pixel, a collection of the pixel values of the images
 * added so far, up to a given capacity, and a bound (the mean of the
 * collected values) for each pixel. Until the capacity is reached,
 * every image is recorded. Once at capacity, a new value replaces the
 * most extreme recorded value of its pixel (the highest one for the
 * lower range, the lowest one for the upper range) whenever it is more
 * extreme than that value in the opposite direction, and the bound
 * and extreme value of that pixel are recomputed.
 * <p/>
 * The image is split into tiles, each stored in its own data file,
 * whose size is guided by <code>MAX_PIXELS_PER_TILE</code>. The meta
 * data (dimensions, flags, image tracker, bounds and extremes) is
 * stored in a separate meta data file.
 */
public class DynamicRange
{
	
	/** Base name of the background data. */
	private static final String BACKGROUND_NAME = "Background/DynamicRange";
	
	/** Base name of the background tile data. */
	private static final String BACKGROUND_TILE_NAME = "Background/DynamicRangeTile";
	
	/** The file extension for the data to be stored. */
	private static final String FILE_EXTENSION = "dat";
	
	/** Target maximum number of pixels per tile. */
	private static final int MAX_PIXELS_PER_TILE = 5000;
	
	/** Path to the base of the data. */
	private String dataDirectory;
	
	/** The name of the background data. */
	private String backgroundName;
	
	
	/** The name of the background tile data. */
	private String backgroundTileName;
	
	/** Informs, in verbose, about the background type: upper or lower. */
	private String whichRange;
	
	/** States whether lower or upper. */
	private boolean isLower;
	
	/** This is to tell if the extreme array has been set. */
	private boolean hasExtremeSet;
	
	/** This is to tell if the bounds array has been set. */
	private boolean hasBoundSet;
	
	/** Number of rows per image. */
	private int numRows;
	
	/** Number of columns per image. */
	private int numCols;
	
	/** Number of images currently recorded per pixel. */
	private int size;
	
	/** This is the maximum number of images needed to quantify the dynamic range. */
	private int capacity;
	
	/** For tile listing. */
	private Vector<Tile> tile_maestro;
	
	/** List of tiles. */
	private Vector<DynamicRangeTile> tiles;
	
	/** This is the bounds matrix. */
	private double[][] bound;
	
	/** This is the matrix of extreme values and index keys. */
	private DyanimicPixelPackage[][] extreme;
	
	/** Tracks the images added. */
	protected ImageTracker iTracker;
	
	
	/**
	 * Creates the dynamic range, reading any existing meta data
	 * from the data directory.
	 * 
	 * @param dataDirectory - path to the base of the data
	 * @param capacity - maximum number of images per pixel
	 * @param isLower - whether this is the lower or upper range
	 */
	public DynamicRange( String dataDirectory, int capacity, boolean isLower )
	{
		this.dataDirectory = dataDirectory;
		this.capacity = capacity;
		this.isLower = isLower;
		
		hasBoundSet = false;
		hasExtremeSet = false;
		
		
		iTracker = new ImageTracker();
		tile_maestro = new Vector<Tile>();
		tiles = new Vector<DynamicRangeTile>();
		
		// Setting the name(s).
		if ( isLower )
		{
			backgroundName = BACKGROUND_NAME + "_Lower";
			backgroundTileName = BACKGROUND_TILE_NAME + "_Lower";
			whichRange = "Lower";
			
		} // end if
		
		else
		{
			backgroundName = BACKGROUND_NAME + "_Upper";
			backgroundTileName = BACKGROUND_TILE_NAME + "_Upper";
			whichRange = "Upper";
			
		} // end else
		
		
		// The meta data and the tiles are written below this folder.
		new File( dataDirectory, "Background" ).mkdirs();
		
		try
		{
			read();
			
			
			// Tiles holding more records than recorded are cleaned.
			boolean cleaned = false;
			
			// Tiles can hold more records than the stored size, for instance when an add wrote the
			// tiles but both meta data writes failed. Trimming only happens below capacity.
			if ( size < capacity )
				cleaned = cleanDynamicRange();
			
			
			// The kept extremes and bounds may refer to trimmed records, so they are rebuilt from
			// the tiles. The bounds must be forced because hasBoundSet is already true.
			if ( cleaned )
			{
				// Computations only needed if tiles were cleaned.
				
				if ( hasExtremeSet )
					initializeExtreme();
				
				if ( hasBoundSet )
					computeBounds( true );
				
				
			} // end if
			
			
			System.out.println( "" );
			
		} // end try
		
		catch ( IOException ioE )
		{
			throw new DynamicRangeMetaReadException(
					ioE.toString() );
			
		} // end catch
		
		
	} // end DynamicRange(...)
	
	
	/**
	 * Reads the meta data file.
	 * 
	 * @throws IOException
	 */
	private void read() throws IOException
	{
		File aFile = new File( dataDirectory + "/" + backgroundName + "_MetaData." + FILE_EXTENSION );
		
		// With no meta file nothing is read. numRows, numCols and size stay 0, and the tile layout
		// is built by the first add().
		if ( aFile.exists() )
		{
			System.out.println( "\n Reading " + whichRange + " Dyanmic Range:" );
			
			DataInputStream bytesIn = new DataInputStream( new BufferedInputStream( 
					new FileInputStream( aFile ) ) );
			
			// Reading data in
			numRows = bytesIn.readInt();
			numCols = bytesIn.readInt();
			size = bytesIn.readInt();
			isLower = bytesIn.readBoolean();
			hasBoundSet = bytesIn.readBoolean();
			hasExtremeSet = bytesIn.readBoolean();
			iTracker = new ImageTracker();
			iTracker.read( bytesIn );
			
			// Rebuilds the same tile layout from the stored dimensions, so the tile files written
			// earlier are found again by their index.
			generateTileMaestroVector( numRows, numCols );
			
			
			// Reading in the bounds
			System.out.print( " Reading in " + whichRange + " bound" );
			bound = new double[numRows][numCols];
			
			for ( int r = 0; r < numRows; r++ )
			{
				for ( int c = 0; c < numCols; c++ )
					bound[r][c] = bytesIn.readDouble();
				
				if ( r % 50 == 0 )
					System.out.print( "." );
				
			} // end for(r)
			
			System.out.println( "complete." );
			
			
			// Reading in the extremes
			extreme = new DyanimicPixelPackage[numRows][numCols];
			
			System.out.print( " Reading the extreme " + whichRange + " matrix" );
			
			for (int r = 0; r < numRows; r++ )
			{
				for ( int c = 0; c < numCols; c++ )
				{
					long time = bytesIn.readLong();
					double value = bytesIn.readDouble();
					int tileIndex = bytesIn.readInt();
					extreme[r][c] = 
							new DynamicRange.DyanimicPixelPackage( time, value, tileIndex );
					
					
				} // end for(c)
				
				// Loading bar
				if ( r % 50 == 0 )
					System.out.print( "." );
				
			} // end for(r)
			
			
			bytesIn.close();
			System.out.println( "complete." );
			
		} // end if
		
		
	} // end read()
	
	
	/**
	 * Saves the meta data file.
	 * 
	 * @throws IOException
	 */
	private void write() throws IOException
	{
		// Making sure the file is writable.
		
		File aFile = new File( dataDirectory + "/" + backgroundName + "_MetaData." + FILE_EXTENSION );
		if ( aFile.exists() ) aFile.delete();
		int count = 0;
		
		// Retries the file creation: 21 attempts with 100 ms pauses between them, about 2 seconds
		// in all. After that the write goes ahead regardless, since FileOutputStream creates or
		// truncates the file. Interrupts are ignored and the retry continues.
		while ( !aFile.createNewFile() )
		{
			if ( count > 19 )
				break;
			
			try
			{
				Thread.sleep( 100 );
			} 
			catch ( InterruptedException e ) 
			{ /* Nothing to do */ }
			
			count++;
			System.out.print("*");
			
		} // end while
		
		// Requires bound and extreme to exist. That holds only after read() found a meta file or
		// after the first add().
		DataOutputStream bytesOut = new DataOutputStream( new BufferedOutputStream( 
				new FileOutputStream( aFile ) ) );
		
		
		// Writing the preamble.
		bytesOut.writeInt( numRows );
		bytesOut.writeInt( numCols );
		bytesOut.writeInt( size );
		bytesOut.writeBoolean( isLower );
		bytesOut.writeBoolean( hasBoundSet );
		bytesOut.writeBoolean( hasExtremeSet );
		iTracker.write(bytesOut);
		
		
		// Writing the bounds (not recorded in the tiles).
		for ( int r = 0; r < bound.length; r++ )
		{
			for ( int c = 0; c < bound[r].length; c++ )
				bytesOut.writeDouble( bound[r][c] );
			
			
		} // end for(r)
		
		bytesOut.flush();
		
		for ( int r = 0; r < extreme.length; r++ )
		{
			for ( int c = 0; c < extreme[r].length; c++ )
			{
				bytesOut.writeLong( extreme[r][c].pixel.time );
				bytesOut.writeDouble( extreme[r][c].pixel.value );
				bytesOut.writeInt( extreme[r][c].index );
				
			} // end for(c)
			
			
		} // end for(r)
		
		bytesOut.flush();
		
		bytesOut.close();
		
		
	} // end write()
	
	
	/**
	 * Auxiliary method, prepares a name for the file.
	 * 
	 * @param index
	 * @return the tile file
	 */
	private File getTileFile( int index )
	{
		// Zero-padded to four digits, so tile 7 becomes "_0007". Indexes above 9999 use more
		// digits.
		Formatter fm = new Formatter();
		fm.format( "%04d", index );
		
		return new File( dataDirectory + "/" + backgroundTileName + "_" + fm.toString() + "." + FILE_EXTENSION );
		
	} // end getTileFile
	
	
	/**
	 * Handles the set up of the tiling operation.
	 * 
	 * @param numRows
	 * @param numCols
	 * @throws IOException
	 */
	private void generateTileMaestroVector( int numRows, int numCols ) throws IOException
	{
		
		this.numRows = numRows;
		this.numCols = numCols;
		
		
		// To know how many tiles we should have:
		int maxPixelsPerTile = MAX_PIXELS_PER_TILE;
		
		// Sets up the tile grid. For a 480 x 640 image, 307200 / 5000 = 61, plus one gives 62
		// tiles wanted. The layout depends only on numRows, numCols and MAX_PIXELS_PER_TILE.
		// read() rebuilds it from the stored dimensions, so changing this arithmetic or the
		// constant makes existing tile files line up with the wrong pixels.
		int numTiles = ( this.numRows * this.numCols / maxPixelsPerTile ) + 1;
		
		// To arrange our tiles as consistent with the image.
		boolean ltRatio_rc = numCols > numRows ? true : false;
		
		double ratio;
		
		if ( ltRatio_rc )
			ratio = (double) numCols / numRows;
		else
			ratio = (double) numRows / numCols;
		
		
		// basic algebra
		double ktnRow = Math.sqrt( numTiles / ratio );
		int numTilesRow, numTilesCol;
		
		if ( ltRatio_rc )
		{
			numTilesRow = (int) ktnRow + 1;
			numTilesCol = (int) ( ktnRow * ratio ) + 1;
			
		}
		else
		{
			numTilesRow = (int) ( ktnRow * ratio ) + 1;
			numTilesCol = (int) ktnRow + 1;
			
		}
		

		// determining the length of the tiles
		int dimensionRow = this.numRows / numTilesRow + 1;
		int dimensionCol = this.numCols / numTilesCol + 1;
		
		
		DynamicRange.Tile tmp_refs;
		int fileCounter = 0;
		
		for ( int row = 0; row < numTilesRow; row++ )
		{
			
			for ( int col = 0; col < numTilesCol; col++ )
			{
				// Simply creating the dimensions of the file.
				int[] tmp_rowSet = new int[2];
				int[] tmp_colSet = new int[2];
				
				tmp_rowSet[0] = row * dimensionRow;
				tmp_rowSet[1] = ( row + 1 ) * dimensionRow - 1;
				
				// The row start does not change across the columns, so once it lies past the image
				// the rest of that tile row is skipped. An end past the image is clamped to the
				// last row or column.
				if ( tmp_rowSet[0] >= this.numRows )
					break;
				else if ( tmp_rowSet[1] >= this.numRows )
					tmp_rowSet[1] = this.numRows - 1;
				
				
				tmp_colSet[0] = col * dimensionCol;
				tmp_colSet[1] = ( col + 1 ) * dimensionCol - 1;
				
				if ( tmp_colSet[0] >= this.numCols )
					break;
				else if ( tmp_colSet[1] >= this.numCols )
					tmp_colSet[1] = this.numCols - 1;
				
				
				// Tiles are numbered in row-major order, and the file counter equals the position
				// in tile_maestro. So tiles.get(i) and tile_maestro.get(i) always describe the
				// same tile, and every loop over the tiles relies on that pairing.
				tmp_refs = new DynamicRange.Tile( getTileFile( fileCounter++ ), tmp_rowSet, tmp_colSet );
				tile_maestro.add( tmp_refs );
				
			} // end for ( col < numTilesCol )
			
			
		} // end for ( row < numTilesRow )
		
		
		// Generating the tiles:
		for ( int i = 0; i < tile_maestro.size(); i++ )
		{
			DynamicRange.Tile entry = tile_maestro.get(i);
			
			int rowSize = entry.row[1] - entry.row[0] + 1;
			int colSize = entry.col[1] - entry.col[0] + 1;
			
			tiles.add( new DynamicRangeTile( entry.datafile, rowSize, colSize, capacity ) );
			
			
		} // end for ( i < tile_maestro.size() )
		
		
		return;
		
	} // end generateTileMaestroVector()
	
	
	/**
	 * Initializes the <code>extreme</code> matrix from the values
	 * recorded in the tiles.
	 * 
	 */
	private void initializeExtreme() throws IOException
	{
		int style = loadingbar( "Setting extreme value matrix." );
		DynamicRangeTile tile;
		int tileRow, tileCol;
		int tmp_index;
		double tmp_value;
		DynamicRange.Tile maestro;
		DynamicRangePixel[][][] tileData;
		
		System.out.print( " |" );
		
		for ( int i = 0; i < tiles.size(); i++ )
		{
			maestro = tile_maestro.get(i);
			tile = tiles.get(i);
			
			tileData = tile.get();
			
			tileRow = 0;
			
			for ( int row = maestro.row[0]; row <= maestro.row[1]; row++, tileRow++ )
			{
				tileCol = 0;
				
				for ( int col = maestro.col[0]; col <= maestro.col[1]; col++, tileCol++ )
				{
					// get most extreme
					tmp_index = 0;
					// Every pixel must hold at least one record, because slot 0 seeds the search.
					// The lower range looks for the highest record and the upper range for the
					// lowest; that record is the one the next more extreme value replaces.
					tmp_value = tileData[tileRow][tileCol][tmp_index].value;
					
					
					for ( int x = 0; x < tileData[tileRow][tileCol].length; x++ )
					{
						if ( isLower )
						{
							// The strict comparison keeps the earliest slot on ties.
							if ( tileData[tileRow][tileCol][x].value > tmp_value )
							{
								tmp_index = x;
								tmp_value = tileData[tileRow][tileCol][x].value;
							}
							
						} // end if
						
						else if ( tileData[tileRow][tileCol][x].value < tmp_value )
						{
							tmp_index = x;
							tmp_value = tileData[tileRow][tileCol][x].value;
							
						}
						
					} // end for
					
					extreme[row][col].pixel.time = tileData[tileRow][tileCol][tmp_index].time;
					extreme[row][col].pixel.value = tileData[tileRow][tileCol][tmp_index].value;
					extreme[row][col].index = tmp_index;
					
				} // end for ( col --> maestro )
				
				
				if ( style == 2 )
					System.out.print( "." );
				
				
			} // end for ( row --> maestro )
			
			
			switch ( style )
			{
			
			case 0:
			{
				System.out.print( i % 5 == 0 ? "." : "" );
			} break;
			
			case 1:
			{
				System.out.print( i % 3 == 0 ? "." : "" );
			} break;
			
			} // end switch
			
			
		} // end for ( i < tiles.size() )
		
		
		System.out.println( "|" );
		
		
		// Set flag to true and return
		hasExtremeSet = true;
		return;
		
	} // end initializeExtreme()
	
	
	/**
	 * Resizes the tiles holding more records than the recorded size.
	 * 
	 * @return <code>true</code> if changes were maded, otherwise,
	 * <code>false</code>.
	 */
	private boolean cleanDynamicRange()
	{
		boolean setChanged = false;
		
		System.out.println( " Cleaning tiles." );
		
		System.out.print( " |" );
		
		for ( int i = 0; i < tiles.size(); i++ )
			System.out.print( "." );
		
		System.out.println( "|" );
		
		System.out.print( " |" );
		
		DynamicRangeTile tile;
		
		for ( int i = 0; i < tiles.size(); i++ )
		{
			tile = tiles.get( i );
			
			if ( tile.size() > size )
			{
				try 
				{
					boolean resized = tile.resize( size );
					
					if ( !resized )
						System.err.println( " Error resizing dynamic range tile #" + i );
					else
						setChanged = true;
					
				} 
				catch ( IOException exp ) 
				{
					exp.printStackTrace();
					
				} // end catch
				
				
			} // end if
			
			System.out.print( "." );
			
			
		} // end for
		
		System.out.println( "|" );
		
		return setChanged;
		
	} // end cleanDynamicRange()
	
	
	/**
	 * Updates the extreme value and the bound of a pixel from
	 * the values recorded in its tile.
	 * 
	 * @param row
	 * @param col
	 * @param tileRow
	 * @param tileCol
	 * @param tileIndex
	 * @throws IOException
	 */
	private void addNewExtreme( int row, int col, int tileRow, int tileCol, int tileIndex ) throws IOException
	{
		// Rereads the pixel's records after the insert, so the extreme and the mean reflect the
		// replaced value.
		DynamicRangePixel[] entrySet = tiles.get( tileIndex ).get( tileRow, tileCol );
		double fullRow = 0.0;
		
		double tmp_value = 0.0;
		int tmp_index = 0;
		
		
		tmp_value = entrySet[tmp_index].value;
		fullRow += tmp_value;
		
		
		for ( int i = 1; i < entrySet.length; i++ )
		{
			if ( isLower )
			{
				if ( entrySet[i].value > tmp_value )
				{
					tmp_value = entrySet[i].value;
					tmp_index = i;
				} // end if
				
			} // end if
			
			else if ( entrySet[i].value < tmp_value )
			{
				tmp_value = entrySet[i].value;
				tmp_index = i;
			} // end if
			
			
			fullRow += entrySet[i].value;
		
		} // end for
		
		
		extreme[row][col].pixel.time = entrySet[tmp_index].time;
		extreme[row][col].pixel.value = entrySet[tmp_index].value;
		extreme[row][col].index = tmp_index;
		
		// The mean is taken over every record returned for the pixel.
		bound[row][col] = fullRow / entrySet.length;
		
		
		return;
		
	} // end addNewExtreme(...)
	
	
	/**
	 * Recomputes the bound for the respective pixel.
	 * 
	 * @param row
	 * @param col
	 * @param entrySet
	 */
	private void recomputeBound( int row, int col, DynamicRangePixel[] entrySet )
	{
		double[] pixelValues = new double[entrySet.length];
		
		
		for ( int i = 0; i < entrySet.length; i++ )
			pixelValues[i] = entrySet[i].value;
		
		
		bound[row][col] = getBound( pixelValues );
		
		return;
		
	} // end recomputeBound(...)
	
	
	/**
	 * Computes the mean for the pixel set provided.
	 * 
	 * @param pixelValues
	 * @return the mean of the pixel set
	 */
	private double getBound( double[] pixelValues )
	{
		double fullRow = 0;
		
		for ( int i = 0; i < pixelValues.length; i++ )
			fullRow += pixelValues[i];
		
		
		return fullRow / pixelValues.length;
		
		
	} // end getBound(...)
	
	
	/**
	 * Prints a loading bar frame sized by the number of tiles.
	 * Returns which style was printed.
	 * 
	 * @param message
	 * @return style
	 */
	private int loadingbar( String message )
	{
		System.out.println( " " + message );
		
		System.out.print( " |" );
		int style = 0;
		
		int max = 0;
		
		// Picks a frame width matching the rate at which the callers print dots. With at least 200
		// tiles there is one dot per 5 tiles (style 0). With 6 to 199 tiles there is one dot per 3
		// tiles (style 1); for example, 70 tiles give a frame of 23. With up to 5 tiles there is
		// one dot per image row (style 2).
		if ( tiles.size() > 5 )
		{
			max = tiles.size() / 5;
			
			if ( max < 40 ) 
			{
				max = tiles.size() / 3;
				style = 1;
			}
			
		} // end if 
		
		else
		{
			max = numRows;
			style = 2;
		}
			
		
		for ( int i = 0; i < max; i++ )
			System.out.print( "." );
		
		System.out.println( "|" );
		return style;
		
	} // end loadingbar(...)
	
	
	/**
	 * Consolidation of closing routine.
	 * 
	 * @throws IOException if any tile failed to close
	 */
	private void closeAll() throws IOException
	{
		boolean normal = true;
		IOException mass = new IOException();
		Vector<StackTraceElement> showAll = new Vector<StackTraceElement>();
		
		// Every tile is closed even if an earlier one fails. The failures are gathered into one
		// exception thrown at the end, with one stack entry per failing tile.
		for ( int i = 0; i < tiles.size(); i++ )
		{
			try
			{
				tiles.get(i).close();
				
			} // end try
			
			catch ( IOException dE )
			{
				StackTraceElement[] superCatch = dE.getStackTrace();
				
				// Growing the list and trace of thrown exceptions.
				showAll.add( new StackTraceElement(
						"DynamicRangeTile", "close", "DynamicRangeTile.java", superCatch[0].getLineNumber() ) );
				
				
				normal = false;
				
			} // end catch
			
			
		} // end for
		
		
		if ( !normal )
		{
			mass.setStackTrace( 
					showAll.toArray( 
							new StackTraceElement[showAll.size()] ) );
			
			throw mass;
			
		} // end if
		
		
		return;
		
	} // end closeAll()
	
	
	/**
	 * Adds an image to the dynamic range. Below capacity the
	 * image is recorded in the tiles; at capacity only the
	 * values more extreme than the kept extremes are inserted.
	 * 
	 * @param image - the image, providing its time and dimensions
	 * @param values - the pixel values of the image
	 * @param status - the status registered with the image tracker
	 */
	public void add( Image image, double[][] values, ImageStatus status )
	{
		long time = image.getTime();
		
		try
		{
			// The first image fixes the dimensions and the tile layout. values must span at least
			// numRows x numCols.
			if ( size == 0 )
			{
				System.out.print( " Processing first " + whichRange + " Dynamic Range file. Generating tile listing..." );
				generateTileMaestroVector( image.numRows(), image.numCols() ); // adding the first image
				
				System.out.println( "complete." );
				
				bound = new double[numRows][numCols];
				extreme = new DyanimicPixelPackage[numRows][numCols];
				
				for ( int r = 0; r < numRows; r++ )
				{
					for ( int c = 0; c < numCols; c++ )
						extreme[r][c] = new DyanimicPixelPackage();
					
				} // end for ( r < numRows )
				
				
			} // end if
			
			
			if ( size < capacity )
			{
				System.out.print( " " + whichRange + " not at capacity. Writing tiles" );
				
				for ( int i = 0; i < tiles.size(); i++ )
				{
					Tile maestro = tile_maestro.get( i );
					// One snapshot per tile, indexed relative to the tile's top-left pixel.
					DynamicRangePixel[][] newReading = new DynamicRangePixel[maestro.row[1] - maestro.row[0] + 1][maestro.col[1] - maestro.col[0] + 1];
					
					int tmp_row = 0;
					
					for ( int row = maestro.row[0]; row <= maestro.row[1]; row++, tmp_row++ )
					{
						int tmp_col = 0;
						
						for ( int col = maestro.col[0]; col <= maestro.col[1]; col++, tmp_col++ )
						{
							newReading[tmp_row][tmp_col] = new DynamicRangePixel( time, values[row][col] );
							// Once set, the bound (the mean) takes in each new record, as a reload
							// recomputes it.
							if ( hasBoundSet )
								bound[row][col] += ( values[row][col] - bound[row][col] ) / ( size + 1 );
						}
							
						
					} // end for ( tmp_row ... )
					
					
					tiles.get(i).add( newReading );
					
					if ( i % 10 == 0 ) 
						System.out.print( "." );
					
					
				} // end for ( i < tiles.size() )
				
				// size counts records per pixel and never exceeds capacity. At capacity, images
				// replace records instead of adding them.
				size++;
				System.out.println( "complete." );
				
				
			} // end if
			
			else
			{
				// The comparisons below need the extreme matrix and the bounds. They are built
				// here on the first image at capacity, and the flags persist them through the meta
				// data afterwards.
				if ( !hasExtremeSet )
					initializeExtreme(); 
				
				if ( !hasBoundSet )
					computeBounds( false );
				
				
				System.out.print( " " + whichRange + " at capacity. Looking for extreme values" );
				
				int tmp_row, tmp_col;
				Tile maestro;
				
				for ( int i = 0; i < tiles.size(); i++ )
				{
					maestro = tile_maestro.get(i);
					
					tmp_row = 0;
					
					
					for ( int row = maestro.row[0]; row <= maestro.row[1]; row++, tmp_row++ )
					{
						tmp_col = 0;
						
						for ( int col = maestro.col[0]; col <= maestro.col[1]; col++, tmp_col++ )
						{
							if ( isLower )
							{
								if ( ( values[row][col] < extreme[row][col].pixel.value ) ) // got a keeper
								{
									// At capacity the new value overwrites the slot of the current
									// extreme, which for the lower range is the highest kept
									// value. Example: kept values {5, 9, 7} with extreme 9 in slot
									// 1. A new 4 gives {5, 4, 7}, a new extreme of 7 in slot 2,
									// and a bound of 16 / 3 ≈ 5.33.
									tiles.get(i).insert( tmp_row, tmp_col, extreme[row][col].index, time, values[row][col] ); // updating the background
									addNewExtreme( row, col, tmp_row, tmp_col, i ); // updating the extreme value and bound matrices
									
								} // end if
								
							} // end if
							
							else
							{
								if ( ( values[row][col] > extreme[row][col].pixel.value ) ) // got a keeper
								{
									// For the upper range the slot of the lowest kept value is
									// overwritten when the new value is higher than it.
									tiles.get(i).insert( tmp_row, tmp_col, extreme[row][col].index, time, values[row][col] ); // updating the background
									addNewExtreme( row, col, tmp_row, tmp_col, i ); // updating the extreme value and bound matrices
									
								} // end if
								
							} // end else
							
							
						} // end for (col --> maestro)
					
						
					} // end for ( row --> maestro )
					
					
					if ( i % 10 == 0 ) 
						System.out.print( "." );
					
					
				} // end for ( i < tiles.size() )
				
				
				
				System.out.println( "complete." );
				
			} // end else
			
			
			// Now just register the image here
			iTracker.add( status );
			
			System.out.print( " Writing " + whichRange + " Dynamic Range meta data..." );
			
			try
			{
				// The meta data is written after the tiles. If the retry also fails, the
				// IOException reaches the catch below and the stored size stays behind the tiles,
				// which the constructor trims on the next start.
				write(); // writing to respective meta file
				
			} // end try
			
			catch ( IOException ioE )
			{
				// One retry of the write.
				
				write(); // writing to respective meta file
				
			} // end catch
			
			
			System.out.println( "complete." );
			
		} // end try
		
		catch ( IOException io )
		{
			Print.println( io, System.err );
			throw new DynamicRangeAddingImageException( 
					io.toString() );
			
		} // end catch
		
		catch ( Exception e )
		{
			// Any other exception is rewrapped as a plain RuntimeException that carries only its
			// text.
			Print.println( e, System.err );
			throw new RuntimeException( 
					e.toString() );
			
		} // end catch
		
		
		try
		{
			// Reached only when no exception was thrown above.
			closeAll();
			
		} // end try
		
		catch ( IOException dE )
		{
			Print.println( dE, System.err );
			throw new DynamicRangeClosingTileAccessException( 
					dE.toString() );
			
		} // end catch
		
		
		return;
		
	} // end add(...)
	
	
	
	
	/**
	 * Returns the bound, or mean, at the given pixel. 
	 * 
	 * @param row - the row of the pixel 
	 * @param col - the column of the pixel
	 * @return the mean at the pixel
	 */
	public double get( int row, int col )
	{
		if ( hasBoundSet )
			return bound[row][col];
		
		else
			throw new DynamicRangeBoundsNotSetException();
		
	} // end get(...)
	
	
	/**
	 * Returns the bounds array, if the bounds have been set.
	 */
	public double[][] get()
	{
		// Returns the internal array, so changes made by the caller alter the model.
		if ( hasBoundSet )
			return bound;
		
		else
			throw new DynamicRangeBoundsNotSetException();
		
	} // end get()
	
	
	/**
	 * Returns the extreme array. The most extreme, per pixel, that is.
	 * 
	 * @return extreme
	 */
	public double[][] getExtreme()
	{
		// Returns a copy of the extreme values. Requires the extreme matrix to exist, that is,
		// after a first add() or a read meta file.
		double[][] extremes = new double[numRows][numCols];
		
		
		for ( int r = 0; r < numRows; r++ )
		{
			for ( int c = 0; c < numCols; c++ )
				extremes[r][c] = extreme[r][c].pixel.value;
			
		} // end for ( r < numRows )
		
		
		return extremes;
		
	} // end getExtreme()
	
	
	/**
	 * Tells the number of records currently kept
	 * per pixel.
	 * 
	 * @return the number of records
	 */
	public int size()
	{
		return size;
		
	} // end size()
	
	
	/**
	 * Returns the number of rows of the images of
	 * this Dynamic Range model.
	 * 
	 * @return number of rows
	 */
	public int numRows()
	{
		return numRows;
		
	} // end numRows()
	
	
	/**
	 * Returns the number of columns of the images
	 * of this Dynamic Range model.
	 * 
	 * @return number of columns
	 */
	public int numCols()
	{
		return numCols;
		
	} // end numCols()
	
	
	/**
	 * Answers the question: have the bounds been set.
	 *
	 */
	public boolean hasSetBounds()
	{
		return hasBoundSet;
		
	} // end hasSetBounds()
	
	
	/**
	 * Computes the bound (mean of the recorded values) of every
	 * pixel, unless already set and not forced.
	 * 
	 * @param force - recompute even if the bounds are already set
	 */
	public void computeBounds( boolean force )
	{
		// Bounds are recomputed only when unset or forced. At capacity, add() sets them once and
		// then updates single pixels through addNewExtreme().
		if ( hasBoundSet && !force ) 
			return;
		
		
		int style = loadingbar( "Computing bound." );
		
		DynamicRangeTile tile;
		int tileRow, tileCol;
		// One buffer is reused for every pixel, and only the first size records of each pixel
		// enter the mean.
		double[] pixelValues = new double[size];
		DynamicRange.Tile maestro;
		DynamicRangePixel[][][] tileData;
		
		
		try
		{
			System.out.print( " |" );
			
			for ( int i = 0; i < tiles.size(); i++ )
			{
				maestro = tile_maestro.get(i);
				tile = tiles.get(i);
				
				tileData = tile.get();
				
				tileRow = 0;
				
				for ( int row = maestro.row[0]; row <= maestro.row[1]; row++, tileRow++ )
				{
					tileCol = 0;
					
					for ( int col = maestro.col[0]; col <= maestro.col[1]; col++, tileCol++ )
					{
						for ( int x = 0; x < size; x++ )
							pixelValues[x] = tileData[tileRow][tileCol][x].value;
						
						
						bound[row][col] = getBound( pixelValues );
						
						
					} // end for ( col --> maestro )
					
					
					if ( style == 2 )
						System.out.print( "." );
					
					
				} // end for ( row --> maestro )
				
				
				switch ( style )
				{
				
				case 0:
				{
					System.out.print( i % 5 == 0 ? "." : "" );
				} break;
				
				case 1:
				{
					System.out.print( i % 3 == 0 ? "." : "" );
				} break;
				
				} // end switch
				
				
			} // end for ( i < tiles.size() )
			
			
			System.out.println( "|" );
			
			// Reached only when every tile was read. A failure leaves hasBoundSet unchanged and is
			// rethrown wrapped.
			hasBoundSet = true;
			
		} // end try
		
		catch ( IOException dE )
		{
			throw new DynamicRangeBoundsComputationException(
					dE.toString() );
			
		} // end catch
		
		
		return;
		
	} // end computeBounds(...)
	
	
	
	/**
	 * Summarization of the <code>DynamicRange</code>'s state.
	 */
	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append( "Dynamic Range - " + whichRange + "\n" );
		buffer.append( "Dimensions(r,c,s/tot): (" + numRows + "," + numCols + "," + size + "/" + capacity + ")\n" );
		buffer.append( "------\n" );
		buffer.append( "Tiles:\n" );
		
		for ( int i = 0; i < tile_maestro.size(); i++ )
			buffer.append( tile_maestro.get(i) + "\n" );
		
		
		return buffer.toString();
		
	} // end toString()
	
	
	/**
	 * Extreme pixel of a location together with its index in the tile records.
	 */
	static class DyanimicPixelPackage
	{
		
		DynamicRangePixel pixel;
		int index;
		
		
		
		/**
		 * Default constructor, with no index set.
		 */
		DyanimicPixelPackage()
		{
			// -1 marks that no slot has been chosen yet. initializeExtreme() fills in the slot
			// before any replacement uses it.
			this.index = -1;
			this.pixel = new DynamicRangePixel();
			
		} // end DyanimicPixelPackage(...)
		
		
		DyanimicPixelPackage( long time, double value, int index )
		{
			this.pixel = new DynamicRangePixel( time, value );
			
			this.index = index;
			
		} // end DyanimicPixelPackage(...)
		
		
	} // end inner-class DyanimicPixelPackage
	
	
	
	
	
	/**
	 * Row and column ranges of a tile and its data file.
	 */
	static class Tile
	{
		
		File datafile;
		int[] row;
		int[] col;
		
		
		
		/**
		 * Default Constructor
		 */
		Tile()
		{
			
		} // end default constructor
		
		
		
		/**
		 * Standard constructor
		 */
		Tile( File datafile, int[] row, int[] col )
		{
			this.datafile = datafile;
			this.row = row;
			this.col = col;
			
		} // end standard constructor
		
		
		
		/**
		 * Writes the data to a given stream.
		 * 
		 * @param stream to write to
		 * @throws IOException
		 */
		void write( DataOutputStream stream ) throws IOException
		{
			// The field order must match read(): the path, then the row start and end, then the
			// column start and end.
			stream.writeUTF( datafile.getPath() );
			stream.writeInt( row[0] );
			stream.writeInt( row[1] );
			stream.writeInt( col[0] );
			stream.writeInt( col[1] );
			
			return;
			
		} // end write(...)
		
		
		/**
		 * Reads the data from the given stream.
		 * 
		 * @param stream to read from
		 * @throws IOException
		 */
		void read( DataInputStream stream ) throws IOException
		{
			datafile = new File( stream.readUTF() );
			row = new int[2];
			col = new int[2];
			
			row[0] = stream.readInt();
			row[1] = stream.readInt();
			col[0] = stream.readInt();
			col[1] = stream.readInt();
			
			return;
			
		} // end read(...)
		
		
		@Override
		public String toString()
		{
			StringBuffer buff = new StringBuffer();
			buff.append( "Rows: " + row[0] + " to " + row[1] + " -- " );
			buff.append( "Cols: " + col[0] + " to " + col[1] + " -- " );
			buff.append( datafile.getPath() );
			
			return buff.toString();
			
		} // end toString()
		
		
	} // end inner-class Tile
	
	
	
	
	/**
	 * <code>DynamicRangeAddingImageException</code> thrown when there
	 * is a problem invoking the <code>add(...)</code> method.
	 * Acts as a wrapper.
	 *
	 */
	public static class DynamicRangeAddingImageException extends RuntimeException
	{
		/** Serial Number. */
		private static final long serialVersionUID = 1L;

		/**
		 * Default constructor.
		 */
		public DynamicRangeAddingImageException()
		{
			super();
			
		} // end DynamicRangeAddingImageException(...)
		
		/**
		 * Constructor with message parameter.
		 *
		 * @param s - reason for exception.
		 */
		public DynamicRangeAddingImageException( String s )
		{
			super( s );
			
		} // end DynamicRangeAddingImageException(...)
	
		
	} // end embedded class DynamicRangeAddingImageException
	
	
	/**
	 * <code>DynamicRangeBoundsNotSetException</code> thrown when the
	 * bounds are requested before they have been set.
	 *
	 */
	public static class DynamicRangeBoundsNotSetException extends RuntimeException
	{
		/** Serial Number. */
		private static final long serialVersionUID = 1L;

		/**
		 * Default constructor.
		 */
		public DynamicRangeBoundsNotSetException()
		{
			super();
			
		} // end DynamicRangeBoundsNotSetException(...)
		
		/**
		 * Constructor with message parameter.
		 *
		 * @param s - reason for exception.
		 */
		public DynamicRangeBoundsNotSetException( String s )
		{
			super( s );
			
		} // end DynamicRangeBoundsNotSetException(...)
	
		
	} // end embedded class DynamicRangeBoundsNotSetException
	
	
	/**
	 * <code>DynamicRangeClosingTileAccessException</code> thrown when there
	 * is a problem with closing the file streams associated with the dynamic
	 * range tiles. Acts as a wrapper.
	 *
	 */
	public static class DynamicRangeClosingTileAccessException extends RuntimeException
	{
		/** Serial Number. */
		private static final long serialVersionUID = 1L;

		/**
		 * Default constructor.
		 */
		public DynamicRangeClosingTileAccessException()
		{
			super();
			
		} // end DynamicRangeClosingTileAccessException(...)
		
		/**
		 * Constructor with message parameter.
		 *
		 * @param s - reason for exception.
		 */
		public DynamicRangeClosingTileAccessException( String s )
		{
			super( s );
			
		} // end DynamicRangeClosingTileAccessException(...)
	
		
	} // end embedded class DynamicRangeClosingTileAccessException
	
	
	/**
	 * <code>DynamicRangeBoundsComputationException</code> thrown when there
	 * is a problem with computing the bounds. Acts as a wrapper.
	 *
	 */
	public static class DynamicRangeBoundsComputationException extends RuntimeException
	{
		/** Serial Number. */
		private static final long serialVersionUID = 1L;

		/**
		 * Default constructor.
		 */
		public DynamicRangeBoundsComputationException()
		{
			super();
			
		} // end DynamicRangeBoundsComputationException(...)
		
		/**
		 * Constructor with message parameter.
		 *
		 * @param s - reason for exception.
		 */
		public DynamicRangeBoundsComputationException( String s )
		{
			super( s );
			
		} // end DynamicRangeBoundsComputationException(...)
	
		
	} // end embedded class DynamicRangeBoundsComputationException
	
	
	/**
	 * <code>DynamicRangeMetaReadException</code> thrown when there
	 * is a problem with reading the meta data for the 
	 * <code>DynamicRange</code> class. Acts as a wrapper.
	 *
	 */
	public static class DynamicRangeMetaReadException extends RuntimeException
	{
		/** Serial Number. */
		private static final long serialVersionUID = 1L;

		/**
		 * Default constructor.
		 */
		public DynamicRangeMetaReadException()
		{
			super();
			
		} // end DynamicRangeMetaReadException(...)
		
		/**
		 * Constructor with message parameter.
		 *
		 * @param s - reason for exception.
		 */
		public DynamicRangeMetaReadException( String s )
		{
			super( s );
			
		} // end DynamicRangeMetaReadException(...)
	
		
	} // end embedded class DynamicRangeMetaReadException
	
	
	/**
	 * <code>DynamicRangeDataInconsistencyException</code> signals
	 * inconsistent dynamic range data.
	 *
	 */
	public static class DynamicRangeDataInconsistencyException extends RuntimeException
	{
		/** Serial Number. */
		private static final long serialVersionUID = 1L;

		/**
		 * Default constructor.
		 */
		public DynamicRangeDataInconsistencyException()
		{
			super();
			
		} // end DynamicRangeDataInconsistencyException(...)
		
		/**
		 * Constructor with message parameter.
		 *
		 * @param s - reason for exception.
		 */
		public DynamicRangeDataInconsistencyException( String s )
		{
			super( s );
			
		} // end DynamicRangeDataInconsistencyException(...)
	
		
	} // end embedded class DynamicRangeDataInconsistencyException
	
	
} // end class DynamicRange
