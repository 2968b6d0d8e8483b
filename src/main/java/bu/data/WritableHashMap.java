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
    
    /**
     * Java serialization goes through write and read, so both use the same binary layout.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(oos));
        write(dos);
        dos.flush();
        dos.close();
    }
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        DataInputStream dis = new DataInputStream(new BufferedInputStream(ois));
        read(dis);
        dis.close();
    }
    public void read(DataInputStream dis) throws IOException {
        long version = dis.readLong();
        
        int size = dis.readInt();
        for (int i = 0; i < size; i++) {
            K key = (K)new Object();
            V val = (V)new Object();
            key.read(dis);
            val.read(dis);
        }
    }
    /**
     * Layout: version 1, entry count, then each key directly followed by its value, in keySet
     * iteration order.
     */
    public void write(DataOutputStream dos) throws IOException {
        long version = 1;
        dos.writeLong(version);
        
        Set<K> keys = keySet();
        dos.writeInt(keys.size());
        
        for (K key : keys) {
            key.write(dos);
            V val = get(key);
            val.write(dos);
        }
        dos.flush();
    }
}
