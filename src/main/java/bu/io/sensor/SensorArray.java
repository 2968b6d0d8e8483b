package bu.io.sensor;

import bu.io.File_bu;
import bu.util.Clone;
import bu.util.Print;
import bu.util.config.Configuration;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

/**
 * Registry of sensors kept in one binary sensor array file under the configured database
 * directory. Layout: version long, id_count long, sensor count int, then per sensor its record
 * count int, id long and, only when the count is nonzero, one type byte followed by each record.
 */
public class SensorArray implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final long version = 1L;

	/**
	 * Highest id handed out so far. New ids are id_count + 1, and it is saved with the array so
	 * ids stay distinct after a reload.
	 */
	private long id_count = 0;
	/**
	 * Transient, so Java serialization leaves it out. It is set again from the configuration or by
	 * setDirectory.
	 */
	private transient File sensorArrayFile;
	private Vector<SensorPackage> sensors;
		
	/** Calls the config file, which is used to determine where the database is stored */
	public SensorArray(String configFile) throws Configuration.MissingConfigurationParameterException, FileNotFoundException, IOException {
		
		// read from the config file
		Configuration cfg = new Configuration(configFile);				
		
		// get information for database directory
		String str = "";
		
		Configuration.Status code = cfg.get("DATABASE_DRIVE");
		if(code != Configuration.Status.SUCCESS) {
			throw new Configuration.MissingConfigurationParameterException("Could not find DATABASE_DRIVE parameter in config file.");
		}
		// Only the first DATABASE_DRIVE value is used. A path that is not a directory fails with
		// an unchecked exception, not a checked one.
		File driverDirectory = new File(File_bu.getDriveLetter(cfg.val_array[0]));
		if(!driverDirectory.isDirectory()) {
			throw new SensorArrayInvalidConfigVariableException();
		}
		
		code = cfg.get("DATABASE_DIR");
		if(code != Configuration.Status.SUCCESS) {
			throw new Configuration.MissingConfigurationParameterException("Could not find DATABASE_DIR parameter in config file.");
		}
		str = "";
		// Values are joined with single spaces, so a directory name split into values comes back
		// whole, e.g. "My" "Data" gives "My Data".
		for(String s: cfg.val_array) {
			str += s + " ";
		}		
		File directory = new File(driverDirectory, str.trim());
		if(!directory.isDirectory()) {
			throw new SensorArrayInvalidConfigVariableException();
		}
		
		// set the sensor array file from the configuration.  Will be rooted at the database directory
		code = cfg.get("SENSOR_ARRAY_FILE");
		if(code != Configuration.Status.SUCCESS) {
			throw new Configuration.MissingConfigurationParameterException("Could not find SENSOR_ARRAY_FILE parameter in config file.");
		}
		
		// set the name of the sensor array file and open the database directory
		this.sensorArrayFile = new File(directory, cfg.val_array[0]);

		// load some information if it exists in the sensor array file
		if(sensorArrayFile.exists()) {
			// Only EOFException is caught here: a truncated file keeps the sensors read so far.
			// Any other IOException leaves the constructor.
			DataInputStream dis = null;
			try {
				dis = new DataInputStream(new BufferedInputStream(new FileInputStream(sensorArrayFile)));
				read(dis);
				dis.close();
			}
			catch(EOFException ioe) {
				try {
					dis.close();
				} catch (Exception e) { }
				Print.println(ioe, System.err);
				if(sensors == null) { sensors = new Vector<SensorPackage>(); }
			}
		}

		// if something went wrong above, make sure sensors is set
		if(sensors == null) {
			sensors = new Vector<SensorPackage>();
		}
	}
		
	/** Read all data from the sensor array file using the specified input stream */
	private void read(DataInputStream dis) throws IOException {
		
		// read the version
		dis.readLong();

		// read the id_count
		id_count = dis.readLong();

		// read in the database
	
		// read the number of Sensors
		int numSensors = dis.readInt();		

		// Sized from the stored count. This replaces any list held before, so a read during
		// setDirectory discards sensors already in memory.
		sensors = new Vector<SensorPackage>(numSensors);
		
		// read each Sensor
		for(int i=0; i<numSensors; i++) {
			
			// read in the sensor package
			SensorPackage sp = new SensorPackage();
			int numDFMs = dis.readInt();
			sp.id = dis.readLong();
			
			if(numDFMs != 0) {
				// One type byte per sensor, as write stores it. Every record of the sensor is
				// built with that type.
				byte type = dis.readByte();

				sp.database = new Vector<SensorData.SensorDatafileMetadata>(numDFMs);
				for(int k=0; k<numDFMs; k++) {
					SensorData.SensorDatafileMetadata dfm;
					// Any type other than POINT_SENSOR is read as spatial metadata.
					if(type == SensorData.SensorDatafileMetadata.POINT_SENSOR) {
						dfm = new PointData.SensorPointDatafileMetadata(type);						
					}
					else { // this should be a spatial sensor
						dfm = new SpatialData.SensorSpatialDatafileMetadata(type);
					}
					
					dfm.read(dis);
					sp.database.add(dfm);
				}
			}
			else {		// for cases where a sensor is in the array but yet to be used
				sp.database = new Vector<SensorData.SensorDatafileMetadata>();
			}
			
			// add the new sensor package to the current array
			sensors.add(sp);
		}
	}
	
	/**
	 * Must mirror read field for field and in the same order. Otherwise files written here cannot
	 * be read back.
	 */
	private void write(DataOutputStream dos) throws IOException {

		// set the version number
		dos.writeLong(version);

		// set the id_count
		dos.writeLong(id_count);

		// write the database number of sensors
		dos.writeInt(size());

		// write each sensor and its database
		for(int i=0; i<size(); i++) {
			
			// write some stuff to the file
		    dos.writeInt(sensors.get(i).database.size());
		    dos.writeLong(sensors.get(i).id);

		    if(sensors.get(i).database.size() != 0) {
			    // Only the first record's type is stored for the whole sensor.
			    dos.writeByte(sensors.get(i).database.get(0).type);
			    
			    // write the database
			    for(int j=0; j<sensors.get(i).database.size(); j++) {
			    	sensors.get(i).database.get(j).write(dos);
			    }
		    }
		}
		
	}

	/** Registers the specified Sensor class with this registry.  If the sensor already exists, 
	 * it reads from memory. If not, it creates a new entry to the sensor database*/
	public boolean register(Sensor sensor, File metadatafile) {

		// should this be handled a different way?
		if(sensor == null) {
			throw new NullPointerException("Incoming sensor was null!");
		}

		// should this be handled a different way?
		if(sensor.data.database == null) {
			throw new NullPointerException("Incoming sensor metadata database was null!");
		}
		
		boolean ret = false;
		
		// assign the metadata file to the sensor
		sensor.metadatafile = metadatafile;

		// if metadata exists, read it in
		if(metadatafile.exists()) {
			// A readable metadata file of a sensor in this array means no new package is made. An
			// EOFException, or a sensor this array does not hold, clears ret, so the sensor is then
			// set up as new. Any other read error fails the registration.
			ret = true;
			
			DataInputStream dis = null;
			try {
				System.out.println("\nReading sensor metadata.");

				dis = new DataInputStream(new BufferedInputStream(new FileInputStream(metadatafile)));

				// read in the sensor metadata file
				sensor.readMeta(dis);							

				dis.close();				

				System.out.println("---> Number of data files for sensor " + sensor.getID() + ": " + sensor.data.database.size());

				// copy the database to the array
				// The sensor's own entry, found by its id.
				ret = update(sensor);

					
			}
			catch(EOFException ioe) {
				try {
					dis.close();
				} catch (Exception e) { }

				Print.println(ioe, System.err);
				ret = false;

			} catch (Exception e) {
				e.printStackTrace();		
				try {
					dis.close();
				} catch (Exception e2) { }
				return false;
			}				
		}

		// metadata did not exist so set up new Sensor Package
		if(!ret) {

			// assign a new ID if the sensor has none yet
			if(sensor.getID() == -1) {
				id_count++;
				sensor.setID(id_count);
			}
			// An id read back from a metadata file stays the highest handed out, so no new
			// sensor takes it again.
			else if(sensor.getID() > id_count) {
				id_count = sensor.getID();
			}

			System.out.println("\nCreating new sensor " + sensor.getID() + ".");

			// create a new SensorPakcage for the new sensor
			SensorPackage sp = new SensorPackage();
			
			// set the id and the database
			sp.id = sensor.getID();
			sp.database = Clone.get(sensor.data.database, Vector.class);
						
			// add the new sensor package to the existing ones
			sensors.add(sp);
						
			// A failed metadata write is only printed. The package has already been added to the
			// array.
			try {
				// write the new sensor metadata file
				DataOutputStream dos = new DataOutputStream
						(new BufferedOutputStream(new FileOutputStream(metadatafile, false)));

				sensor.writeMeta(dos);							

				dos.flush();
				dos.close();				
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		// set myarray to this array
		sensor.setMyArray(this);
		
		// True unless the metadata file could not be read. ret only decides whether a new package
		// and metadata file are created.
		return true;
	}

	/** Updates an existing sensor metadata packet in this array */
	public boolean update(Sensor this_sensor) {
		
		int i;
		
		// look for the sensor in the array
		for(i=0; i<sensors.size(); i++) {
			// Ids are matched in list order and the first match wins.
			if(this_sensor.getID() == sensors.get(i).id) {
				break;
			}
		}
		
		// could not find correct sensor ID
		if(i == sensors.size()) {
			return false;
		}

		// copy the database to the array
		sensors.get(i).database = Clone.get(this_sensor.data.database, Vector.class);
		
		return true;
		
	}
	
	public boolean saveMetadata() {

		DataOutputStream dos = null;
		
		// The old file is removed before writing. If the write then fails, the "b" copy from
		// backupMetadata is the only earlier state on disk.
		try {
			// attempt to delete main metadata				
			sensorArrayFile.delete();
			
			// write the new sensor array metadata file (the main metadata file)
			dos = new DataOutputStream
					(new BufferedOutputStream(new FileOutputStream(sensorArrayFile, false)));

			write(dos);							

			dos.flush();
			dos.close();				

			// return true upon successful save
			return true;
		}
		catch (IOException ioe) {
			try {
				if(dos != null) {
					dos.close();
				}
			} catch (IOException e) { }
						
			// return fail upon unsuccessful save
			return false;
		}
	}

	public boolean backupMetadata() {
		
		// get the sensor array file and file path
		if(this.sensorArrayFile.exists()) {

			System.out.println("\nPerforming SensorArray Backup...");
			try {
				// The backup name is the array file path with "b" appended, e.g. sensors.dat
				// becomes sensors.datb.
				File backup = new File(this.sensorArrayFile.getPath() + "b");
				backup.delete();

				File_bu.copy(this.sensorArrayFile, backup);
			} 
			catch (Exception e) {
				return false;
			}
		}

		// if no file exists, it is still set up
		return true;
	}

	public Vector<SensorData.SensorDatafileMetadata> get(int index) {
		return Clone.get(sensors.get(index).database, Vector.class);
	}

	/**
	 * Keeps the current file name and places it in rep, then reloads the file if it exists there.
	 * Read errors are only printed, and true is still returned.
	 */
	public boolean setDirectory(String rep) {
		
		File directory = new File(rep);

		// return failure if the directory does not exist
		if(!directory.isDirectory()) {
			return false;
		}

		// set the directory
		sensorArrayFile = new File(directory, this.sensorArrayFile.getName());
		
		if(sensorArrayFile.exists()) {
			// if sensor array file data exists, read it in
			try {
				DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(this.sensorArrayFile)));
				read(dis);
				dis.close();
				System.out.println("\nSensor Reading Complete.");
				System.out.println("--> Number of sensors: " + this.sensors.size());
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return true;
		
	}
	
	public int size() {
		return sensors.size();
	}
	
	public String toString() { 
		
		StringBuffer buf = new StringBuffer();
		
		buf.append("\nSensorArray:\n");

		// get each sensor's metadatafile and print out filenames
		for(int i=0; i<sensors.size(); i++) {
			
			buf.append("Sensor " + sensors.get(i).id + ":\n");
			
			// list each data file of the sensor
			for(int j=0; j<sensors.get(i).database.size(); j++) {
				buf.append(sensors.get(i).database.get(j).datafile + "\n");
			}
		}
		
		return buf.toString();
	}
	
	
	/**
	 * Non-static inner class, so each package refers to its SensorArray.
	 */
	private class SensorPackage implements Serializable 
	{
		private static final long serialVersionUID = 1L;

		// every sensor must have a unique ID
		public long id;

		// each sensor will have a database
        Vector<SensorData.SensorDatafileMetadata> database;				
	}
	
	public static class SensorArrayInvalidConfigVariableException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public SensorArrayInvalidConfigVariableException() { }
		public SensorArrayInvalidConfigVariableException(String message) { super(message); }
		public SensorArrayInvalidConfigVariableException(Exception e) { super(e); }
	}
}
