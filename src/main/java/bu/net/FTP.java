package bu.net;

import bu.util.Parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * A folder on an FTP server, listed through the JDK's ftp: URL handler, which answers a folder
 * URL with the server's LIST lines ("drwxr-xr-x 1 owner group 0 Jan 01 00:00 name").
 */
public class FTP
{
	/** Field of the LIST line that holds the entry name. */
	private static final int NAME_INDEX = 8;

	private final URL location;

	public FTP(String location) throws MalformedURLException
	{
		this(new URL(location));
	}

	public FTP(URL location) throws MalformedURLException
	{
		String s = location.toString();
		this.location = s.endsWith("/") ? location : new URL(s + "/");
	}

	/** The sub-folders of this folder, as absolute URLs. */
	public URL[] listDirectories() throws IOException
	{
		return list('d');
	}

	/** The regular files of this folder, as absolute URLs. */
	public URL[] listFiles() throws IOException
	{
		return list('-');
	}

	private URL[] list(char type) throws IOException
	{
		Vector<URL> entries = new Vector<URL>();
		BufferedReader in = new BufferedReader(new InputStreamReader(location.openStream()));
		try
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				String[] tokens = Parser.removeExcessSpaces(line.trim()).split(" ", NAME_INDEX + 1);
				if (tokens.length == NAME_INDEX + 1 && line.charAt(0) == type)
					entries.add(new URL(location, tokens[NAME_INDEX]));
			}
		}
		finally
		{
			in.close();
		}
		return entries.toArray(new URL[entries.size()]);
	}
}
