/*
 * Makes deep copies of objects by writing them to an in-memory byte array with Java serialization
 * and reading them back, then casting the result to the requested class. The constructor stores
 * one copy for later retrieval through get(), the static get returns one copy directly, and getArr
 * copies each array element separately. Any exception during copying is printed and yields null
 * rather than being thrown.
 */
package bu.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Clone<T> {

    /**
     * Copy made by the constructor; null when copying threw or the input was null.
     */
    private T obj;

    /**
     * Clones and object by serializing the input Object into the output Clone.
     * 
     * @param object - Object that will be cloned
     * @param cast - Class of the object that will be cloned
     */
    public Clone( Object object, Class<T> cast ) {
        T load = null;
        try {
            ByteArrayOutputStream baos;
            ObjectOutputStream oos;
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream( baos );
            // Walks the whole object graph; every object reached must be Serializable, or a
            // NotSerializableException sends control to the catch.
            oos.writeObject( object );
            byte[] bytes = baos.toByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream( bytes );
            ObjectInputStream ois = new ObjectInputStream( bais );
            // Class.cast throws ClassCastException when the copy is not a T, leaving load null.
            load = cast.cast( ois.readObject() );
            ois.close();
            oos.close();
            bais.close();
            baos.close();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        // Assigned after the try so obj is set even when copying failed.
        this.obj = load;

    }

    public static <T> T get( Object object, Class<T> cast ) {
        T load = null;
        try {
            ByteArrayOutputStream baos;
            ObjectOutputStream oos;
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream( baos );
            oos.writeObject( object );
            byte[] bytes = baos.toByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream( bytes );
            ObjectInputStream ois = new ObjectInputStream( bais );
            load = cast.cast( ois.readObject() );
            ois.close();
            oos.close();
            bais.close();
            baos.close();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return load;
    }

    @SuppressWarnings( "unchecked" )
    public static <T> T[] getArr( Object[] object, Class<T> cast ) {
        // Created as an array of cast, so it can be assigned to a T[]. A slot that can't be
        // copied or cast stays null.
        T[] load = (T[]) java.lang.reflect.Array.newInstance( cast, object.length );
        T obj = null;
        for ( int i = 0; i < object.length; i++ ) {
            // Reset on each pass so a failed slot gets null instead of the previous element's
            // copy.
            obj = null;
            try {
                ByteArrayOutputStream baos;
                ObjectOutputStream oos;
                baos = new ByteArrayOutputStream();
                oos = new ObjectOutputStream( baos );
                // Each element uses its own streams, so an object shared by two elements becomes
                // two separate copies in the result.
                oos.writeObject( object[ i ] );
                byte[] bytes = baos.toByteArray();
                ByteArrayInputStream bais = new ByteArrayInputStream( bytes );
                ObjectInputStream ois = new ObjectInputStream( bais );
                obj = cast.cast( ois.readObject() );
                ois.close();
                oos.close();
                bais.close();
                baos.close();
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            load[ i ] = obj;
        }
        return load;
    }

    /**
     * Returns the same stored copy on every call; it is not copied again.
     */
    public T get() {
        return obj;
    }
}
