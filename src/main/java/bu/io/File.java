/*
 * Handle for a file or folder that reports its access flags and kind, lists its children and
 * builds child paths; FTPFile implements it.
 */
package bu.io;

import java.io.IOException;

public interface File
{
	public boolean canRead();
	public boolean canWrite();
	public String getName();
	public String getPath();
	public boolean exists();
	public boolean isFile();
	public boolean isDirectory();
	public String[] listFilesStr();
	public File[] listFiles_();
	public String toString();
	public File appendDir(String str)
	throws IOException;
	public File appendFile(String str)
	throws IOException;
}
