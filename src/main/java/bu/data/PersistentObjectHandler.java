package bu.data;

import bu.io.Writable;
import bu.util.Print;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Formatter;
import java.util.TreeSet;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * This is a hash map which stores a class as a series of objects in a GZIPPED
 * directory.  The hash value stored in the GZIPPED stream is a numerical key,
 * while the object stream is the actual object.
 * 
 * Therefore, while the hash map maintains a list of keys for generating numeric
 * keys for tracking an object, the actual existence of objects is not stored.
 * It is purely memory based.
 * 
 * Classes stored are also required to have a default constructor, as that
 * default constructor is only ever used to instantiate and read a class from
 * the GZIPPED file.
 * 
 * Files for reading are labeled numerically, are this limited in numerical
 * addressability as well.  For better efficiently, file reads are found within
 * this class, with write and read methods which write a generic Writable to a
 * temporary class with a specific key value.
 * 
 * @param <T> The class to use for reading and writing a Writable in the
 *            GZIPPED files.  The GZIP itself is a DataInputStream and
 *            DataOutputStream.  T must be a Writable.
 */
public class PersistentObjectHandler<T extends Writable> implements Writable {
    // Implements Serializable.
    private static final long serialVersionUID = 1L;

    // File extension.
    private static final String EXTENSION = "dat";

    // Data handler key value
    private Long key  = 0L;
    
    // Data handler name and directory to read and write from. This is where the
    // PersistentObjectHandler is set up.
    private String name;
    private String directory;
    
    // Type token for generating.
    private Class<T> typeToken;
    // This is an object value and key for using an object to determine data
    // values.
    private Vector<Long> data;  // Key-value
    /**
     * Parallel to data: the entry at index i here is the caller's key for the file numbered
     * data.get(i). Both are appended together in writeObject.
     */
    private Vector<Object> objKeys; // Hash-matched Key;
    
    // This is a directory lock so that once directories are serialized, the
    // directory is forced to be reset.
    private boolean isDirectoryValid;
    
    public static class PersistentObjectHandlerInstantiationException 
      extends Exception {
        private static final long serialVersionUID = 1L;
        
        public PersistentObjectHandlerInstantiationException() {
            super();
        }
        public PersistentObjectHandlerInstantiationException(String str) {
            super(str);
        }
    }
    public static class PersistentObjectHandlerDirectoryIsInvalidException 
      extends RuntimeException {
        private static final long serialVersionUID = 1L;
        
        public PersistentObjectHandlerDirectoryIsInvalidException() {
            super();
        }
        public PersistentObjectHandlerDirectoryIsInvalidException(String str) {
            super(str);
        }
    }
    
    /**
     * Construct an empty PersistentObjectHandler.
     * 
     * @param name      A name to help tag files.
     * @param directory A directory to write the file.  The directory must exist
     *                  and have permissions for both reading and writing.
     */
    public PersistentObjectHandler(String name, String directory, 
      Class<T> typeToken)
      throws PersistentObjectHandlerInstantiationException {
        this.name = name;
        this.directory = directory;
        this.typeToken = typeToken;
        data = new Vector<Long>();
        objKeys = new Vector<Object>();
        // Attempt to load this type.
        try {
            // A throwaway instance makes a missing no-arg constructor fail here rather than at the
            // first read.
            typeToken.newInstance();
        } catch (Exception e) {
            throw new PersistentObjectHandlerInstantiationException(
              "PersistentObject requires a default constructor!");
        }
        isDirectoryValid = true;
    }
    
