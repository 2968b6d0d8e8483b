package bu.io.sensor;

import bu.io.Writable;
import bu.science.dynamics.State;
import bu.science.geography.Position;
import bu.util.Clone;
import bu.util.Logger;
import bu.util.Print;
import bu.util.Time;
import bu.util.config.Configuration;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/****************************************************************************
 * This is a generic data collection sensor class, it is to be extended
 * for each sensor type in existence. The metadata defined in this class
 * is vital to its operation and should not be modified. The subclass
 * "PointSensor" uses specialied metadata and any changes here may
 * affect the store/retrieve methods found in that class.
 *
 * This class is designed to assist in the task of creating and storing 
 * logs of sensor data.
 *
 ***************************************************************************/
public abstract class Sensor implements Writable
{
	private static final long serialVersionUID = 1L;
	private static final long version = 1L;
	
	/**
	 * Stays -1 until setID is called.
	 */
	private long id = -1;
	private SensorArray myArray;
	private String name, model;
	private Platform platform;
	private State state;
	private String description;
	private Logger log;
	
	public enum Platform
	{
		STATION("STATION"),
		VEHICLE_AIR("VEHICLE_AIR"),
		VEHICLE_GROUND("VEHICLE_GROUND"),
		VEHICLE_WATER("VEHICLE_WATER"),
		ROCKET("ROCKET"),
		SATELLITE("SATELLITE");
		
		private String platformStr;

		Platform(String name)
		{
			this.platformStr = name;
		}
		
		/** Returns a platform for the String, or null if not found.*/
		public static Platform getPlatform(String s)
		{
			for(Platform p : values())
			{
				// Substring match, and the first constant in declaration order wins. For example,
				// "MOBILE STATION" gives STATION. Returns null when nothing matches.
				if(s.indexOf(p.platformStr) >= 0)
					return p;
			}
			return null;
		}
		
		/** gets the platform in this ordinal position, null if no such.*/
		public static Platform get(int ordinal)
		{
			// Same result as values()[ordinal], but returns null instead of throwing when out of
			// range.
			int i = 0;
			for(Platform p : values())
					if(i++ == ordinal)
						return p;
			return null;
		}
	}
	
	private Vector<File> rawDataFileQueue = new Vector<File>();
	
	/* Generic methods */
	protected File metadatafile;
	
	/* Storage details */
	protected SensorData data = null;
	
// ----------------------------- // Instantiation+ // ----------------------------- //
	
	protected Sensor(Configuration config) throws SensorConfigurationException
	{
		// Defaults are set before configure, so logHeading and the getters have values even if
		// configuration stops early.
		name = "";
		model = "";
		platform = Platform.STATION;
		state = new Position(); // <== unknown
		description = "";
		log = null; // == not log
		try
		{
			configure(config);
		}
		catch(SensorConfigurationException e)
		{
			// configure may fail before any Logger exists, so a default one is created here to
			// record the error before rethrowing.
			log = new Logger();
			log.log(logHeading(),e.toString());
			throw new SensorConfigurationException(e);
		}
	}
	
