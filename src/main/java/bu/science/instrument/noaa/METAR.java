/*
 * Reads hourly surface-observation records for one station, chosen by its WBAN number, from a
 * comma-separated raw file into a DataPackage, one row per record. readRawData skips the first
 * line and scans to the first line whose first five characters equal the zero-padded WBAN. From
 * there it parses each line with METARReport until the prefix changes or input ends. METARReport
 * splits a record by the column positions the Fields enum gives and converts numeric columns,
 * using -99999 for values that do not parse. Writing raw data does nothing.
 */
package bu.science.instrument.noaa;

import bu.io.sensor.DataPackage;
import bu.io.sensor.PointSensor;
import bu.io.sensor.Sensor;
import bu.util.Print;
import bu.util.Time;
import bu.util.config.Configuration;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Formatter;
import java.util.Vector;

public class METAR extends PointSensor {

	private static final long serialVersionUID = 1L;

	// ------------------------------------------------------------------------
	// ------------------------------------------------------------------------
	// CLASS VARIABLES
	// ------------------------------------------------------------------------
	// ------------------------------------------------------------------------

	private static enum Fields {

		/**
		 * Each constant's ordinal is its column position in a raw record, so the declaration order
		 * must match the file's column order; for example, DATE is column 1 and TIME is column 2,
		 * with 44 columns numbered 0 to 43.
		 */
		WBAN("WBAN"),
		DATE("Date"),
		TIME("Time"),
		STATIONTYPE("StationType"),
		SKYCONDITION("SkyCondition"),
		SKYCONDITIONFLAG("SkyConditionFlag"),
		VISIBILITY("Visibility"),
		VISIBILITYFLAG("VisibilityFlag"),
		WEATHERTYPE("WeatherType"),
		WEATHERTYPEFLAG("WeatherTypeFlag"),
		DRYBULBFARENHEIT("DryBulbFarenheit"),
		DRYBULBFARENHEITFLAG("DryBulbFarenheitFlag"),
		DRYBULBCELSIUS("DryBulbCelsius"),
		DRYBULBCELSIUSFLAG("DryBulbCelsiusFlag"),
		WETBULBFARENHEIT("WetBulbFarenheit"),
		WETBULBFARENHEITFLAG("WetBulbFarenheitFlag"),
		WETBULBCELSIUS("WetBulbCelsius"),
		WETBULBCELSIUSFLAG("WetBulbCelsiusFlag"),
		DEWPOINTFARENHEIT("DewPointFarenheit"),
		DEWPOINTFARENHEITFLAG("DewPointFarenheitFlag"),
		DEWPOINTCELSIUS("DewPointCelsius"),
		DEWPOINTCELSIUSFLAG("DewPointCelsiusFlag"),
		RELATIVEHUMIDITY("RelativeHumidity"),
		RELATIVEHUMIDITYFLAG("RelativeHumidityFlag"),
		WINDSPEED("WindSpeed"),
		WINDSPEEDFLAG("WindSpeedFlag"),
		WINDDIRECTION("WindDirection"),
		WINDDIRECTIONFLAG("WindDirectionFlag"),
		VALUEFORWINDCHARACTER("ValueForWindCharacter"),
		VALUEFORWINDCHARACTERFLAG("ValueForWindCharacterFlag"),
		STATIONPRESSURE("StationPressure"),
		STATIONPRESSUREFLAG("StationPressureFlag"),
		PRESSURETENDENCY("PressureTendency"),
		PRESSURETENDENCYFLAG("PressureTendencyFlag"),
		PRESSURECHANGE("PressureChange"),
		PRESSURECHANGEFLAG("PressureChangeFlag"),
		SEALEVELPRESSURE("SeaLevelPressure"),
		SEALEVELPRESSUREFLAG("SeaLevelPressureFlag"),
		RECORDTYPE("RecordType"),
		RECORDTYPEFLAG("RecordTypeFlag"),
		HOURLYPRECIP("HourlyPrecip"),
		HOURLYPRECIPFLAG("HourlyPrecipFlag"),
		ALTIMETER("Altimeter"),
		ALTIMETERFLAG("AltimeterFlag");

