/*
 * Builds a sensor network of weather stations from a month-by-month file database described by a
 * configuration file. The constructor runs four steps in a fixed order. configure reads the paths,
 * file-name patterns and month range. stationTimeAndFileSetup finds which monthly station, hourly
 * and remarks files exist. readStationFiles parses each station file into Station records keyed by
 * month. initializeNetwork creates one METAR sensor per distinct WBAN, registers it with a
 * SensorArray, attaches each month's hourly file and saves metadata. Each step reads fields set by
 * the one before it, so the order cannot change.
 */
package bu.science.instrument.noaa;

import bu.io.File_bu;
import bu.io.Writable;
import bu.io.sensor.Sensor;
import bu.io.sensor.SensorArray;
import bu.io.sensor.SensorNetwork;
import bu.science.dynamics.State;
import bu.science.geography.Position;
import bu.util.Constant;
import bu.util.Logger;
import bu.util.Print;
import bu.util.Time;
import bu.util.config.Configuration;
import bu.util.config.Configuration.MissingConfigurationParameterException;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Formatter;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * Title: METARDatabase.java
 * <p>
 * Description: This class reads in the monthly station files
 * (YYYYMM prefixed) found in the database directory and sets up a sensor
 * network with one sensor per station WBAN. While the indexing is consistent
 * within one file, stations come and go through time, so the order cannot be
 * relied on as it changes from file to file.
 */

public class METARDatabase implements Writable, SensorNetwork {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Checked exception listed in the constructor's throws clause. Like the other exception
	 * classes here it is a non-static inner class, so creating one needs an enclosing
	 * METARDatabase instance.
	 */
	public class METARInitializationException extends Exception {

		private static final long serialVersionUID = 1L;

		public METARInitializationException() {

		}

		public METARInitializationException(String error) {
			super(error);
		}

		public METARInitializationException(Exception e) {
			super(e);
		}
	}
	
	/**
	 * Thrown when the database drive can't be found.
	 */
	public class METARDatabaseDataDriveNotFoundException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public METARDatabaseDataDriveNotFoundException() {

		}

		public METARDatabaseDataDriveNotFoundException(String error) {
			super(error);
		}

