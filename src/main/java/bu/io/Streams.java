package bu.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copy helpers that flush but never close. The caller owns both streams.
 */
public class Streams {
	
	public static final int BUFSIZE = 4096;
	
	/** copy()
	 * 
	 * The copy method copies the contents of an input to an output
	 * stream.  It is assumed that the streams are opened by the
	 * caller, and are closed by the caller when this routine is complete.
	 * 
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	public static int copy(InputStream in, OutputStream out) throws IOException {	

		// Always returns SUCCESS.ordinal(), which is 1 with the current constant order. Failures
		// surface as IOException.
		byte buffer[] = new byte[BUFSIZE];
		int length;
		
		DataInputStream dis = new DataInputStream(new BufferedInputStream(in,BUFSIZE));
		DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(out,BUFSIZE));

		// transfer bytes from input stream to ouputfile
		while ((length = dis.read(buffer, 0, BUFSIZE)) != -1) 
			dos.write(buffer, 0, length);
		// Flushing pushes everything held in the local buffered wrapper through to out before
		// returning.
		dos.flush();

		return bu.io.Status.SUCCESS.ordinal();
	}

	/**
	 * bufSize must be positive, or the buffered streams throw IllegalArgumentException.
	 */
	public static int copy(InputStream in, OutputStream out, int bufSize ) throws IOException {

		byte buffer[] = new byte[bufSize];
		int length;

		DataInputStream dis = new DataInputStream(new BufferedInputStream(in,bufSize));
		DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(out,bufSize));

		// transfer bytes from input stream to ouputfile
		while ((length = dis.read(buffer, 0, bufSize)) != -1)
			dos.write(buffer, 0, length);
		dos.flush();

		return bu.io.Status.SUCCESS.ordinal();
	}

	public static int copy(byte[] bytes, OutputStream out) throws IOException {


		// Writes the whole array. A null array throws NullPointerException.
		DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(out,BUFSIZE));

		// write the bytes to the output stream

		dos.write(bytes, 0, bytes.length);
		dos.flush();

		return bu.io.Status.SUCCESS.ordinal();
	}
}
