/*
 * Builds a CIMIS network on a temporary drive. It writes a sensor configuration with station and
 * time columns plus a flag and value pair per field, an array configuration, a station list and
 * one hourly raw file for station 2. network() sets the folders and files before it reads the
 * stations and initializes the network. The tests check station data, parsed rows, region queries
 * across the date line, the saved network file and the quality flags.
 */
package bu.science.instrument.cimis;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bu.TestData;
import bu.io.sensor.SensorDataBuffer;
import bu.science.geography.Position;
import bu.util.Time;

class CIMISTest
{
	@TempDir Path dir;

	@AfterEach
	void undrive()
	{
		// Cleared after each test so the drive property never reaches other tests.
		System.clearProperty("bu.mnt");
	}

	private CIMIS_Network network() throws Exception
	{
		Path drive = TestData.drive(dir.resolve("mnt"), "CIMISDRIVE");
		Path cimis = Files.createDirectories(drive.resolve("cimis"));
		// raw/002 holds station 2's files; raw/080 stays empty, so station 80 gets no sensor.
		Path raw = Files.createDirectories(dir.resolve("raw/002"));
		Files.createDirectories(dir.resolve("raw/080"));
		// Ten fields give 22 columns, with field i's flag in column 2+2i and its value in column
		// 3+2i. So SOLAR is 7 with its flag in 8, AIRTEMP 11, RH 13 and SOILTEMP 21.
		String[] fields = { "ETO", "PRECIP", "SOLAR", "VAPOR", "AIRTEMP", "RH", "DEWPOINT", "WINDSPEED", "WINDDIR", "SOILTEMP" };
		String[][] columns = new String[2 + 2 * fields.length][];
		columns[0] = new String[] { "STATION", "none", "I" };
		columns[1] = new String[] { "TIME", "none", "T" };
		for (int i = 0; i < fields.length; i++)
		{
			columns[2 + 2 * i] = new String[] { "QC_" + fields[i], "none", "S" };
			columns[3 + 2 * i] = new String[] { fields[i], "none", "D" };
		}
		Path sensorCfg = TestData.sensorConfig(dir.resolve("cimis_station.cfg"), "cimis", "CIMISDRIVE", "cimis", columns);
		Path arrayCfg = dir.resolve("cimis_array.cfg");
		Files.writeString(arrayCfg, "DATABASE_DRIVE CIMISDRIVE\nDATABASE_DIR cimis\nSENSOR_ARRAY_FILE cimis.dat\n");
		Path stations = dir.resolve("stations.csv");
		Files.writeString(stations, String.join("\n", "# CIMIS stations", "Stn#,Name,City,County,Lat,Lon,Elev,Start,End",
				"2,Five Points,Fresno,Fresno,36.3302,-120.1152,100,12/04/87,05/01/12",
				"80,Fresno State,Fresno,Fresno,36.8202,-119.7414,340,06/01/88,05/01/12") + "\n");
		// the second row has an empty air temperature, and every row an empty soil temperature
		Files.writeString(raw.resolve("2021.csv"), String.join("\n",
				"2,3/20/2021,1000,79, ,0.10, ,0.00, ,250, ,1.2, ,15.0, ,60, ,7.5, ,2.1, ,270, ,",
				"2,3/20/2021,1100,79, ,0.20, ,0.00, ,450,R,1.3, , , ,55, ,7.0, ,2.5, ,280, ,",
				// a line that doesn't parse is skipped, and the next one read
				"2,3/20/2021,12x0,79, ,0.30, ,0.00, ,600, ,1.4, ,16.0, ,50, ,7.0, ,2.0, ,290, ,",
				"2,3/20/2021,1300,79, ,0.40, ,0.00, ,650, ,1.5, ,17.0, ,45, ,6.5, ,1.9, ,300, ,") + "\n");
		CIMIS_Network net = new CIMIS_Network(dir.resolve("network.dat").toFile());
		net.setRawDataDirectoy(dir.resolve("raw").toFile());
		net.setCimisDataDirectory(cimis.toFile());
		net.setSensorConfigFile(sensorCfg.toFile());
		net.setSensorArrayConfigFile(arrayCfg.toFile());
		net.readStationFile(stations.toFile());
		net.initializeNetwork();
		return net;
	}

	@Test
	void networkLoadsStationsAndHourlyRows() throws Exception
	{
		CIMIS_Network net = network();
		assertEquals(2, net.sizeInfo());
		assertEquals(1, net.size());
		CIMIS_Network.StationInformation five = net.getInfo(0);
		assertEquals("Five Points", five.name);
		assertEquals(-120.1152, ((Position) five.position).longitude, 1e-9);
		SensorDataBuffer rows = net.get(0).get(new Time(new double[] { 2021, 3, 20, 11, 0, 0 }));
		// In the 11:00 row SOLAR is 450 with flag R. The empty air and soil temperatures read as
		// -999.0, and RH is 55.
		assertEquals(450.0, rows.get(0, 7));
		assertEquals("R", rows.get(0, 8));
		assertEquals(-999.0, rows.get(0, 11));
		assertEquals(55.0, rows.get(0, 13));
		assertEquals(-999.0, rows.get(0, 21));
		// The rows are 10:00, 11:00 and 13:00; the 12x0 line is skipped.
		assertEquals(3, net.get(0).size());
		assertEquals(650.0, net.get(0).get(new Time(new double[] { 2021, 3, 20, 13, 0, 0 })).get(0, 7));
		// Five Points, at -120.1152 and 36.33, falls inside; Fresno State, at -119.74, falls
		// outside the first box and has no sensor in the second.
		assertArrayEquals(new int[] { 0 }, net.getStationsInRegion(-121, -120, 37, 36));
		// Fresno State has no raw files, so no sensor
		assertArrayEquals(new int[] { 0 }, net.getStationsInRegion(-121, -119, 37, 36));

		// the network file keeps the stations
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(dir.resolve("network.dat").toFile())))
		{
			net.write(out);
		}
		// Reading the written file back restores both stations, Fresno State included.
		CIMIS_Network back = new CIMIS_Network(dir.resolve("network.dat").toFile());
		assertEquals(2, back.sizeInfo());
		assertEquals("Fresno State", back.getInfo(1).name);
	}

	@Test
	void regionAcrossTheDateLine() throws Exception
	{
		CIMIS_Network net = new CIMIS_Network(dir.resolve("none.dat").toFile());
		Path stations = dir.resolve("pacific.csv");
		Files.writeString(stations, "1,East,a,b,10.0,179.5,0,01/01/90,01/01/91\n2,West,a,b,10.0,-179.5,0,01/01/90,01/01/91\n"
				+ "3,Far,a,b,10.0,100.0,0,01/01/90,01/01/91\n");
		net.readStationFile(stations.toFile());
		// initializeNetwork is not called here, so each station is given its index by hand.
		for (int i = 0; i < 3; i++)
			net.getInfo(i).setStationIndex(i);
		// West 179 and east -179 cross the date line, so 179.5 and -179.5 fall inside and 100.0
		// does not; latitude 10 lies between 9 and 11.
		assertArrayEquals(new int[] { 0, 1 }, net.getStationsInRegion(179, -179, 11, 9));
	}

	@Test
	void qualityFlags()
	{
		assertTrue(CIMIS_Station.isUsableData("*"));
		assertTrue(CIMIS_Station.isUsableData("N/A") == false);
		assertFalse(CIMIS_Station.isUsableData("M"));
		assertFalse(CIMIS_Station.isUsableData("?"));
	}
}