		private String datafield;
		/**
		 * Holds the same value as ordinal(), giving METARReport a column index for each field.
		 */
		private int index;

		Fields(String datafield) {
			this.datafield = datafield;
			this.index = ordinal();
		}

		/**
		 * Matches either the file's column label or the constant's own name, so "DryBulbCelsius"
		 * and "DRYBULBCELSIUS" both give DRYBULBCELSIUS; returns null when nothing matches.
		 */
		public static Fields get(String name) {
			for (Fields e : Fields.values())
				if (name.equals(e.datafield) || name.equals(e.toString()))
					return (e);

			return (null);
		}

		/**
		 * Does a linear search by ordinal and returns null for any i outside 0 to 43.
		 */
		public static Fields get(int i) {
			for (Fields e : Fields.values())
				if (e.ordinal() == i)
					return (e);

			return (null);
		}
	};

	// ----------------------------------------------------------------------------------------------------------------------
	// reading in from METAR database
	// ----------------------------------------------------------------------------------------------------------------------

	private int wban;
	private METARDatabase db;

	public METAR(int WBAN, METARDatabase db, String configurationFileName) throws Sensor.SensorConfigurationException,
			FileNotFoundException, Exception {

		super(new Configuration(configurationFileName));
		this.wban = WBAN;
		this.db = db;

	}

	public static class METARReport {

		/**
		 * Holds the parsed columns in file order, with date and time merged into one entry, so it
		 * has 43 entries rather than 44.
		 */
		public Vector data;

		public METARReport(String record) {

			// The limit -1 keeps trailing empty columns, so every indexed read below has its entry.
			String[] list = record.split("[,]", -1);
			data = new Vector();

			data.add(iVal(list[Fields.WBAN.index]));
			// Merges the Date and Time columns into one Time entry, which shifts every later entry
			// down by one; for example, StationType is column 3 in the record but entry 2 here.
			data.add(Time.YYYYMMDD_HHMM(list[Fields.DATE.index], list[Fields.TIME.index]));
			data.add(iVal(list[Fields.STATIONTYPE.index]));
			data.add(list[Fields.SKYCONDITION.index]);
			data.add(list[Fields.SKYCONDITIONFLAG.index]);
			data.add(dVal(list[Fields.VISIBILITY.index]));
			data.add(list[Fields.VISIBILITYFLAG.index]);
			data.add(list[Fields.WEATHERTYPE.index]);
			data.add(list[Fields.WEATHERTYPEFLAG.index]);
			data.add(iVal(list[Fields.DRYBULBFARENHEIT.index]));
			data.add(list[Fields.DRYBULBFARENHEITFLAG.index]);
			data.add(dVal(list[Fields.DRYBULBCELSIUS.index]));
			data.add(list[Fields.DRYBULBCELSIUSFLAG.index]);
			data.add(iVal(list[Fields.WETBULBFARENHEIT.index]));
			data.add(list[Fields.WETBULBFARENHEITFLAG.index]);
			data.add(dVal(list[Fields.WETBULBCELSIUS.index]));
			data.add(list[Fields.WETBULBCELSIUSFLAG.index]);
			data.add(iVal(list[Fields.DEWPOINTFARENHEIT.index]));
			data.add(list[Fields.DEWPOINTFARENHEITFLAG.index]);
			data.add(dVal(list[Fields.DEWPOINTCELSIUS.index]));
			data.add(list[Fields.DEWPOINTCELSIUSFLAG.index]);
			data.add(iVal(list[Fields.RELATIVEHUMIDITY.index]));
			data.add(list[Fields.RELATIVEHUMIDITYFLAG.index]);
			data.add(iVal(list[Fields.WINDSPEED.index]));
			data.add(list[Fields.WINDSPEEDFLAG.index]);
			data.add(iVal(list[Fields.WINDDIRECTION.index]));
			data.add(list[Fields.WINDDIRECTIONFLAG.index]);
			data.add(list[Fields.VALUEFORWINDCHARACTER.index]);
			data.add(list[Fields.VALUEFORWINDCHARACTERFLAG.index]);
			data.add(dVal(list[Fields.STATIONPRESSURE.index]));
			data.add(list[Fields.STATIONPRESSUREFLAG.index]);
			data.add(list[Fields.PRESSURETENDENCY.index]);
			data.add(list[Fields.PRESSURETENDENCYFLAG.index]);
			data.add(list[Fields.PRESSURECHANGE.index]);
			data.add(list[Fields.PRESSURECHANGEFLAG.index]);
			data.add(dVal(list[Fields.SEALEVELPRESSURE.index]));
			data.add(list[Fields.SEALEVELPRESSUREFLAG.index]);
			data.add(list[Fields.RECORDTYPE.index]);
			data.add(list[Fields.RECORDTYPEFLAG.index]);
			data.add(dVal(list[Fields.HOURLYPRECIP.index]));
			data.add(list[Fields.HOURLYPRECIPFLAG.index]);
			data.add(dVal(list[Fields.ALTIMETER.index]));
			data.add(list[Fields.ALTIMETERFLAG.index]);

		}