	/**
	 * Configure this sensor based on the configuration file supplied.
	 */
	private void configure(Configuration config) throws SensorConfigurationException
	{
		// A status other than SUCCESS or FAILURE runs neither branch of a check and leaves that
		// field at its default.
		Configuration.Status s;
		
// ----------------------------- // Log file // ----------------------------- //
		
		s = config.get("LOGFILE" , "SENSOR_INFORMATION" );
		// LOGFILE is read first because the later checks log through it. A missing or malformed
		// LOGFILE only falls back to a default Logger. NAME, MODEL and PLATFORM throw when missing
		// or malformed.
		if(s == Configuration.Status.SUCCESS)
		{
			if(config.val_array.length!=1)
			{
				String notice = "ERROR - Config file - LOGFILE field of SENSOR_INFORMATION was not\n"+
	            				"        formed properly. Please use:\n"+
	            				"        ...\n" +
	            				"        LOGFILE mySensorLogfile.log\n" +
	            				"        ...\n";
				log = new Logger(); // just appends... shouldn't be a problem
				log.log(logHeading(),notice);
			}
			else
			{
				log = new Logger(config.val_array[0]);
			}
		}
		if(s == Configuration.Status.FAILURE)
		{
			String notice = "ERROR - Could not find sensor LOGFILE in config file\n"+
							"        Use:\n"+
							"        $$ SENSOR_INFORMATION\n"+
							"          ...\n"+
							"          LOGFILE mySensorLogfile.log\n"+
							"          ...\n"+
							"        $$";
			log = new Logger(); // just appends... shouldn't be a problem
			log.log(logHeading(),notice);
		}

// ----------------------------- // Sensor Name // ----------------------------- //
		
		s = config.get("NAME" , "SENSOR_INFORMATION" );
		if(s == Configuration.Status.SUCCESS)
		{
			if(config.val_array.length<1)
			{
				String notice = "\n   ERROR - Config file - NAME field of SENSOR_INFORMATION was not\n"+
								"        formed properly. Please use:\n"+
								"        ...\n"+
								"        NAME mySensorName\n"+
								"        ...\n";
				log.log(logHeading(),notice);
				throw new SensorConfigurationException(notice);
			}
			name = "";
			// Multi-word values are joined with single spaces. Tokens "Roof" and "Station" give
			// "Roof Station".
			for(int i=0;i<config.val_array.length;i++)
			{
				name += config.val_array[i] + " ";
			}
			name = name.trim();
		}
		if(s == Configuration.Status.FAILURE)
		{
			String notice = "ERROR - Could not find sensor NAME in config file\n"+
							"        Use:\n"+
							"        $$ SENSOR_INFORMATION\n"+
							"          ...\n"+
							"          NAME mySensorName\n"+
							"          ...\n"+
							"        $$";
			log.log(logHeading(),notice);
			throw new SensorConfigurationException(notice);
		}

// ----------------------------- // Sensor Model // ----------------------------- //
		
		s = config.get("MODEL" , "SENSOR_INFORMATION" );
		if(s == Configuration.Status.SUCCESS)
		{
			if(config.val_array.length<1)
			{
				String notice = "\n   ERROR - Config file - MODEL field of SENSOR_INFORMATION was not\n"+
								"        formed properly. Please use:\n"+
								"        ...\n"+
								"        MODEL mySensorModel\n"+
								"        ...\n";
				log.log(logHeading(),notice);
				throw new SensorConfigurationException(notice);
			}
			model = "";
			for(int i=0;i<config.val_array.length;i++)
			{
				model += config.val_array[i] + " ";
			}
			model = model.trim();
		}
		if(s == Configuration.Status.FAILURE)
		{
			String notice = "ERROR - Could not find sensor MODEL in config file\n"+
							"        Use:\n"+
							"        $$ SENSOR_INFORMATION\n"+
							"          ...\n"+
							"          MODEL mySensorModel\n"+
							"          ...\n"+
							"        $$";
			log.log(logHeading(),notice);
			throw new SensorConfigurationException(notice);
		}
// ----------------------------- // Platform // ----------------------------- //
		
		s = config.get("PLATFORM" , "SENSOR_INFORMATION" );
		if(s == Configuration.Status.SUCCESS)
		{
			if(config.val_array.length!=1 || Platform.getPlatform(config.val_array[0]) == null)
			{
				String notice = "\nERROR - Config file - PLATFORM field of SENSOR_INFORMATION was not\n"+
				                "        formed properly. Please use:\n"+
				                "        ...\n" +
				                "        PLATFORM STATION\n" +
								"        ...\n";
				log.log(logHeading(),notice);
				throw new SensorConfigurationException(notice);
			}
			// An unmatched value is rejected above, since writeMeta needs a platform for ordinal().
			platform = Platform.getPlatform(config.val_array[0]);
		}
		if(s == Configuration.Status.FAILURE)
		{
			String notice = "ERROR - Could not find sensor PLATFORM in config file\n"+
							"        Use:\n"+
							"        $$ SENSOR_INFORMATION\n"+
							"          ...\n"+
							"          PLATFORM STATION\n"+
							"          ...\n"+
							"        $$";
			log.log(logHeading(),notice);
			throw new SensorConfigurationException(notice);
		}
	}
	
