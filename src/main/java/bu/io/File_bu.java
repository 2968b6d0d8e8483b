package bu.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Static helpers for finding drives, files and directories and for copying files. Nothing is
 * instantiated, and the only state is the shared debug flag.
 */
public class File_bu
{
	public static final String DRIVE_ID_FILENAME = "drive_id";
    private static boolean debug = false;

    ///////////////////////////////////////////////////////////////////////////
	public static enum Drive {
		SYNERGY_DRIVE		("SynergyDrive"),
		KLEISSLLAB4TB1_SRAFL	("KLEISSLLAB4TB1.SRAFL");		
		///////////////////////////////////////////////////////////////////////////
		private Drive(String driveTag) {this.driveTag=driveTag;}
		private String driveTag;

		
		/**
		 * Matches the tag string, not the constant name, so "SynergyDrive" finds SYNERGY_DRIVE.
		 * Returns null when no tag matches.
		 */
		public static Drive get(String str) {
			for (Drive d : Drive.values()) {
				if( d.driveTag.equals(str)) return d;
			}
			return null;
		}
		/**
		 * Returns null for an ordinal outside 0..values().length-1.
		 */
		public static Drive get(int ordinal) {
			for (Drive d : Drive.values()) {
				if( d.ordinal() == ordinal ) return d;
			}
			return null;
		}
		public String get() {
			return driveTag;
		}
	}

	///////////////////////////////////////////////////////////////////////////
    public static void debug_on()  { debug=true; }
    public static void debug_off() { debug=false; }

    ///////////////////////////////////////////////////////////////////////////
    public static Drive[] getDriveTagValues() { return Drive.values(); }

