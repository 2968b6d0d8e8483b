/*
 * Builds and holds a network of CIMIS weather stations. Station records come either from a
 * comma-separated station file (readStationFile) or from a binary stream (read). Once the two data
 * directories and two config files are set, initializeNetwork creates a SensorArray and one
 * CIMIS_Station per station with raw files, ingests their data and writes each station's position
 * in the stations vector back onto its record. getStationsInRegion and get depend on those
 * indices. Only the station records are written and read, so stations and sensors exist only after
 * initializeNetwork has run in the current process.
 */
package bu.science.instrument.cimis;

import bu.io.Writable;
import bu.io.sensor.Sensor;
import bu.io.sensor.SensorArray;
import bu.io.sensor.SensorNetwork;
import bu.science.dynamics.State;
import bu.science.geography.Position;
import bu.util.Time;
import bu.util.config.Configuration;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Formatter;
import java.util.StringTokenizer;
import java.util.Vector;

public class CIMIS_Network implements Writable, SensorNetwork {

	private static final long serialVersionUID = 1L;

	/**
	 * Every parsed or loaded station record, including those that never got a sensor.
	 */
	private Vector<StationInformation> stationInfo;
	/**
	 * Only stations that initialized successfully; a record's stationIndex points into this
	 * vector.
	 */
	private Vector<Sensor> stations;
	private SensorArray sensors;

	private File networkFile;


	private File directory_rawData;
	private File directory_cimisData;
	private File config_Sensor;
	private File config_SensorArray;

	public CIMIS_Network(File fileNetwork) throws FileNotFoundException, IOException {

		if (fileNetwork.isFile()) {
			DataInputStream dis = new DataInputStream(new FileInputStream(fileNetwork));
			// Only stationInfo is read here; directories and config files keep their null defaults
			// and must be set again.
			this.read(dis);
			dis.close();
		} else { // No network file yet: start with an empty, unconfigured network.
			this.stationInfo		= new Vector<StationInformation>();
			this.directory_rawData		= null;
			this.directory_cimisData	= null;
			this.config_Sensor 			= null;
			this.config_SensorArray		= null;
		}


	}

	/*
	 * Decipher location of a particular Station's 
	 * METADATA File based on the Station Info.
	 */
	private File getMetaFile(StationInformation info) {
		// Pads the station number to three digits: station 7 gives "<cimis
		// data>/007/CIMIS_007.meta".
		Formatter formatter = new Formatter();
		formatter.format("%03d", info.number);
		return new File(getStationDirectory(info),"CIMIS_"+formatter.toString()+".meta");
	}

	/*
	 * Decipher a Station's data product archive directory
	 * based on the Station Info.
	 */
	private File getStationDirectory(StationInformation info) {
		Formatter formatter = new Formatter();
		formatter.format("%03d", info.number);
		return new File(this.directory_cimisData, formatter.toString());
	}

	/*
	 * Catalog all the file locations of all the RAW files 
	 * that comprise the files that need to be ingested
	 * at startup.
	 */
	private File[] listStationRawFiles(StationInformation info) {
		Formatter formatter = new Formatter();
		formatter.format("%03d", info.number);
		// File.listFiles returns null when the directory does not exist; initializeNetwork treats
		// that like an empty directory.
		return (new File(this.directory_rawData, formatter.toString()).listFiles());
	}

	/*
	 * Determine if the network has been given
	 * enough information to be initialized.
	 */
	private boolean isReadyToInitialize() throws CimisInitializationException {
		// All four paths and at least one station record are required.
		if (directory_rawData == null)	return false;
		if (directory_cimisData == null)	return false;
		if (config_Sensor == null)		return false;
		if (config_SensorArray == null)	return false;
		if (stationInfo.size() == 0)	return false;
		return true;
	}

	public Sensor get(int Idx) {
		return stations.get(Idx);
	}

	public StationInformation getInfo(int Idx) {
		return stationInfo.get(Idx);
	}

