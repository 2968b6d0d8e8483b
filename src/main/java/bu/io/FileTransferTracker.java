/*
 * Records per-file transfer progress in a .filetracker text file kept in the same folder as each
 * tracked file. Each line holds a one-letter status code, a space and a file name. setStatus only
 * appends lines, so the file keeps a history. getStatus reads every line for a name and folds them
 * into one answer: finished if any line says F, incomplete if one says B but none says F, and no
 * status otherwise. getStatus and setStatus each open the reader or writer field and close it
 * again before returning normally.
 */
package bu.io;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

public class FileTransferTracker
{

    /**
     * Checked; thrown when the tracker file exists but cannot be opened for reading, or cannot be
     * opened for appending.
     */
    public static class FileTrackerFileNotFoundException extends Exception
    {

        private static final long serialVersionUID = 1L;

        public FileTrackerFileNotFoundException()
        {
            super();
        }
        public FileTrackerFileNotFoundException(String s)
        {
            super(s);
        }
        
    }
    
    /**
     * Unchecked; thrown by findtargets when no reader is open or a line cannot be read.
     */
    public static class UnexpectedFileReadingException extends RuntimeException
    {

        private static final long serialVersionUID = 1L;

        public UnexpectedFileReadingException()
        {
            super();
        }
        public UnexpectedFileReadingException(String s)
        {
            super(s);
        }
        
    }
    
    public static class TrackerFileFormatException extends RuntimeException
    {

        private static final long serialVersionUID = 1L;

        public TrackerFileFormatException()
        {
            super();
        }
        public TrackerFileFormatException(String s)
        {
            super(s);
        }
        
    }
    
    /**
     * The code letter is what the file stores, while toString gives the message instead, so
     * writing has to use get().
     */
    public static enum Status
    {
        B("B", "begin transfer"),
        F("F", "finish transfer"),
        I("I", "incomplete"),
        N("N", "no status"),
        ;
        
        String statuscode, statusmsg;
        
        Status(String scode, String smsg)
        {
            this.statuscode = scode;
            this.statusmsg = smsg;
        }
        
        /**
         * Returns null when no status has the given code.
         */
        public static Status get(String scode)
        {
            for (Status s: values())
                if (s.statuscode.equals(scode))
                    return s;
            return null;
        }
        
        public String get()
        {
            return this.statuscode;
        }
        
        public String toString()
        {
            return this.statusmsg;
        }
        
    }
    
    private static class TrackerEntry
    {
        public Status status;
        public String entity;
        
        public TrackerEntry() { }
        
        /**
         * Only the file's bare name is kept, not its folder, since the tracker file already sits
         * in that folder.
         */
        public TrackerEntry(Status status, java.io.File file)
        {
            this.status = Status.get(status.get());
            this.entity = file.getName();
        }
        
        /**
         * Example: the line "B data.bin" gives status B and entity data.bin; a first letter that
         * is not a status code leaves status null.
         */
        public void read(String line)
        {
            this.status = Status.get(line.charAt(0)+"");
            this.entity = line.substring(2);
        }
        
        public String write()
        {
            return status.get()+" "+entity;
        }
    }
    
    private static class TrackerList
    {
        public TrackerEntry[] entries;
        
        public TrackerList(Vector<String> entries)
        {
            this.entries = new TrackerEntry[entries.size()];
            int i;
            for (i = 0; i < entries.size(); i++)
            {
                TrackerEntry entry = new TrackerEntry();
                entry.read(entries.get(i));
                this.entries[i] = entry;
            }
        }
        
        public boolean isBegun()
        {
            for (TrackerEntry entry: this.entries)
                if (entry.status == Status.B)
                    return true;
            return false;
        }
        
        public boolean isFinished()
        {
            for (TrackerEntry entry: this.entries)
                if (entry.status == Status.F)
                    return true;
            return false;
        }
    }
    
    private static final String TRACKERFILE = ".filetracker";
    
    BufferedReader reader;
    PrintWriter writer;
    
    public Status getStatus(java.io.File entity)
    throws FileTrackerFileNotFoundException
    {
        // When the path has no parent folder, the tracker in the working directory is used, since
        // java.io.File treats a null parent that way.
        boolean hasFile = (new java.io.File(entity.getParentFile(), TRACKERFILE)).isFile();
        TrackerList targets = null;
        if (hasFile)
        {
            if (!this.open_read(entity.getParentFile()))
                throw new FileTrackerFileNotFoundException();
            targets = this.findtargets(entity.getName());
            this.close_read();
        }
        
        // Example: the lines "B a.bin" and "F a.bin" give F, "B a.bin" alone gives I, and no lines
        // for a.bin give N.
        if (targets != null)
        {
            if (targets.isFinished())
                return Status.F;
            else if (targets.isBegun() && !targets.isFinished())
                return Status.I;
        }
        return Status.N;
    }
    
    public void setStatus(Status status, java.io.File entity)
    throws FileTrackerFileNotFoundException
    {
        // Only begin and finish are written; incomplete is worked out from those lines when
        // reading, and no status has nothing to record.
        if (status == Status.N || status == Status.I)
            return;
        
        // A finished file takes no more lines, and a second begin for a file already begun is
        // dropped, so from an empty tracker this method writes at most one B and one F per name.
        Status knownStatus = this.getStatus(entity);
        if (knownStatus == Status.F)
            return;
        if (knownStatus == Status.I && status == Status.B)
            return;

        TrackerEntry line = new TrackerEntry(status, entity);
        // Opens in append mode, which creates the tracker file if it does not exist yet.
        if (!this.open_write(entity.getParentFile()))
            throw new FileTrackerFileNotFoundException();
        this.writer.println(line.write());
        this.close_write();
        
    }
    
    private TrackerList findtargets(String target)
    {
        if (this.reader == null)
            throw new UnexpectedFileReadingException();
        Vector<String> targets = new Vector<String>();
        String l;
        TrackerList list = null;
        while (true)
        {
            try
            {
                l = reader.readLine();
            } catch (IOException e)
            {
                throw new UnexpectedFileReadingException();
            }
            if (l == null)  // end of file
            {
                // With no matching lines the result stays null, which getStatus treats as no
                // status.
                if (targets.size() > 0)
                {
                    list = new TrackerList(targets);
                }
                break;
            }
            
            // Lines are matched on the trimmed text after the two-character prefix, so spaces
            // around the name do not prevent a match.
            if (l.length() < 2 || !l.substring(2).trim().equals(target))  // another file: skip this line
                continue;
            targets.add(l.trim());
        }
        
        return list;
    }
    
    private boolean open_read(java.io.File dir)
    {
        try
        {
            FileReader in = new FileReader(new java.io.File(dir, TRACKERFILE));
            this.reader = new BufferedReader(in);
            return true;
        } catch (FileNotFoundException e)
        {
            this.reader = null;
            return false;
        }
    }
    
    private boolean open_write(java.io.File dir)
    {
        try
        {
            FileWriter out = new FileWriter(new java.io.File(dir, TRACKERFILE), true);
            this.writer = new PrintWriter(out);
            return true;
        } catch (FileNotFoundException e)
        {
            this.writer = null;
            return false;
        } catch (IOException e)
        {
            this.writer = null;
            return false;
        }
    }
    
    private void close_read()
    {
        try
        {
            if (this.reader != null)
                this.reader.close();
        } catch (IOException e) { }
        this.reader = null;        
    }
    
    private void close_write()
    {
        if (this.writer != null)
        {
            this.writer.flush();
            this.writer.close();
            this.writer = null;
        }
    }
    
}
