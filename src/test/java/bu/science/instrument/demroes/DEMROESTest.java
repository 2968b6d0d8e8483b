/*
 * Tests the DEMROES station readers on two inputs: a logger file with four header lines, and a
 * headerless _mat CSV. It checks column lookup, date vectors, value filtering, time matching,
 * date-range trimming and the skipping of bad lines. The same logger text is also served once over
 * HTTP for the whole class, so readNet can fetch it through the bu.demroes.url property set in
 * serve().
 */
package bu.science.instrument.demroes;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class DEMROESTest
{
	@TempDir Path dir;

	private static HttpServer server;

	/** The live files on 127.0.0.1, set before a station type reads its address. */
	@BeforeAll
	static void serve() throws Exception
	{
		// Port 0 lets the system pick a free port; the real port is read back from getAddress() to
		// build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The body is built once, so every request to /BMSB.dat gets the same bytes, and the
		// length sent in the header matches what is written.
		byte[] body = loggerFile().getBytes();
		server.createContext("/BMSB.dat", ex -> {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		System.setProperty("bu.demroes.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@AfterAll
	static void stop()
	{
		server.stop(0);
	}

	/** A line of time and values base+1 .. base+20. */
	private static String row(String time, int base)
	{
		// row("t", 100) gives "t" in quotes followed by 101,102,...,120, so a column's value tells
		// both its row base and its position.
		StringBuilder s = new StringBuilder("\"" + time + "\"");
		for (int i = 1; i <= 20; i++)
			s.append(",").append(base + i);
		return s.toString();
	}

	private static String loggerFile()
	{
		// Four header lines, then rows at bases 0, 100 and 200; the third row falls on the next
		// day, which the matching and range checks below depend on.
		return String.join("\n", "TOA5,BMSB", "TIMESTAMP,RECORD,...", "TS,RN,...", ",,Avg", row("2011-04-23 12:30:00", 0),
				row("2011-04-23 12:40:00", 100), row("2011-04-24 12:30:00", 200)) + "\n";
	}

	@Test
	void loggerFilesFilterAndAlign() throws Exception
	{
		Path f = dir.resolve("bmsb.dat");
		Files.writeString(f, loggerFile());
		DEMROESStation s = new CampbellData("BMSB");
		s.readFile(f.toString());
		assertEquals(3, s.data.size());
		// Air_Temp_Avg reads the third value after the time, so row 1, whose base is 100, gives
		// 103.
		assertEquals(103.0, s.get(Bmsb.Air_Temp_Avg)[1]);
		assertEquals(203.0, s.get(Bmsb.Air_Temp_Avg, 2));
		assertArrayEquals(new Double[] { 2011.0, 4.0, 23.0, 12.0, 40.0, 0.0 }, s.getDateVector()[1]);
		// Against the values 3, 103 and 203, the threshold 100 with the flag true leaves two rows.
		assertEquals(2, s.removeData(Bmsb.Air_Temp_Avg, 100, true).data.size());

		// a _mat file: no header, the time, then one value a column
		Path m = dir.resolve("bmsb_mat.csv");
		Files.writeString(m, row("2011-04-23 12:40:00", 1000) + "\n" + row("2011-04-24 12:30:00", 2000) + "\n");
		DEMROESStation mat = new DEMROESStation("BMSB_mat");
		mat.readFile(m.toString());
		// T107_C_Avg reads the second value after the time: base 1000 gives 1002 and base 2000
		// gives 2002.
		assertEquals(1002.0, mat.get(Bmsb_mat.T107_C_Avg)[0]);
		assertEquals(2002.0, mat.get(Bmsb_mat.T107_C_Avg, 1));
		assertEquals(1, mat.removeData(Bmsb_mat.T107_C_Avg, 1500, false).data.size());
		assertEquals(Bmsb_mat.time, StationID.BMSB_MAT.station());

		// Only the 12:40 row and the next-day row appear in both inputs, so each returned station
		// keeps two rows.
		DEMROESStation[] matched = s.matchTimes(mat);
		assertEquals(2, matched[0].data.size());
		assertEquals(2, matched[1].data.size());
		s.setDateRange(2011, 4, 23, 2011, 4, 24);
		assertEquals(2, s.data.size());

		// a line with a bad value and a short line are skipped; the lines after them are read
		Files.writeString(f, String.join("\n", "TOA5,BMSB", "TIMESTAMP,RECORD,...", "TS,RN,...", ",,Avg",
				row("2011-04-23 12:30:00", 0), row("2011-04-23 12:35:00", 0).replace(",3,", ",x,"),
				"\"2011-04-23 12:38:00\",1,2", row("2011-04-23 12:40:00", 100)) + "\n");
		DEMROESStation skipping = new CampbellData("BMSB");
		skipping.readFile(f.toString());
		// replace(",3,", ",x,") makes one value non-numeric, and the three-field line is short;
		// both are dropped, leaving the 12:30 and 12:40 rows with 103 still at index 1.
		assertEquals(2, skipping.data.size());
		assertEquals(103.0, skipping.get(Bmsb.Air_Temp_Avg)[1]);
	}

	@Test
	void readNetThroughTheSetting()
	{
		// No path is given, so the data comes from the served file; RECORD is the first value, so
		// the row with base 200 gives 201.
		DEMROESStation s = new DEMROESStation("BMSB");
		s.readNet();
		assertEquals(3, s.data.size());
		assertEquals(201.0, s.get(Bmsb.RECORD, 2));
	}
}