    /*
     * Generate a new numerical key.
     */
    private Long key() {
        // Keys count up from 0 and are not reused within an instance. read restores the counter
        // from the stream.
        Long toReturn = key;
        key++;
        return toReturn;
    }
    private boolean writeObject(Long key, Object keyObj, Writable writable) {
        Formatter formatter = new Formatter();
        // Zero-pads to at least four digits: key 7 gives name_0007.dat and key 12345 gives
        // name_12345.dat.
        formatter.format("%04d", key);
        File file = new File(directory, name + "_" + formatter.toString() +
          "." + EXTENSION);
        // Any existing file with this number is overwritten. The keys are recorded only after the
        // write succeeds; on an IOException nothing is recorded.
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new GZIPOutputStream(
              new BufferedOutputStream(new FileOutputStream(file, false))));
            writable.write(out);
            out.flush();
            out.close();
            data.add(key);
            objKeys.add(keyObj);
            return true;
        } catch (IOException e) {
            Print.println(e,System.err);
            return false;
        }
    }
    /**
     * Returns null if typeToken cannot be instantiated, or if the file is missing or can't be read.
     */
    private Object readObject(Long key) {
        Formatter formatter = new Formatter();
        formatter.format("%04d", key);
        File file = new File(directory, name + "_" + formatter.toString() +
            "." + EXTENSION);
        DataInputStream in;
        Writable writable = null;
        try {
            try {
                writable = typeToken.newInstance();
            } catch (Exception e) {
                return null;
            }
            in = new DataInputStream(new GZIPInputStream(
              new BufferedInputStream(new FileInputStream(file))));
            writable.read(in);
            in.close();
        } catch (IOException e) {
            Print.println(e, System.err);
            return null;
        }
        return writable;
    }
    /**
     * Java serialization goes through write inside a GZIP layer, and readObject unwraps the same
     * layer. The layer is finished, not closed, so the caller's stream goes on with other objects.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        GZIPOutputStream gzip = new GZIPOutputStream(new BufferedOutputStream(oos));
        DataOutputStream dos = new DataOutputStream(gzip);
        write(dos);
        gzip.finish();
        dos.flush();
    }
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        DataInputStream dis = new DataInputStream(
          new GZIPInputStream(new BufferedInputStream(ois)));
        read(dis);
    }
    /**
     * Puts an object value into this file.  You may reserve a key value by
     * doing large read ins with the same key, as the key value should be
     * numerical, while read in objects will vary.
     * 
     * @param key    A key value for reading and writing.
     * @param writable The data to write.
     * @return The numerical key value of the data.  -1 if the data is null or could not be
     *         written.
     */
    public long put(Object key, Writable writable) {
        // A null value returns -1 without consuming a numeric key.
        if (writable == null) return -1;
        Long myKey= key();
        return writeObject(myKey, key, writable) ? myKey : -1;
    }
    /**
     * Get an object value from the GZIPPED stream.
     * 
     * @param key The key for the object.
     * @return The object value, if it is found in this stream.  null if it is
     *         not found.
     * @throws PersistentObjectHandlerDirectoryIsInvalidException Thrown if the
     *         user has not reset the directory after deserialization.
     */
    public Object get(long key) 
      throws PersistentObjectHandlerDirectoryIsInvalidException {
        if (!isDirectoryValid)
            throw new PersistentObjectHandlerDirectoryIsInvalidException(
              "You must reset the directory after deserialization.");
        return readObject(key);
    }
    /**
     * Get an object value from the GZIPPED stream, using the <i>objKey</i> as a 
     * key value for the object.
     * 
     * @param objKey The key for the object.
     * @return The object value, if it is found in this stream.  null if it is
     *         not found.
     * @throws PersistentObjectHandlerDirectoryIsInvalidException Thrown if the
     *         user has not reset the directory after deserialization.
     **/
    public Object get(Object objKey) 
      throws PersistentObjectHandlerDirectoryIsInvalidException {
        if (!isDirectoryValid)
            throw new PersistentObjectHandlerDirectoryIsInvalidException(
              "You must reset the directory after deserialization.");
        // An objKey that was never put gives index -1, so null.
        int index = objKeys.indexOf(objKey);
        return index < 0 ? null : readObject(data.get(index));
    }
    /**
     * Resets the directory of this file.
     * 
     * @param directory The new directory of this PersistentObjectHandler file.
     */
    public void setDirectory(String directory) {
        // Only the directory changes. name and the numeric keys are kept, so the existing file
        // names still resolve.
        this.directory = directory;
        isDirectoryValid = true;
    }
    
    public int size() {
        return data.size();
    }
    /**
     * Removes an object by key value and returns the object read from its
     * file.
     * 
     * @return The object removed, initialized by reading in its file.
     */
    public Object remove(long key) {
        // Reads the file before dropping the key and throws if the directory is invalid. The file
        // itself stays on disk. data.remove(key) boxes the long and removes by value, not by
        // index.
        Object ret = get(key);
        objKeys.remove(data.indexOf(key));
        data.remove(key);
        return ret;
    }
    /**
     * Removes an object by its object key and returns the object read from its
     * file.
     */
    public Object remove(Object objKey) {
        return remove(data.get(objKeys.indexOf(objKey)).longValue());
    }
    
    /**
     * Sorted ascending with duplicates dropped, so the result can be shorter than size().
     */
    public long[] keys() {
        if (size() == 0) return new long[0];
        
        // The set removes duplicates and sorts the keys.
        TreeSet<Long> sortedKeys = new TreeSet<Long>();
        sortedKeys.addAll(data.subList(0, size()));
        Long[] keys = sortedKeys.toArray(new Long[0]);
        long[] key = new long[keys.length];
        for (int i = 0; i < keys.length; i++) {
            key[i] = keys[i];
        }
        return key;
    }
    /**
     * TreeSet ordering requires the object keys to be mutually Comparable.
     */
    public Object[] objKeys() {
        if (size() == 0) return new Object[0];
        
        TreeSet<Object> sortedKeys = new TreeSet<Object>();
        sortedKeys.addAll(objKeys.subList(0, objKeys.size()));
        return sortedKeys.toArray(new Object[0]);
    }
    /**
     * Field order must match write: version, key counter, name, directory, serialized type token,
     * count, then each numeric key with its serialized object key.
     */
    public void read(DataInputStream dis) throws IOException {
        dis.readLong(); // version
        // Key as a numeric directory file label.
        key = dis.readLong();
        // Data handler name.
        name = dis.readUTF();
        // Directory for data handling.
        directory = dis.readUTF();
        // Read typetoken for generating Writable.
        ObjectInputStream oos = new ObjectInputStream(dis) {
            // Only a class assignable to Writable is accepted as the type token; any other class
            // fails the read.
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
              throws IOException, ClassNotFoundException {
                Class<?> c = super.resolveClass(desc);
                if (!Writable.class.isAssignableFrom(c)) {
                    throw new InvalidClassException(desc.getName(),
                      "Type token must be a Writable class.");
                }
                return c;
            }
            // Proxy classes are refused outright.
            @Override
            protected Class<?> resolveProxyClass(String[] interfaces)
              throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Proxy classes are not " +
                  "supported as a type token.");
            }
        };
        try {
            // On ClassNotFoundException the error is printed and typeToken keeps its previous
            // value.
            typeToken = (Class<T>)oos.readObject();
        } catch (ClassNotFoundException e) {
            Print.println(e,System.err);
            e.printStackTrace();
        }
        // The hashed and used keys which specify each written file, with their object keys.
        int size = oos.readInt();
        data = new Vector<Long>(size);
        objKeys = new Vector<Object>(size);
        for (int i = 0; i < size; i++) {
            data.add(oos.readLong());
            try {
                objKeys.add(oos.readObject());
            } catch (ClassNotFoundException e) {
                throw new IOException(e);
            }
        }
        // Blocks get until setDirectory is called for wherever the files now live.
        isDirectoryValid = false;
    }
    /**
     * Layout: version 1, key counter, name, directory, the type token as a Java-serialized Class,
     * then the count and each numeric key followed by its Java-serialized object key.
     */
    public void write(DataOutputStream dos) throws IOException {
        // Class version.
        long version = 1;
        dos.writeLong(version);
        // Key as a numeric directory file label.
        dos.writeLong(key);
        // Data handler name.
        dos.writeUTF(name);
        // Directory for data handling.
        dos.writeUTF(directory);
        dos.flush();
        // Write type token.
        ObjectOutputStream oos = new ObjectOutputStream(dos);
        oos.writeObject(typeToken);
        // The hashed and used keys which specify each written file, with their object keys.
        oos.writeInt(data.size());
        for (int i = 0; i < data.size(); i++) {
            oos.writeLong(data.get(i));
            oos.writeObject(objKeys.get(i));
        }
        oos.flush();
    }
}
