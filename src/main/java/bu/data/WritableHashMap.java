/*
 * A concurrent map whose keys and values are Writable, stored as a version long, an entry count,
 * then each key followed by its value. Reading creates each key and value from the type tokens
 * through a no-argument constructor and lets it read itself, so both tokens must be set before
 * read runs. Java serialization first writes the tokens as default fields, then the same entry
 * layout.
 */
package bu.data;

import bu.io.Writable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A Writable hash map.
 */
public class WritableHashMap<K extends Writable,V extends Writable> 
  extends 
    ConcurrentHashMap<K,V>
  implements 
    Writable {
    // Implements Serializable
    private static final long serialVersionUID = 1L;
    // Type tokens for reading keys and values; each needs a default constructor.
    private Class<K> keyToken;
    private Class<V> valueToken;
    
    public WritableHashMap(Class<K> keyToken, Class<V> valueToken) {
        this.keyToken = keyToken;
        this.valueToken = valueToken;
    }
    
    private void writeObject(ObjectOutputStream oos) throws IOException {
        // The type tokens come first, so that read can build the entries.
        oos.defaultWriteObject();
        DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(oos));
        write(dos);
        dos.flush();  // not closed: the caller's stream goes on with other objects
    }
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        DataInputStream dis = new DataInputStream(new BufferedInputStream(ois));
        read(dis);
    }
    /**
     * Entries are put into this map without clearing it first, so entries already present stay,
     * and a key read twice keeps the later value.
     */
    public void read(DataInputStream dis) throws IOException {
        dis.readLong(); // version
        
        int size = dis.readInt();
        for (int i = 0; i < size; i++) {
            K key;
            V val;
            try {
                // A token class with no no-argument constructor, or an abstract one, fails here
                // and is rethrown as an IOException.
                key = keyToken.getDeclaredConstructor().newInstance();
                val = valueToken.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
            // Key first, then value, the same order write uses for each entry.
            key.read(dis);
            val.read(dis);
            put(key, val);
        }
    }
    public void write(DataOutputStream dos) throws IOException {
        long version = 1;
        dos.writeLong(version);
        
        Set<K> keys = keySet();
        // Example: two entries give the long 1, the int 2, then key one, value one, key two, value
        // two.
        dos.writeInt(keys.size());
        
        for (K key : keys) {
            key.write(dos);
            V val = get(key);
            val.write(dos);
        }
        dos.flush();
    }
}
