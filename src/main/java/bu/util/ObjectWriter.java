package bu.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The {@link #ObjectWriter(File) ObjectWriter} class is a file writer which can write
 * objects of a given type to a given file using Java serialization.
 * 
 * @param <T> Type of object that will be written to file.
 */
public class ObjectWriter<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Transient, so open() must be called after construction and again after deserialization
     * before write.
     */
    private transient ObjectOutputStream writer;
    private File file;

    /**
     * Stores the path of the given file; the stream is opened by {@link #open()}.
     * 
     * @param file -File that will be written to
     */
    public ObjectWriter( File file ) {
        this.file = new File( file.getPath() );
    }

    /**
     * Will open the ObjectWriter class so that it can be written to.
     * 
     * 
     */
    public void open() {
        try {
            // Truncates any existing file and writes a new stream header, so each open starts a
            // fresh stream.
            this.writer = new ObjectOutputStream( new FileOutputStream( this.file ) );
        } catch ( Exception e ) {
            e.printStackTrace();
            System.err.println( "\n ERROR - Could not open file for ObjectWriter" );
        }
    }

    /**
     * Will write into the file the object of type T.
     * 
     * @param object -Type T object to be written, where T can be any type.
     * @return -false on success, true otherwise.
     */
    public boolean write( T object ) {
        // Returns true on failure, including when open() was never called or failed.
        try {
            this.writer.writeObject( object );
            // Flushed per object so written data reaches the file even if close() is skipped.
            this.writer.flush();
            return false;
        } catch ( Exception e ) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Will close the ObjectWriter class and close writing to it.
     */
    public void close() {
        try {
            this.writer.close();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Will reset the underlying object stream, discarding its record of already written objects.
     */
    public void reset() {
        try {
            // After reset, an object already written is sent again in full instead of as a
            // back-reference, so later changes to it are recorded.
            this.writer.reset();
        } catch ( Exception e ) {
            e.printStackTrace();
            System.err.println( "\n ERROR - Could not reset ObjectWriter." );
        }
    }

    /**
     * Will completely clear the file. It will also keep the file in it's original position.
     * 
     * Run clear before using a file for the first time, to ensure that it is cleared and ready
     * to be written too.
     */
    public void clear() {
        if ( this.file.exists() ) {
            this.file.delete();
        }
        try {
            this.file.createNewFile();
        } catch ( Exception e ) {
            e.printStackTrace();
            System.err.println( "\n ERROR - could not create new file ObjectWriter.clear()" );
        }
    }
}
