/*
 * Tests the bu.io helpers against small inputs that each test writes itself under the JUnit
 * temporary directory. The first test round-trips bytes through the encryption streams, reading
 * back both one byte at a time and in blocks. The second reads a 2 x 3 binary grid of shorts,
 * including a cell past its end. The third resolves a drive through the bu.mnt system property and
 * clears that property in finally. It then checks both copy methods, including failing targets,
 * file search, folder listing and a stream copy.
 */
package bu.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilIoTest
{
	@TempDir Path dir;

	@Test
	void encryptionRoundTripReadToTheEnd() throws Exception
	{
		// -100 is the byte that the key 100 shifts to 0
		byte[] data = { 1, 0, 20, (byte) 200, (byte) 255, 127, -100 };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The key is given only to the output stream; the input stream below gets no key and still
		// restores the data, so the key travels inside the encrypted bytes.
		OutputStream out = Encryption.getEncryptedOutputStream(bytes, (byte) 100);
		for (byte b : data)
			out.write(b);
		out.flush();
		// Compares data[2] with output byte 3, one place on, to show the stored byte is not the
		// plain value.
		assertNotEquals(data[2], bytes.toByteArray()[3]);
		InputStream in = Encryption.getEncryptedInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		ByteArrayOutputStream back = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1)
			back.write(c);
		assertArrayEquals(data, back.toByteArray());
		// readAllBytes reads through the stream's block read method rather than single-byte read
		// calls, so both read paths are checked on the same bytes.
		InputStream block = Encryption.getEncryptedInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertArrayEquals(data, block.readAllBytes());
	}

	@Test
	void binaryGridCellsAndTheCellPastTheEnd() throws Exception
	{
		Path f = dir.resolve("grid.bin");
		try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(f)))
		{
			// Writes the shorts 0, 10, 20, 30, 40, 50 in row-major order. Cell (1, 2) is index
			// 1*3+2 = 5, which holds 50, and cell [1][0] is index 3, which holds 30.
			for (int i = 0; i < 6; i++)
				out.writeShort(10 * i);
		}
		BinaryGrid g = new BinaryGrid(f.toFile(), 2, 3);
		assertEquals(50, g.getShort(1, 2));
		assertEquals(30, g.getShort()[1][0]);
		// The grid has rows 0 and 1 only, so row 2 lies past the end.
		assertThrows(BinaryGrid.BinaryGridIndexOutOfBoundsException.class, () -> g.getShort(2, 0));
	}

	@Test
	void driveByIdUnderTheMountSettingAndCopies() throws Exception
	{
		Path drive = Files.createDirectories(dir.resolve("mnt/disk1/sub"));
		Files.writeString(dir.resolve("mnt/disk1/drive_id"), "MYDRIVE\n");
		String key = "bu.mnt";
		// Points the drive lookup at the temporary mnt folder, where disk1/drive_id holds MYDRIVE;
		// an id with no match gives the empty string.
		System.setProperty(key, dir.resolve("mnt").toString());
		try
		{
			assertEquals(dir.resolve("mnt/disk1").toString(), File_bu.getDriveLetter("MYDRIVE"));
			assertEquals("", File_bu.getDriveLetter("OTHER"));
		}
		finally
		{
			// Cleared in finally so the property never reaches later tests.
			System.clearProperty(key);
		}
		Path a = drive.resolve("a.txt");
		Files.writeString(a, "abc");
		File_bu.copy(a.toFile(), dir.resolve("b.txt").toFile());
		File_bu.copy2(a.toFile(), dir.resolve("c.txt").toFile());
		assertEquals("abc", Files.readString(dir.resolve("b.txt")));
		assertEquals("abc", Files.readString(dir.resolve("c.txt")));
		// a target that can't be made is an error, not a success
		assertThrows(java.io.IOException.class, () -> File_bu.copy(a.toFile(), dir.resolve("no/b.txt").toFile()));
		assertThrows(java.io.IOException.class, () -> File_bu.copy2(a.toFile(), dir.resolve("no/c.txt").toFile()));
		// The file sits in mnt/disk1/sub, so the search descends below the given folder and
		// returns the full path.
		assertEquals(a.toString(), File_bu.findFileInDirectory("a.txt", dir.toString()));
		assertEquals(4, File_bu.getFilesInFolder(dir.toFile()).length);
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		Streams.copy(Files.newInputStream(a), s);
		assertEquals("abc", s.toString());
	}
}
