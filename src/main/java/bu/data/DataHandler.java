package bu.data;

import bu.image.Image;
import bu.image.PersistentImage;
import bu.io.Writable;
import bu.util.Time;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one PersistentImage per Time key, each backed by its own file in directory. After read the
 * directory is marked invalid, and add and get throw until setDirectory is called.
 */
public class DataHandler implements Writable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Written first by write. read accepts older streams and reads the trailing compression flag
     * only when the stream's version is 2 or more.
     */
    private static final long version = 2;
    private static final String EXTENSION = "dat";
    
    // A data directory where images will be stored;
    private String directory;
    // The name of the data handler;
    private String name;
    
    /**
     * Cleared by read. Every add and get checks it, so a deserialized handler cannot touch files
     * until setDirectory has repointed them.
     */
    private boolean isDirectoryValid;
    
    // A map storing the time and the location of the data.
    private ConcurrentHashMap<Time,Image> data  = new ConcurrentHashMap<Time,Image>();
    // A queueued array for looping through data;
    private double[][] queue = null;
    
    // while these are under executing...
    private boolean isAdding;    // adding data to set
    private boolean isQueueing;  // queueing data
    private boolean isCompressed;
    
    /**
     * When false, add writes the image and stores it before returning. When true, add goes through
     * the isAdding handshake.
     */
    private boolean useQueue;
    
    public DataHandler(String name, String dir) {
        directory = dir;
        this.name = name;
        
        isDirectoryValid = true;
        isAdding = false;
        isQueueing = false;
        
        isCompressed = true;
        
        useQueue = false;
    }
    /**
     * The file name is name + "_" + key.toStringI() + ".dat", so adding an existing key reuses
     * that file and replaces the map entry. An empty value array fails at value[0].
     */
    public synchronized void add(final Time key, final double[][] value) throws DataHandlerDirectoryIsInvalidException {
        if (!isDirectoryValid) {
            throw new DataHandlerDirectoryIsInvalidException("You must reset the directory after deserialization.");
        }
        
        final PersistentImage img = new PersistentImage(value.length,value[0].length, isCompressed);
        img.setFile(directory, name+"_"+key.toStringI(), EXTENSION);
        
        // Do it unthreaded;
        if (!useQueue) {
            img.add(value,"bin");
            data.put(key, img);
            return;
        }
        
        // If we need to wait until we can write a file;
        try {
            // Waits until the previous queued add has cleared isAdding. The clearing happens in
            // the Runnable, which does not need this object's lock.
            while (isAdding) {
                Thread.currentThread().sleep(0, 300);
            }
        } catch (InterruptedException e) {
            throw new DataHandlerThreadingException();
        }
        
        // If for some reason we cannot write the file, we return;
        if (isAdding == true) return;
        
        // Otherwise, add the value;
        
        isAdding = true;
        final Time                        keyFinal = key;
        final double[][]                valueFinal = value;
        Runnable r = new Runnable() {
            Time    key_ = keyFinal;
            double[][]  value_ = valueFinal;
            Image    img_ = img;
            public void run() {
                try {
                    img.add(value_,"bin");
                    data.put(key_, img_);
                } finally {
                    // Clearing the flag, also after a failed write, releases any add, write,
                    // writeObject or setQueue that is waiting on it.
                    isAdding = false;
                }
            }
        };
        new Thread(r).run();
    }
    public synchronized void add(final Time key, final String imgType, final double[][] value) throws DataHandlerDirectoryIsInvalidException {
        if (!isDirectoryValid) {
            throw new DataHandlerDirectoryIsInvalidException("You must reset the directory after deserialization.");
        }
        
        final PersistentImage img = new PersistentImage(value.length,value[0].length, isCompressed);
        img.setFile(directory, name+"_"+key.toStringI(), EXTENSION);
        
        // Do it unthreaded;
        if (!useQueue) {
            img.add(value,imgType);
            data.put(key, img);
            return;
        }
        
        // If we need to wait until we can write a file;
        try {
            while (isAdding) {
                Thread.currentThread().sleep(0, 300);
            }
        } catch (InterruptedException e) {
            throw new DataHandlerThreadingException();
        }
        
        // If for some reason we cannot write the file, we return;
        if (isAdding == true) return;
        
        // Otherwise, add the value;
        
        isAdding = true;
        final Time                        keyFinal = key;
        final double[][]                valueFinal = value;
        final String                      nameFinal = imgType;
        Runnable r = new Runnable() {
            Time           key_   = keyFinal;
            double[][]     value_ = valueFinal;
            String         name_  = nameFinal;
            Image          img_   = img;
            public void run() {
                try {
                    img.add(value_,name_);
                    data.put(key_, img_);
                } finally {
                    isAdding = false;
                }
            }
        };
        new Thread(r).run();
    }
    public synchronized void add(final Time key, final int[][] value) throws DataHandlerDirectoryIsInvalidException {
        if (!isDirectoryValid) throw new DataHandlerDirectoryIsInvalidException("You must reset the directory after deserialization.");
        
        final PersistentImage img = new PersistentImage(value.length,value[0].length, isCompressed);
        img.setFile(directory, name+"_"+key.toStringI(), EXTENSION);
        
        // Do it unthreaded;
        if (!useQueue) {
            img.add(value,"bin");
            data.put(key, img);
            return;
        }
        
        // If we need to wait until we can write a file;
        try {
            while (isAdding) Thread.currentThread().sleep(0, 300);
        } catch (InterruptedException e) {
            throw new DataHandlerThreadingException();
        }
        
        // If for some reason we cannot write the file, we return;
        if (isAdding == true) return;
        
        // Otherwise, add the value;
        isAdding = true;
        final Time                        keyFinal = key;
        final int[][]                   valueFinal = value;
        Runnable r = new Runnable() {
            Time           key_   = keyFinal;
            int[][]     value_ = valueFinal;
            Image          img_   = img;
            public void run() {
                try {
                    img.add(value_,"bin");
                    data.put(key_, img_);
                } finally {
                    isAdding = false;
                }
            }
        };
        // start() runs the write on a new thread, so add returns before the image is in data, and
        // get may return null for this key until then.
        new Thread(r).start();
    }
    public synchronized void add(final Time key, final String imgType, final int[][] value) throws DataHandlerDirectoryIsInvalidException {
        if (!isDirectoryValid) throw new DataHandlerDirectoryIsInvalidException("You must reset the directory after deserialization.");
        
        final PersistentImage img = new PersistentImage(value.length,value[0].length, isCompressed);
        img.setFile(directory, name+"_"+key.toStringI(), EXTENSION);
        
        // Do it unthreaded;
        if (!useQueue) {
            img.add(value,imgType);
            data.put(key, img);
            return;
        }
        
        // If we need to wait until we can write a file;
        try {
            while (isAdding) Thread.currentThread().sleep(0, 300);
        } catch (InterruptedException e) {
            throw new DataHandlerThreadingException();
        }
        
        // If for some reason we cannot write the file, we return;
        if (isAdding == true) return;
        
        // Otherwise, add the value;
        isAdding = true;
        final Time                        keyFinal = key;
        final int[][]                   valueFinal = value;
        final String                      nameFinal = imgType;
        Runnable r = new Runnable() {
            Time           key_   = keyFinal;
            int[][]     value_ = valueFinal;
            String         name_  = nameFinal;
            Image          img_   = img;
            public void run() {
                try {
                    img.add(value_,name_);
                    data.put(key_, img_);
                } finally {
                    isAdding = false;
                }
            }
        };
        new Thread(r).start();
    }
    
    /**
     * Returns null for a key that was never added.
     */
    public Image get(Time key) throws DataHandlerDirectoryIsInvalidException {
        if (!isDirectoryValid) {
            throw new DataHandlerDirectoryIsInvalidException("You must reset the directory after deserialization.");
        }
        
        return data.get(key);
    }
    
    public int size() {
        return data.size();
    }
    /**
     * Blocks until getQueue has taken the previous queue. It then loads element 0 of the keyed
     * image into queue on a new thread, and getQueue waits on isQueueing for it (null for a key
     * never added).
     */
    public synchronized void setQueue(final Time key) {
        final Time keyFinal = key;
        
        // Wait until the current queue has been taken;
        try {
            while (isQueueFull()) Thread.currentThread().sleep(0, 300);
        } catch (InterruptedException e) {
            throw new DataHandlerThreadingException();
        }
        // Load the queue in the background;
        isQueueing = true;
        
        // The load waits for a background add of the key, gives null for a key never added, and
        // always ends the queueing that getQueue waits on.
        Runnable r = new Runnable() {
            public void run() {
                try {
                    while (isAdding) Thread.sleep(0, 300);
                    Image img = data.get(keyFinal);
                    queue = (img == null) ? null : img.get(0);
                } catch (InterruptedException e) {
                } finally {
                    isQueueing = false;
                }
            }
        };
        new Thread(r).start();
    }
    /**
     * Waits for a pending setQueue, then hands the array over and clears queue so isQueueFull
     * turns false. A second call without setQueue returns null.
     */
    public double[][] getQueue() {
        try {
            while (isQueueing) Thread.currentThread().sleep(0, 300);
        } catch (InterruptedException e) {
            throw new DataHandlerThreadingException();
        }
        
        // If we are trying to get the queue, then we are done with it.
        double[][] copy = queue;
        queue = null;
        return copy;
    }
    /**
     * Resets only the two flags. Stored images and any loaded queue are left as they are.
     */
    public void clear() {
        isAdding    = false;
        isQueueing  = false;
    }
    public boolean isAdding() {
        return isAdding;
    }
    public boolean isQueueing() {
        return isQueueing;
    }
    public boolean isQueueFull() {
        if (queue != null) return true;
        else return false;
    }
    /**
     * The TreeSet sorts by Time's natural ordering, so Time must be Comparable. write relies on
     * this order.
     */
    public Time[]  getTimes() {
        TreeSet<Time> set = new TreeSet<Time>();
        set.addAll(data.keySet());
        return set.toArray(new Time[0]);
    }
    /**
     * Uses the same sorted order as getTimes, so index i of both arrays refers to the same entry.
     */
    public Image[] getImages() {
        TreeMap<Time,Image> values = new TreeMap<Time,Image>();
        values.putAll(data);
        return values.values().toArray(new Image[0]);
    }
    public boolean getCompression() {
        return isCompressed;
    }
    public String    getName() {
        return name;
    }
    public String    getDirectory() {
        return directory;
    }
    public void      setCompression(boolean useCompression) {
        isCompressed = useCompression;
    }
    public void     setUseQueue(boolean useQueue) {
        this.useQueue = useQueue;
    }
    public boolean getUseQueue() {
        return useQueue;
    }
    
    public static class DataHandlerQueueIsFullException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        
        public DataHandlerQueueIsFullException() {
            super();
        }
        public DataHandlerQueueIsFullException(String s) {
            super(s);
        }
    }
    public static class DataHandlerDirectoryIsInvalidException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        
        public DataHandlerDirectoryIsInvalidException() {
            super();
        }
        public DataHandlerDirectoryIsInvalidException(String s) {
            super(s);
        }
    }
    public static class DataHandlerThreadingException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        
        public DataHandlerThreadingException() {
            super();
        }
        public DataHandlerThreadingException(String s) {
            super(s);
        }
    }
    /**
     * Waits for a queued add to finish so the stream holds a complete map.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        // Up on writing it needs to wait;
        try {
            while (isAdding) Thread.currentThread().sleep(0, 300);
        } catch (InterruptedException e) { e.printStackTrace();
        }
        
        // Flushed, not closed: the caller's stream goes on with other objects.
        DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(oos));
        write(dos);
        dos.flush();
    }
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        DataInputStream dis = new DataInputStream(new BufferedInputStream(ois));
        read(dis);
    }
    /**
     * Field order must match write: version, key count, each Time, directory, name, one image per
     * key in the same order, then the compression flag only for version 2 or later.
     */
    public void read(DataInputStream dis) throws IOException {
        // This local holds the stream's version and shadows the class constant.
        long version = dis.readLong();
        
        int size = dis.readInt();
        Time[] key = new Time[size];
        for (int i = 0; i < key.length; i++) {
            key[i] = new Time(); key[i].read(dis);
        }
        directory = dis.readUTF();
        name      = dis.readUTF();
        data = new ConcurrentHashMap<Time,Image>(size);
        for (Time t : key) {
            Image img = new PersistentImage();
            img.read(dis);
            data.put(t, img);
        }
        // The stored directory may not exist where the stream is read, so access stays blocked
        // until setDirectory.
        isDirectoryValid = false;
        
        if (version >= 2)
            isCompressed = dis.readBoolean();
    }
    /**
     * Layout: version, key count, keys in sorted order, directory, name, one image per key in that
     * order, then the compression flag.
     */
    public void write(DataOutputStream dos) throws IOException {
        // Up on writing it needs to wait and open a write stream;
        try {
            while (isAdding) Thread.currentThread().sleep(0, 300);
        } catch (InterruptedException e) {}
        
        dos.writeLong(version);
        Time[] key = getTimes();
        dos.writeInt(key.length);
        for (Time t : key) {
            t.write(dos);
        }
        dos.writeUTF(directory);
        dos.writeUTF(name);
        dos.flush();
        
        for (Time t : key) {
            data.get(t).write(dos);
        }
        
        dos.flush();
        // Written last, and read only checks it when version is at least 2.
        dos.writeBoolean(isCompressed);
    }

    /**
     * Repoints every stored image to dir with the same name_key naming and the "dat" extension,
     * then allows add and get again.
     */
    public void setDirectory(String dir) {
        directory = dir;
        for (Time t : getTimes()) {
            ((PersistentImage)data.get(t)).setDirectory(dir, name+"_"+t.toStringI(), EXTENSION);
        }
        isDirectoryValid = true;
    }
}
