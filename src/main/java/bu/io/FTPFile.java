/*
 * Presents an ftp-style URL as a File and works out from the server's answers whether it names a
 * file or a folder. analyzeURL probes by reading. If content can be read, the URL is readable; if
 * the content is then written back through an output connection without that connection failing,
 * it counts as a file, otherwise as a folder. The URL constructor runs the probe at once, while
 * exists, isFile and isDirectory run it on first use. Folder listings are parsed line by line into
 * names, or into child instances whose flags and Info come from the listing, so those children
 * skip the probe.
 */
package bu.io;

import bu.util.Parser;
import bu.util.Print;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class FTPFile implements File {

	private FTPFile()
	{
	}
	
	private URL url;
	private boolean canRead, canWrite, hasAnalyzed;
	private Info info;
	
	public FTPFile(URL url)
	{
		this.url = url;
		this.hasAnalyzed = false;
		analyzeURL();
	}
	
	public FTPFile(String url ) throws MalformedURLException
	{
		this.url = new URL(url);
		this.hasAnalyzed = false;
	}
	
	public FTPFile(FTPFile base, String relativeURL) throws MalformedURLException
	{
		String suffix = relativeURL;
		String url = base.toURLString()+suffix;
		String type = base.getType();
		if (type != null)
			url += ";type="+type;
		this.url = new URL(url);
		this.hasAnalyzed = false;
	}
	
	private String getPathWithoutType()
	{
		String trimmedPath = this.url.getPath();
		int index;
		if ( (index = trimmedPath.indexOf(";")) >= 0 ) 
			trimmedPath = trimmedPath.substring(0, index);
		return trimmedPath;
	}
	
	/**
	 * The type is the single character six places after the ';', the length of ";type="; a path
	 * ending in ;type=a gives "a", and a path without ';' gives null.
	 */
	private String getType()
	{
		String path = Parser.removeSpaces(this.url.getPath());
		int index;
		if ( (index = path.indexOf(";")) >= 0 ) 
			return path.substring(index+6,index+7);
		return null;
	}
	
	public void analyzeURL()
	{
		// Writable is assumed until a step fails, and readable stays false until the probe read
		// succeeds; an empty resource still counts as readable, because read returns -1 without
		// error.
		this.canWrite = true;
		this.canRead = false;
		InputStream in = null;
		try
		{
			// Marked so that the probe byte can be read again.
			in = new java.io.BufferedInputStream(getInputStream());
			in.mark(1);
			try
			{
				int readByte = in.read();
				
				System.out.println("readByte:"+readByte);
				
				this.canRead = true;
				in.reset();
			} catch (IOException e)
			{
				Print.println(e, System.err);
				e.printStackTrace();
				in.close();
				this.canWrite = false;
				this.hasAnalyzed = true;
				return;
			}
			
			// The whole content is held in memory, so it can be written back unchanged after the
			// input is closed.
			ByteArrayOutputStream bytearr = new ByteArrayOutputStream();
			byte[] bytestodump = null;
			try {
				System.out.println("Copying file:"+this.url);
				Streams.copy(in, bytearr);
				bytestodump = bytearr.toByteArray();
			} catch (IOException e1) {
				this.canWrite = false;
				System.out.println("File Length:"+bytearr.size());
				Print.println(e1, System.err);
				e1.printStackTrace();
				in.close();
				this.hasAnalyzed = true;
				return;
			}
			
			in.close();
			
			System.out.println("File Length:"+bytestodump.length);
			// Errors while copying into the output are only logged and leave canWrite true; a
			// failure to open, flush or close the connection goes to the outer handler, which
			// clears it.
			OutputStream out = this.url.openConnection().getOutputStream();
			try
			{
				Streams.copy(bytestodump, out);
			} catch (IOException e1)
			{
				Print.println(e1, System.err);
				e1.printStackTrace();
			}
			out.flush();
			out.close();
		} catch ( NullPointerException e )
		{
			Print.println(e, System.err);
			e.printStackTrace();
		} catch (Exception e)
		{
			this.canWrite = false;
		}
		this.info = null;
		this.hasAnalyzed = true;
	}
	
	/**
	 * Unlike exists, canRead and canWrite do not run the probe, so on an instance built from a
	 * String they return false until something triggers it.
	 */
	public boolean canRead()
	{
		return this.canRead;
	}

	public boolean canWrite()
	{
		return this.canWrite;
	}

	public String getName()
	{
		// Entries made by listFiles_ carry their listed name; others take the URL's last part.
		if (this.info == null)
			return new java.io.File(getPathWithoutType()).getName();
		return this.info.name;
	}

	public String getPath()
	{
		return this.url.toString();
	}

	public boolean exists()
	{
		if (!this.hasAnalyzed)
			analyzeURL();
		return this.canRead;
	}

	public boolean isFile()
	{
		if (!this.hasAnalyzed)
			analyzeURL();
		return this.canRead && this.canWrite;
	}

	public boolean isDirectory()
	{
		if (!this.hasAnalyzed)
			analyzeURL();
		return this.canRead && !this.canWrite;
	}

	public String[] listFilesStr()
	{
		if (!this.isDirectory())
			return new String[0];
		Vector<String> f = new Vector<String>();
		try
		{
			// Entries are named under the folder's URL, without its type suffix.
			String dir = this.toURLString();
			if (!dir.endsWith("/"))
				dir += "/";
			BufferedReader in = new BufferedReader(new InputStreamReader(this.url.openStream()));
			String line = null;
			while ( (line = in.readLine()) != null )
			{
				line = Parser.removeExcessSpaces(line);
				String[] tokens = line.split(" ");
				String name = tokens[Info.Field.NAME.ordinal()];
				for (int i = Info.Field.NAME.ordinal()+1; i < tokens.length; i++)
					name += " "+tokens[i];
				f.add(dir+name);
			}
			in.close();
		} catch (IOException e)
		{
			return new String[0];
		}
		String[] files = new String[f.size()];
		f.toArray(files);
		return files;
	}

	public File[] listFiles_()
	{
		if (!this.isDirectory())
			return new FTPFile[0];
		Vector<FTPFile> f = new Vector<FTPFile>();
		try
		{
			// Each listing line becomes a child whose flags come from the first permission
			// character: '-' gives a file, 'd' a folder, and anything else neither.
			BufferedReader in = new BufferedReader(new InputStreamReader(this.url.openStream()));
			String line = null;
			while ( (line = in.readLine()) != null )
			{
				line = Parser.removeExcessSpaces(line);
				String[] tokens = line.split(" ");
				Info info = new Info();
				info.permissions = tokens[Info.Field.PERMISSIONS.ordinal()];
				info.hardLinks = Integer.valueOf(tokens[Info.Field.HARD_LINKS.ordinal()]);
				info.owner = tokens[Info.Field.OWNER.ordinal()];
				info.group = tokens[Info.Field.GROUP.ordinal()];
				info.size = Integer.valueOf(tokens[Info.Field.SIZE.ordinal()]);
				info.name = tokens[Info.Field.NAME.ordinal()];
				for (int i = Info.Field.NAME.ordinal()+1; i < tokens.length; i++)
					info.name += " "+tokens[i];
				
				FTPFile file;
				// A folder's URL ends in "/", so the ftp: handler lists it.
				file = new FTPFile(this, info.name + (info.permissions.charAt(0) == 'd' ? "/" : ""));
				switch (info.permissions.charAt(0))
				{
					case '-':
						file.canRead = true;
						file.canWrite = true;
						break;
					case 'd':
						file.canRead = true;
						file.canWrite = false;
						// The slash is added to the stored name only after the child's URL was
						// built, so the URL does not get it twice.
						info.name += "/";
						break;
					default:
						file.canRead = false;
						file.canWrite = false;
						break;
				}
				file.info = info;
				// The listed type stands, so isFile and isDirectory need no probe.
				file.hasAnalyzed = true;
				f.add(file);
			}
			in.close();
		} catch (IOException e)
		{
			return new FTPFile[0];
		}
		FTPFile[] files = new FTPFile[f.size()];
		f.toArray(files);
		return files;
	}
	
	public String toString()
	{
		return this.url.toString();
	}
	
	public String toURLString()
	{
		String protocol = this.url.getProtocol();
		String host = this.url.getHost();
		String path = this.getPathWithoutType();
		String auth = this.url.getUserInfo();
		StringBuffer url = new StringBuffer();
		url.append(protocol+"://");
		if (auth != null && auth.length() > 0)
			url.append(auth+"@");
		url.append(host);
		if (this.url.getPort() >= 0)
			url.append(":"+this.url.getPort());
		url.append(path);
		return url.toString();
	}
	
	/**
	 * Fields of one listing line; the ordinals of Field are the token indexes used when parsing,
	 * and the month, day and time columns are skipped.
	 */
	public static class Info
	{
		public String permissions;
		public int hardLinks;
		public String owner;
		public String group;
		public int size;
		public String name;
		
		public enum Field
		{
			PERMISSIONS,
			HARD_LINKS,
			OWNER,
			GROUP,
			SIZE,
			MONTH,
			DAY,
			TIME,
			NAME
		}
		
		public String toString()
		{
			return "[Permissions:"+this.permissions
				+", hard links:"+this.hardLinks
				+", owner:"+this.owner
				+", group:"+this.group
				+", size:"+this.size
				+", name:"+this.name
				+"]";
		}
	}

	/**
	 * Get an input stream to read from the file.
	 * 
	 * @return InputStream
	 */
	public InputStream getInputStream()
	throws IOException
	{
		// Each call opens a new connection to the URL.
		return this.url.openStream();
	}

	/**
	 * Get an output stream to write to the file.
	 * 
	 * @return OutputStream
	 */
	public OutputStream getOutputStream()
	throws IOException
	{
		return this.url.openConnection().getOutputStream();
	}
	
	public File appendDir(String str)
	throws IOException
	{
		try
		{
			String path = this.getPath();
			// The check runs on the full URL string, which still holds any ;type= suffix; when
			// that string has no trailing slash, one is put both before and after the new name.
			if (path.charAt(path.length()-1) != '/')
				return new FTPFile(this, "/"+str+"/");
			else
				return new FTPFile(this, str+"/");
		} catch (MalformedURLException e)
		{
			throw new IOException(e);
		}
	}

	public File appendFile(String str)
	throws IOException
	{
		try
		{
			return new FTPFile(this, str);
		} catch (MalformedURLException e)
		{
			throw new IOException(e);
		}
	}
	
}
