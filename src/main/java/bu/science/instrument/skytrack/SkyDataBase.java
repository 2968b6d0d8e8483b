package bu.science.instrument.skytrack;

import bu.io.Writable;
import bu.util.Print;
import bu.util.Time;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
* The Files created by this file are not portable across computers, and you will
* need to regenerate if you want to move to a new cluster or host system
*
*/
public class SkyDataBase implements Writable {
    
/** * The serial ID number */
    private static final long serialVersionUID = 1;
    
/** File containing the data* */
    private File data_file;
    
    /**
     * One element per Time key; adding an equal Time replaces the earlier element.
     */
    protected ConcurrentHashMap<Time,SkyDataElement> data;
    
    /** Constructor* */
    public SkyDataBase ( File data_file ) {
        // An existing file is loaded. Otherwise the file is created and an empty database (a count
        // of 0) is written to it. Any IOException leaves the database empty.
        this.data_file = data_file;
        
        try {
            if ( data_file.isFile() ) {
                DataInputStream in = new DataInputStream( new BufferedInputStream(
                new FileInputStream( data_file ) ) );
                this.read( in );
                in.close();
                
            } else {
                data_file.createNewFile();
                this.data = new ConcurrentHashMap<Time,SkyDataElement>();
                DataOutputStream out = new DataOutputStream
                        ( new BufferedOutputStream(new FileOutputStream( data_file ) ) );
                this.write( out );
                out.flush();
                out.close();
            }
            
        } catch ( FileNotFoundException e ) {
            this.data = new ConcurrentHashMap<Time,SkyDataElement>();
            
        } catch ( IOException e ) {
            this.data = new ConcurrentHashMap<Time,SkyDataElement>();
        }
    }
    
    /** Adds a SkyDataElement to the data structure.* */
    public void add( Time t, SkyDataElement sde ) {
        // A null time is ignored, but a null element still throws NullPointerException from
        // ConcurrentHashMap.
        if ( t == null ) {
            return;
        }
        this.data.put( t, sde );
    }
    
    /** Returns the SkyDataElement that corresponds to Time t* */
    public SkyDataElement get( Time t ) {
        // Returns null when no element has that time.
        return this.data.get( t );
    }
    
    /** Returns the size of the data* */
    public int size() {
        return this.data.size();
    }
    
    /** Returns the entire set of keys* */
    public Enumeration<Time> keys() {
        return this.data.keys();
    }
    
    /** Returns the entire set of keys* */
    public Set<Time> keySet() {
        return this.data.keySet();
    }
    
    /** Returns whether the data is empty* */
    public boolean isEmpty() {
        return this.data.isEmpty();
    }
    
    /** Returns an array of Times contained in the SkyDataBase* */
    public Time[] getTimes() {
        // Sorted by Time's natural order.
        TreeSet<Time> ts = new TreeSet<Time>();
        ts.addAll( this.data.keySet() );
        return ts.toArray( new Time[0] );
    }
    
    /**
    * Returns Time between (inclusive) a and b
    * The keys are copied into a TreeSet to use its subSet(a,b) method,
    * and 1 second is added to b so that b itself is included.
    */
    public Time[] getTimes( Time a, Time b ) {
        
        // subSet excludes its upper bound, hence the extra second. If a is later than b plus one
        // second, subSet throws IllegalArgumentException.
        b = b.addSeconds( 1 );
        TreeSet<Time> ts = new TreeSet<Time>();
        ts.addAll( this.data.keySet() );
        return ts.subSet( a, b ).toArray( new Time[0] );
    }
    
    /** Creates a SkyDataElement instance* */
    public SkyDataElement newInstance() {
        return new SkyDataElement();
    }
    
    @Override
    public void read( DataInputStream in ) throws IOException {
        // Layout: an int count, then that many elements in SkyDataElement.write order.
        int len = in.readInt();
        this.data = new ConcurrentHashMap<Time,SkyDataElement>( len );
        
        for ( int i = 0; i < len; i++ ) {
            try {
                SkyDataElement sde = new SkyDataElement();
                sde.read( in );
                // Elements with equal times in the file collapse to the last one read.
                this.data.put( sde.time, sde );
            } catch ( IOException e ) {
                Print.println( e, System.err );
                e.printStackTrace();
                // A failed element aborts the whole read, and data keeps the elements read before
                // it.
                throw new IOException( e );
            }
        }
    }
    
    @Override
    public void write( DataOutputStream out ) throws IOException {
        out.writeInt( this.data.size() );
        // Elements are written in hash-map order, not time order.
        for ( SkyDataElement sde : this.data.values() ) {
            sde.write( out );
        }
        out.flush();
    }
    
    /**
     * This is an inner (non-static) class because read needs the enclosing database's file path.
     */
    public class SkyDataElement implements Writable {
        
/** The serial version ID. */
        private static final long serialVersionUID = 1;
        
     /** Time (UTC)* */
        public Time time;
        /** The java image file.* */
        public File img;
        /** The file with the CEO and other sky imager info* */
        public File info;
        
        /**
         * Field order must match write: image path, info path, then time.
         */
        @Override
        public void read( DataInputStream in ) throws IOException {
            /** The img file name.* */
            String img_path = in.readUTF();
            /** The info file name.* */
            String info_path = in.readUTF();
            this.time = new Time();
            
            // An empty string stands for no file and restores null.
            if ( img_path.length() > 0 ) {
                // The first character of the stored path is replaced by the first character of the
                // database path. For example, stored "D:/img/1.jpg" with the database on "E:/db"
                // gives "E:/img/1.jpg".
                this.img = new File( SkyDataBase.this.data_file.getPath().charAt(0)
                        + img_path.substring( 1 ) );
            } else {
                this.img = null;
            }
            if ( info_path.length() > 0 ) {
                // Treated as the img path: the first character of the stored path is replaced by
                // the first character of the database path.
                this.info = new File( SkyDataBase.this.data_file.getPath().charAt(0)
                        + info_path.substring( 1 ) );
            } else {
                this.info = null;
            }
            this.time.read( in );
        }
        
        @Override
        public void write( DataOutputStream out ) throws IOException {
            // null is written as an empty string, which read turns back into null.
            if ( this.img != null ) {
                out.writeUTF( this.img.getPath() );
            } else {
                out.writeUTF( "" );
            }
            if ( this.info != null ) {
                out.writeUTF( this.info.getPath() );
            } else {
                out.writeUTF( "" );
            }
            this.time.write( out );
        }
    }
}
