/*
 * Contract for objects that write their state to a data stream and read it back.
 */
package bu.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

public interface Writable extends Serializable {

	public void write(DataOutputStream out) throws IOException;
	public void read(DataInputStream in) throws IOException;
	
}