	/**
	 * Returns indices into the stations vector, not into stationInfo. Bounds are strict, so a
	 * station exactly on an edge is left out.
	 */
	public int[] getStationsInRegion(double west_lon, double east_lon, double north_lat, double south_lat) {


		Vector<Integer> stations = new Vector<Integer>();
		boolean switcharoo = false;
		// A box crossing the 180° meridian is unwrapped: west 170, east −170 makes east 190, and a
		// station at −175 becomes 185, which falls inside.
		if (west_lon > east_lon) {
			east_lon += 360.0;
			switcharoo = true;
		}


		for (int i=0; i<this.stationInfo.size(); i++) {
			// A station without a sensor (skipped or not yet initialized) has no index to give.
			if (this.stationInfo.get(i).getStationIndex() < 0) continue;
			double lon = ((Position) this.stationInfo.get(i).position).longitude;
			double lat = ((Position) this.stationInfo.get(i).position).latitude;
			if (switcharoo && lon < 0) lon += 360.0;

			if ((west_lon < lon) 	&&
					(lon < east_lon) 	&&
					(north_lat > lat) 	&&
					(lat > south_lat) ) 
				stations.add( this.stationInfo.get(i).getStationIndex() );
		}

		int[] towers = new int[stations.size()];
		for (int i=0; i<stations.size(); i++)
			towers[i] = stations.get(i);
		return towers;
	}

	/**
	 * Counts initialized stations only; sizeInfo can be larger when stations were skipped.
	 */
	public int size() {
		return this.stations.size();
	}

	public int sizeInfo() {
		return this.stationInfo.size();
	}

	public void setRawDataDirectoy(File rawDataDirectory) throws FileNotFoundException {
		if (!rawDataDirectory.isDirectory()) throw new FileNotFoundException("Directory "+rawDataDirectory.getPath() + " was not found!");
		this.directory_rawData = rawDataDirectory;
	}

	public void setCimisDataDirectory(File CimisDataDirectory) throws FileNotFoundException {
		if (!CimisDataDirectory.isDirectory()) throw new FileNotFoundException("Directory "+CimisDataDirectory.getPath() + " was not found!");
		this.directory_cimisData = CimisDataDirectory;
	}


	public void setSensorConfigFile(File file) throws FileNotFoundException {
		if (!file.isFile()) throw new FileNotFoundException("File "+file.getPath() + " was not found!");
		this.config_Sensor = file;
	}

	public void setSensorArrayConfigFile(File file) throws FileNotFoundException {
		if (!file.isFile()) throw new FileNotFoundException("Directory "+file.getPath() + " was not found!");
		this.config_SensorArray = file;
	}

	/**
	 * Appends to the existing records, so reading the same file twice lists each station twice. A
	 * non-numeric station number throws NumberFormatException, which is not caught here and ends
	 * the read.
	 */
	public void readStationFile(File file) throws IOException, FileNotFoundException {

		if (!file.isFile()) {
			throw new FileNotFoundException("File "+file.getPath() + "\nwith Cimis Station information was not found!");
		}

		String line;
		BufferedReader br = new BufferedReader(new FileReader(file));
		while ( (line = br.readLine()) != null) {
			// Blank lines, '#' comments and the "Stn#" header row are skipped.
			if (line.trim().length() == 0) 	continue;
			if (line.trim().charAt(0) == '#') 	continue;
			if (line.trim().contains("Stn#")) 	continue;
			try {
				StationInformation info = new StationInformation(line);
				this.stationInfo.add(info);
			} catch (StationInformation.CimisDatalineFormatException e) {
				e.printStackTrace();
			} catch (StationInformation.CimisStationMissingException e) {
				// This station simply does not exist!
				// Nothing to do here.
			}
		}
	}