	private String logHeading()
	{
		// name and model start as "", so the null branches are reached only after setName(null) or
		// setModel(null).
		return (name==null && model==null)?"Unknown sensor, unknown model":
			   (model==null)?name+", unknown model":
			                 name+", "+model;
	}
	
	/** Sets the sensor's global id.*/
	protected void setID(long l)
	{
		id = l;
	}
	
	/** Set the array this sensor belongs to, or null if it does not belong to an array.*/
	protected void setMyArray(SensorArray sa)
	{
		myArray = sa;
	}
	
	/** Appends the given String to the log file under this sensor's heading.*/
	protected void log(String log_entry)
	{
		log.log(logHeading(), log_entry);
	}
	
// ----------------------------- // Useful Data Operations // ----------------------------- //

	/**
	 * This is the interface between ingesting raw datafiles and the 
	 * record keeping of the archived database. This need be 
	 * included in all extending classes.
	 *	
	 * Reads from a raw data input file and returns its data in a 
	 * DataPackage, or null if there is nothing to store. The returned 
	 * package is then added to the sensor's data by ingestRawData().
	 */
	protected abstract DataPackage readRawData(InputStream fileIn);	
	
	/** Should write the given package's data to the given file.*/
	protected abstract void writeRawData(OutputStream fileOut, DataPackage dataInPackage);	

// ----------------------------- // Metadata methods // ----------------------------- //

	protected void writeMeta(DataOutputStream out) throws IOException
	{
		// readMeta reads these fields back in exactly this order, so both methods must change
		// together. The platform is stored as a one-byte ordinal, so reordering the Platform
		// constants changes the meaning of stored metadata.
		out.writeLong(version);
		out.writeLong(id);
		out.writeUTF(name);
		out.writeUTF(model);
		out.writeByte(platform.ordinal());
		state.write(out);
		out.writeUTF(description);
		out.writeUTF(log.getFileName());
		
		data.writeMeta(out);
	}
	
	protected void readMeta(DataInputStream in) throws IOException
	{
		// The stored version is read and discarded.
		in.readLong();
		id = in.readLong();
		name = in.readUTF();
		model = in.readUTF();
		// An ordinal with no matching constant gives a null platform.
		platform = Platform.get(in.readByte());
		state.read(in);
		description = in.readUTF();
		log = new Logger(in.readUTF());
		
		data.readMeta(in);
	}
	
// ----------------------------- // Helper methods // ----------------------------- //
	
	/* The raw data file currently being ingested, = null if none.*/
	protected File processing()
	{
		return data.processing;
	}
	
	protected DataPackage getNewDataPackage()
	{
		return data.getNewDataPackage();
	}
	
// ----------------------------- // Data Retrieval Operations // ----------------------------- //
   
	public String getName() { return name; }
	public String getModel() { return model; }
	public Platform getPlatform() { return platform; }
	public State getState() {return state; }	
	public long getID() { return id; }
    public SensorDataBuffer get(long index) { return null; }
    public SensorDataBuffer get(long begin, long end) { return null; }
	public SensorDataBuffer get(Time t) { return null; }
	public SensorDataBuffer get(String ... type) { return null; }
    public SensorDataBuffer get(Time reference, long span) { return null; }
	public SensorDataBuffer get(Time begin, Time end) { return null; }
	public SensorDataBuffer get(Time begin, Time end, String ... type) { return null; }
	
	public long numFields()
	{
	    return data.numFields();
	}
	
	public long size()
    {
        return data.size();
    }
    
// ----------------------------- // Data Recording Operations // ----------------------------- //
	
	public void setName(String s) { name=s; }
	public void setModel(String s) { model=s; }
	public void setPlatform(Platform p) { platform=p; }
	/**
	 * Stores a copy made by Clone, not the caller's object.
	 */
	public void setState(State s) { state=Clone.get(s,State.class); }
	public void setLogFile(String filename) { log = new Logger(filename); }
	
	/** Adds a file of raw data to be processed, returns true if it exists.*/
    public boolean addRawDataFile(File filein)
    { 
    	if(!filein.isFile()) { return false; }
    	// A copy is queued, and only when the path is an existing regular file.
    	rawDataFileQueue.add(Clone.get(filein,File.class));
    	return true;
    }
	
