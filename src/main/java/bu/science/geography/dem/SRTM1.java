package bu.science.geography.dem;

import bu.io.BinaryGrid;
import bu.io.File_bu;
import bu.util.Print;
import bu.util.config.Configuration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Formatter;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Variant with exactly seven regions and no database log, where every tile is opened during
 * construction. Its fields and private helpers are separate from those of SRTM. The superclass
 * constructor first builds its own complete index from the same configuration, and this class then
 * builds a second index used by the overriding methods.
 */
public class SRTM1 extends SRTM implements DEM
{
	private Vector<File> regionDirectories;
	private BinaryGrid[][] srtm;
	private LookupTable database;
	private int numRows;
	private int numCols;
	
	
	public SRTM1(String srtm_config) {
		super(new File(srtm_config));
		this.instantiate();
		this.configure(new File(srtm_config));
		this.initialize();
	}
	
	
	public SRTM1(File srtm_config) {
		super(srtm_config);
		this.instantiate();
		this.configure(srtm_config);
		this.initialize();
	}
	
	
	private void instantiate() {
		this.regionDirectories = new Vector<File>();
		this.database = new LookupTable();
	}
	
	
	private void configure(File srtm_config) {
		Configuration config;
		try {
			config = new Configuration(srtm_config.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		// Region paths are resolved against the drive of the configuration file, as in SRTM.
		File driveLetter = new File(File_bu.getDrive(srtm_config.getAbsolutePath()));
		
		// Verify & store regions of the database.
		File region;
		// The region count is fixed here, so REGION_01 through REGION_07 must all name existing
		// directories.
		int numRegions = 7;
		for (int i = 1; i <= numRegions; i++) {
			config.get("REGION_0" + i);
			region = new File(driveLetter, config.getVal());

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
	
	
	private void initialize() {
		// Instantiate the array to hold to binary grids.
		this.srtm = new BinaryGrid[this.regionDirectories.size()][];
		
		// Iterate through every region directory and instantiate all binary grids.
		for (int i = 0; i < this.regionDirectories.size(); i++) {
			// Get the list of all files in the current directory.
			File[] files = this.regionDirectories.get(i).listFiles();
			
			
			// Count the number of .hgt files in the region.
			boolean[] isSRTM = new boolean[files.length];
			int valid_files  = 0;
			// Only the .hgt suffix is checked, yet LookupTable.add reads degrees from fixed name
			// positions. Every .hgt file here must therefore follow the seven-character pattern,
			// such as N40W074.hgt.
			for (int f = 0; f < files.length; f++) {
				if ((files[f].getName().lastIndexOf(".hgt") == (files[f].getName().length() - 4)) &&
						(files[f].isFile())) {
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
			// As in SRTM, the slot counter advances even when a grid fails to open, which leaves
			// that slot null.
			for (int f = 0; f < files.length; f++) {
				if (isSRTM[f]) {
        				try {
        					this.srtm[i][ii] = new BinaryGrid(files[f], this.numRows, this.numCols);
        					this.database.add(files[f], i, ii);
        				}
        				catch(FileNotFoundException e) {
        					Print.println(e, System.err);
        				}
                			ii++;
                		}
			}
		}
	}


	/**
	 * Same key rule as SRTM.getKey. Returns null when no tile is registered for the point.
	 */
	private LookupElement getElement(double longitude, double latitude) {
		int lon = (int)longitude;
		int lat = (int)latitude;
		
		Formatter formatter = new Formatter();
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
		
		String key = formatter.toString();
		LookupElement data = this.database.get(key);
		
		return data;
	}
	
	
	@Override
	protected void finalize() {
		if (this.srtm == null) {
			try{
				super.finalize();
			}
			catch (Throwable e) {}
		}
		
		for (int i = 0; i < this.srtm.length; i++) {
			for (int ii = 0; ii < this.srtm[i].length; ii++) {
				try {
					this.srtm[i][ii].close();
				} catch (IOException e) {}
			}
		}
		
		// SRTM.finalize closes the grids of the superclass index.
		try{
			super.finalize();
		}
		catch (Throwable e) {}
	}
	
	
	/**
	 * Reads the nearest sample from this class's own index. -32768, the SRTM void value, is
	 * reported as invalid.
	 */
	@Override
	public Altitude altitude(double longitude, double latitude) {
		LookupElement element = this.getElement(longitude, latitude);
		// No tile holds the point.
		if (element == null) {
			return new Altitude(-32768.0, false);
		}
		
		// Determine the radius, in terms of the fraction of a degree, from the minimum latitude and
		// longitude values.  This value will always be a positive fraction within the range [0, 1].
		double delta_lat = latitude - element.latitude[0];
		double delta_lon = longitude - element.longitude[0];
		
		// Determine the row and column position in the SRTM binary grid (within the current index)
		// corresponding to the given longitude and latitude values.
		int row = (this.numRows - 1) - (int)Math.round(delta_lat * (this.numRows - 1));
		// The column scales by the column count less one. With 3601 columns, delta_lon 0.5 gives
		// column 1800.
		int col = (int)Math.round(delta_lon * (this.numCols - 1));
		
		// Return the altitude value at the row-col value of the binary grid.
		short altitude = -32768;
		try {
			altitude = this.srtm[element.index[0]][element.index[1]].getShort(row, col);
		} catch (IOException e) {
			e.printStackTrace();
			Print.println(e, System.err);
		}
		
		
		System.out.println("Row:" + row + " Col:" + col);
		
		
		Altitude a;
		if (altitude == -32768) {
			a = new Altitude(altitude, false);
		}
		else {
			a = new Altitude(altitude, true);
		}
		
		return a;
	}
	
	
	@Override
	public short[][] tile(double longitude, double latitude)
	throws IOException
	{
		LookupElement element = this.getElement(longitude, latitude);
		// No tile holds the point.
		if (element == null)
			return null;
		return this.srtm[element.index[0]][element.index[1]].getShort();
	}
	
	
	
	
	
	@Override
	public String toString() {
		StringBuffer report = new StringBuffer();
		
		report.append(this.database.toString());
		
		for (int i = 0; i < this.regionDirectories.size(); i++) {
			report.append(this.regionDirectories.get(i) + " - " + this.srtm[i].length + " files.\n");
		}
		
		return report.toString();
	}
	
	
	
	
	
	
	
	/**
	 * Same key-to-tile table as in SRTM, without the log format. Hemisphere letters are matched in
	 * upper case only.
	 */
	private static class LookupTable {
		private ConcurrentHashMap<String, LookupElement> table;
		
		public LookupTable() {
			this.table = new ConcurrentHashMap<String, LookupElement>();
		}
		
		
		public LookupElement add(File srtmFile, int reg, int tile) {
			LookupElement element = new LookupElement();
			
			element.index[0] = reg;
			element.index[1] = tile;
			
			String filename = srtmFile.getName();
			element.latitude [0] = Integer.valueOf(filename.substring(1, 3));
			element.longitude[0] = Integer.valueOf(filename.substring(4, 7));
			
			if (filename.charAt(0) == 'S') {
				element.latitude[0] *= -1;
			}
			
			if (filename.charAt(3) == 'W') {
				element.longitude[0] *= -1;
			}
			
			element.latitude [1] = element.latitude[0]  + 1;
			element.longitude[1] = element.longitude[0] + 1;
			
			return this.table.put(srtmFile.getName().substring(0, 7), element);
		}
		
		
		public LookupElement get(String key) {
			return this.table.get(key);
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
	 * Tile bounds in degrees with its region and slot index. toString gives the lookup key.
	 */
	private static class LookupElement {
		public double[] longitude;
		public double[] latitude;
		public int[] index;
		
		public LookupElement() {
			this.longitude = new double[2];
			this.latitude  = new double[2];
			this.index     = new int[2];
		}
		
		
		
		
		public String toReport() {
			StringBuffer report = new StringBuffer();
			
			report.append("Longitude: " + this.longitude[0] + " to " + this.longitude[1] + "\n");
			report.append("Latitude : " + this.latitude[0] + " to " + this.latitude[1] + "\n");
			report.append("Index    : " + this.index[0] + " ,  " + this.index[1] + "\n");
			
			return report.toString();
		}
		
		
		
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
	
	
	
	
	
	
	private class SRTM1RegionMissingException extends RuntimeException	{
		private static final long serialVersionUID = 1L;


		public SRTM1RegionMissingException() {
			super();
		}

		public SRTM1RegionMissingException(String arg0) {
			super(arg0);
		}
	}
}
