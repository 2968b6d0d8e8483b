/*
 * Tests the File types of bu.io. FTPFile is run against a LocalFtpServer serving a temp folder
 * that holds a.nc and sub/b.nc. JFile is then run on the same folder on disk. FileTransferTracker
 * statuses are checked to match on whole file names.
 */
package bu.io;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bu.LocalFtpServer;

class FileAccessTest
{
	@TempDir Path dir;

	/** Lists a folder and reads a file through bu.io.File, on an FTP server and on disk. */
	@Test
	void ftpAndLocalFolders() throws Exception
	{
		Path root = Files.createDirectories(dir.resolve("root"));
		Files.writeString(Files.createDirectories(root.resolve("sub")).resolve("b.nc"), "b");
		Files.writeString(root.resolve("a.nc"), "hello");
		try (LocalFtpServer ftp = new LocalFtpServer(root))
		{
			// The server URL ends in "/", so this FTPFile is the root folder.
			FTPFile folder = new FTPFile(new URL(ftp.url()));
			assertTrue(folder.isDirectory());
			File[] entries = folder.listFiles_();
			assertEquals(2, entries.length);
			File file = Arrays.stream(entries).filter(f -> f.getName().equals("a.nc")).findFirst().get();
			assertTrue(file.isFile());
			assertEquals("hello", new String(((FTPFile) file).getInputStream().readAllBytes()));
			// a listed sub-folder, and the same reached by appendDir
			File sub = Arrays.stream(entries).filter(f -> f.getName().equals("sub/")).findFirst().get();
			assertTrue(sub.isDirectory());
			assertEquals(1, sub.listFiles_().length);
			assertEquals(1, folder.appendDir("sub").listFiles_().length);
			// The ;type=a suffix is accepted on a folder URL, and the listed names come back as
			// absolute URLs without it.
			assertArrayEquals(new String[] { ftp.url() + "sub/b.nc" }, new FTPFile(ftp.url() + "sub/;type=a").listFilesStr());
			FTPFile direct = new FTPFile(ftp.url() + "a.nc");
			assertEquals("a.nc", direct.getName());
			assertTrue(direct.isFile());
			// Reading through FTP leaves the file on disk unchanged.
			assertEquals("hello", Files.readString(root.resolve("a.nc")));
		}
		// The server is stopped by now, so the same folder is now checked as a local JFile.
		File local = new JFile(root.toString());
		assertTrue(local.isDirectory());
		assertEquals(2, local.listFiles_().length);
		assertTrue(local.appendFile("a.nc").isFile());
		// A plain file, and a path that does not exist, both list as empty arrays.
		assertEquals(0, local.appendFile("a.nc").listFiles_().length);
		assertEquals(0, local.appendFile("none").listFilesStr().length);
	}

	@Test
	void transferTrackerMatchesWholeNames() throws Exception
	{
		FileTransferTracker ftt = new FileTransferTracker();
		java.io.File x11 = dir.resolve("x11.nc").toFile();
		java.io.File one = dir.resolve("1.nc").toFile();
		assertEquals(FileTransferTracker.Status.N, ftt.getStatus(x11));
		ftt.setStatus(FileTransferTracker.Status.B, x11);
		// Status B set on a file reads back as I, while F reads back as F.
		assertEquals(FileTransferTracker.Status.I, ftt.getStatus(x11));
		ftt.setStatus(FileTransferTracker.Status.F, x11);
		assertEquals(FileTransferTracker.Status.F, ftt.getStatus(x11));
		// 1.nc ends the name x11.nc, yet it stays N, so statuses match whole names and not name
		// endings.
		assertEquals(FileTransferTracker.Status.N, ftt.getStatus(one));
		java.io.File lost = dir.resolve("none/x.nc").toFile();
		// Setting a status for a file in a folder that does not exist throws.
		assertThrows(FileTransferTracker.FileTrackerFileNotFoundException.class, () -> ftt.setStatus(FileTransferTracker.Status.B, lost));
	}
}
