package bu.sra.irradiancemodel;

import bu.io.Writable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * Ordered list of image statuses, sorted by ascending time when entries are added through add.
 */
public class ImageTracker implements Writable
    {
    private static final long serialVersionUID = 1L;
    private Vector<ImageStatus> imageTrack;
    
    public ImageTracker()
        {
        imageTrack = new Vector<ImageStatus>();
        }
    
    public ImageTracker(ImageTracker tracker)
        {
        // New Vector holding the same ImageStatus objects, so set calls on a status are seen
        // through both trackers.
        imageTrack = new Vector<ImageStatus>(tracker.imageTrack);
        }
    
    /**
     * Write the current state of the object to an output stream
     * @param out
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException
        {
        // Write out the class version
        out.writeLong(ImageTracker.serialVersionUID);

        // The count comes before the entries so that readObject knows how many objects to read
        // back.
        out.writeInt(imageTrack.size());
        
        for (int i = 0; i < imageTrack.size(); ++i)
            out.writeObject(imageTrack.get(i));
        }
    
    /**
     * Read current state of the object from input stream
     * @param in
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
        {
        // Rebuilds the list in the order it was written. No re-sorting happens.
        imageTrack = new Vector<ImageStatus>();
        
        // version id
        in.readLong();
        
        int imageStatusSize = in.readInt();
        
        for (int i = 0; i < imageStatusSize; ++i)
            imageTrack.add((ImageStatus) in.readObject());
        }
    
    /**
     * Add status to image tracker, keeping time order
     * @param imageStatus
     */
    public void add(ImageStatus imageStatus)
        {
        // Inserts before the first strictly later entry, so a status whose time equals an existing
        // one goes after it. Example: for times 10, 20, 20, adding 20 places it at index 3.
        for (int i = 0; i < imageTrack.size(); ++i)
            if (imageStatus.getTime() < imageTrack.get(i).getTime())
                {
                imageTrack.add(i, imageStatus);
                return;
                }
        
        // If you get to the end, tag it one the end
        imageTrack.add(imageStatus);
        }
    
    /**
     * Get image status at index i
     * @param i
     */
    public ImageStatus get(int i)
        {
        return imageTrack.get(i);
        }
    
    /**
     * Replace image status at index i
     * @param i
     * @param imageStatus
     */
    public void update(int i, ImageStatus imageStatus)
        {
        // Replaces in place without re-checking time order.
        imageTrack.set(i, imageStatus);
        }

    
    public int size()
        {
        return imageTrack.size();
        }
    
    public ImageStatus status(long time)
        {
        // First exact time match, or null if none.
        for (int i = 0; i < imageTrack.size(); ++i)
            if (time == imageTrack.get(i).getTime())
                return imageTrack.get(i);
            
        return null;
        }
    
    public long getOldestTime()
        {
        // Returns -1 for an empty tracker.
        if (imageTrack.size() <= 0)
            return -1;
        
        long oldestTime = imageTrack.get(0).getTime();
        
        for (int i = 0; i < imageTrack.size(); ++i)
            if (imageTrack.get(i).getTime() < oldestTime)
                oldestTime = imageTrack.get(i).getTime();
        
        return oldestTime;
        }
    
    /**
     * Read image tracker data from disk
     */
    public void read(DataInputStream in) throws IOException
        {
        // verion id
        in.readLong();
        
        // Entries keep the file's order, and add is not used, so they are not re-sorted.
        int size = in.readInt();
        imageTrack = new Vector<ImageStatus>(size);
        
        for (int i = 0; i < size; ++i)
            {
            ImageStatus imageStatus = new ImageStatus();
            imageStatus.read(in);
            imageTrack.add(imageStatus);
            }
        }
    
    /**
     * Write image tracker data to disk
     */
    public void write(DataOutputStream out) throws IOException
        {
        // Layout: version, count, then each status in its write format.
        out.writeLong(ImageTracker.serialVersionUID);
        
        out.writeInt(imageTrack.size());
        
        for (int i = 0; i < imageTrack.size(); ++i)
            imageTrack.get(i).write(out);
        }
    }
