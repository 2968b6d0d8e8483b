/*
 * Starts a DirWatcher on the directory named by the bu.watcher.dir system property and prints each
 * file change it reports. A Timer runs the watcher at once and then every 500 ms.
 */
package bu.io.watcher;

import java.io.File;
import java.util.Date;
import java.util.Timer;

public class DirWatcherExe
{

	public static void main(String[] args)
	{
		DirWatcher dir_watch = new DirWatcher(System.getProperty("bu.watcher.dir", "/mnt/lab_4tb1/codebase/temp"), "jpg")
		{
			@Override
			protected void onChange(File file, String action)
			{
				System.out.println("File " + file.getName() + " action: " + action);
			}			
		};
		Timer t = new Timer();
		t.schedule(dir_watch, new Date(), 500);
	}

}
