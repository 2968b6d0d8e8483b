package bu.io;

import java.io.IOException;
import java.net.URI;

/**
 * A java.io.File that also implements the package's File interface. Children and appended paths
 * come back as JFile.
 */
public class JFile extends java.io.File implements File {

	private static final long serialVersionUID = 1L;

	public JFile(java.io.File parent, String child) {
		super(parent, child);
	}

	public JFile(String pathname) {
		super(pathname);
	}

	public JFile(String parent, String child) {
		super(parent, child);
	}

	public JFile(URI uri) {
		super(uri);
	}
	
	/**
	 * Returns the children of this directory.
	 */
	@Override
	public File[] listFiles_() {
		java.io.File[] f = listFiles();
		if( f==null ) f = new java.io.File[0];  // not a readable directory
		JFile[] out = new JFile[f.length];
		for( int i=0; i<f.length; i++ ) {
			// Rebuilding from the URI makes every child path absolute, whatever form this path
			// has.
			out[i] = new JFile(f[i].toURI());
		}
		return out;
	}

	/**
	 * Returns the children of this directory.
	 */
	@Override
	public String[] listFilesStr() {
		java.io.File[] f = listFiles();
		if( f==null ) f = new java.io.File[0];  // not a readable directory
		String[] out = new String[f.length];
		for( int i=0; i<f.length; i++ ) {
			out[i] = f[i].getPath();
		}
		return out;
	}
	

	/**
	 * Returns a new File with the specified sub-directory appended.
	 */
	@Override
	public File appendDir(String dir) throws IOException {
	    if( getPath().charAt(getPath().length()-1) != '/') return new JFile(this, "/"+dir);
	    else return new JFile(this, dir);
	}

	/**
	 * Returns a new File with the specified file name appended.
	 */
	@Override
	public File appendFile(String fileName) throws IOException {
		// The name is resolved as a child of this path.
		return new JFile(this, fileName);
	}

}
