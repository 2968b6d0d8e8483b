/*
 * Runs each DirWatcherExe main class in a child JVM that watches a temporary folder named through
 * bu.watcher.dir. The test makes jpg changes between timed pauses and then reads the lines the
 * child printed. A second test calls DirWatcher.run() directly on a folder that does not exist
 * until the second call. The sleeps give the child time to poll between steps.
 */
package bu.io.watcher;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirWatcherExeTest
{
	@TempDir Path dir;

	@ParameterizedTest
	@ValueSource(strings = { "bu.io.watcher.DirWatcherExe", "bu.science.instrument.database.DirWatcherExe" })
	void mainPrintsEachJpgChange(String main) throws Exception
	{
		Path out = dir.resolve("out.txt");
		Path watched = Files.createDirectory(dir.resolve("w"));
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Dbu.watcher.dir=" + watched, "-cp", "target/classes", main)
				.redirectOutput(out.toFile()).redirectErrorStream(true).start();
		try
		{
			// Gives the child time to start and take its first look at the empty folder before any
			// file appears.
			Thread.sleep(2000);
			Files.writeString(watched.resolve("a.jpg"), "a");
			Files.writeString(watched.resolve("b.jpg"), "b");
			Thread.sleep(1500);
			// Setting the time back a minute counts as a modify. c.txt is not a jpg, so it is
			// never reported.
			watched.resolve("a.jpg").toFile().setLastModified(System.currentTimeMillis() - 60000);
			Files.delete(watched.resolve("b.jpg"));
			Files.writeString(watched.resolve("c.txt"), "c");
			Thread.sleep(1500);
		}
		finally
		{
			p.destroy();
			p.waitFor();
		}
		List<String> lines = Files.readAllLines(out);
		// Four lines in all: two adds, then a modify and a delete. The order within each pair is
		// left free.
		assertEquals(4, lines.size(), lines.toString());
		assertTrue(lines.subList(0, 2).containsAll(List.of("File a.jpg action: add", "File b.jpg action: add")), lines.toString());
		assertTrue(lines.subList(2, 4).containsAll(List.of("File a.jpg action: modify", "File b.jpg action: delete")), lines.toString());
	}

	@Test
	void missingFolderKeepsWatching() throws Exception
	{
		List<String> seen = new ArrayList<String>();
		Path watched = dir.resolve("later");
		DirWatcher w = new DirWatcher(watched.toString(), "jpg")
		{
			@Override
			protected void onChange(File file, String action)
			{
				seen.add(file.getName() + " " + action);
			}
		};
		// The folder is missing, so the first run reports nothing and does not throw. After the
		// folder and x.jpg appear, the next run reports x.jpg as added.
		w.run();
		assertTrue(seen.isEmpty());
		Files.createDirectory(watched);
		Files.writeString(watched.resolve("x.jpg"), "x");
		w.run();
		assertEquals(List.of("x.jpg add"), seen);
	}
}
