package bu.io.watcher;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

/**
 * A TimerTask that scans a folder on each run and reports every file ending with the filter
 * that was added, modified or deleted since the last scan.
 */
public abstract class DirWatcher extends TimerTask
{
	private final File dir;
	private final String filter;
	private Map<String, Long> last;

	/**
	 * @param path the folder to watch
	 * @param filter the file extension to watch, without its dot (e.g. "jpg")
	 */
	public DirWatcher(String path, String filter)
	{
		this.dir = new File(path);
		this.filter = "." + filter;
		// Files already there at the start are not reported.
		this.last = scan();
	}

	private Map<String, Long> scan()
	{
		Map<String, Long> files = new HashMap<String, Long>();
		File[] list = dir.listFiles();
		// A missing or unreadable folder counts as empty, so the Timer thread goes on.
		if(list == null)
			return files;
		for(File f : list)
		{
			if(f.isFile() && f.getName().endsWith(filter))
				files.put(f.getName(), f.lastModified());
		}
		return files;
	}

	@Override
	public final void run()
	{
		Map<String, Long> now = scan();
		for(Map.Entry<String, Long> e : now.entrySet())
		{
			Long before = last.get(e.getKey());
			if(before == null)
				onChange(new File(dir, e.getKey()), "add");
			else if(!before.equals(e.getValue()))
				onChange(new File(dir, e.getKey()), "modify");
		}
		for(String name : last.keySet())
		{
			if(!now.containsKey(name))
				onChange(new File(dir, name), "delete");
		}
		last = now;
	}

	protected abstract void onChange(File file, String action);
}
