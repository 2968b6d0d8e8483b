/*
 * Reads altitudes from a GLOBE grid split into tile files, which a meta file describes one line
 * per tile. The constructor parses the meta file into GLOBE_Tile records, drops tiles with missing
 * files or duplicate tile letters, and opens one RandomAccessFile per remaining tile. It then
 * probes a fixed point to decide whether the stored shorts need byte swapping. A point lookup
 * finds the tile that holds the coordinate, turns the offsets from the tile's west and north edges
 * into column and row indices, and reads the two-byte sample there. The last cell read stays in
 * tile_index, lon_index and lat_index, so move can step to neighbouring cells across a 4 by 4 tile
 * layout.
 */
package bu.science.geography.dem;

import bu.math.matrix.Matrix;
import bu.science.astronomy.Earth;
import bu.science.geography.CardinalDirection;
import bu.util.Print;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Formatter;
import java.util.Iterator;
import java.util.Vector;

public class GLOBE implements DEM
  {
	/**
	 * One cell is 1/120 degree; DELTA is the matching number of cells per degree, and getIndex
	 * uses it.
	 */
	private static final double RESOLUTION = 1.0/120.0;
	static final int NUM_TILES = 16;
	static final int DELTA = 120;
	static final int NUM_BYTES_PER_DATAPOINT = 2;
	private File metaFile; // maintains file info for GLOBE tiles data
	private Vector<GLOBE_Tile> tiles;
	private Vector<RandomAccessFile> tile_readers;
	private Matrix<Short> altitude;
	/**
	 * When true, every sample read is byte-swapped; setReversal sets this once.
	 */
	private boolean reversal;
	/**
	 * True only when the kept tiles appear in letter order from 'a' and every file exists; it
	 * enables the direct scan in globeGridIndex.
	 */
	private boolean datacomplete;

	/**
	 * Cursor for the last cell read, shared by altitude and move.
	 */
	private int tile_index;
	private int lon_index;
	private int lat_index;
	
	/**
	 * A missing meta file is reported and rethrown as the unchecked MetaFileNotFoundException.
	 * Other read errors are only printed inside readGLOBEMetaData and do not stop construction.
	 */
	public GLOBE(String path)
	{
		metaFile = new File(path);
		altitude = null;
		try
		{
			readGLOBEMetaData();
			// setReversal reads a sample, so it needs the tiles and readers that readGLOBEMetaData
			// builds first.
			setReversal();
		} catch (MetaFileDoesNotExistException ex)
		{
			Print.println(ex, System.err);
			throw new MetaFileNotFoundException();
		}

		// These resets come after setReversal's probe lookup, so move still needs a lookup by the
		// caller before it can run.
		tile_index = -1;
		lon_index = -1;
		lat_index = -1;
	}
	
	/**
	 * Returns -999 flagged invalid when no tile holds the point. Otherwise the value is flagged
	 * valid, including the -999 that readAltitude returns when its read fails.
	 */
	public Altitude altitude(double longitude, double latitude) 
	{
		Altitude altitude = null;
		int invalid_value = -999;

		// A miss stores -1 here, which makes a later move throw AltitudeNotReadYetException.
		tile_index = globeGridIndex(longitude, latitude);		

		if (tile_index <0)
		{
			return new Altitude(invalid_value,false);
		}

		// Columns count east from the tile's west edge longitude[0], and rows count south from its
		// north edge latitude[1], which is why the difference is taken as an absolute value.
		// Example: with a west edge of -180 and a point at -179.5, getIndex(0.5) = (int)(60 - 0.5)
		// = 59.
		lon_index = getIndex(longitude -  tiles.get(tile_index).longitude[0]);
		lat_index = getIndex(Math.abs(latitude - tiles.get(tile_index).latitude[1]));
		altitude = new Altitude(readAltitude(lon_index,lat_index,tile_index),true);

		return altitude;
	}


	/**
	 * Treats the area in square kilometres as a square with side sqrt(area) km. It converts that
	 * side to degree spans with the Earth's degree lengths at the centre latitude, samples the box
	 * one cell step at a time and averages the samples. Example: area 4 gives a 2 km side, and if
	 * a degree of longitude is 100 km there, the box spans 0.02 degrees.
	 */
	public Altitude altitude(double longitude,double latitude,double area) 
	// (long,lat) specify center of area of value "area" in squared kilometers
	// Altitude specifies mean altitude value of area and both latitude and
	// longitude are degrees
	{
		Altitude altitude = null;
		double try_area = Math.sqrt(area);
		// approximation of longitude/latitude length in kilometers
		double lonToKmConv = 
			Earth.lengthOfDegreeLongitude(latitude*(Math.PI/180.0));
		double latToKmConv = 
			Earth.lengthOfDegreeLatitude(latitude*(Math.PI/180.0));

		double try_longitude = try_area/lonToKmConv;
		double try_latitude = try_area/latToKmConv;
		double resolution_lon = resolution();
		double resolution_lat = resolution();

		double min_longitude = longitude - (try_longitude/2.0);
		double max_longitude = longitude + (try_longitude/2.0);
		double min_latitude = latitude - (try_latitude/2.0);
		double max_latitude = latitude + (try_latitude/2.0);
		boolean isValid = true;
		int count  = 0;
		double sum = 0.0;
		altitude = new Altitude(-32768,false);
		Altitude temp_altitude;

		
		// Sampling stops at the first invalid point, but that sample still counts toward sum and
		// count. With area 0 the box is empty, count stays 0, and the mean is 0.0/0 = NaN while
		// isValid stays true.
		for (double lon = min_longitude; ((lon<max_longitude) && isValid);
			lon+=resolution_lon)
		{
			for (double lat = min_latitude; ((lat<max_latitude) && isValid);
				lat+=resolution_lat)
			{
			// lat and lon in degrees
				temp_altitude = altitude(lon,lat);
				sum += temp_altitude.altitude;
				count++;
				isValid = temp_altitude.isValid;
			}
		}
		altitude.altitude = sum/count;
		altitude.isValid = isValid;
		return altitude;
	}

	

	/**
	 * Returns true and does nothing else; the tile readers are closed only in finalize.
	 */
	public boolean close()
	{
		return true;
	}
	
	public double resolution()
	{ return RESOLUTION; }
	
	/**
	 * Closes each reader, skips the null slots, and swallows any error so that finalization can go
	 * on.
	 */
	protected void finalize()
	{
		try
		{
			Iterator<RandomAccessFile> it = tile_readers.iterator();
			while(it.hasNext())
			{
				RandomAccessFile reader = it.next();
				if (reader != null)  // a tile that could not be opened
					reader.close();
			}
		} catch(Throwable t) {}
		
		try
		{
			super.finalize();
		} catch(Throwable t) {}
	}
	
  	/**
  	 * Steps the cursor one cell in the named direction and reads the new cell if read is true. It
  	 * returns -999 for an unknown direction or when read is false.
  	 */
  	short move(String direction, boolean read)
		throws AltitudeNotReadYetException
 	{
		// Neighbour arithmetic assumes the full 4 by 4 layout, so any other tile count throws.
		if (NUM_TILES != tiles.size())
		{
			System.err.println("Number of tiles:" + tiles.size());
			System.err.println("Expected tiles: " + NUM_TILES);
			throw new TileInconsistencyException(
				"Unexpected number of GLOBE tiles!");
		}
		if(tile_index==-1 || lon_index==-1 || lat_index==-1)
 		{
 			throw new AltitudeNotReadYetException(
				"You must read altitude before moving!");
 		}

		CardinalDirection cardinal = CardinalDirection.get(direction);
		if(cardinal == null)
		{
			return -999;
		}

		// Tiles are numbered row by row from the north-west. North and south move by 4 tiles and
		// stop at the top and bottom rows, while east and west wrap around within a row. Example:
		// moving east off the last column of tile 7 lands on tile 4 at column 0.
		switch(cardinal)
		{
			case NORTH:
			{
				// At the top row of tiles 0 to 3 the cursor stays where it is.
				if(lat_index!=0)
				{
					lat_index -= 1;
				}
				else if(tile_index<=3)
				{ /* already in the northernmost row of tiles */}
				else
				{
					tile_index -= 4;
					// Crossing into the tile above lands on that tile's last row.
					lat_index = tiles.get(tile_index).indices[1]-1;
				}
				break;
			}
			case SOUTH:
			{
				// The last row index is the tile's row count indices[1] minus 1.
				if(lat_index!=(tiles.get(tile_index).indices[1]-1))
				{
 					lat_index += 1;
				}
				else if(tile_index>=12)
				{ /* already in the southernmost row of tiles */}
				else
				{
					tile_index += 4;
					lat_index = 0;
				}
				break;
			}
			case EAST:
			{
				if(lon_index!=tiles.get(tile_index).indices[0]-1)
				{
 					lon_index += 1;
				}
				else if(((tile_index + 1) % 4)==0)
					{ tile_index -= 3; lon_index = 0; }
				else
					{ tile_index += 1; lon_index = 0; }
				break;
			}
			case WEST:
			{
				if(lon_index!=0)
				{
 					lon_index -= 1;
				}
				else if(((tile_index) % 4)==0)
					{ tile_index += 3; lon_index = tiles.get(tile_index).indices[0]-1; }
				else
					{ tile_index -= 1; lon_index = tiles.get(tile_index).indices[0]-1; }
				break;
			}
			default:
			{
				return -999;
			}
		}

		// The cursor has moved even when read is false.
		if(read) { return readAltitude(lon_index,lat_index,tile_index); }
		else { return -999; }
 	}

	/**
	 * When data is complete, the first tile whose inclusive bounds hold the point wins, so a point
	 * on a shared edge goes to the lower index. Otherwise every matching tile is collected: none
	 * gives -1, one is returned as is, and among several the first whose filename matches a
	 * directory entry, ignoring case, is chosen.
	 */
	private int globeGridIndex(double longitude, double latitude)
	// returns index to a GLOBE_Tile object
	{
		if (datacomplete)
		{
			for (int i=0; i<tiles.size(); i++)
			{
				if (longitude >= tiles.get(i).longitude[0] && 
					longitude <= tiles.get(i).longitude[1] &&
					latitude >= tiles.get(i).latitude[0] &&
					latitude <= tiles.get(i).latitude[1])
				{
					return i;
				}
			}
		}

		// * * * find the tile file containing the grid point * * *
		// * * * last ditch effort
		File folder;
		if (metaFile.getParent()==null)
		{
			folder = new File("./");
		}
		else
		{
			folder = new File(metaFile.getParent());
		}
		File[] directory = folder.listFiles();
		
		Vector<Integer> foundTiles = new Vector<Integer>();

		for (int i=0; i<tiles.size(); i++)
		{
			if (longitude >= tiles.get(i).longitude[0] && 
				longitude <= tiles.get(i).longitude[1] &&
				latitude >= tiles.get(i).latitude[0] &&
				latitude <= tiles.get(i).latitude[1])
			{
				foundTiles.add(new Integer(i));
			}
		}
		Vector<String> foundTileNames = new Vector<String>();
		for (int i = 0; i < foundTiles.size(); i++)
		{
			int index = foundTiles.get(i);
			foundTileNames.add(tiles.get(index).getFilename());
		}
		if (foundTiles.size() == 0)
		{
			return -1;
		}
		else if (foundTiles.size() == 1)
		{
			return foundTiles.get(0);
		}
		else
		{
			System.err.println(
				"DEBUG MSG: Found more than one file for desired location");
			for(int i = 0; i < foundTileNames.size(); i++)
			{
				for(int j = 0; j < directory.length; j++)
				{
					if(foundTileNames.get(i).equalsIgnoreCase(directory[j].getName()))
					{
						return foundTiles.get(i);
					}
				}
			}
			return -1;
		}
	}

	/**
	 * Scales the degree offset by 120 cells per degree, subtracts half a cell and truncates toward
	 * zero. Example: 0.01 gives (int)(1.2 - 0.5) = 0, 1.0 gives 119, and 0 gives (int)(-0.5) = 0.
	 */
	private int getIndex(double degrees)
  {
		return (int)(degrees*((double)DELTA)-0.5);
 	}

	/**
	 * Tile files are looked up in the meta file's folder, or in the current directory when the
	 * path has no parent.
	 */
	private File getFile(int index)
	{
		File folder;
		if (metaFile.getParent()==null)
		{
			folder = new File("./");
		}
		else
		{
			folder = new File(metaFile.getParent());
		}
		
		return new File(folder,tiles.get(index).getFilename());
}



	/**
	 * Samples are stored row-major as 2-byte values, indices[0] per row, so the offset is (row ×
	 * columns + column) × 2. Example: with 10800 columns, row 2 column 5 starts at (21600 + 5) × 2
	 * = 43210.
	 */
	private short readAltitude(int lon_index, int lat_index, int tile_index)
	{
		short data = -999;

		try
 		{
			int index = lat_index*(tiles.get(tile_index).indices[0])*
				NUM_BYTES_PER_DATAPOINT
				+ lon_index*NUM_BYTES_PER_DATAPOINT;

			tile_readers.get(tile_index).seek(index);
 			// RandomAccessFile.readShort reads big-endian, so reversal switches to little-endian
 			// order.
 			if (reversal)
 			{
				data = Short.reverseBytes(tile_readers.get(tile_index).readShort());
 			}
 			else
 			{
				data = tile_readers.get(tile_index).readShort();
 			}

 			// The -500 check applies to the value after any swapping.
 			if (data == -500)
 			{
				data = 0;
			}

 		}
 		catch (Exception ex)
 		{
 			// Any failure, including a null reader, is printed and leaves the default -999.
 			ex.printStackTrace();
 		}
 		return data;
	}

	/**
	 * Each meta-file line becomes one tile. A line that fails to parse ends the reading, and the
	 * tiles added before it are kept.
	 */
	private void readGLOBEMetaData() throws MetaFileDoesNotExistException
	{
		if (!metaFile.exists())
		{
			System.err.println(
				"\n ERROR - Cannot read elevation meta file!");
			System.err.println("           File: " + metaFile.getPath());
			throw new MetaFileDoesNotExistException();
		}

		tiles = new Vector<GLOBE_Tile>();
		
		try
		{
			BufferedReader input = new BufferedReader(new FileReader(metaFile));
			String line = null;

			while((line = input.readLine()) != null)
			{
				tiles.add(new GLOBE_Tile(line));
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			System.err.println(
				"\n ERROR - Problem reading elevation metaFile");
		}
		
		//Check for existing of tiles and remove null indices
		for (int i=0; i < tiles.size(); i++)
		{
			if (!getFile(i).exists())
			{
				tiles.remove(i);
				// Restart the scan: the loop's i++ makes it 0.
				i = -1;
			}
			else
			{
				// Removes tiles with the same tile index (Prioritization:
				// latest version, then B data)
				for (int j=0; j < tiles.size(); j++)
				{
					// Tile i's file is known to exist here, so j is removed unless j has a higher
					// version and an existing file. Both category branches also remove j.
					if (i != j && (tiles.get(i).tileIndex 
						== tiles.get(j).tileIndex))
					{
						if (tiles.get(i).version > tiles.get(j).version && 
							getFile(i).exists()) // i is most recent 
						{
							tiles.remove(j);
							i = -1;
							j = tiles.size();
						}
						else if (tiles.get(j).version 
							> tiles.get(i).version && getFile(j).exists()) 
							// j is most recent
						{
							tiles.remove(i);
							i = -1;
							j = tiles.size();
						}
						else if (tiles.get(i).category != tiles.get(j).category &&
							tiles.get(i).category == 
								tiles.get(i).BEST_AVAILABLE_DATA)
						{
							// i is BEST_AVAILABLE_DATA
							if (getFile(i).exists())
							{
								tiles.remove(j);
							} 
							else 
							{
								tiles.remove(i);
							}
							i = -1;
							j = tiles.size();
						}
						else
						{ 
							if (getFile(i).exists())
							{
								tiles.remove(j);
							} 
							else 
							{
								tiles.remove(i);
							}
							i = -1;
							j = tiles.size();
						} 
					} 
				}
			} 
		}

		// A count other than 16 only prints a notice. A shorter run of tiles in order a, b, c...
		// still leaves datacomplete true.
		datacomplete = true;
		if (tiles.size() != NUM_TILES)
			System.out.println("Not Complete");
//		Sets datacomplete to false if not all required tile files exist
		for (int i = 0, index = 'a'; i < tiles.size(); i++, index++)
		{
			if (Character.toLowerCase(tiles.get(i).tileIndex) != index)
			{
				datacomplete = false;
			}
			if (!getFile(i).exists())
			{
				datacomplete = false;
			}
		}

		// Readers are opened in the same order as tiles, so index i of one matches index i of the
		// other; a tile that can't be opened has a null reader.
		tile_readers = new Vector(tiles.size());
		for(int i = 0; i < tiles.size(); i++)
		{
			try
			{
				tile_readers.add(new RandomAccessFile(getFile(i),"r"));
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				tile_readers.add(null);  // keeps each reader at its tile's index
			}
		}
	}

	/**
	 * Probes one fixed point with swapping off and turns swapping on if the byte-swapped sample
	 * equals -500. readAltitude maps a raw -500 to 0 before this comparison.
	 */
	private void setReversal()
  {
		reversal = false;

		if (Short.reverseBytes((short) altitude(-118.0,31.0).altitude) == -500)
		{
			reversal = true;
		}
 	}
	
	/**
	 * Prints every tile record, then the altitude at one fixed point and that value divided by
	 * 0.3048.
	 */
	public void debug()
	{
		for (int i=0; i < tiles.size(); i++)
		{
			System.out.println(tiles.get(i));
		}
		
		System.out.println(altitude(-117.2376056,32.8799700).altitude);
		System.out.println(altitude(-117.2376056,32.8799700).altitude/.3048);
	}


	/**
	 * Parses one meta-file line of space-separated fields. The first token holds tileIndex at
	 * position 0, a two-digit version at positions 1 to 2 and the category at position 3. It is
	 * followed by min and max latitude, min and max longitude, min and max altitude, then the
	 * column and row counts. Empty tokens from repeated spaces are skipped, and tokens after the
	 * ninth are ignored.
	 */
	private class GLOBE_Tile implements Serializable
	{
		static final char BEST_AVAILABLE_DATA = 'B';
		static final char OPEN_ACCESS_DATA = 'G';
		protected char tileIndex;
		protected int version;
		protected char category;
		protected double[] latitude;
		protected double[] longitude;
		protected double[] altitude;
		protected int[] indices;

		public GLOBE_Tile(String line)
 		{
			latitude = new double[2];
			longitude = new double[2];
			altitude = new double[2];
			indices = new int[2];
			String parse_tiles[] = line.split(" ");

			int col = 0;

			for (int i=0; i < parse_tiles.length; i++)
			{
				if (parse_tiles[i] != null) 
				{
					if (parse_tiles[i].trim().length() != 0)
					{
						switch (col++)
						{
		  					case 0: tileIndex = parse_tiles[i].charAt(0);
		  					version = (Integer.valueOf(parse_tiles[i].substring(1,3))).intValue();
							category = parse_tiles[i].charAt(3);
	  			  			break;
						case 1:  latitude[0] = (Double.valueOf(parse_tiles[i])).doubleValue();
	  	  					break;
						case 2:  latitude[1] = (Double.valueOf(parse_tiles[i])).doubleValue();
	  	  					break;
						case 3:  longitude[0] = (Double.valueOf(parse_tiles[i])).doubleValue();
	  	  					break;
						case 4:  longitude[1] = (Double.valueOf(parse_tiles[i])).doubleValue();
	  	  					break;
						case 5:  altitude[0] = (Double.valueOf(parse_tiles[i])).doubleValue();
	  	  					break;
						case 6:  altitude[1] = (Double.valueOf(parse_tiles[i])).doubleValue();
	  	  					break;
						case 7:  indices[0] = (Integer.valueOf(parse_tiles[i])).intValue();
	  	  					break;
						case 8:  indices[1] = (Integer.valueOf(parse_tiles[i])).intValue();
	  	  					break;
						}
	 	 			}
	  			}
			}
		}
		
		/**
		 * Rebuilds the file name from tileIndex, version and category, with the version as a plain
		 * decimal; for example 'a', 10 and 'B' give a10B.
		 */
		public String getFilename()
		{
			Formatter result = new Formatter();
			
			result.format("%c%d%c", tileIndex, version, category);
			
			return result.toString();
		}

  		/**
  		 * Fixed-width form of the parsed fields, in the order they appear on a meta-file line.
  		 */
  		public String toString()
		{
			Formatter f = new Formatter();
			f.format("%c%d%c%5.0f%5.0f%5.0f%5.0f%5.0f%5.0f%7d%7d",
																tileIndex,version,category,
  														  latitude[0],latitude[1],
													  		longitude[0],longitude[1],
												  			altitude[0],altitude[1],
												  			indices[0],indices[1]);
			return f.toString();
		}
	}
	
	// Exceptions:

	class AltitudeNotReadYetException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public AltitudeNotReadYetException() {}
		public AltitudeNotReadYetException(String message)
		{
			super(message);
		}
	}
	private class MetaFileDoesNotExistException extends Exception
	// Thrown if GLOBE Tile meta file cannot be found
	{
		private static final long serialVersionUID = 1L;
	
		public MetaFileDoesNotExistException() {}
		public MetaFileDoesNotExistException(String message)
		{
			super(message);
		}
	}
	
	private class TileInconsistencyException extends RuntimeException
	// Thrown if the number of GLOBE tiles is not the expected one
	{
		private static final long serialVersionUID = 1L;
	
		public TileInconsistencyException() {}
		public TileInconsistencyException(String message)
		{
			super(message);
		}
	}
	
	private class MetaFileNotFoundException extends RuntimeException
	// Thrown on construction if GLOBE Tile meta file cannot be found
	{
		private static final long serialVersionUID = 1L;
	
		public MetaFileNotFoundException() {}
		public MetaFileNotFoundException(String message)
		{
			super(message);
		}
	}

}
