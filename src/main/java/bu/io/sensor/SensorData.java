package bu.io.sensor;

import bu.io.File_bu;
import bu.util.Time;
import bu.util.config.Configuration;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

/**
 * Common base for sensor data: the list of datafile metadata, the data directory set by configure,
 * and writing each DataPackage to a new file.
 */
abstract class SensorData implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final long version = 1L;
	
	private Sensor this_sensor;
	private transient Configuration cfg;

	protected enum DataFormat {
	    ASCII ("ASCII"),
	    BINARY ("BINARY");
	
	    private String formatStr;
	    
	    DataFormat(String format) {
	    	this.formatStr = format;
	    }
	
	    /**
	     * Matches by substring and checks constants in declaration order. For example "BINARY_LE"
	     * gives BINARY. Returns null when neither name appears.
	     */
	    public static DataFormat getFormat(String format) {
				for (DataFormat f : DataFormat.values()) {
				    if (format.indexOf(f.formatStr) >= 0) {
						return f;
				    }
				}
				return null;
	    }
	    
	    /**
	     * Turns a stored ordinal back into a constant. Returns null when the number is out of
	     * range.
	     */
	    public static DataFormat get(int num) {
			for (DataFormat f : DataFormat.values()) {
			    if (f.ordinal() == num) {
					return f;
			    }
			}
			return null;
	    }
	    
	    protected static class DataFormatException extends Exception { 
	    	private static final long serialVersionUID = 1L;
			public DataFormatException() { }
			public DataFormatException(String message) { super(message); }
	    }
	}

	// do not move this around
	protected enum DataType {
	    TIME ("T"),
	    NUMERIC_INTEGER ("I"),
	    NUMERIC_FLOATING_POINT ("D"),
	    ALPHA_NUMERIC ("S"),
	    BOOLEAN ("B");
	
	    private String typeStr;
	
	    DataType(String typeStr) {
	    	this.typeStr = typeStr;
	    }
	
	    /**
	     * Single letters are checked in the order T, I, D, S, B. A string holding several returns
	     * the earlier one, e.g. "DS" gives NUMERIC_FLOATING_POINT.
	     */
	    public static DataType getType(String type) {
				for (DataType t : DataType.values()) {
				    if (type.indexOf(t.typeStr) >= 0) {
						return t;
				    }
				}
	
				return null;
	    }
	
	    /**
	     * Maps a position to a constant, so numbers stored through it change meaning if the
	     * constants are reordered.
	     */
	    public static DataType get(int num) {
	    	int i = 0;
				for (DataType t : DataType.values()) {
				    if (i == num) {
									    	
						return t;
				    }
				    i++;
				}
	
				return null;
	    }
	}

	/** A database of metadata important to SensorData that deals 
	 * intimately with the storage of data */
	protected Vector<SensorDatafileMetadata> database;

	/** A default metadata that cannot be initialized in this class */
	protected SensorDatafileMetadata default_metadata;
	
	/** The directory where the data files reside */
	protected File dataDirectory;

	/** A processing directory */
	protected File processing;

	/** The data buffer */
	protected SensorDataBuffer data;
	
	/**
	 * configure is not run here. Subclasses must set default_metadata first, because the FORMAT
	 * step writes into it.
	 */
	protected SensorData(Sensor this_sensor, Configuration cfg) throws Exception {
		this.this_sensor = this_sensor;
		this.cfg = cfg;

		// initialize the database
		this.database = new Vector<SensorDatafileMetadata>();
	}
	
	// configures the Sensor
	private Configuration configure(Configuration cfg) throws Exception {

		// look for DATA_DIR tags and set up the necessary directories.
		// set up DRIVE
		Configuration.Status dir_flg = cfg.get("DRIVE_ID", "SENSORDATA");	// drive directory

		// A status that is neither SUCCESS nor FAILURE skips both checks and leaves dataDirectory
		// as it was.
		if(dir_flg == Configuration.Status.SUCCESS) {
			if(cfg.val_array.length != 1) {
				String str = "\n   ERROR - Config file - DRIVE_ID field of SENSOR_INFORMATION was not\n" +
				"        formed properly. Please use:\n" +
				"        ...\n" +
				"        DRIVE_ID SynergyDrive\n" +
				"        ...\n";
				this_sensor.log(str);
				throw new Exception(str);
			}
			else {
				String drive = cfg.val_array[0];
				drive = File_bu.getDriveLetter(drive);
				dataDirectory = new File(drive);
				
				// A drive that is not a directory is only logged, not thrown.
				if(!this.dataDirectory.isDirectory()) {
					this_sensor.log("\n   ERROR - Config file - DRIVE_ID field of SENSOR_INFORMATION was not\n" +
					"        a valid directory!:\n");
				}
				
			}
		}
		if(dir_flg == Configuration.Status.FAILURE) {
			String str = "\n   ERROR - Could not find sensor data DRIVE_ID in config file";
			this_sensor.log(str);
			throw new Exception(str);
		}
		
		// set up DIR
		dir_flg = cfg.get("DATA_DIR", "SENSORDATA");	// data directory
		
		if(dir_flg == Configuration.Status.SUCCESS) {
			if(cfg.val_array.length == 0) {
				String str = "\n   ERROR - Config file - DATA_DIR field of SENSOR_INFORMATION was not\n" +
				"        formed properly. Please use:\n" +
				"        ...\n" +
				"        DATA_DIR mySensorDirectory\n" +
				"        ...\n";
				this_sensor.log(str);
				throw new Exception(str);
			}
			else {
				String s = "";
				for(int i=0; i<cfg.val_array.length; i++)
					s += cfg.val_array[i] + " ";
				// DATA_DIR is resolved under the drive directory. Its values are joined with
				// single spaces.
				this.dataDirectory = new File(this.dataDirectory, s.trim());
				
				if(!this.dataDirectory.isDirectory()) {
					this_sensor.log("\n   ERROR - Config file - DATA_DIR field of SENSOR_INFORMATION was not\n" +
					"        a valid directory!:\n");
				}
			}
		}
		if(dir_flg == Configuration.Status.FAILURE) {
			String str = "\n   ERROR - Could not find sensor data DATA_DIR in config file";
			this_sensor.log(str);
			throw new Exception(str);
		}
		
		// config the format
		dir_flg = cfg.get("FORMAT", "SENSORDATA");
		if(dir_flg == Configuration.Status.SUCCESS) {
			if(cfg.val_array.length != 1) {
				String str = "\n   ERROR - Config file - FORMAT field of SENSOR_INFORMATION was not\n" +
				"        formed properly. Please use:\n" +
				"        ...\n" +
				"        FORMAT ASCII\n" +
				"        ...\n";
				this_sensor.log(str);
				throw new Exception(str);
			}
			else {
				// An unrecognised format stores null.
				this.default_metadata.format = DataFormat.getFormat(cfg.val_array[0]);
			}
		}
		if(dir_flg == Configuration.Status.FAILURE) {
			String str = "\n   ERROR - Could not find sensor data FORMAT in config file";
			this_sensor.log(str);
			throw new Exception(str);
		}

		return cfg;
	}

	// returns an appropriate File for the filename name given here.  
	// This class deals solely in files, not directories!
	// returns null if it can't find an appropriate filename
	private File getUniqueFilename(String filename, File directory, DataFormat format) {

		// Only the text after the last dot is removed, e.g. "run.01.csv" becomes "run.01" before
		// the format's extension is added.
		int dotIndex = filename.lastIndexOf('.');

		if(dotIndex >= 0) {
			// we found a ".", so take out the file extension
			filename = filename.substring(0, dotIndex);
		}

		File tmp = new File(directory.getPath(), filename + "." + getFileExtension(format));
		// An existing file is never overwritten.
		if(tmp.exists()) {
			return null;	// return null if file already exists
		}
		
		return tmp;
	}

	/** Adds the specific DataPackage to the database. Modifies metadata.datafile accordingly */
	protected void add(DataPackage sensorPackage) throws SensorDataCouldNotAddDataException {
		
		// make sure dataDirectory is set
		if(this.dataDirectory == null) {
			throw new RuntimeException("Data directory has not been set. Cannot add file.");
		}
		
		// create a unique filename
		File tmp = getUniqueFilename(sensorPackage.metadata.rawdatafile.getName(), this.dataDirectory, sensorPackage.metadata.format);

		// if we could not generate a unique filename, return
		if(tmp == null) {
			System.out.println("Unique filename generation failed");
			return;
		}

		// if we reached here, we can alter metadata with the appropriate filename. 
		System.out.println("Generating Data File:" + tmp.getPath());
		sensorPackage.metadata.datafile = tmp;

		// add the metadata to the database
		database.add(sensorPackage.metadata);

		// write the output
		DataOutputStream dos = null;
		try {
			dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(sensorPackage.metadata.datafile)));
			sensorPackage.write(dos);
			dos.flush();
			dos.close();
		} catch (IOException e) {
			try {
				dos.close();
			} catch (Exception ex) { }

			throw new SensorDataCouldNotAddDataException("Could not write to file:\n\n"
					+ sensorPackage.metadata.datafile.getPath()
					+ "\n\nFile may be open by another program. More than likely something else happened.");
		}
	}

	/** configures the Sensor */
	protected void configure() throws Exception { configure(this.cfg); }

	/** Returns a SensorDataPackage of the correct type */
	protected abstract DataPackage getNewDataPackage();

	/** Returns true if this sensor already has a RawDatafile in the database for the file */
	protected boolean hasRawDatafile(File file) {
		// File.equals compares abstract paths without resolving them, so "a/x" and "./a/x" count
		// as different files.
		for(SensorDatafileMetadata s: database) {
			if(s.rawdatafile.equals(file)) {
				return true;
			}
		}
		
		return false;
	}

	protected void log(String str) {
		this_sensor.log(str);
	}

	/** Read in the metadata associated with the SensorPackage */
	protected abstract void readMeta(DataInputStream dis) throws IOException;

	/** Write out the metadata associated with the 'this' SensorPackage */
	protected abstract void writeMeta(DataOutputStream dos) throws IOException;

	/** Returns the number of fields in the sub-class dataSchema */
	protected abstract long numFields();

	/** Returns the size of the sub-class set (a.k.a. number of records) */
	protected abstract long size();
	
	/** Gets the file extension of the given type */
	protected abstract String getFileExtension(DataFormat type);

	/** Read in data about an element of SensorDatabase */
	protected abstract void read(DataInputStream dis);

	/** Write out data in this class */
	protected abstract void write(DataOutputStream dos);

	/**
	 * Record layout: version long, rawdatafile and datafile paths as UTF, begin and end times,
	 * format ordinal int, type byte. read and write must keep this order.
	 */
	protected static class SensorDatafileMetadata implements Serializable 
	{
		private static final long serialVersionUID = 1L;
		private static final long VERSION = 1L;
		protected static final byte POINT_SENSOR = 0;
		protected static final byte SPATIAL_SENSOR = 1;
		
		/** The location of the raw data */
		public File rawdatafile;
		
		/** The location of the user data */
		public File datafile;
		
		/** The start time of the data */
		public Time begin;

		/** The end time of the data */
		public Time end;
		
		/** The format of the data */
		public DataFormat format;
		
		/** The type of data */
		public byte type;
		
		SensorDatafileMetadata(byte type) {
			this.type = type;
		}
		
		public void updatePackage(DataPackage spackage) {
			
		}
		
		/** Reads in metadata */
		public void read(DataInputStream dis) throws IOException {
			
			// The stored version is read and ignored.
			dis.readLong();	// version
			
			// NOTE: Always make sure the rawdatafile parameters 
			// are given full path names or are properly relative
			this.rawdatafile = new File(dis.readUTF());
			this.datafile = new File(dis.readUTF());
			
			this.begin = new Time();
			this.end = new Time();
			this.begin.read(dis);
			this.end.read(dis);
			// An out-of-range ordinal leaves format null.
			this.format = DataFormat.get(dis.readInt());

			this.type = dis.readByte();
		}
		
		/** Writes metadata */
		public void write(DataOutputStream dos) throws IOException {

			dos.writeLong(VERSION);	// version
			
			// NOTE: Always make sure the rawdatafile parameters 
			// are given full path names or are properly relative
			dos.writeUTF(this.rawdatafile.getPath());
			dos.writeUTF(this.datafile.getPath());
			
			// A missing time is written as a new Time, so every record has both fields and read
			// stays aligned.
			if(this.begin != null) {
				this.begin.write(dos);
			}
			else {
				Time time = new Time();
				time.write(dos);
			}
			
			if(this.end != null) {
				this.end.write(dos);
			}
			else {
				Time time = new Time();
				time.write(dos);
			}

			// format must be set here. A null format throws NullPointerException.
			dos.writeInt(this.format.ordinal());

			dos.writeByte(this.type);
		}
		
		public String toString() {
			
			StringBuffer buf = new StringBuffer();
			
			buf.append("\nSensorDatafileMetadata:\n\n");
			buf.append("RawDatafile: " + this.rawdatafile + "\n");
			buf.append("Datafile   : " + this.datafile + "\n");
			buf.append("Time begin : " + this.begin + "\n");
			buf.append("Time end   : " + this.end + "\n");
			buf.append("Data Format: " + this.format + "\n");
			buf.append("Type       : " + this.type + "\n");
			
			return buf.toString();

		}
	}

	public String toString() {
		
		StringBuffer buf = new StringBuffer();

		buf.append("SensorData:" + this.dataDirectory + "\n");
		
		// show the number of records. 
		buf.append("  Number of Records:" + this.database.size() + "\n");
		
		// show the records
		for(int i=0; i<database.size(); i++) {
			buf.append(database.get(i));
		}

		return buf.toString();
	}
	
	/**
	 * Non-static inner class, so each instance refers to a SensorData.
	 */
	public class SensorDataCouldNotAddDataException extends Exception { 
		private static final long serialVersionUID = 1L;
		public SensorDataCouldNotAddDataException() { }
		public SensorDataCouldNotAddDataException(String message) { super(message); }
		public SensorDataCouldNotAddDataException(Exception e) { super(e); }
	}
}