	///////////////////////////////////////////////////////////////////////////
	/**********************************************************
	 * Get the Drive Letter that is equal to driveId
	 * @param driveId
	 * @return
	 */
	public static String getDriveLetter(String driveId) {

        // Looks for a root whose drive_id file has a first line that, once trimmed, equals
        // driveId. driveId must be non-null. The result is "" when nothing matches, never null.
        java.io.File[] roots = java.io.File.listRoots();

        // If there is 1 drive and it is "/", then declare
        // the current operating system to be linux.
        // Hack check to see if "/" on linux has a "drive_id" file containing the
        // specified id and return the drive if all is happy
        if( roots.length == 1 && roots[0].toString().equals("/") ) {

            // On a single "/" root, "/" itself is checked first and then each directory under
            // /mnt (the system property bu.mnt names another folder).
            java.io.File fid = new java.io.File(roots[0],DRIVE_ID_FILENAME);
            if( fid.exists() ) {
                try {
                    BufferedReader br = new BufferedReader(new FileReader(fid));
                    // Read errors are printed and the search goes on with the next candidate.
                    String file_id    = br.readLine().trim();
                    if( driveId.equals(file_id) ) return roots[0].getPath();
                } catch (Exception e) { e.printStackTrace(); }
            }

            java.io.File fmnt = new java.io.File(System.getProperty("bu.mnt", "/mnt"));
            // Without /mnt the method returns "" here and never reaches the general root loop.
            if( !fmnt.isDirectory() ) return "";
            java.io.File[] dirs = fmnt.listFiles();
            for( java.io.File dir : dirs) {
                java.io.File f = new java.io.File(dir,DRIVE_ID_FILENAME);
                if( f.exists() ) {
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(f));
                        String file_id = br.readLine().trim();
                        if (file_id != null && driveId.equals(file_id)) return dir.getPath();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        // search all roots for the drive_id file and check it
		for(java.io.File root : roots  ) {
            java.io.File f = new java.io.File(root,DRIVE_ID_FILENAME);
            if( f.exists() ) {
                try {
                    BufferedReader br = new BufferedReader(new FileReader(f));
                    String file_id = br.readLine().trim();
                    if( file_id != null && driveId.equals(file_id) ) return root.getPath();
                } catch (Exception e) { e.printStackTrace(); }
            }
		}
		return "";
	} // getDriveLetter(String driveId) 
	
	///////////////////////////////////////////////////////////////////////////
	/**********************************************************
	 * Find the path to a drive that is on <PATH>
	 * @param path
	 * @return
	 */
	public static String getDrive( String path ) {

        // Examples: "/mnt/data/x/y.txt" has its third '/' at index 9, giving "/mnt/data".
        // "/mnt/data" has no third '/' and gives "/". Any other absolute path gives "/". A path
        // must be non-empty.
        java.io.File f;
        if (path.charAt(0)=='/') {
            f = new java.io.File("/");
            if( path.length()>4 && path.substring(0,4).equals("/mnt")) {
                int scnt=0;
                int idx=0;
                for(idx=0;idx<path.length();++idx) {
                    idx = path.indexOf('/', idx);
                    if( idx < 0 ) {
                        scnt=0;
                        break;
                    }
                    scnt++;
                    if( scnt == 3 ) break;

                }
                if( scnt == 3 ) {
                    f = new java.io.File(path.substring(0,idx));
                }
            }
        }
        else {
            // A relative path is taken as a drive letter, so "D:\work" becomes "D:". The result is
            // null unless the candidate is an existing directory.
            f = new java.io.File(path.substring(0, 1)+":");
        }

		if (f.isDirectory() ) return f.getPath();
		return null;
	}
	
	
	
	

	/**********************************************************
	 * This method searches all volumes for the file given
	 * only if the filename is unique.
	 *  
	 * @param file
	 * @return
	 * @throws Exception
	 */
	public static String findFileOnVolume( String file /*ex.  f:\\applications\\scaleOutlier\\WORK\\seed.fa */ ) throws Exception {
		
		// file is resolved against every root. With roots C:\ and D:\, "work\seed.fa" is tested as
		// C:\work\seed.fa and D:\work\seed.fa. A match on more than one volume throws, and no
		// match returns null.
		java.io.File[] roots = java.io.File.listRoots(); // Get all available volumes
		Vector<java.io.File> results=new Vector<java.io.File>();
		java.io.File test;
		
		for( int i=0; i<roots.length; ++i) {
			test = new java.io.File( roots[i], file);
			if( test.exists() ) results.add(test);
		}
		
		if( results.size() > 1 )
			throw new Exception("Multiple volumes contain desired path!");
		if( results.size() ==0 ) return null;  // File does not exist.
		
		
		return results.get(0).getPath();
	}
	
	
	
	/**********************************************************
	 * Find the first instance of a file in a directory.
	 * 
	 * @param file
	 * @param dir
	 * @throws Exception
	 */
	public static String findFileInDirectory( String file, String dir ) throws Exception {
		// The nulls and the directory are checked before any charAt. An empty dir fails
		// isDirectory and throws IOException, not StringIndexOutOfBoundsException.
		if( file==null || dir==null ) throw new NullPointerException( "Inputs null in File_bu.findFileInDirectory( String file , String dir )");
		
		java.io.File d = new java.io.File(dir);
		if( !d.isDirectory() ) throw new IOException( dir+" is not a directory - "+
				"File_bu.findFileInDirectory( "+ "String file , String dir )");
		
		if( debug ) {
			System.out.println("\nDEBUG: Searching for file:" + file );
			System.out.println("       In directory:      " + d.getPath());
			System.out.println("       Working Directory: " + System.getProperty("user.dir"));
			System.out.println("       Exists:            " + d.exists());
		}
		
		// Search all subdirectories of <dir>
		String nextDir;
		if( dir.charAt(dir.length() -1) != '\\' &&
				dir.charAt(dir.length() -1 ) != '/' ) nextDir = dir+"/";
		else nextDir = dir;
		
		// The search is depth-first in listing order, and each subdirectory is searched fully
		// before later entries. Names must match exactly. A null listing is reported like a miss.
		java.io.File[] subdirs = d.listFiles();
		if (subdirs == null) return null;
		for(int i=0; i<subdirs.length; i++ ) {
			if( debug ) {
				System.out.println("\nFile:  " + subdirs[i].getPath());
				System.out.println("Exists:" + subdirs[i].exists());
				System.out.println("Dir:   " + subdirs[i].isDirectory());
				System.out.println("Dir:   " + subdirs[i].isFile());
			}
			if( subdirs[i].isDirectory() ) {
				java.io.File result = findFileInDirectory(file, subdirs[i]);
				if( result != null ) return result.getPath();
			}
			if( subdirs[i].isFile() ) {
				if( subdirs[i].getName().equals(file) ) return subdirs[i].getPath();
			}
		}
		return null;
	}

	/**
	 * Directories are searched in Vector order and the first hit is returned. Each one is
	 * validated only when it is reached, so a bad entry throws after earlier ones were searched.
	 */
	public static String findFileInDirectory( String file, Vector<String> dirs ) throws Exception {
		if( file==null || dirs==null ) throw new NullPointerException( "Inputs null in File_bu.findFileInDirectory( String file , String dir )");

		for(int idir=0; idir<dirs.size(); idir++ ) {
			java.io.File d = new java.io.File(dirs.get(idir));
			if (!d.isDirectory()) throw new IOException(d.getPath() + " is not a directory - " +
					"File_bu.findFileInDirectory( " + "String file , String dir )");

			if (d.getName().charAt(d.getName().length() - 1) == '\\' ||
					d.getName().charAt(d.getName().length() - 1) == '/') ;
			else d = new java.io.File(d.getPath() + "/");

			if (debug) {
				System.out.println("\nDEBUG: Searching for file:" + file);
				System.out.println("       In directory:      " + d.getPath());
				System.out.println("       Working Directory: " + System.getProperty("user.dir"));
			}

			// Search all subdirectories of <dir>
			java.io.File[] subdirs = d.listFiles();
			// An unlistable directory ends the whole search with null, and later directories are
			// not tried.
			if (subdirs == null) return null;
			for (int i = 0; i < subdirs.length; i++) {
				if (debug) System.out.println("File:" + subdirs[i].getPath());

				if (subdirs[i].isDirectory()) {
					java.io.File result = findFileInDirectory(file, subdirs[i]);
					if (result != null) return result.getPath();
				}
				if (subdirs[i].isFile()) {
					if (subdirs[i].getName().equals(file)) return subdirs[i].getPath();
				}
			}
		}
		return null;
	}

	/**********************************************************
	 * Assumes both files are in the same EXACT same format.
	 * Source file is expected to exist, target file should not.
	 * 
	 * @param source
	 * @param target
	 * @throws Exception
     * @return		0 (success), -1 (null inputs), -2 source file does not exist, -3 target file exists
	 */
	public static int copy(java.io.File source, java.io.File target ) throws Exception {
		// Returns -1 for null inputs, -2 if source is missing, -3 if target exists. An existing
		// target is never overwritten.
		if( source==null || target==null ) return -1;
		if( !source.exists() ) return -2;
		if( target.exists() ) return -3;

		// An I/O failure after the checks is printed and thrown.
		try {
			target.createNewFile();
            // Buffer size derived from the source file length
            int bufSize = bu.math.Math.pow2((int)source.length());
			BufferedInputStream br = new BufferedInputStream(new FileInputStream(source), bufSize);
			BufferedOutputStream bw = new BufferedOutputStream(new FileOutputStream(target), bufSize);

            int b;
            // Bytes move one at a time, and the buffered wrappers batch the underlying reads and
            // writes.
            while ((b = br.read()) != -1) {
                bw.write(b);
            }

			bw.flush();
			br.close();
			bw.close();
		} catch (Exception e) { e.printStackTrace(); throw e; }
		
		return 0;
	}
	
	
	
	/**********************************************************
	 * Assumes both files are in the same EXACT same format.
	 * 
	 * @param source
	 * @param target
	 * @throws IOException
	 */
	public static int copy2(java.io.File source, java.io.File target ) throws IOException {
		// Unlike copy, an existing target file is deleted and replaced. An I/O failure is thrown.
		if( source==null || target==null ) return -1;
		if( !source.exists() ) return -2;
		
		
		
		if( target.isFile() ) target.delete();
		target.createNewFile();
		int bufSize    = bu.math.Math.pow2( (int)source.length());

		InputStream source_ = new FileInputStream(source);
		OutputStream target_ = new FileOutputStream(target);
		// Streams.copy flushes but does not close, so both streams are closed here.
		Streams.copy(source_, target_);

		target_.flush();
		source_.close();
		target_.close();
		
		return 0;
	}
	
	
	
	/**********************************************************
	 * Retrieve the last modified directory
	 * 
	 * @param folder
	 * @return
	 */
	public static java.io.File getLastModifiedDirectory( java.io.File folder ) {
		// Picks the directory with the largest lastModified. On a tie the earlier listed entry
		// stays. Entries reporting 0 are never chosen. Returns null when there is no directory.
		java.io.File[] files = folder.listFiles();
		int index=-1;
		long date=0;
		for(int i=0; i< files.length; i++) {
			if( files[i].lastModified() > date && files[i].isDirectory() ){
				date = files[i].lastModified();
				index = i;
			}
		}
		if( index == -1 ) return null;
		else return files[index];
	}
	
	
	/**********************************************************
	 * Retrieve the last modified file
	 * 
	 * @param folder
	 * @return
	 */
	public static java.io.File getLastModifiedFile( java.io.File folder ) {
		// Same rule as above, applied to regular files only.
		java.io.File[] files = folder.listFiles();
		int index=-1;
		long date=0;
		for(int i=0; i< files.length; i++) {
			if( files[i].lastModified() > date && files[i].isFile() ){
				date = files[i].lastModified();
				index = i;
			}
		}
		if( index == -1 ) return null;
		else return files[index];
	}
	
	/**********************************************************
	 * Retrieve the last modified file whose name contains
	 * the given string
	 * 
	 * @param folder
	 * @param regexp
	 */
	public static java.io.File getLastModifiedFile( java.io.File folder, String regexp ) {
		// regexp is matched as a plain substring through contains, not as a regular expression.
		java.io.File[] files = folder.listFiles();
		
		if(files.length==0) return null;
		int index=-1;
		long date=0;
		for(int i=0; i< files.length; i++) {
			if( files[i].lastModified() > date && files[i].isFile() ) {
				if(files[i].getName().contains(regexp)) {
					date = files[i].lastModified();
					index = i;
				}
			}
		}
		if( index == -1 ) return null;
		else return files[index];
	}
	/**********************************************************
	 * Get all files in a folder (in all subfolders)
	 * 
	 * @param dir
	 * @return
	 * @throws IOException
	 */
	public static java.io.File[] getFilesInFolder( java.io.File dir) throws IOException {
		// Collects regular files recursively in depth-first listing order, leaving out the
		// directories themselves. An unlistable directory gives an empty array.
		if( dir==null ) throw new NullPointerException( "Inputs null in File_bu.findFileInDirectory( String file , String dir )");
		if( !dir.isDirectory() ) throw new IOException( dir+" is not a directory - "+
				"File_bu.findFileInDirectory( "+ "String file , String dir )");
		
		if( debug ) {
			System.out.println("\nDEBUG: Searching for files in:" + dir );
			System.out.println("       In directory:          " + dir.getPath());
			System.out.println("       Working Directory:     " + System.getProperty("user.dir"));
			System.out.println("       Exists:                " + dir.exists());
		}
		
		// Search all subdirectories of <dir>
		java.io.File[] files, subdirs = dir.listFiles();
		if (subdirs == null) return new java.io.File[0];
		Vector<java.io.File> results = new Vector<java.io.File>();
		for(int i=0; i< subdirs.length; i++ ) {
			if( debug ) {
				System.out.println("\nFile:  " + subdirs[i].getPath());
				System.out.println("Exists:" + subdirs[i].exists());
				System.out.println("Dir:   " + subdirs[i].isDirectory());
				System.out.println("Dir:   " + subdirs[i].isFile());
			}
			if( subdirs[i].isDirectory() ) {
				files = getFilesInFolder(subdirs[i]);
				for(int j=0; j< files.length; j++ ) results.add(files[j]);
			}
			if( subdirs[i].isFile() )  results.add(subdirs[i]);
		}
		
		java.io.File[] rf = new java.io.File[results.size()];
		results.toArray(rf);
		return rf;
	}
	
	
	
	
	
	
	
	/**********************************************************
	 * Static helper routine
	 * 
	 * @param file
	 * @param dir
	 * @return
	 */
	private static java.io.File findFileInDirectory( String file, java.io.File dir ) throws Exception {
		// Recursive worker for the public findFileInDirectory methods. It returns the File itself
		// so nested calls can pass it straight up.
		if ( debug && debug ) {
			System.out.println("\nDEBUG: Searching for file:" + file );
			System.out.println("       In directory:      " + dir.getPath());
			System.out.println("       Working Directory: " + System.getProperty("user.dir"));
		}
		
		// Search all subdirectories of <dir>
		java.io.File f;
		String[] subdirs = dir.list();
		if (subdirs == null) return null;
		for(int i=0; i< subdirs.length; i++ ) {
			f = new java.io.File( dir, subdirs[i]);
			if (debug) System.out.println("File:" + subdirs[i] + " -- Path:" + f.getPath());
			
			if( f.isDirectory() ) {
				java.io.File result = findFileInDirectory(file, f);
				if( result != null ) return result;
			}
			if( f.isFile() ) {
				if( f.getName().equals(file) ) return f;
			}
		}
		return null;
	}
	
	
	
	/**********************************************************
	 * Find ALL files whose name contains the given string in a directory
	 * and return the paths.
	 * 
	 * @param file
	 * @param dir
	 * @return null if no matches are found, array with number of matches
	 * @throws Exception 
	 */
	public static String[] findFilesContaining(String file, String dir) throws Exception {
		java.io.File f;
		// Matches any file whose name contains file as a substring. Returns null, not an empty
		// array, when there are no matches.
		if( file==null || dir==null ) throw new NullPointerException( "Inputs null in File_bu.findFileInDirectory( String file , String dir )");
		
		java.io.File d = new java.io.File(dir);
		if( !d.isDirectory() ) throw new IOException( dir+" is not a directory - "+
				"File_bu.findFileInDirectory( "+ "String file , String dir )");
		
		String nextDir;
		// The separator is ensured so that concatenation yields, for example, "data" + "/" +
		// "a.txt" = "data/a.txt".
		if( dir.charAt(dir.length() -1) == '\\' || dir.charAt(dir.length() -1 ) == '/' ) nextDir = dir;
		else nextDir = dir+"/";
		
		if( debug ) {
			System.err.println("DEBUG: Searching for file:" + file );
			System.err.println("       In directory:      " + nextDir );
		}
		
		// Search all subdirectories of <dir>
		String[] subdirs = d.list();
		if (subdirs == null) return null;
		Vector<String> files = new Vector<String>();
		for(int i=0; i< subdirs.length; i++ ) {
			f = new java.io.File( nextDir+subdirs[i]);
			if (debug) System.out.println("File:" + subdirs[i] + " -- Path:" + f.getPath());
			
			if( f.isDirectory() ) findFilesContaining(file, f, files);
			if( f.isFile() ) { if( f.getName().indexOf(file)>=0 ) files.add(f.getPath()); }
		}
		if( files.isEmpty() ) return null;
		return files.toArray(new String[0]);
	}
	/**
	 * Adds matches to the caller's shared Vector in depth-first listing order.
	 */
	private static void findFilesContaining(String file, java.io.File dir, Vector<String> files) throws Exception {
		java.io.File f;
		if( debug ) {
			System.err.println("DEBUG: Searching for file:" + file );
			System.err.println("       In directory:      " + dir.getPath());
		}
		
		// Search all subdirectories of <dir>
		String subdirs[] = dir.list();
		if (subdirs == null) return;
		for(int i=0; i< subdirs.length; i++ ) {
			f = new java.io.File( dir, subdirs[i]);
			if (debug) System.out.println("File:" + subdirs[i] + " -- Path:" + f.getPath());
			
			if( f.isDirectory() ) findFilesContaining(file, f, files);
			if( f.isFile() ) { if( f.getName().indexOf(file)>=0 ) files.add(f.getPath()); }
		}
		return;
	}
	
} // class File_bu
