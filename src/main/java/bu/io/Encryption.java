/*
 * Wraps streams in a reversible byte shift keyed by a single byte. The output stream writes the
 * key byte first. It then adds the key to each non-zero byte modulo 256, and writes the key itself
 * wherever that sum would be zero, so a zero byte always means zero. The input stream takes the
 * key from the first byte and undoes the shift, mapping the key byte back to the value whose sum
 * was zero. A reader therefore expects the key as the very first byte of what a writer produced.
 */
package bu.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Encryption {

    private enum Key
    {
        MAX(Byte.MAX_VALUE),
        MIN(Byte.MIN_VALUE),
        ;
        int keyVal;
        Key(int k)
        {
            keyVal = k;
        }
        public int get()
        {
            return keyVal;
        }
    };
    
    public static EncryptedOutputStream getEncryptedOutputStream (OutputStream stream, byte key )
    throws IOException
    {
        return new EncryptedOutputStream(stream, key);
    }
    
    public static EncryptedInputStream getEncryptedInputStream (InputStream stream)
    throws IOException
    {
        return new EncryptedInputStream(stream);
    }
    
    private static class EncryptedOutputStream extends BufferedOutputStream
    {
        private byte key;
        
        EncryptedOutputStream( OutputStream stream, byte key ) throws IOException
        {
            super(stream);
            this.key = key;
            // The key goes straight to the wrapped stream, ahead of anything still buffered, so it
            // is the first byte a reader sees.
            stream.write(key);
        }
        
        EncryptedOutputStream (OutputStream stream, int size, byte key) throws IOException
        {
            super(stream, size);
            this.key = key;
            stream.write(key);
        }
        
        @Override
        public void write(byte[] encrypt,
                          int offset,
                          int len) throws IOException
        {
            // The output array has the input's full length, so offset and len still address the
            // same positions when passed on.
            byte[] encrypted = new byte[encrypt.length];
            int i;
            for(i = offset; i < offset + len && i < encrypt.length; i++)
                if ( encrypt[i] == 0 )
                    encrypted[i] = 0;
                else if ( (byte) (encrypt[i] + this.key) == 0 )
                    encrypted[i] = this.key;    // the one value a shifted non-zero byte never takes
                else
                    encrypted[i] = (byte) (encrypt[i] + this.key);
            
            super.write(encrypted, offset, len);
        }
        
        @Override
        public void write(int b) throws IOException
        {
            // Example with key 5: 3 becomes 8, and 251 becomes 5, because 251 + 5 wraps to zero.
            if ( b != 0 )
                b = ( (byte) (b + this.key) == 0 ) ? this.key : b + this.key;
            super.write(b);
        }
    }
    
    private static class EncryptedInputStream extends BufferedInputStream
    {
        // the first byte of the stream carries the key
        private byte key = (byte) super.read();
        
        EncryptedInputStream( InputStream stream ) throws IOException
        {
            super(stream);
        }
        
        EncryptedInputStream( InputStream stream, int size ) throws IOException
        {
            super(stream, size);
        }
        
        @Override
        public int read() throws IOException
        {
            int b = super.read();
            // -1 is the end of the stream; other values are bytes, 0 to 255.
            if ( b == -1 )
                return -1;
            // Example with key 5: 8 decodes to 3, and 5 (the key) decodes to -5 & 0xFF = 251.
            if ( b != 0 )
                return ( (byte) b == this.key ) ? -this.key & 0xFF : ( b - this.key ) & 0xFF;
            return 0;
        }
        
        @Override
        public int read( byte[] b, int off, int len ) throws IOException
        {
            int readbytes = super.read(b, off, len);
            
            int i;
            // At the end of the stream readbytes is -1, so the loop runs zero times and -1 is
            // passed back as is.
            for ( i = off; i < off + readbytes && i < b.length; i++ )
                if ( b[i] == this.key )
                    b[i] = (byte) -this.key;
                else if ( b[i] != 0 )
                    b[i] -= this.key;
            return readbytes;
        }
        
        @Override
        public void mark ( int readlimit )
        {
            // Prints a note to standard output, then keeps the usual buffered mark behaviour;
            // reset does the same.
            System.out.println("Marking");
            super.mark(readlimit);
        }
        
        @Override
        public void reset () throws IOException
        {
            System.out.println("Resetting");
            super.reset();
        }
        
    }
    
}