	/** Adds several files of raw data to be processed, returns true only if sthey all exist.*/
    public boolean addRawDataFile(File[] filesin)
    {
    	// Non-files are skipped, but the other files are still queued.
    	boolean tf = true;
    	for(File f : filesin)
    	{
    		if(f.isFile())
    		{
    			rawDataFileQueue.add(Clone.get(f,File.class));
    		}
    		else
    		{
    			tf = false;
    		}
    	}
    	return tf;
    }
	
	public boolean setDataDirectory(String dir)
	{        
		File check = new File(dir);
		boolean tf = false;
		if(check.isDirectory())
		{
			tf = true;
		}
		else
		{
			// mkdir creates only the last directory level, so the parent must already exist.
			if(check.mkdir())
			{
				tf = true;
			}
		}
	
		if(tf)
		{
			data.dataDirectory = check;
		}
		
		return tf;
	}
	
	/** This is the primary method for database management. it is 
	 * designed to take the raw files found in {@link #addRawDataFile(File filein)} 
	 * and store them in a proper directory for quick retrieval later.
	 */
	public boolean ingestRawData()
	{
        // Returns false for an empty queue, and also when any file failed.
        if(rawDataFileQueue.size()==0)
        {
        	return false; // no data
        }

		boolean success = true;
        boolean tiptoe = false;
		DataInputStream in = null;
        DataOutputStream o = null;
		for(int i=0;i<rawDataFileQueue.size();i++)
		{
			try
			{
	            // Raw files already recorded in data are skipped.
	            if(!data.hasRawDatafile(rawDataFileQueue.get(i)))
	            {
	                if(!tiptoe)
	                {
	                    System.out.println("Found new raw sensor data...ingesting.");
	                }
	                tiptoe = true;
	                    
	                // Set before readRawData so subclasses can see the current file through
	                // processing().
	                data.processing = rawDataFileQueue.get(i);
	                
	                in = new DataInputStream(new BufferedInputStream( new FileInputStream( rawDataFileQueue.get(i)) ) );
					System.out.println("Reading File: "+rawDataFileQueue.get(i));
	                    
		            DataPackage newdata = readRawData(in);
		            in.close();
                    
					// A null package means nothing to store. The metadata file is rewritten after
					// each package is added, so it reflects every ingest done so far.
					if(newdata != null)
					{
					    newdata.metadata.rawdatafile = rawDataFileQueue.get(i);
					    newdata.metadata.updatePackage(newdata);
			            data.add(newdata);
                        o = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(metadatafile)));
                        writeMeta(o);
                        o.flush();
                        o.close();
					}
	            }
			}
			catch(Exception e)
			{
				// Either stream may be null or already closed at this point, so close failures are
				// ignored.
				try{
					in.close();
				}
				catch(Exception f)
				{
				}
                try{
                    o.close();
                }
                catch(Exception f)
                {
                }
				log(e.toString());
				success = false;
				Print.println(e, System.err);
				e.printStackTrace();
			}
		}

		// The array is notified once, and only if at least one new raw file was processed.
		if(myArray != null)
		{
			if(tiptoe)
			{
				myArray.update(this);
			}
		}
		
		// The queue is cleared even when some files failed, so those must be added again to retry.
		rawDataFileQueue = new Vector<File>();
        data.processing=null;
		return success;
	}
	
// ----------------------------- // Serialization // ----------------------------- //
	
	public void read(DataInputStream in) throws IOException
	{
		// Only the data is read and written here. Sensor metadata goes through readMeta and
		// writeMeta.
		data.read(in);
	}

	public void write(DataOutputStream out) throws IOException
	{
		data.write(out);
	}
	
	public String toString()
	{
		StringBuffer s = new StringBuffer();
		s.append("Sensor["+id+"]:"+name+"\n");
		s.append("  "+model+"\n");
		s.append("  "+platform+"\n");
		s.append("  "+description+"\n");
		s.append("\n" +data.toString());
		return s.toString();
	}
	
	public static class SensorConfigurationException extends Exception{
    	private static final long serialVersionUID = 1L;
    	public SensorConfigurationException(){ }
    	public SensorConfigurationException(String s) {super(s); }
    	public SensorConfigurationException(Exception e) { super(e); }
    }
}
