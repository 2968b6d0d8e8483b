package bu.science.geography.dem;

import bu.io.BinaryGrid;
import bu.io.File_bu;
import bu.io.Writable;
import bu.science.astronomy.Earth;
import bu.util.Constant;
import bu.util.Print;
import bu.util.config.Configuration;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Formatter;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Elevation lookup over SRTM .hgt tiles spread across several region directories. Each tile is
 * found by a key such as N40W074, built from the integer degrees of its south-west corner. The key
 * maps to a region index and a slot in that region's grid array.
 */
public class SRTM
implements DEM
{
	/**
	 * Each region keeps its own log, named database_log_ plus the one-based region number, e.g.
	 * database_log_3.dat for the third region.
	 */
	private String DATABASE_LOG     = "database_log_";
	private String DATABASE_LOG_EXT = "dat";
	
	private Vector<File> regionDirectories;
	private BinaryGrid[][] srtm;
	private LookupTable database;
	private int numRows;
	private int numCols;
	private double resolution;
	
	
	public SRTM(String srtm_config) {
		this.instantiate();
		this.configure(new File(srtm_config));
		
		try
		{
			this.initialize();
		}
		catch (IOException e)
		{
			throw new SRTMInitializationException();
		}
	}
	
	
	public SRTM(File srtm_config) {
		this.instantiate();
		this.configure(srtm_config);

		try
		{
			this.initialize();
		}
		catch (IOException e)
		{
			throw new SRTMInitializationException();
		}
	}
	
	
	private void instantiate() {
		this.regionDirectories = new Vector<File>();
		this.database = new LookupTable();
	}
	
	
	private void configure(File srtm_config) {
		String label;
		int numRegions;
		
		Configuration config;
		try {
			config = new Configuration(srtm_config.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			throw new SRTMInitializationException(e.toString());
		}
		
		// Region paths from the configuration are resolved against the drive of the configuration
		// file itself.
		File driveLetter_folder = new File(File_bu.getDrive(srtm_config.getAbsolutePath()));
		
		// Number of regions of the database.
		label = "NUM_REGIONS";
		config.get(label);
		numRegions = Integer.valueOf(config.getVal());
		
		// Verify & store regions of the database.
		File region;
		// Keys are REGION_0 followed by the one-based index, e.g. REGION_01. Every listed
		// directory must exist or construction fails.
		for (int i = 1; i <= numRegions; i++) {
			config.get("REGION_0" + i);
			region = new File(driveLetter_folder, config.getVal());

			if (!region.isDirectory()) {
				throw new SRTM1RegionMissingException();
			}
			
			this.regionDirectories.add(region);
		}
		
		
		// Get number of rows and columns.
		config.get("ROWS");
		this.numRows = Integer.valueOf(config.getVal());
		
		config.get("COLS");
		this.numCols = Integer.valueOf(config.getVal());
	}
	
	
	/**
	 * Builds the tile index for every region, then sets the resolution to one sample step. With
	 * 1201 rows that is 1/1200 of a degree.
	 */
	private void initialize()
	throws IOException
	{
		// Records which regions were loaded from their database log.
		boolean[] retrievedFromLog = new boolean[this.regionDirectories.size()];

		
		// Instantiate the array to hold to binary grids.
		this.srtm = new BinaryGrid[this.regionDirectories.size()][];

		
		// Iterate through every region directory and instantiate all binary grids.
		for (int i = 0; i < this.regionDirectories.size(); i++) {
			File region = this.regionDirectories.get(i);

			
			// If there is a data entry log, retrieve it.  Otherwise, crawl for associated files.
			File database_log = new File(region, DATABASE_LOG + (i+1) + "." + DATABASE_LOG_EXT);
			
			// A log lets the region skip the directory crawl. Its entries keep the region and slot
			// indexes they were written with, so a log matches only while the regions keep the
			// same order. deleteDatabaseLogs forces a fresh crawl on the next construction.
			if (database_log.isFile()) {
				try {
					DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(database_log)));
					this.database.read(in);
					in.close();
				}
				catch (IOException e) {
					Print.println(e, System.err);
					e.printStackTrace();
					throw new IOException(e);
				}
				
				// Create the SRTM RegionRow index.
				// The slot count covers the largest slot stored for this region, whatever keys
				// other regions hold. Slots stay null here, and each grid is opened on first
				// lookup by initializeTile.
				int slots = 0;
				for (LookupElement element : this.database.values())
					if (element.index[0] == i)
						slots = Math.max(slots, element.index[1] + 1);
				this.srtm[i] = new BinaryGrid[slots];
				
				// Set the flag indicating that this region was built from a log.
				retrievedFromLog[i] = true;
			}
			else {
				System.out.println("Found new SRTM data:" + region);
				
				
				// Get the list of all files in the current directory.
				File[] files = region.listFiles();
				
				
				// Count the number of .hgt files in the region.
				boolean[] isSRTM = new boolean[files.length];
				int valid_files  = 0;
				
				// A tile file must be a plain file whose 11-character name ends in .hgt, e.g.
				// N40W074.hgt, since LookupTable.add reads the hemisphere letters and degrees from
				// fixed positions.
				for (int f = 0; f < files.length; f++) {
					if (files[f].getName().lastIndexOf(".hgt") == (files[f].getName().length() - 4) &&
							files[f].isFile() && (files[f].getName().length() == 11)) {
						isSRTM[f] = true;
						valid_files++;
					}
					else {
						isSRTM[f] = false;
					}
				}

				
				// Create the SRTM RegionRow index.
				this.srtm[i] = new BinaryGrid[valid_files];
				
				
				// Crawl through all files in the current directory and instantiate
				// all .hgt files.
				int ii = 0;
				// Only this region's new entries go into its log, while the shared table also
				// holds entries from earlier regions.
				LookupTable delta = new LookupTable();
				// The slot counter advances even when a grid cannot be opened, so slots line up
				// with the count from the first pass. Such a slot stays null and gets no table
				// entry.
				for (int f = 0; f < files.length; f++) {
					if (isSRTM[f]) {
	        				try {
	        					this.srtm[i][ii] = new BinaryGrid(files[f], this.numRows, this.numCols);
	        					this.database.add(files[f], i, ii);
	        					delta.add(files[f], i, ii);
	        				}
	        				catch(FileNotFoundException e) {
	        					Print.println(e, System.err);
	        				}
                				ii++;
                			}
				}
					
				
				// Write the new entries to the database_log file.
				try {
					DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
							new FileOutputStream(database_log)));
					delta.write(out);
					out.flush();
					out.close();
				}
				catch (IOException e) {
					Print.println(e, System.err);
					e.printStackTrace();
					throw new IOException(e);
				}
				
				// Set the flag indicating that this region was crawled rather than read from a log.
				retrievedFromLog[i] = false;
			}
		}
		
		
		// Set the resolution of the database in degrees per sample.
		this.resolution = 1 / (double)(this.numRows - 1);
	}


	/**
	 * Key of the tile containing the point, named by its south-west corner. Casting truncates
	 * toward zero, so negative values are stepped down one degree first. Longitude -73.5 and
	 * latitude 40.7 give N40W074.
	 */
	private String getKey(double longitude, double latitude) {
		Formatter formatter = new Formatter();
		
		int lon = (int)longitude;
		int lat = (int)latitude;
		
		if (latitude < 0) {
			lat--;
			lat = Math.abs(lat);
			formatter.format("S");
		}
		else {
			formatter.format("N");
		}
		formatter.format("%02d", lat);

		if (longitude < 0) {
			lon--;
			lon = Math.abs(lon);
			formatter.format("W");
		}
		else {
			formatter.format("E");
		}
		formatter.format("%03d", lon);
		
		
		return formatter.toString();
	}
	
	
	private LookupElement getValue(double longitude, double latitude) {
		return this.database.get(this.getKey(longitude, latitude));
	}
	
	
	// Returns true if the initialization was successful and false
	// if the SRTM file was not found.  It throws an IOException
	// if there is an error accessing the file.
	private boolean initializeTile(LookupElement lookupValue)
	throws IOException
	{
		int reg = lookupValue.index[0];
		int tile = lookupValue.index[1];
		
		// The file name is rebuilt from the key, so the tile must still sit in the region
		// directory recorded for it.
		File srtmFile = new File (this.regionDirectories.get(reg), lookupValue.toString() + ".hgt");
		
		if (srtmFile.isFile()) {
			try {
				this.srtm[reg][tile] = new BinaryGrid(srtmFile, this.numRows, this.numCols);
				return true;
			}
			catch(FileNotFoundException e) {
				Print.println(e, System.err);
				e.printStackTrace();
				throw new IOException(e);
			}
		}
		else {
			System.err.println (
					"Warning: SRTM Database Log indcates existence\n"  +
					"         of a file that is no longer in the\n"     +
					"         SRTM directory!!!\n\n"                    +
					"Missing File: " + srtmFile.getName()  + "\n\n"    +
					"Region:       " + this.regionDirectories.get(reg) + "\n\n"
					);
			return false;
		}
	}
	
	
	@Override
	protected void finalize() {
		// Construction may have failed before the grid array was built.
		if (this.srtm == null) {
			try{
				super.finalize();
			}
			catch (Throwable e) {}
			return;
		}
		
		for (int i = 0; i < this.srtm.length; i++) {
			for (int ii = 0; ii < this.srtm[i].length; ii++) {
				// Tiles read from a log are only opened on first use.
				if (this.srtm[i][ii] != null) {
					try {
						this.srtm[i][ii].close();
					} catch (IOException e) {}
				}
			}
		}
		
		try{
			super.finalize();
		}
		catch (Throwable e) {}
	}
	
	
	/* isValid indicates whether the altitude was successfully retrieved from the SRTM database.
	 * It will be false if for whatever reason, (i.e Missing File, Invalid Parameters, etc) the
	 * altitud could not be retrieved.
	 */
	@Override
	public Altitude altitude(double longitude, double latitude) {
		// Lookup the data set corresponding to the given longitude-latitude values.
		LookupElement lookupValue = this.getValue(longitude, latitude);
		
		// -32768 is the SRTM void value. Here it also marks points with no registered tile.
		if (lookupValue == null) {
			return new Altitude(-32768.0, false);
		}
		
		// If the binary grid corresponding to the look up value hasn't been
		// instantiated yet, then we need to instantiate it.
		if (this.srtm[lookupValue.index[0]][lookupValue.index[1]] == null) {
			try {
				if (!this.initializeTile(lookupValue)) {
					return new Altitude(-32768.0, false);
				}
			} catch (IOException e) {
				return new Altitude(-32768.0, false);
			}
		}
		
		// Determine the radius, in terms of the fraction of a degree, from the minimum latitude and
		// longitude values.  This value will always be a positive fraction within the range [0, 1].
		double delta_lat = latitude - lookupValue.latitude[0];
		double delta_lon = longitude - lookupValue.longitude[0];
		
		// Determine the row and column position in the SRTM binary grid (within the current index)
		// corresponding to the given longitude and latitude values.
		int row = (this.numRows - 1) - ((int)Math.round(delta_lat * (this.numRows - 1)));
		int col = (int)Math.round(delta_lon * (this.numCols - 1));

		
		// Return the altitude value at the row-col value of the binary grid.
		short altitude = -32768;
		try {
			altitude = this.srtm[lookupValue.index[0]][lookupValue.index[1]].getShort(row, col);
		} catch (IOException e) {
			System.err.println("\nLongitude:" + longitude);
			System.err.println("Latitude :" + latitude);
			System.err.println("LookupElement:\n" + lookupValue.toReport());
			System.err.println("row:" + row + " - col:" + col);
			System.err.println("delta_lat:" + delta_lat + "\ndelta_lon:" + delta_lon);
			e.printStackTrace();
			Print.println(e, System.err);
		} catch (BinaryGrid.BinaryGridIndexOutOfBoundsException e) {
			System.err.println("\nLongitude:" + longitude);
			System.err.println("Latitude :" + latitude);
			System.err.println("LookupElement:\n" + lookupValue.toReport());
			System.err.println("row:" + row + " - col:" + col);
			System.err.println("delta_lat:" + delta_lat + "\ndelta_lon:" + delta_lon);
			e.printStackTrace();
			Print.println(e, System.err);
		}
		
		Altitude a;
		// A void sample and a failed read both end here as invalid.
		if (altitude == -32768) {
			a = new Altitude(altitude, false);
		}
		else {
			a = new Altitude(altitude, true);
		}
		
		return a;
	}
	
	
	@Override
	public Altitude altitude(double longitude, double latitude, double area) {
		// The area is taken as a square. Its side is converted to degrees separately along each
		// axis, since a degree of longitude shrinks with latitude.
		double length = Math.sqrt(area);
		
		double lon_distance;
		double lat_distance;
		
		// Latitude converted from degrees to radians.
		double lon_length = Earth.lengthOfDegreeLongitude(latitude * Constant.Trigonometry.RAD_PER_DEG);
		double lat_length = Earth.lengthOfDegreeLatitude(latitude * Constant.Trigonometry.RAD_PER_DEG);
		lon_distance = length / lon_length;
		lat_distance = length / lat_length;
		
		double r = resolution();
		
		// Determine the average altitude of an area considering it to be a rectangle
		// whose center (geometric) is designated by the given longitude, latitude
		// coordinates.
		double min_lon = longitude - (lon_distance / 2);
		double max_lon = longitude + (lon_distance / 2);
		
		double min_lat = latitude - (lat_distance / 2);
		double max_lat = latitude + (lat_distance / 2);
		
		double sum_altitude = 0;
		int num_samples = 0;
		boolean isValid = true;
		Altitude altitude = new Altitude(-32768.0, false);
		// Samples are taken one resolution step apart. The first invalid sample stops both loops,
		// and the result is then marked invalid.
		for (double lon = min_lon; lon < max_lon; lon += r) {
			for (double lat = min_lat; lat < max_lat; lat += r) {
				// Get the altitude at the given latitude and longitude.
				altitude = altitude(lon, lat);
				sum_altitude += altitude.altitude;
				num_samples++;
			
				// Indicate whether the return value for all takes on valid data.
				if (!altitude.isValid) {
					isValid = false;
					break;
				}
			}
			if (!isValid) {
				break;
			}
		}
		
		
		// Get the average altitude for the given area and store it in the Data cell.
		altitude.altitude = sum_altitude / num_samples;
		altitude.isValid     = isValid;
		
		return altitude;
	}
	
	
	public short[][] tile(double longitude, double latitude)
	throws IOException
	{
		LookupElement lookupValue = this.getValue(longitude, latitude);
		// No tile holds the point, or its file is gone; a tile read from a log opens here.
		if (lookupValue == null)
			return null;
		if (this.srtm[lookupValue.index[0]][lookupValue.index[1]] == null && !this.initializeTile(lookupValue))
			return null;
		return this.srtm[lookupValue.index[0]][lookupValue.index[1]].getShort();
	}
	
	
	/**
	 * Deletes every region's log so that the next construction crawls the directories again.
	 * Returns false if any existing log could not be deleted.
	 */
	public boolean deleteDatabaseLogs() {
		boolean allDeleted = true;
		
		for (int i = 0; i < this.regionDirectories.size(); i++) {
			File region = regionDirectories.get(i);
			
			// Delete the data entry log of this region, if there is one.
			File database_log = new File(region, this.DATABASE_LOG + (i+1) + "." + this.DATABASE_LOG_EXT);
			
			if (database_log.isFile() && !database_log.delete()) {
				allDeleted = false;
			}
		}
		
		return allDeleted;
	}
	
	
	/**
	 * Closes every opened grid and continues past failures, returning false if any close threw.
	 * Slots never opened are skipped.
	 */
	@Override
	public boolean close() {
		boolean allClosed = true;
		
		for (int i = 0; i < this.srtm.length; i++) {
			for (int ii = 0; ii < this.srtm[i].length; ii++) {
				if (this.srtm[i][ii] != null) {
					try {
						this.srtm[i][ii].close();
					} catch (IOException e) {
						allClosed = false;
					}
				}
			}
		}
		
		return allClosed;
	}
	
	
	@Override
	public double resolution() {
		return this.resolution;
	}
	
	
	@Override
	public String toString() {
		StringBuffer report = new StringBuffer();
		
		report.append(this.database.toString());
		
		for (int i = 0; i < this.regionDirectories.size(); i++) {
			// The count is the number of slots, including tiles not yet opened.
			report.append(this.regionDirectories.get(i) + " - " + this.srtm[i].length + " files.\n");
		}
		
		return report.toString();
	}
	
	
	
	
	
	
	
	/**
	 * Shared key-to-tile table. The log format is an int count followed by each element's record.
	 */
	private static class LookupTable
	implements Writable
	{
		private static final long serialVersionUID = 1L;
		
		private ConcurrentHashMap<String, LookupElement> table;
		
		public LookupTable() {
			this.table = new ConcurrentHashMap<String, LookupElement>();
		}
		
		
		/**
		 * Parses the tile's south-west corner from the file name, so N40W074.hgt gives latitude 40
		 * to 41 and longitude -74 to -73. Returns the element previously stored under the same
		 * key, or null.
		 */
		public LookupElement add(File srtmFile, int reg, int tile) {
			LookupElement lookupValue = new LookupElement();
			
			lookupValue.index[0] = reg;
			lookupValue.index[1] = tile;
			
			String filename = srtmFile.getName();
			lookupValue.latitude [0] = Integer.valueOf(filename.substring(1, 3));
			lookupValue.longitude[0] = Integer.valueOf(filename.substring(4, 7));
			
			if (Character.toUpperCase(filename.charAt(0)) == 'S') {
				lookupValue.latitude[0] *= -1;
			}
			
			if (Character.toUpperCase(filename.charAt(3)) == 'W') {
				lookupValue.longitude[0] *= -1;
			}
			
			lookupValue.latitude [1] = lookupValue.latitude[0]  + 1;
			lookupValue.longitude[1] = lookupValue.longitude[0] + 1;
			
			return this.table.put(srtmFile.getName().substring(0, 7), lookupValue);
		}
		
		
		public LookupElement get(String key) {
			return this.table.get(key);
		}
		
		
		public int size() {
			return this.table.size();
		}
		
		
		public Collection<LookupElement> values() {
			return this.table.values();
		}
		
		
		@Override
		public void read(DataInputStream in)
		throws IOException
		{
			LookupElement element;
			int num_items = in.readInt();
			int counter = 0;
			
			while (counter < num_items) {
				try {
					element = new LookupElement();
					element.read(in);
					// Entries read back are keyed by their regenerated name, which must match the
					// format built by getKey.
					this.table.put(element.toString(), element);
					counter++;
				}
				catch (IOException e) {
					Print.println(e, System.err);
					e.printStackTrace();
					throw new IOException(e);
				}
			}
		}
		
		
		@Override
		public void write(DataOutputStream out)
		throws IOException
		{
			out.writeInt(this.table.size());
			
			for (LookupElement value : this.table.values()) {
				value.write(out);
			}
			
			out.flush();
		}
		
		
		@Override
		public String toString() {
			StringBuffer report = new StringBuffer();
			
			for (LookupElement element : this.table.values()) {
				report.append(element + "\n");
			}
			
			report.append("Total items: " + this.table.size() + "\n");
			
			return report.toString();
		}
	}
	
	
	
	
	/**
	 * One tile, with its corner bounds in degrees and its region and slot index. A record is four
	 * doubles followed by two ints, in the order read and written below.
	 */
	private static class LookupElement
	implements Writable
	{
		private static final long serialVersionUID = 1L;
		
		public double[] longitude;
		public double[] latitude;
		public int[] index;
		
		public LookupElement() {
			this.longitude = new double[2];
			this.latitude  = new double[2];
			this.index     = new int[2];
		}
		
		
		@Override
		public void read(DataInputStream in)
		throws IOException
		{
			this.longitude[0] = in.readDouble();
			this.longitude[1] = in.readDouble();
			
			this.latitude [0] = in.readDouble();
			this.latitude [1] = in.readDouble();
			
			this.index[0] = in.readInt();
			this.index[1] = in.readInt();
		}
		
		
		@Override
		public void write(DataOutputStream out)
		throws IOException
		{
			out.writeDouble(this.longitude[0]);
			out.writeDouble(this.longitude[1]);
			
			out.writeDouble(this.latitude [0]);
			out.writeDouble(this.latitude [1]);
			
			out.writeInt(this.index[0]);
			out.writeInt(this.index[1]);
		}
		
		
		public String toReport() {
			StringBuffer report = new StringBuffer();
			
			report.append("Longitude: " + this.longitude[0] + " to " + this.longitude[1] + "\n");
			report.append("Latitude : " + this.latitude[0]  + " to " + this.latitude[1]  + "\n");
			report.append("Index    : " + this.index[0]     + " ,  " + this.index[1]     + "\n");
			
			return report.toString();
		}
		
		
		/**
		 * Same key format as getKey, built from the south-west corner. Latitude -5 and longitude
		 * 120 give S05E120.
		 */
		@Override
		public String toString() {
			Formatter formatter = new Formatter();
			
			if (this.latitude[0] >= 0) {
				formatter.format("N");
			}
			else {
				formatter.format("S");
			}
			formatter.format("%02d", (int)Math.abs(this.latitude[0]));

			
			if (this.longitude[0] >= 0) {
				formatter.format("E");
			}
			else {
				formatter.format("W");
			}
			formatter.format("%03d", (int)Math.abs(this.longitude[0]));
			
			
			return formatter.toString();
		}
	}
	
	
	
	
	private class SRTM1RegionMissingException
	extends RuntimeException	
	{
		private static final long serialVersionUID = 1L;


		public SRTM1RegionMissingException() {
			super();
		}

		public SRTM1RegionMissingException(String arg0) {
			super(arg0);
		}
	}
	
	
	private class SRTMInitializationException
	extends RuntimeException	
	{
		private static final long serialVersionUID = 1L;


		public SRTMInitializationException() {
			super();
		}

		public SRTMInitializationException(String arg0) {
			super(arg0);
		}
	}
}
