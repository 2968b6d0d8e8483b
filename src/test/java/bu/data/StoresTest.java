/*
 * Round-trip tests of DataHandler, PersistentObjectHandler and WritableHashMap. Each store is
 * filled under Time keys and copied, either through its own Writable write and read or through
 * Java serialization. Before its data files are read again, each copy is pointed back at the temp
 * folder with setDirectory. The tests also cover queue loading, several named bands under one
 * time, and writes that fail by throwing, returning -1 or leaving null, without blocking the calls
 * after them.
 */
package bu.data;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bu.TestData;
import bu.io.Writable;
import bu.util.Time;

class StoresTest
{
	@TempDir Path dir;

	/** A Writable value for the stores. */
	public static class Value implements Writable
	{
		private static final long serialVersionUID = 1L;
		double v;

		public Value() {}

		Value(double v)
		{
			this.v = v;
		}

		public void write(DataOutputStream out) throws IOException
		{
			out.writeDouble(v);
		}

		public void read(DataInputStream in) throws IOException
		{
			v = in.readDouble();
		}
	}

	/**
	 * Captures a store's Writable output in memory. The flush comes before the array is taken, so
	 * every written byte is in it.
	 */
	private static byte[] bytes(Writable w) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		w.write(out);
		out.flush();
		return b.toByteArray();
	}

	private static DataInputStream in(byte[] b)
	{
		return new DataInputStream(new ByteArrayInputStream(b));
	}

	/**
	 * All keys fall on the same March 2021 day and differ only by hour, so t(10) and t(11) are
	 * separate entries.
	 */
	private static Time t(int hour)
	{
		return new Time(new double[] { 2021, 3, 20, hour, 0, 0 });
	}

	@Test
	void dataHandlerAddGetWriteReadAndQueue() throws Exception
	{
		DataHandler h = new DataHandler("grid", dir.toString());
		h.add(t(10), new double[][] { { 1, 2 }, { 3, 4 } });
		h.add(t(11), new double[][] { { 5, 6 }, { 7, 8 } });
		assertEquals(4, h.get(t(10)).get(0)[1][1]);
		DataHandler back = new DataHandler("x", "y");
		back.read(in(bytes(h)));
		// read restored the entries of h, but back still names the dummy folder "y", so loading a
		// grid fails until setDirectory points at the folder the data files are in.
		assertThrows(DataHandler.DataHandlerDirectoryIsInvalidException.class, () -> back.get(t(10)));
		back.setDirectory(dir.toString());
		assertEquals(2, back.size());
		assertEquals(6, back.get(t(11)).get(0)[0][1]);
		// setQueue loads the grid stored at hour 11, which is {{5,6},{7,8}}, so row 1 of the queue
		// is {7,8}.
		back.setQueue(t(11));
		assertArrayEquals(new double[] { 7, 8 }, back.getQueue()[1]);
		// No entry exists at hour 9, so the queue comes back null. The timeout makes a getQueue
		// that waits forever fail the test instead of hanging it.
		back.setQueue(t(9));
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertNull(back.getQueue()));

		// two named bands under one time
		h.add(t(12), "cloud", new double[][] { { 1 } });
		// A second band added under the same time sits beside the first. An int grid is read back
		// with getInt.
		h.add(t(12), "sun", new int[][] { { 2 } });
		assertEquals(1, h.get(t(12)).get("cloud")[0][0]);
		assertEquals(2, h.get(t(12)).getInt("sun")[0][0]);

		// queued adds whose write fails, here and in the background, don't block the next add or load
		back.setUseQueue(true);
		// The rows {1,2} and {3} differ in length, and the double add throws at once even with the
		// queue on.
		assertThrows(RuntimeException.class, () -> back.add(t(13), new double[][] { { 1, 2 }, { 3 } }));
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			// The same ragged shape given as ints does not throw here. The timeout then checks
			// that the next add and setQueue still finish, and that hour 14 loads as 5.
			back.add(t(13), new int[][] { { 1, 2 }, { 3 } });
			back.add(t(14), new double[][] { { 5 } });
			back.setQueue(t(14));
			assertEquals(5, back.getQueue()[0][0]);
		});
	}

	@Test
	void objectHandlerFindsObjectKeysAfterRead() throws Exception
	{
		PersistentObjectHandler<Value> h = new PersistentObjectHandler<Value>("obj", dir.toString(), Value.class);
		h.put(t(10), new Value(1.5));
		h.put(t(11), new Value(2.5));
		assertEquals(2.5, ((Value) h.get(t(11))).v);
		PersistentObjectHandler<Value> back = new PersistentObjectHandler<Value>("x", "y", Value.class);
		back.read(in(bytes(h)));
		back.setDirectory(dir.toString());
		assertEquals(2, back.size());
		assertEquals(1.5, ((Value) back.get(t(10))).v);
		// A long argument picks an entry by number rather than by time: 1 gives the second put,
		// the one at hour 11 holding 2.5.
		assertEquals(2.5, ((Value) back.get(1L)).v);
		assertNull(back.get(t(12)));
		// a file that is gone, and one that can't be written
		assertNull(back.get(5L));
		// A non-empty folder at obj_0002.dat stops the third put from writing its file. put then
		// returns -1, and that time reads back as null.
		Files.createDirectories(dir.resolve("obj_0002.dat/x"));
		assertEquals(-1, h.put(t(12), new Value(3.5)));
		assertNull(h.get(t(12)));
	}

	@Test
	void javaSerializationLeavesTheStreamOpen() throws Exception
	{
		DataHandler d = new DataHandler("grid", dir.toString());
		d.add(t(10), new double[][] { { 1 } });
		PersistentObjectHandler<Value> h = new PersistentObjectHandler<Value>("obj", dir.toString(), Value.class);
		h.put(t(10), new Value(1.5));
		WritableHashMap<Time, Value> m = new WritableHashMap<Time, Value>(Time.class, Value.class);
		m.put(t(10), new Value(1));
		// All three objects go into one ObjectOutputStream, followed by a closing string.
		// javaRoundTrip checks that this string still reads back, so each object's serialization
		// must leave the stream usable for the next one.
		Object[] back = TestData.javaRoundTrip(dir.resolve("all.ser"), d, h, m);
		DataHandler d2 = (DataHandler) back[0];
		PersistentObjectHandler<?> h2 = (PersistentObjectHandler<?>) back[1];
		WritableHashMap<?, ?> m2 = (WritableHashMap<?, ?>) back[2];
		// Deserialized stores also need setDirectory before their data files can be read.
		d2.setDirectory(dir.toString());
		h2.setDirectory(dir.toString());
		assertEquals(1, d2.get(t(10)).get(0)[0][0]);
		assertEquals(1.5, ((Value) h2.get(t(10))).v);
		assertEquals(1, m2.size());
	}

	@Test
	void writableHashMapReadsBackItsEntries() throws Exception
	{
		WritableHashMap<Time, Value> m = new WritableHashMap<Time, Value>(Time.class, Value.class);
		m.put(t(10), new Value(1));
		m.put(t(12), new Value(3));
		WritableHashMap<Time, Value> back = new WritableHashMap<Time, Value>(Time.class, Value.class);
		back.read(in(bytes(m)));
		assertEquals(2, back.size());
		// A fresh t(12) finds the read entry, so Time keys match by value and not by identity.
		assertEquals(3, back.get(t(12)).v);
	}
}