		/**
		 * Trims before parsing; a blank, non-numeric or null value yields -99999.
		 */
		public Integer iVal(String val) {
			try {
				return (Integer.valueOf(val.trim()));
			} catch (Exception e) {
				return (-99999);
			}
		}

		/**
		 * Parses the value untrimmed; any failure, such as an empty column, yields -99999.0.
		 */
		public Double dVal(String val) {
			try {
				return (Double.valueOf(val));
			} catch (Exception e) {
				return (-99999.);
			}
		}

	}

	@Override
	protected DataPackage readRawData(InputStream inputStream) {
		DataPackage dp = getNewDataPackage();

		METARReport r = null;
		// Pads the station number to five digits, so 3017 becomes "03017", which matches the
		// five-character prefix of each record.
		String wbanString = new Formatter().format("%05d", wban).toString();
		int lineCount = 0;
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream), 8096);

		try {
			System.out.println("Parsing raw data file for WBAN " + wbanString);
			// Skip first line
			String line = bufferedReader.readLine();
			// Read until the first line for this WBAN is found
			while ((line = bufferedReader.readLine()) != null && !wbanString.equals(line.substring(0, 5)));

			// A null line here means input ended without any record for this station, so the
			// method returns null rather than an empty package.
			if (line == null) {
				System.out.println("WBAN " + wbanString + " not found in this file.");
				return null;
			}

			lineCount = 0;
			// Starts with the line that ended the search, so the first matching record is parsed
			// and not skipped.
			do {				
				
				// Stops at the first record of another station, so only the first contiguous block
				// for this WBAN is read.
				if (!wbanString.equals(line.substring(0, 5)))
					break;

				r = new METARReport(line);
				int i = 0;
				// Each entry of r.data becomes one column of row lineCount, in data order.
				for (Object o : r.data)
					dp.data.add(lineCount, i++, o);
				
				lineCount++;

			} while ((line = bufferedReader.readLine()) != null);
		} catch (Exception e) {
			// Any exception also ends reading, including a line shorter than five characters
			// failing substring; the rows already added stay in dp, which is still returned.
			Print.println(e, System.err);
			e.printStackTrace();
		}

		// r is non-null only if at least one record was parsed, so the summary prints only then.
		if (r != null)
			System.out.println("Read " + lineCount + " lines from raw data file, with " + dp.data.numRows() + " successfully added to databuffer.");
						
		return dp;
	}

	@Override
	protected void writeRawData(OutputStream outputStream, DataPackage dataPackagePacket) {
		// TODO: not implemented
	}

	/**
	 * Exposes the inherited setID to code in the same package.
	 */
	void setId(long id) {
		super.setID(id);
	}

}
