package bu.util.code;

import bu.util.Print;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * The general purpose of the Profile class is to profile and source tree and generate metrics like,
 * number of lines, number of files, etc. Developers can control what extensions will be matched, by
 * setting the file extension or using the default file extensions.
 * 
 * 
 */
public class Profiler {
    /**
     * Matched without the dot and ignoring case.
     */
    private static final String[] EXT = { "java", "m", "txt", "cfg" };

    // counters
    private int countLines = 0;
    private int countFiles = 0;

    // properties
    private String[] ext;

    /**
     * Creates a profiler that matches the default file extensions.
     */
    public Profiler() {
        // Shares the static array; setExtension replaces the reference rather than editing it.
        this.ext = Profiler.EXT;
    }

    /**
     * The profileF member function will open files and do the necessary parsing of the files to
     * generate the desired metrics. Current implementation will only count lines of code.
     * 
     * @param file
     *            Handle to the input file we want to profile.
     */
    private void profileF( File file ) throws ProfileFileNotExistIOException {
        if ( !file.isFile() ) {
            throw new ProfileFileNotExistIOException();
        }

        BufferedReader input;
        try {
            input = new BufferedReader( new FileReader( file ) );

            String line;
            // Only non-blank lines are counted; lines of whitespace are skipped, comment lines are
            // counted.
            while ( ( line = input.readLine() ) != null ) {
                // if the line is empty, don't count it.
                if ( line.trim().length() != 0 )
                    this.countLines++;
            }
            input.close();
        } catch ( IOException e ) {
            Print.println( e, System.err );
        }

    }

    private boolean isValidExtension( File file ) {
        String fileName = file.getName();
        int pointIndex = fileName.lastIndexOf( "." );

        // no extension
        if ( pointIndex < 0 || pointIndex == fileName.length() - 1 ) {
            return false;
        }

        // check
        String ext = fileName.substring( pointIndex + 1 );
        boolean allowed = false;
        for ( String allowedExt : this.ext ) {
            if ( allowedExt.equalsIgnoreCase( ext ) ) {
                allowed = true;
                break;
            }
        }

        return allowed;
    }

    /**
     * Takes a File as a directory and profiles all subfile (recurisvely) and stores the results
     * internally.
     * 
     * @param directory
     *            to profile.
     */
    public void profile( File directory ) throws IOException {

        // A path that is missing or is a regular file throws ProfileDirectoryNotExistIOException.
        if ( !directory.isDirectory() ) {
            throw new ProfileDirectoryNotExistIOException();
        }

        // check each file in the directory; one that can't be listed is skipped
        File[] files = directory.listFiles();
        if ( files == null ) return;
        for ( File file : files ) {

            // is file
            if ( file.isFile() ) {
                try {

                    // ignore files that are not code
                    if ( this.isValidExtension( file ) ) {
                        this.profileF( file );
                        // Counted once profileF returns; read errors are caught inside it, so such
                        // a file still counts, with the lines read before the error.
                        this.countFiles += 1;
                    }
                } catch ( ProfileFileNotExistIOException e ) {
                    Print.println( e, System.err );
                }
            }

            // go down subdirectory
            if ( file.isDirectory() ) {
                // Counters accumulate across recursive calls and across separate profile calls;
                // nothing resets them.
                this.profile( file );
            }
        }
    }

    public void setExtension( String[] ext ) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        // Example output: "File count: 3", a newline, then "Line count: 120", with no trailing
        // newline.
        StringBuffer output = new StringBuffer();
        output.append( "File count: " + this.countFiles + "\n" );
        output.append( "Line count: " + this.countLines );
        return output.toString();
    }

    /**
     * Inner classes, so each instance needs an enclosing Profiler.
     */
    public class ProfileFileNotExistIOException extends IOException {
        private static final long serialVersionUID = 1L;

        public ProfileFileNotExistIOException() {
            super();
        }

        public ProfileFileNotExistIOException( String message ) {
            super( message );
        }

    }

    public class ProfileDirectoryNotExistIOException extends IOException {
        private static final long serialVersionUID = 1L;

        public ProfileDirectoryNotExistIOException() {
            super();
        }

        public ProfileDirectoryNotExistIOException( String message ) {
            super( message );
        }
    }

}
