/*
 * Checks several helpers in one run (Logger, Clone, ObjectWriter, Parser, Print, Matlab.datevec
 * and the line Profiler), using files in a temporary directory.
 */
package bu.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bu.software.Matlab;
import bu.util.code.Profiler;

class HelpersTest
{
	@TempDir Path dir;

	@Test
	void logCloneWriteParsePrintDatevecAndProfile() throws Exception
	{
		Logger log = new Logger(dir.resolve("run.log").toFile());
		log.log("first");
		// A second argument is written on the line after the message.
		log.log("second", "trace");
		String logged = Files.readString(dir.resolve("run.log"));
		assertTrue(logged.contains("first") && logged.contains("second\ntrace"), logged);
		// Logging into a folder that does not exist must not throw.
		new Logger(dir.resolve("none/run.log").toFile()).log("lost");

		Time t = new Time(new double[] { 2021, 3, 20, 12, 0, 0 });
		Time copy = Clone.get(t, Time.class);
		assertEquals(t, copy);
		assertNotSame(t, copy);
		// a slot that can't be cast stays null, in an array of the asked type
		String[] strings = Clone.getArr(new Object[] { "a", 1, "b" }, String.class);
		assertArrayEquals(new String[] { "a", null, "b" }, strings);

		ObjectWriter<String> w = new ObjectWriter<String>(dir.resolve("obj.bin").toFile());
		w.clear();
		w.open();
		// write returns false here, and the string still reads back through a plain
		// ObjectInputStream after close.
		assertFalse(w.write("hello"));
		w.close();
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(dir.resolve("obj.bin").toFile())))
		{
			assertEquals("hello", in.readObject());
		}

		assertEquals("a b c", Parser.removeExcessSpaces(" a \t b    c "));
		assertArrayEquals(new String[] { "a", "b" }, Parser.removeEmptyElements(new String[] { "", "a", "", "b" }));

		ByteArrayOutputStream err = new ByteArrayOutputStream();
		Print.println(new IllegalStateException("boom"), err);
		// The printed exception names the method that caught it.
		assertTrue(err.toString().contains("Method:logCloneWriteParsePrintDatevecAndProfile"), err.toString());

		Double[] v = Matlab.datevec(1616241612345L);
		// Milliseconds appear as the fraction of the seconds field, so 12345 ms becomes 12.345.
		assertArrayEquals(new Double[] { 2021.0, 3.0, 20.0, 12.0, 0.0, 12.345 }, v);

		Files.writeString(dir.resolve("A.java"), "class A {\n\n}\n");
		Files.createDirectories(dir.resolve("sub"));
		Files.writeString(dir.resolve("sub/b.m"), "x = 1;\n");
		Profiler p = new Profiler();
		p.profile(dir.toFile());
		// The walk reaches the file in the subfolder, giving two files; of the four lines written,
		// three are counted.
		assertEquals("File count: 2\nLine count: 3", p.toString());
	}
}
