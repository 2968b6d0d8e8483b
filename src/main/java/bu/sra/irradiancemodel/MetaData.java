/*
 * Bundles an analysis's settings (name, data directory, file extension, time step) with a list of
 * files and a list of ImageTracker objects, and serializes the whole bundle. It offers two
 * encodings, writeObject/readObject for object streams and write/read for data streams. The two
 * place the fields in different orders, so a stream must be read back by the partner of the method
 * that wrote it. write and read hand each tracker's body to ImageTracker, which in turn hands each
 * record to ImageStatus.
 */
package bu.sra.irradiancemodel;

import bu.io.Writable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class MetaData implements Writable
    {
    private static final long serialVersionUID = 1L;
    public Vector<File> iFiles;
    public Vector<ImageTracker>iTracker;
    public long timeStep;
    
    public String analysisName;
    public String dataDirectory;
    public String fileExtension;
    
    public MetaData()
        {
        iFiles = new Vector<File>();
        iTracker = new Vector<ImageTracker>();
        timeStep = 0;
        }
    
    /**
     * Shares the source's two Vectors rather than copying them, so files or trackers added through
     * either MetaData object appear in both.
     */
    public MetaData(MetaData metaData)
        {
        iFiles = metaData.iFiles;
        iTracker = metaData.iTracker;
        timeStep = metaData.timeStep;
        analysisName = metaData.analysisName;
        dataDirectory = metaData.dataDirectory;
        fileExtension = metaData.fileExtension;
        }
    
    /**
     * Write the current state of the object to an output stream
     * @param out
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException
        {
        // Write out the class version
        out.writeLong(MetaData.serialVersionUID);

        // Object-stream layout: version, file count and files, tracker count and trackers, then
        // timeStep and the three strings.
        out.writeInt(iFiles.size());
        
        for (int i = 0; i < iFiles.size(); ++i)
            out.writeObject(iFiles.get(i));
        
        out.writeInt(iTracker.size());
        
        for (int i = 0; i < iTracker.size(); ++i)
            out.writeObject(iTracker.get(i));

        out.writeLong(timeStep);
        // writeUTF throws NullPointerException on a null string, and the no-argument constructor
        // leaves all three strings null, so they must be assigned before either write path runs.
        out.writeUTF(analysisName);
        out.writeUTF(dataDirectory);
        out.writeUTF(fileExtension);
        }
    
    /**
     * Read current state of the object from input stream
     * @param in
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
        {
        // Starts from empty Vectors so the counts read below fully determine the contents.
        iFiles = new Vector<File>();
        iTracker = new Vector<ImageTracker>();
        
        // version id
        in.readLong();
        
        int iSize = in.readInt();
        
        for (int i = 0; i < iSize; ++i)
            iFiles.add((File) in.readObject());
        
        int iSize2 = in.readInt();
        for (int i = 0; i < iSize2; ++i)
            iTracker.add((ImageTracker) in.readObject());
        
        timeStep = in.readLong();
        analysisName = in.readUTF();
        dataDirectory = in.readUTF();
        fileExtension = in.readUTF();
        }
    
    /**
     * Write meta data to disk
     */
    public void write(DataOutputStream out) throws IOException
        {
        // Data-stream layout differs from writeObject: version, timeStep and the three strings
        // come first, then the file paths, then each tracker's own block. For example, two files
        // and one tracker produce long, long, three UTF strings, int 2, two UTF paths, int 1, then
        // one ImageTracker.write block.
        out.writeLong(MetaData.serialVersionUID);
        out.writeLong(timeStep);
        out.writeUTF(analysisName);
        out.writeUTF(dataDirectory);
        out.writeUTF(fileExtension);
        
        out.writeInt(iFiles.size());
        // Only each file's path string is stored; read rebuilds File objects from it.
        for (int i = 0; i < iFiles.size(); ++i)
            out.writeUTF(iFiles.get(i).getPath());
        
        out.writeInt(iTracker.size());
        
        for (int i = 0; i < iTracker.size(); ++i)
            iTracker.get(i).write(out);
        }
    
    /**
     * Read meta data from disk
     */
    public void read(DataInputStream in) throws IOException
        {
        // verion id
        in.readLong();
        
        // Fields are consumed in write's order; the version long above is skipped unchecked.
        timeStep = in.readLong();
        analysisName = in.readUTF();
        dataDirectory = in.readUTF();
        fileExtension = in.readUTF();
        
        int fileSize = in.readInt();
        // The count sets the Vector's initial capacity; a negative count makes this constructor
        // throw IllegalArgumentException.
        iFiles = new Vector<File>(fileSize);
        
        for (int i = 0; i < fileSize; ++i)
            iFiles.add(new File(in.readUTF()));
        
        int size = in.readInt();
        iTracker = new Vector<ImageTracker>(size);
        
        for (int i = 0; i < size; ++i)
            {
            // Each tracker reads its own version, count and ImageStatus records, leaving the
            // stream positioned at the start of the next tracker.
            ImageTracker imageTracker = new ImageTracker();
            imageTracker.read(in);
            iTracker.add(imageTracker);
            }
        }
    }