		public METARDatabaseDataDriveNotFoundException(Exception e) {
			super(e);
		}
	}

	/**
	 * Thrown when a data directory can't be found.
	 */
	public class METARDatabaseDataDirectoryNotFoundException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public METARDatabaseDataDirectoryNotFoundException() {

		}

		public METARDatabaseDataDirectoryNotFoundException(String error) {
			super(error);
		}

		public METARDatabaseDataDirectoryNotFoundException(Exception e) {
			super(e);
		}
	}

	/**
	 * Thrown when the log file is not configured properly.
	 */
	public class METARDatabaseLogFileNotFoundException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public METARDatabaseLogFileNotFoundException() {

		}

		public METARDatabaseLogFileNotFoundException(String error) {
			super(error);
		}

		public METARDatabaseLogFileNotFoundException(Exception e) {
			super(e);
		}
	}

	/**
	 * Thrown when the hourly data file for a month is missing.
	 */
	public class METARHourlyDataFileNotFoundException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public METARHourlyDataFileNotFoundException() {

		}

		public METARHourlyDataFileNotFoundException(String error) {
			super(error);
		}

		public METARHourlyDataFileNotFoundException(Exception e) {
			super(e);
		}
	}

	/**
	 * Thrown when the remarks data file for a month is missing.
	 */
	public class METARRemarksDataFileNotFoundException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public METARRemarksDataFileNotFoundException() {

		}

		public METARRemarksDataFileNotFoundException(String error) {
			super(error);
		}

		public METARRemarksDataFileNotFoundException(Exception e) {
			super(e);
		}
	}

	/**
	 * Station information parsed from one line of a station file.
	 */
	public static class Station implements Writable {

		/**
		 * <p>
		 * Description: Useful enumerated type for parsing out station
		 * fields in index files directly. The ordinal of each constant is the
		 * column of the field in a '|' separated data line.
		 */
		public enum Info {

			/**
			 * WBAN - Station identification number
			 */
			WBAN,
			/**
			 * The World Meteorology Organization ID
			 */
			WMO,
			/**
			 * Call Name
			 */
			CALLSIGN, 
			/**
			 * Climate Division Code
			 */
			CLIMATEDIVISIONCODE,
			/**
			 * Climate Division State Code
			 */
			CLIMATEDIVISIONSTATECODE,
			/** 
			 * Climate Division Station Code
			 */
			CLIMATEDIVISIONSTATIONCODE,
			/**
			 * Station Name 
			 */
			NAME,
			/**
			 * State Abbreviation 
			 */
			STATE,
			/**
			 * Location
			 */
			LOCATION,
			/**
			 * Station Latitude 
			 */
			LATITUDE,
			/**
			 * Station Longitude
			 */
			LONGITUDE,
			/**
			 * Station GroundHeight
			 */
			GROUNDHEIGHT,
			/**
			 * Station Height
			 */
			STATIONHEIGHT,
			/**
			 * Station Barometer
			 */
			BAROMETER,
			/**
			 * Local Timezone of the station
			 */
			TIMEZONE;
			
			
			/**
			 * Column position of this field in a station data line, copied from the ordinal. WBAN
			 * is 0 and TIMEZONE is 14, so a line must have at least 15 fields.
			 */
			public int index;

			/**
			 * The index follows declaration order, so reordering the constants changes which
			 * column each field is read from.
			 */
			private Info() {
				this.index = this.ordinal();
			}
		}

		public static class METARStationMissingException extends Exception {

			private static final long serialVersionUID = 1L;

			public METARStationMissingException() {

			}

			public METARStationMissingException(String error) {
				super(error);
			}

		}

		public static class METARDatalineFormatException extends Exception {
			
			private static final long serialVersionUID = 1L;

			public METARDatalineFormatException() {

			}

			public METARDatalineFormatException(String error) {
				super(error);
			}
		}

		/**
		 * Set by initializeNetwork after parsing, and -1 until then.
		 */
		private int stationIndex;

		public int wban;
		public String wmo;
		public String callsign;
		public int climateDivisionCode;
		public int climateDivisionStateCode;
		public int climateDivisionStationCode;
		public String name;
		public String state;
		public String location;
		/**
		 * Holds a Position whose coordinates come from the LONGITUDE, LATITUDE and STATIONHEIGHT
		 * columns. getStationsInRegion casts it back to Position.
		 */
		public State position;
		public double groundHeight;
		public int barometer;
		public int timezone;

		/**
		 * Leaves every field at its "missing" marker: -1 for codes and index, -999 for heights and
		 * barometer, empty strings, and a default Position.
		 */
		protected Station() {
			wban = -1;
			wmo = "";
			callsign = "";
			climateDivisionCode = -1;
			climateDivisionStateCode = -1;
			climateDivisionStationCode = -1;
			name = "";
			state = "";
			location = "";
			position = new Position();
			groundHeight = -999;
			barometer = -999;
			timezone = 0;
			stationIndex = -1;
		}

		public Station(String dataline) throws METARDatalineFormatException {
			
			// The same defaults as the no-argument constructor, so any column left blank in the
			// line keeps its missing marker.
			wban = -1;
			wmo = "";
			callsign = "";
			climateDivisionCode = -1;
			climateDivisionStateCode = -1;
			climateDivisionStationCode = -1;
			name = "";
			state = "";
			location = "";
			position = new Position();
			groundHeight = -999.0;
			barometer = -999;
			timezone = 0;
			stationIndex = -1;
			
			// The pattern is a character class so '|' is matched literally; a bare "|" would be an
			// empty alternation and split between every character. The limit -1 keeps trailing
			// empty fields, so the array holds all the columns in Info.
			String[] parse = dataline.split("[|]", -1);
			// A blank WBAN column leaves wban at -1. Otherwise the trimmed text is parsed as an
			// int.
			if (parse[Info.WBAN.index].length() > 0)
				wban = Integer.valueOf(parse[Info.WBAN.index].trim());

			// Text columns are stored trimmed, and a blank column becomes an empty string.
			wmo = parse[Info.WMO.index].trim();
			callsign = parse[Info.CALLSIGN.index].trim();

			if (parse[Info.CLIMATEDIVISIONCODE.index].length() > 0)
				climateDivisionCode = Integer.valueOf(parse[Info.CLIMATEDIVISIONCODE.index].trim());

			if (parse[Info.CLIMATEDIVISIONSTATECODE.index].length() > 0)
				climateDivisionStateCode = Integer.valueOf(parse[Info.CLIMATEDIVISIONSTATECODE.index].trim());

			if (parse[Info.CLIMATEDIVISIONSTATIONCODE.index].length() > 0)
				climateDivisionStationCode = Integer.valueOf(parse[Info.CLIMATEDIVISIONSTATIONCODE.index]
						.trim());

			name = parse[Info.NAME.index].trim();
			state = parse[Info.STATE.index].trim();
			location = parse[Info.LOCATION.index].trim();

			// heights are given in feet and stored in meters
			if (parse[Info.LONGITUDE.index].length() > 0 && parse[Info.LATITUDE.index].length() > 0
					&& parse[Info.STATIONHEIGHT.index].length() > 0) {
				// Latitude comes before longitude in the file, but Position takes longitude first.
				// The third argument is the station height converted from feet to meters. If any
				// of the three columns is blank, the default Position from above is kept.
				position = new Position(Double.valueOf(parse[Info.LONGITUDE.index].trim()),
						Double.valueOf(parse[Info.LATITUDE.index].trim()), Double
								.valueOf(parse[Info.STATIONHEIGHT.index].trim())
								* Constant.Length.METER_PER_FOOT);
			}
			// Ground height is converted to meters separately from the position, so it can be
			// present even when the position is not.
			if (parse[Info.GROUNDHEIGHT.index].length() > 0) {
				groundHeight = Double.valueOf(parse[Info.GROUNDHEIGHT.index].trim())
						* Constant.Length.METER_PER_FOOT;
			}

			if (parse[Info.BAROMETER.index].length() > 0)
				barometer = Integer.valueOf(parse[Info.BAROMETER.index].trim());

			if (parse[Info.TIMEZONE.index].length() > 0)
				timezone = Integer.valueOf(parse[Info.TIMEZONE.index].trim());

			
		}

		public int getStationIndex() {
			return stationIndex;
		}

		public void setStationIndex(int stationIndex) {
			this.stationIndex = stationIndex;
		}

		public void read(DataInputStream in) throws IOException {

		}

		public void write(DataOutputStream out) throws IOException {

		}

		/**
		 * Builds a one-line summary of every parsed field, in column order, for log and console
		 * output.
		 */
		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("Station Information[");
			buf.append("WBAN:" + wban + ",");
			buf.append("WMO:" + wmo + ",");
			buf.append("Callsign:" + callsign + ",");
			buf.append("ClimateDivisionCode:" + climateDivisionCode + ",");
			buf.append("ClimateDivisionStateCode:" + climateDivisionStateCode + ",");
			buf.append("ClimateDivisionStationCode:" + climateDivisionStationCode + ",");
			buf.append("Name:" + name + ",");
			buf.append("State:" + state + ",");
			buf.append("Location:" + location + ",");
			buf.append("Position:" + position + ",");
			buf.append("GroundHeight:" + groundHeight + ",");
			buf.append("Barometer:" + barometer + ",");
			buf.append("Timezone:" + timezone + "]");
			return buf.toString();
		}
	}

	/**
	 * Month to the stations listed in that month's station file. List order is the file's line
	 * order and can differ from month to month. Months whose file yielded no stations have no
	 * entry.
	 */
	private ConcurrentHashMap<Time, Vector<Station>> info;
	/**
	 * One sensor per distinct WBAN, in the order each WBAN was first seen while walking the months
	 * from earliest to latest.
	 */
	private Vector<Sensor> stations;
	private SensorArray sensors;
	private File metarDir;
	private File databaseDir;
	private File databaseConfig;
	private File metarStationCfgFile;
	private File metarSensorArrayCfgFile;
	/**
	 * Month to existing file, one map per file kind. A month can appear in one map and not in
	 * another, because each file's presence is checked separately.
	 */
	private ConcurrentHashMap<Time, File> stationFiles;
	private ConcurrentHashMap<Time, File> hourlyFiles;
	private ConcurrentHashMap<Time, File> remarksFiles;
	/**
	 * Configured name patterns whose first six characters are a YYYYMM placeholder. That
	 * placeholder is replaced by the actual year and month when file names are built.
	 */
	private String stationFileStr;
	private String hourlyFileStr;
	private String remarksFileStr;

	private Time timeBegin;
	private Time timeEnd;
	/**
	 * Only the months, from TIME_BEGIN through TIME_END, whose station file exists. The same Time
	 * objects are the keys in stationFiles.
	 */
	private Time[] timeSpan;

	/**
	 * Set from LOGFILE in configure. The private log method needs it, so it cannot be called
	 * before LOGFILE is read.
	 */
	private Logger log;

	int dataReadProgress;

	/**
	 * Prepares the sensor network use
	 * 
	 * @param databaseConfig The configuration Filepath for the DatabaseConfig File
	 * @throws FileNotFoundException
	 * @throws MissingConfigurationParameterException
	 * @throws METARInitializationException
	 * @throws IOException
	 */
	public METARDatabase(String databaseConfig) throws MissingConfigurationParameterException,
			FileNotFoundException, METARInitializationException, IOException {
		// Must run first: the later steps use the directories, patterns, times and config file
		// paths it sets.
		configure(databaseConfig);
		info = new ConcurrentHashMap<Time, Vector<Station>>();

		// Builds timeSpan and the file maps, which readStationFiles and initializeNetwork iterate
		// over.
		stationTimeAndFileSetup();

		readStationFiles();

		// Needs info filled by readStationFiles, because sensors are created only for stations
		// that were parsed.
		initializeNetwork();
	}

	/**
	 * Retrieve the parameters from DatabaseConfig File
	 */
	private void configure(String databaseConfig) throws MissingConfigurationParameterException,
			FileNotFoundException {

		Configuration configuration = new Configuration(databaseConfig);
		Configuration.Status success;

		// Each key is looked up in turn. get reports SUCCESS or FAILURE and leaves the value
		// tokens in configuration.val_array.
		success = configuration.get("DATABASE_DRIVE");
		if (success == Configuration.Status.SUCCESS) {
			if (configuration.val_array.length != 1) {
				String temp = "ERROR - Config file - DATABASE_DRIVE field was not\n" + "        formed properly. Please use:\n"
						+ "        ...\n" + "        DATABASE_DRIVE ExampleDrive\n" + "        ...\n";
				new Logger().log(temp);
				throw new METARDatabaseDataDriveNotFoundException(temp);
			}

			// At this point databaseDir is only the drive root. It is later replaced by
			// DATABASE_DIR, which is resolved against it.
			databaseDir = new File(File_bu.getDriveLetter(configuration.val_array[0]));
		}

		// The FAILURE test comes first, so isDirectory is not called on a databaseDir that was
		// never set.
		if (success == Configuration.Status.FAILURE || !databaseDir.isDirectory()) {
			String temp = "ERROR - Could not find sensor DATABASE_DRIVE in config file\n"
					+ "        Use:\n" + "        ...\n" + "        DATABASE_DRIVE ExampleDrive\n"
					+ "        ...\n";
			// A new Logger is used here because the configured log file is not known until LOGFILE
			// is read.
			new Logger().log(temp);
			throw new METARDatabaseDataDriveNotFoundException(temp);
		}

		success = configuration.get("METAR_DIR");
		if (success == Configuration.Status.SUCCESS) {
			if (configuration.val_array.length == 0) {
				String temp = "ERROR - Config file - METAR_DIR field was not\n"
						+ "        formed properly. Please use:\n"
						+ "        ...\n"
						+ "        METAR_DIR Energy/Solar/Data/Ground Data/METAR/database\n"
						+ "        ...\n";
				new Logger().log(temp);
				throw new METARDatabaseDataDirectoryNotFoundException(temp);
			}

			// The value tokens are joined with single spaces, so directory names containing spaces
			// survive. For example, "Ground Data/METAR/database" given as two tokens is rebuilt as
			// one path.
			String dir = "";
			for (int i = 0; i < configuration.val_array.length; i++) {
				dir += configuration.val_array[i] + " ";
			}
			// METAR_DIR is relative to the drive, not to DATABASE_DIR. This path is also the base
			// for the two station and sensor-array config files read later.
			metarDir = new File(databaseDir, dir.trim());
		}

		if (success == Configuration.Status.FAILURE || !metarDir.isDirectory()) {
			String temp = "ERROR - Could not find sensor METAR_DIR in config file\n"
					+ "        Or it does not exist on the specifed drive.\n"
					+ "        Please double check.\n"
					+ "                Use:\n"
					+ "        ...\n"
					+ "        METAR_DIR Energy/Solar/Data/Ground Data/METAR/database\n"
					+ "        ...\n";
			new Logger().log(temp);
			throw new METARDatabaseDataDirectoryNotFoundException(temp);
		}

		success = configuration.get("DATABASE_DIR");
		if (success == Configuration.Status.SUCCESS) {
			if (configuration.val_array.length == 0) {
				String temp = "ERROR - Config file - DATABASE_DIR field was not\n"
						+ "        formed properly. Please use:\n"
						+ "        ...\n"
						+ "        DATABASE_DIR Energy/Solar/Data/Ground Data/METAR/database\n"
						+ "        ...\n";
				new Logger().log(temp);
				throw new METARDatabaseDataDirectoryNotFoundException(temp);
			}

			String dir = "";
			for (int i = 0; i < configuration.val_array.length; i++) {
				dir += configuration.val_array[i] + " ";
			}
			// Replaces the drive root with the database directory under it. Every monthly file,
			// station directory, metadata file and the log file are resolved from here on.
			databaseDir = new File(databaseDir, dir.trim());
		}

		if (success == Configuration.Status.FAILURE || !databaseDir.isDirectory()) {
			String temp = "ERROR - Could not find sensor DATABASE_DIR in config file\n"
					+ "        Or it does not exist on the specifed drive.\n"
					+ "        Please double check.\n"
					+ "                Use:\n"
					+ "        ...\n"
					+ "        DATABASE_DIR Energy/Solar/Data/Ground Data/METAR/database\n"
					+ "        ...\n";
			new Logger().log(temp);
			throw new METARDatabaseDataDirectoryNotFoundException(temp);
		}

		success = configuration.get("LOGFILE");
		if (success == Configuration.Status.SUCCESS) {
			if (configuration.val_array.length != 1) {
				String temp = "ERROR - Config file - LOGFILE field of SENSOR_INFORMATION was not\n"
						+ "        formed properly. Please use:\n"
						+ "        ...\n"
						+ "        LOGFILE mySensorLogfile.log\n" + "        ...\n";
				new Logger().log(temp);
				throw new METARDatabaseLogFileNotFoundException(temp);
			}

			// The log file sits in the final database directory. Only the first token is used, and
			// exactly one token is required.
			log = new Logger(new File(databaseDir, configuration.val_array[0]));
		}

		// Unlike the directory keys, no check is made that the log file exists.
		if (success == Configuration.Status.FAILURE) {
			String temp = "ERROR - Could not find sensor LOGFILE in config file\n"
					+ "        Use:\n" + "        ...\n" + "        LOGFILE mySensorLogfile.log\n"
					+ "        ...\n";
			new Logger().log(temp);
			throw new METARDatabaseLogFileNotFoundException(temp);
		}

		success = configuration.get("STATION_FILE");
		if (success == Configuration.Status.SUCCESS) {
			if (configuration.val_array.length < 1) {
				String temp = "ERROR - Config file - STATION_FILE field was not\n"
						+ "        formed properly. Please use:\n"
						+ "        ...\n"
						+ "        STATION_FILE YYYYMMstation.txt\n"
						+ "        ...\n";
				// From here on errors go to the configured log, because LOGFILE has already been
				// read.
				log(temp);
				throw new MissingConfigurationParameterException(temp);
			}

			// Only the first token is kept, and extra tokens are ignored. stationTimeAndFileSetup
			// drops the first six characters of this value, so it should begin with the YYYYMM
			// placeholder.
			stationFileStr = configuration.val_array[0];
		}
		if (success == Configuration.Status.FAILURE) {
			String temp = "ERROR - Could not find sensor STATION_FILE in config file\n"
					+ "        Use:\n"
					+ "        ...\n"
					+ "        STATION_FILE YYYYMMstation.txt\n" + "        ...\n";
			log(temp);
			throw new MissingConfigurationParameterException(temp);
		}

		success = configuration.get("HOURLY_FILE");
		if (success == Configuration.Status.SUCCESS) {
			if (configuration.val_array.length < 1) {
				String temp = "ERROR - Config file - HOURLY_FILE field was not\n"
						+ "        formed properly. Please use:\n"
						+ "        ...\n"
						+ "        HOURLY_FILE YYYYMMstation.txt\n"
						+ "        ...\n";
				log(temp);
				throw new MissingConfigurationParameterException(temp);
			}

			hourlyFileStr = configuration.val_array[0];
		}
		if (success == Configuration.Status.FAILURE) {
			String temp = "ERROR - Could not find sensor HOURLY_FILE in config file\n"
					+ "        Use:\n"
					+ "        ...\n"
					+ "        HOURLY_FILE YYYYMMstation.txt\n" + "        ...\n";
			log(temp);
			throw new MissingConfigurationParameterException(temp);
		}
		
		success = configuration.get("REMARKS_FILE");
		if (success == Configuration.Status.SUCCESS) {
			if (configuration.val_array.length < 1) {
				String temp = "ERROR - Config file - REMARKS_FILE field was not\n"
						+ "        formed properly. Please use:\n"
						+ "        ...\n"
						+ "        REMARKS_FILE YYYYMMstation.txt\n"
						+ "        ...\n";
				log(temp);
				throw new MissingConfigurationParameterException(temp);
			}

			remarksFileStr = configuration.val_array[0];
		}
		if (success == Configuration.Status.FAILURE) {
			String temp = "ERROR - Could not find sensor REMARKS_FILE in config file\n"
					+ "        Use:\n"
					+ "        ...\n"
					+ "        REMARKS_FILE YYYYMMstation.txt\n" + "        ...\n";
			log(temp);
			throw new MissingConfigurationParameterException(temp);
		}

		success = configuration.get("TIME_BEGIN");
		if (success == Configuration.Status.SUCCESS) {
			if (configuration.val_array.length < 1) {
				String temp = "\n"
						+ "   ERROR - Config file - TIME_BEGIN field of SENSOR_INFORMATION was not\n"
						+ "        formed properly. Please use:\n"
						+ "        ...\n"
						+ "        TIME_BEGIN 200706\n"
						+ "        ...\n";
				log(temp);
				throw new MissingConfigurationParameterException(temp);
			}

			// Time.YYYYMM turns a six-digit year-month token such as 200706 into the first month
			// of the range.
			timeBegin = Time.YYYYMM(configuration.val_array[0]);
		}

		if (success == Configuration.Status.FAILURE) {
			String temp = "ERROR - Could not find sensor TIME_BEGIN in config file\n"
					+ "        Use:\n"
					+ "        ...\n"
					+ "        TIME_BEGIN 200706\n" + "        ...\n";
			log(temp);
			throw new MissingConfigurationParameterException(temp);
		}

		success = configuration.get("TIME_END");
		if (success == Configuration.Status.SUCCESS) {
			if (configuration.val_array.length < 1) {
				String temp = "\n"
						+ "   ERROR - Config file - TIME_END field of SENSOR_INFORMATION was not\n"
						+ "        formed properly. Please use:\n"
						+ "        ...\n"
						+ "        TIME_END 200706\n"
						+ "        ...\n";

				log(temp);
				throw new MissingConfigurationParameterException(temp);
			}

			// The last month of the range, and it is included. If it is earlier than TIME_BEGIN,
			// no months are scanned and timeSpan ends up empty.
			timeEnd = Time.YYYYMM(configuration.val_array[0]);
		}

		if (success == Configuration.Status.FAILURE) {
			String temp = "ERROR - Could not find sensor TIME_END in config file\n"
					+ "        Use:\n"
					+ "        ...\n"
					+ "        TIME_END 200706\n" + "        ...\n";
			log(temp);
			throw new MissingConfigurationParameterException(temp);
		}

		success = configuration.get("METAR_STATION_CFG");
		if (success == Configuration.Status.SUCCESS) {
			if (configuration.val_array.length < 1) {
				String temp = "ERROR - Config file - METAR_STATION_CFG field was not\n"
						+ "        formed properly. Please use:\n"
						+ "        ...\n"
						+ "        METAR_STATION_CFG metar_station.cfg\n"
						+ "        ...\n";
				log(temp);
				throw new MissingConfigurationParameterException(temp);
			}

			// Resolved against metarDir, not databaseDir. Each METAR sensor is built from this
			// file.
			metarStationCfgFile = new File(metarDir, configuration.val_array[0]);
		}

		if (success == Configuration.Status.FAILURE) {
			String temp = "ERROR - Could not find sensor METAR_STATION_CFG in config file\n"
					+ "        Use:\n"
					+ "        ...\n"
					+ "        METAR_STATION_CFG metar_station.cfg\n" + "        ...\n";
			log(temp);
			throw new MissingConfigurationParameterException(temp);
		}

		success = configuration.get("METAR_SENSOR_ARRAY_CFG");
		if (success == Configuration.Status.SUCCESS) {
			if (configuration.val_array.length < 1) {
				String temp = "ERROR - Config file - METAR_SENSOR_ARRAY_CFG field was not\n"
						+ "        formed properly. Please use:\n"
						+ "        ...\n"
						+ "        METAR_SENSOR_ARRAY_CFG metar_station.cfg\n"
						+ "        ...\n";
				log(temp);
				throw new MissingConfigurationParameterException(temp);
			}

			// Also relative to metarDir. initializeNetwork passes this path to the SensorArray
			// constructor.
			metarSensorArrayCfgFile = new File(metarDir, configuration.val_array[0]);
		}

		if (success == Configuration.Status.FAILURE) {
			String temp = "ERROR - Could not find sensor METAR_SENSOR_ARRAY_CFG in config file\n"
					+ "        Use:\n"
					+ "        ...\n"
					+ "        METAR_SENSOR_ARRAY_CFG metar_station.cfg\n" + "        ...\n";
			log(temp);
			throw new MissingConfigurationParameterException(temp);
		}

	}

	private void stationTimeAndFileSetup() {
		// Works on a copy, so timeBegin itself is not changed by the month increments below.
		Time timeTemp = new Time(timeBegin);
		Vector<Time> timeVector = new Vector<Time>();
		stationFiles = new ConcurrentHashMap<Time, File>();
		hourlyFiles =  new ConcurrentHashMap<Time, File>();
		remarksFiles =  new ConcurrentHashMap<Time, File>();
		
		// Walks every month from begin to end inclusive, using the year then month comparison in
		// Time.compareTo.
		while (timeTemp.compareTo(timeEnd) <= 0) {
			Formatter stationFileFormatter = new Formatter();
			// The year and month are zero-padded and the pattern's first six characters are
			// replaced. For example, year 2008 month 3 with "YYYYMMstation.txt" gives
			// "200803station.txt".
			stationFileFormatter.format("%04d%02d%s", timeTemp.year, timeTemp.month,
					stationFileStr.substring(6));

			String stationFileName = stationFileFormatter.toString();
			Formatter hourlyFileFormatter = new Formatter();
			hourlyFileFormatter.format("%04d%02d%s", timeTemp.year, timeTemp.month,
					hourlyFileStr.substring(6));
			String hourlyFileName = hourlyFileFormatter.toString();
			Formatter remarksFileFormatter = new Formatter();
			remarksFileFormatter.format("%04d%02d%s", timeTemp.year, timeTemp.month,
					remarksFileStr.substring(6));
			String remarksFileName = remarksFileFormatter.toString();

			// All three names are resolved in databaseDir. A month counts only if the path is an
			// existing regular file.
			File stationTestFile = new File(databaseDir, stationFileName);
			File hourlyTestFile = new File(databaseDir, hourlyFileName);
			File remarksTestFile = new File(databaseDir, remarksFileName);
			
			if (stationTestFile.isFile()) {
				// Only months with a station file go into timeSpan. The same Time object becomes
				// the stationFiles key, so the timeSpan entries are the map's own keys.
				timeVector.add(new Time(timeTemp));
				stationFiles.put(timeVector.lastElement(), stationTestFile);
			}
			if (hourlyTestFile.isFile()) {
				// Each map gets its own Time copy, so later changes to timeTemp cannot alter
				// stored keys.
				hourlyFiles.put(new Time(timeTemp), hourlyTestFile);
			}
			if (remarksTestFile.isFile()) {
				remarksFiles.put(new Time(timeTemp), remarksTestFile);
			}

			// increment date
			if (timeTemp.month == 12) {
				// December rolls over to January of the next year. For example, 200712 is followed
				// by 200801.
				timeTemp.year++;
				timeTemp.month = 1;
			} else {
				timeTemp.month++;
			}
		}

		// Fixes the month list in ascending order. Every later loop over months follows this
		// order.
		timeSpan = new Time[timeVector.size()];
		timeVector.toArray(timeSpan);
	}

	private void readStationFiles() throws FileNotFoundException {
		for (Time curTime : timeSpan) {
			try {
				// An I/O error for one month is printed and that month is skipped. It then has no
				// entry in info, while the other months still load.
				readStationFile(curTime, stationFiles.get(curTime));
			} catch (IOException e) {
				Print.println(e, System.err);
				e.printStackTrace();
			}
		}

	}

	private void readStationFile(Time time, File stationFile) throws FileNotFoundException,
			IOException {

		// Every month's file is read the same way. The first line is a header and is discarded
		// before parsing.
		BufferedReader br = new BufferedReader(new FileReader(stationFile));
		// skip the header line
		br.readLine();
		String line = "";
		Vector<Station> vec = new Vector<Station>();
		try {
			// Each following line becomes one Station. The lines are kept in file order, which
			// sets the per-month list positions used by get(Time, int).
			while ((line = br.readLine()) != null) {
				try {
					// A line that fails with METARDatalineFormatException is reported to stderr
					// and the log, then skipped, and reading goes on with the next line.
					vec.add(new Station(line));
				} catch (Station.METARDatalineFormatException e) {
					String temp = "\n" + "Error reading the following line\n" + line + "\n\n";
					System.err.println(temp);
					Print.println(e, System.err);
					e.printStackTrace();
					log(temp);

				}
			}
		} catch (IOException e) {
			// line still holds the last line read successfully, or the empty string if the failure
			// came on the first data line.
			String temp = "\n" + "Error reading the following line\n" + line + "\n\n";
			System.err.println(temp);
			Print.println(e, System.err);
			e.printStackTrace();
			log(temp);
		}

		// A month with no parsed stations gets no entry, so info.get returns null for that month.
		if (vec.size() > 0)
			info.put(time, vec);
	}

	/**
	 * Gets the metadata file of the specified Station.
	 * 
	 * @param station
	 */
	private File getMetaFile(Station station) {
		// The WBAN is zero-padded to five digits. For example, WBAN 3131 maps to
		// "03131/METAR_03131.meta" under databaseDir.
		Formatter formatter = new Formatter();
		formatter.format("%05d", station.wban);
		return new File(getStationDirectory(station), "METAR_" + formatter.toString() + ".meta");
	}

	/**
	 * Gets the specific station directory for the specified Station.
	 * 
	 * @param station
	 */

	private File getStationDirectory(Station station) {
		Formatter formatter = new Formatter();
		// One directory per station under databaseDir, named by the same five-digit WBAN as its
		// metadata file.
		formatter.format("%05d", station.wban);
		return new File(databaseDir, formatter.toString());
	}

	private void initializeNetwork() throws METARInitializationException,
			MissingConfigurationParameterException, IOException {

		// The array is built from the sensor-array config file. Each new sensor is registered with
		// it together with its metadata file.
		sensors = new SensorArray(metarSensorArrayCfgFile.getPath());
		stations = new Vector<Sensor>();

		// initalize sensors,
		// write metadata,
		// setup directories for each station
		Vector<Integer> stationWBANs = new Vector<Integer>();
		// Months are visited in ascending order, so a station's sensor is named and placed from
		// the earliest month that lists it.
		for (Time time : timeSpan) {
			Vector<Station> stationVector = info.get(time);

			// Skips months with no entry in info: those whose file failed to read or had no valid
			// lines.
			if (stationVector != null) {
				File hourlyFile = hourlyFiles.get(time);
			
				// A month with station data but no hourly file stops construction with this
				// runtime exception, so every listed month must have its hourly file present.
				if (hourlyFile == null) {
					throw new METARHourlyDataFileNotFoundException(
							"Please download " + time + " hourly to continue.");
				}
				
				
				
				dataReadProgress = 0;
				for (int i = 0; i < stationVector.size(); i++) {
					try {
						// stationWBANs holds boxed ints, and contains compares them by value. A
						// WBAN seen in an earlier month reuses its existing sensor instead of
						// creating a second one.
						if (!stationWBANs.contains(stationVector.get(i).wban)) {
							// Create sensor
							Sensor s = new METAR(stationVector.get(i).wban, this, metarStationCfgFile.getPath());
							set(s, stationVector.get(i));
							// The sensor's data directory is its five-digit WBAN directory, the
							// same one that holds its metadata file.
							s.setDataDirectory(getStationDirectory(stationVector.get(i)).getPath());

							// register with array
							sensors.register(s, getMetaFile(stationVector.get(i)));
							// add to local vector
							stations.add(s);
							
							stationWBANs.add(stationVector.get(i).wban);
							
						}
						// Runs for every station line, new or not, so each sensor collects the
						// hourly file of each month it is listed in.
						getByWBAN(stationVector.get(i).wban).addRawDataFile(hourlyFile);

						// Records the current last position in stations. For a WBAN seen for the
						// first time, this is the sensor just added.
						stationVector.get(i).setStationIndex(stations.size() - 1);

						
					} catch (IOException e) {
						// A failure for one station is printed and logged, and the loop moves on
						// to the next station in the same month.
						Print.println(e, System.err);
						e.printStackTrace();
						log(e.getMessage());
					} catch (Exception e) {
						Print.println(e, System.err);
						e.printStackTrace();
						log(e.getMessage());
					}
				}
			}
		}
		
		// Writes the array's metadata once, after every month has been processed.
		sensors.saveMetadata();
	}

	private void set(Sensor sensor, Station info) {
		((METAR) sensor).setId(info.wban);
		sensor.setName(info.name);
		sensor.setState(info.position);

	}

	/**
	 * Ingests the raw data of the listed WBANs only.
	 */
	@SuppressWarnings("deprecation")
	private void processRawData() {
		
		// Fixed list of WBANs to ingest. Sensors whose IDs are not in it are left alone.
		int wbans[] = {3131,3177,3178,23188,53120,53121,53143,93107,93112,93115};
		// For each sensor, checks its ID against the list with a linear scan, ingests it on a
		// match, then saves the array metadata once at the end.
		for (Sensor s : stations) {
			boolean listed = false;
			for (int i : wbans)
				if (s.getID() == i) {
					listed = true;
					break;
				}
			if (listed) {
				System.out.println("Reading raw data for WBAN " + s.getID());
				s.ingestRawData();
			}
		}
		sensors.saveMetadata();
	}
	
	/**
	 * Logs to the configured log file
	 * 
	 * @param message
	 */
	private void log(String message) {
		log.log(message);
	}

	/**
	 * Gets the sensor by the provided index.
	 * 
	 * @param i
	 */
	public Sensor get(int i) {
		// The index is the sensor's position in stations, which follows first-seen WBAN order, not
		// the order inside any month's file.
		return stations.get(i);
	}

	/**
	 * Gets the sensor with the provided WBAN, or null if there is none.
	 * 
	 * @param index
	 */
	public Sensor getByWBAN(int index) {
		// Linear scan by ID. It returns the first sensor whose ID equals the given WBAN, or null
		// if none does.
		for(Sensor x : stations) {
			if (x.getID() == index)
				return x;
		}
		return null;
	}

	/**
	 * Gets the Station data by the provided index.
	 * 
	 * @param time
	 * @param index
	 */
	public Station get(Time time, int index) {
		// The index is a line position within that month's file, so the same index can refer to
		// different stations in different months.
		return info.get(time).get(index);
	}

	/**
	 * Gets the first Station data with the WBAN of the provided sensor.
	 * 
	 * @param station
	 */
	public Station get(Sensor station) {
		// Months are scanned from earliest to latest, so this returns the earliest month's record
		// for the sensor's WBAN.
		for (Time time : timeSpan) {
			for (Station s : info.get(time)) {
				if (station.getID() == s.wban)
					return s;
			}
		}
		return null;
	}

	/**
	 * Gets time span of Database
	 */

	public Time[] getTimeSpan() {
		return timeSpan;
	}

	/**
	 * Get Stations in a certain region, by WBAN
	 * 
	 * @param time
	 * @param westLongitude
	 * @param eastLongitude
	 * @param northLatitude
	 * @param southLatitude
	 */
	public int[] getStationsInRegion(Time time, double westLongitude, double eastLongitude,
			double northLatitude, double southLatitude) {

		Vector<Integer> cUSWBANS = new Vector<Integer>();
		// When the west edge is greater than the east edge, the box crosses the ±180° meridian.
		// The east edge is then moved up by 360 so one interval covers the box.
		boolean wrap = false;

		// region crosses the date line
		if (westLongitude > eastLongitude) {
			wrap = true;
			eastLongitude += 360;
		}

		Vector<Station> info = this.info.get(time);
		for (int id = 0; id < info.size(); id++) {
			// Only the longitude and latitude are read. The height in the Position plays no part.
			double sLong = ((Position) info.get(id).position).longitude;
			double sLat = ((Position) info.get(id).position).latitude;

			// In the wrapped case, negative longitudes are shifted up too. For example, with west
			// 170 and east -170 (now 190), a station at -175 becomes 185 and lies inside.
			if (wrap && sLong < 0)
				sLong += 360;

			// All four bounds are strict, so a station exactly on an edge is left out. It is
			// tested against the north and south latitude bounds as well.
			if (westLongitude < sLong && sLong < eastLongitude) {
				if (northLatitude > sLat && sLat > southLatitude) {
					cUSWBANS.add(info.get(id).wban);
				}
			}
		}

		// Copies the matched WBANs into an int array, in the order the stations appear in that
		// month's list.
		int arr[] = new int[cUSWBANS.size()];

		for (int i = 0; i < cUSWBANS.size(); i++)
			arr[i] = cUSWBANS.get(i);

		return arr;
	}

	/**
	 * Gets the total number of sensors interacting with this sensor network
	 */
	public int size() {
		// Counts distinct WBANs over all loaded months, not the stations listed in any single
		// month.
		return stations.size();
	}

	/**
	 * Gets the number of stations listed for the given time
	 */
	public int size(Time time) {
		// The number of stations parsed from that month's file, including any whose WBAN also
		// appears in other months.
		return info.get(time).size();
	}

	/**
	 * Ingests the raw data of the listed WBANs only.
	 */
	@SuppressWarnings("deprecation")
public void processRawData(int wbans[]) {
		// Same selection as the private variant, but the caller supplies the WBANs. Each sensor is
		// ingested at most once, even if its WBAN is listed twice.
		for (Sensor s : stations) {
			boolean listed = false;
			for (int i : wbans)
				if (s.getID() == i) {
					listed = true;
					break;
				}
			if (listed) {
				System.out.println("Reading raw data for WBAN " + s.getID());
				s.ingestRawData();
			}
		}
		// Saves the array metadata after all selected sensors have been ingested, so ingestion
		// changes are written in one pass.
		sensors.saveMetadata();
	}

	public void read(DataInputStream in) throws IOException {
		
	}

	public void write(DataOutputStream out) throws IOException {
		
	}

}