	public void initializeNetwork() throws CimisInitializationException, 
					Configuration.MissingConfigurationParameterException, IOException {

		if (!isReadyToInitialize()) {
			throw new CimisInitializationException(	"Network not ready to initialize.\n" +
					  								"Prior to initialization you must:\n" +
													" 1. Set the raw data directory - setRawDataDirectoy()\n" +
													" 2. Set the cimis data directory - setCimisDataDirectory()\n" +
													" 3. Set the sensor config file - setSensorConfigFile\n" +
													" 4. Set the sensor array config file - setSensorArrayConfigFile\n" +
													" 5. Call readStationFile() with the station information file (must be valid!).\n"
													);
		}

		/* Initialize the Sensor Array */
		this.sensors = new SensorArray(this.config_SensorArray.getPath());
		// Failure to point the array at the data directory aborts initialization before any
		// station is built.
		if (!this.sensors.setDirectory(this.directory_cimisData.getPath()))
			throw new IOException("Failed to set the Sensor Array Data Directory!");

		/* Initialize the Individual Stations */
		this.stations = new Vector<Sensor>();
		for (int i=0; i<this.stationInfo.size(); i++) {

			// Errors are caught per station, so one bad station is printed and skipped while the
			// rest still initialize; its record keeps index −1.
			try {
				/* List all the files for this station */
				File[] stationFiles = this.listStationRawFiles(this.stationInfo.get(i));

				/* If there are no files for this station,
				 * Exlude the station from the network.
				 * It has no data!
				 */
				if (stationFiles == null || stationFiles.length == 0) continue;

				/* Filter out any zero-length files */
				Vector<File> tmpFiles = new Vector<File>();
				for (File candidateFile : stationFiles) {
					System.out.println(candidateFile + " -- length:" + candidateFile.length());
					if (candidateFile.length() == 0) continue;
					tmpFiles.add(candidateFile);
				}
				stationFiles = tmpFiles.toArray(new File[0]);

				/* Initialize the Station */
				Sensor metTower	= new CIMIS_Station(this.config_Sensor.getPath());
				// Each station's processed data goes to its own three-digit subdirectory of the
				// cimis data directory.
				metTower.setDataDirectory(this.getStationDirectory(this.stationInfo.get(i)).getPath());


				/* Register the station with the array
				 * and ensure that its meta files path is set correctly so that
				 * the station can be uniquely identified by thr array. */
				this.sensors.register(metTower, this.getMetaFile(this.stationInfo.get(i)));

				/* Record the location of each station's various
				 * raw data files directly with the station. */
				metTower.addRawDataFile(stationFiles);

				/* Have the station process and
				 * ingest all the raw data files assigned to it. */
				metTower.ingestRawData();

				/* Enlist the Station in the station Vector */
				this.stations.add(metTower);

				/* Assign the station an index corresponding
				 * to its position in the station Vector */
				this.stationInfo.get(i).setStationIndex(this.stations.size()-1);

			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/* Back up and save the meta-data generated
		 * by the Stations during initialization. */
		this.sensors.backupMetadata();
		this.sensors.saveMetadata();

	}

	/**
	 * One row of the station list. stationIndex stays −1 until initializeNetwork gives the station
	 * a sensor. It is not serialized, so loaded records start at −1.
	 */
	public static class StationInformation implements Writable {

		private static final long serialVersionUID = 1L;
		private int stationIndex;
		public int number;
		public String name, city, county;
		public State position;
		public Time startDate, endDate;

		protected StationInformation() {
			this.number 	= -1;
			this.name 		= "";
			this.city 		= "";
			this.county 	= "";
			this.position 	= new Position();
			this.startDate 	= new Time();
			this.endDate	= new Time();
			this.stationIndex = -1;
		}

		public StationInformation(String dataline) throws CimisDatalineFormatException, CimisStationMissingException {
			// Example Line: 
			//    1,Five Points,Fresno,Fresno,36.3302,-120.1152,100,12/04/87,05/01/12	
			String[] tokens = dataline.split(",");
			if (tokens.length != 9) {
				// String.split drops trailing empty fields, so "5,X,Y,Z,,,,," gives 4 tokens.
				// Padding each comma with spaces keeps those fields as tokens, giving 9, so the
				// line counts as a listed but missing station rather than a malformed one.
				StringTokenizer checkMissingToken = new StringTokenizer(dataline.replace(",", " , "),",");
				if (checkMissingToken.countTokens() == 9) throw new CimisStationMissingException();
				throw new CimisDatalineFormatException(
						"\n" +
								"Expected tokens:" + 9 +"\n" +
								"Found:          " + tokens.length +"\n" +
								"Line Text: " + dataline);
			}
			this.number			= Integer.valueOf(tokens[0].trim());
			this.name			= tokens[1].trim();
			this.city			= tokens[2].trim();
			this.county			= tokens[3].trim();
			if (tokens[4].trim().length() > 0) {
				// The file holds latitude in field 4 and longitude in field 5, and they are passed
				// in swapped order. Elevation is in feet and converted to metres: 100 ft becomes
				// 30.48 m.
				this.position		= new Position(	Double.valueOf(tokens[5]),
						Double.valueOf(tokens[4]),
						Double.valueOf(tokens[6])*.3048);
			} else {
				// A blank latitude field marks the location as unknown with −999 in every
				// coordinate.
				this.position	= new Position(-999,-999,-999);
			}
			this.startDate		= Time.MM_DD_YY(tokens[7]);
			this.endDate		= Time.MM_DD_YY(tokens[8]);
			this.stationIndex = -1;	//assigned in initializeNetwork()
		}

		public int getStationIndex() { return this.stationIndex; }
		public void setStationIndex(int idx) { this.stationIndex = idx; }

		@Override
		public void read(DataInputStream dis) throws IOException {
			// The leading long written by write is read and discarded; the remaining fields must
			// be read in exactly the order write emits them.
			dis.readLong();
			this.number	=	dis.readInt();
			this.name	=	dis.readUTF();
			this.city	=	dis.readUTF();
			this.county	=	dis.readUTF();
			this.position = new Position();
			this.position.read(dis);
			this.startDate = new Time();
			this.endDate = new Time();
			this.startDate.read(dis);
			this.endDate.read(dis);

		}

		@Override
		public void write(DataOutputStream dos) throws IOException {
			// A constant 1 is written ahead of every record.
			dos.writeLong(1L);
			dos.writeInt(this.number);
			dos.writeUTF(this.name);
			dos.writeUTF(this.city);
			dos.writeUTF(this.county);
			this.position.write(dos);
			this.startDate.write(dos);
			this.endDate.write(dos);
		}


		public static class CimisDatalineFormatException extends Exception {
			private static final long serialVersionUID = 1L;
			public CimisDatalineFormatException() { }
			public CimisDatalineFormatException( String reason ){
				super( reason ); 
			}
		}

		public static class CimisStationMissingException extends Exception {
			private static final long serialVersionUID = 1L;
			public CimisStationMissingException() { }
			public CimisStationMissingException( String reason ){
				super( reason ); 
			}
		}

	}


	public static class CimisInitializationException extends Exception {
		private static final long serialVersionUID = 1L;
		public CimisInitializationException() { }
		public CimisInitializationException( String reason ){
			super( reason ); 
		}
	}

	@Override
	public void read(DataInputStream dis) throws IOException {
		// Discards the leading long, then reads the record count and that many records. Each
		// record is built with the no-argument constructor, so its station index starts at −1.
		dis.readLong();
		int stationInfoArrayLength = dis.readInt();
		System.out.println("Info Size:" + stationInfoArrayLength);
		this.stationInfo = new Vector<StationInformation>(stationInfoArrayLength);
		for (int i=0; i<stationInfoArrayLength; i++) {
			StationInformation info = new StationInformation();
			info.read(dis);
			this.stationInfo.add(info);
		}
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		// The layout is a constant 1, the record count, then each record; it must match read
		// above.
		dos.writeLong(1L);
		dos.writeInt(this.stationInfo.size());
		for (int i=0; i<this.stationInfo.size(); i++)
			this.stationInfo.get(i).write(dos);
	}


}
