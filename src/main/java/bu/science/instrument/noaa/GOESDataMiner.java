package bu.science.instrument.noaa;

import bu.io.File_bu;
import bu.net.FTP;
import bu.net.TransferProtocol;
import bu.util.Time;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class checks what data is already downloaded and then downloads the
 * GOES 11 files from the NOAA repository that aren't already stored.
 * 
 */
public class GOESDataMiner
{
  // Global variables
  private static final String[]      CLASS_FTP      = System.getProperty("bu.goes.classFtp", String.join(",",
      "ftp://ftp.class.ncdc.noaa.gov/",
      "ftp://ftp.class.ngdc.noaa.gov/"                 )).split(",");
  
  private static final int           NUM_TOKENS     = 11;
  private static final int           FILENAME_INDEX = 8;
  private static final String        FILENAME_EXT   = "nc";
  private static final String        DATA_DIR       = System.getProperty("bu.goes.dataDir", "/mnt/lab_8tb1/database/GOES/GOES11/");
  private static int                 order;
  
  public static void main(String[] args)
  {
    try
    {
      // Create HashMap to store previously added files
      ConcurrentHashMap<Long, String> dataMap = generateGOESMap();
      
      // Limit list to only contain valid years
      URL[] dirs = getDirList(CLASS_FTP[0]);
      System.out.println("Found " + dirs.length + " orders");
      for (int i = 0; i < dirs.length; i++)
      {
        try
        {
          System.out.println("Searching (" + (i + 1) + " of " + dirs.length
              + ")...." + dirs[i].getFile());
          URL[] files = getFileList(dirs[i]);
          for (int j = 0; j < files.length; j++)
          {
            // Get remote filename
            String filename = files[j].getFile();
            // Drops the first path segment, e.g. "/12345/goes11.2009.123.143000.BAND_01.nc"
            // becomes "goes11.2009.123.143000.BAND_01.nc". Any deeper directories would stay in
            // the name.
            String remoteFilename = filename.substring(filename.indexOf("/",
                1) + 1);
            
            // Check if it is a GOES11 file not already in the archive
            if (remoteFilename.contains("goes11")
                && remoteFilename.contains(".nc")
                && isValid(remoteFilename, dataMap))
            {
              // Transfer GOES file
              GOESFileInfo info = transfer(files[j], remoteFilename);
              // Recording the key makes later entries with the same timestamp get skipped during
              // this run.
              dataMap.put(info.key, info.name);
            }
          }
        }
        catch (Exception e)
        {
          // Reset the list after a hiccup
          Thread.currentThread().sleep(1000, 0);
          // The URLs are rebuilt from their string form. The loop index is kept, so the failed
          // directory is not retried and the rest of its files are skipped.
          dirs = resetList(dirs);
          Thread.currentThread().sleep(1000, 0);
        }
        
        // Wait 1 second
        Thread.currentThread().sleep(1000, 0);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * This method copies a remote GOES file from NOAA to local storage
   * 
   * @param remoteFile - Complete URL to remote filename
   * @param remoteFilename - Name of the remote file
   * @return GOESFileInfo - Information about remote GOES file
   * @exception IOException
   */
  private static GOESFileInfo transfer(URL remoteFile, String remoteFilename)
      throws IOException
  {
    // Extract information of GOES file
    GOESFileInfo gfi = new GOESFileInfo(remoteFilename);
    
    // Create local directories
    File year_dir = new File(DATA_DIR + gfi.year);
    // mkdir creates only the last path level, so DATA_DIR must already exist, and the year
    // directory must be made before the day directory.
    if (!year_dir.isDirectory()) year_dir.mkdir();
    File doy_dir = new File(year_dir, gfi.doy + "");
    if (!doy_dir.isDirectory()) doy_dir.mkdir();
    
    // Get file name
    System.out.println("Copying file: " + remoteFilename);
    
    // Create new fileName
    File localFilename = new File(DATA_DIR + gfi.year + "/" + gfi.doy + "/"
        + remoteFilename);
    
    // Print names of old and new files
    System.out.println("from:" + remoteFile);
    System.out.println("to:  " + localFilename);
    
    // Copy file
    TransferProtocol.copy(remoteFile, localFilename);
    
    return gfi;
  }
  
  /**
   * This method makes a list of all GOES directories in a given ftp path
   * 
   * @param ftpLocation - ftp path to NOAA GOES data
   * @return outList - List of GOES directories in ftpLocation
   * @exception IOException
   */
  private static URL[] getDirList(String ftpLocation) throws IOException
  {
    FTP ftp = new FTP(ftpLocation);
    Vector<URL> locations = new Vector<URL>();
    
    // Make sure directories only contain valid years
    URL[] loc = ftp.listDirectories();
    for (int q = 0; q < loc.length; q++)
    {
      // getFile() starts with "/", so index 1 is the first character of the entry name. Only names
      // starting with a digit are kept, and a bare "/" would throw here.
      if (Character.isDigit(loc[q].getFile().charAt(1))) locations.add(loc[q]);
    }
    
    // Create new array
    URL[] outList = new URL[locations.size()];
    locations.toArray(outList);
    return outList;
  }
  
  /**
   * This method returns all files in a given ftp directory
   * 
   * @param ftpLocation - URL of ftp directory
   * @return List of all files in the directory
   * @exception IOException
   */
  private static URL[] getFileList(URL ftpLocation) throws IOException
  {
    FTP ftp = new FTP(ftpLocation);
    
    // Create new list
    return ftp.listFiles();
  }
  
  /**
   * This method reads the local directory of all currently downloaded GOES files
   * and creates a hashtable of all files in the archive. This makes it easier
   * to decide if one should download a new file or skip it.
   * 
   * @return dataTable - Hashtable of filenames
   * @exception IOException
   */
  private static ConcurrentHashMap<Long, String> generateGOESMap()
      throws IOException
  {
    // Create hash table
    ConcurrentHashMap<Long, String> dataTable = new ConcurrentHashMap<Long, String>();
    File[] files = File_bu.getFilesInFolder(new File(DATA_DIR));
    for (int i = 0; i < files.length; i++)
    {
      if (files[i].getName().contains(".nc"))
      {
        // Get filename
        String filename = files[i].getName();
        
        // Parse date
        String[] Ytokens = filename.split("[.]");
        // Tokens 1 to 3 are year, day of year and hhmmss, e.g. "2009"+"123"+"143000" gives
        // "2009123143000". A ".nc" name with fewer than four dot-separated parts throws here and
        // ends main before any download.
        String goesFileTimeStr = Ytokens[1] + Ytokens[2] + Ytokens[3];
        Time goesFileTime = Time.YYYYDDDHHMMSS(goesFileTimeStr);
        // Files sharing a timestamp share this key regardless of band, so only the last one
        // scanned keeps its name in the table.
        long key = Time.unixTime(goesFileTime);
        
        // Add filename to table
        dataTable.put(key, filename);
      }
    }
    
    return dataTable;
  }
  
  /**
   * This method resets a list of remote URLs on hiccups
   * 
   * @param doys - URL list to reset
   * @return URL - Reset URL list
   * @exception IOException
   */
  private static URL[] resetList(URL[] doys) throws IOException
  {
    URL[] out = new URL[doys.length];
    for (int i = 0; i < doys.length; i++)
    {
      // Make a new URL
      out[i] = new URL(doys[i].toString());
    }
    
    return out;
  }
  
  /**
   * This method determines if a new GOES file is currently contained in local
   * storage
   * 
   * @param goesfileName - Name of a GOES file
   * @param table - List of downloaded files
   * @return Boolean - True if remote file is not yet downloaded and valid, False if not
   */
  private static boolean isValid(String goesfileName,
      ConcurrentHashMap<Long, String> table)
  {
    // Limit list to only contain files from years 2009 and later,
    // and band 1 images
    GOESFileInfo gfi = new GOESFileInfo(goesfileName);
    // Each test rejects on its own. A file passes only if it is from 2009 or later, its timestamp
    // key is not in the archive, it is band 1, and its time falls in one of the windows.
    if (gfi.year < 2009) return false;
    if (table.containsKey(gfi.key)) return false;
    // band stays -1 when the fifth token is missing or unparsable, so such files are always
    // rejected.
    if (gfi.band != 1) return false;
    
    // Limit images to selected timeframes
    if ((gfi.hhmmss > 2800 && gfi.hhmmss < 3200)
        || (gfi.hhmmss > 4300 && gfi.hhmmss < 4700)
        || (gfi.hhmmss > 11300 && gfi.hhmmss < 11700)
        || (gfi.hhmmss > 14300 && gfi.hhmmss < 14700)
        || (gfi.hhmmss > 144300 && gfi.hhmmss < 144700)
        || (gfi.hhmmss > 152800 && gfi.hhmmss < 153200)
        || (gfi.hhmmss > 161300 && gfi.hhmmss < 161700)
        || (gfi.hhmmss > 164300 && gfi.hhmmss < 164700)
        || (gfi.hhmmss > 171300 && gfi.hhmmss < 171700)
        || (gfi.hhmmss > 174300 && gfi.hhmmss < 174700)
        || (gfi.hhmmss > 182800 && gfi.hhmmss < 183200)
        || (gfi.hhmmss > 184300 && gfi.hhmmss < 184700)
        || (gfi.hhmmss > 191300 && gfi.hhmmss < 191700)
        || (gfi.hhmmss > 194300 && gfi.hhmmss < 194700)
        || (gfi.hhmmss > 201300 && gfi.hhmmss < 201700)
        || (gfi.hhmmss > 204300 && gfi.hhmmss < 204700)
        || (gfi.hhmmss > 212800 && gfi.hhmmss < 213200)
        || (gfi.hhmmss > 221300 && gfi.hhmmss < 221700)
        || (gfi.hhmmss > 224300 && gfi.hhmmss < 224700)
        || (gfi.hhmmss > 231300 && gfi.hhmmss < 231700)
        || (gfi.hhmmss > 234300 && gfi.hhmmss < 234700)) return true;
    
    // This is reached when hhmmss lies outside every window. The bounds are exclusive and leading
    // zeros are lost in parsing, so "002900" becomes 2900 and falls in 2800–3200, which is
    // 00:28:01 to 00:31:59.
    return false;
  }
  
  
  
  /**
   * ******************************************************************************************************************************
   * This private class holds information about a GOES file such as filename, year, day of year, time, and band
   * ******************************************************************************************************************************
   * 
   */
  private static class GOESFileInfo
  {
    // List of global variables of Class
    String  name;
    String  goes;
    int     year;
    int     doy;
    int     hhmmss;
    int     band;
    Time    time;
    long       key;
    
    
    /**
     * Constructor
     * 
     * @param name - Name of a valid GOES file
     */
    public GOESFileInfo(String name)
    {
      // Save filename into global variable
      this.name = name;
      
      // Seperate file by "." delimeter
      String[] tokens = name.split("[.]");
      
      // Get GOES satellite, year, DOY and time
      this.goes = tokens[0];
      // A non-numeric year, day or time token throws out of the constructor. In main that lands in
      // the per-directory catch.
      this.year = Integer.valueOf(tokens[1]).intValue();
      this.doy = Integer.valueOf(tokens[2]).intValue();
      this.hhmmss = Integer.valueOf(tokens[3]).intValue();
      
      // Get GOES band
      this.band = -1;
      try
      {
        if (tokens[4].toLowerCase().contains("band"))
        {
          // substring(5) skips a five-character prefix, e.g. "BAND_01" gives "01", which is 1. Any
          // failure leaves band at -1.
          this.band = Integer.valueOf(tokens[4].substring(5)).intValue();
        }
      }
      catch (Exception e)
      {
        this.band = -1;
      }
      
      this.time = Time.YYYYDDDHHMMSS(tokens[1] + tokens[2] + tokens[3]);
      // The key must be derived exactly as in generateGOESMap, from tokens 1 to 3 through the same
      // Time calls, or archived files will no longer match.
      this.key = Time.unixTime(this.time);
    }
  }
  
  // Process input arguments
  private static boolean processArgs(String[] args)
  {
    boolean error = true;
    try
    {
      // Returns true on failure, when args[0] is missing or not an integer. On success it also
      // sets order.
      order = Integer.valueOf(args[0]).intValue();
      error = false;
    }
    catch (Exception e)
    {
    }
    return error;
  }
  
  // Print usage errors
  private static void objectUseMessage(String error)
  {
    System.out.println(error);
    System.out.println("");
    System.out.println("Use:");
    System.out.println("  GOESDataTransfer orderNum");
    System.out.println("");
    System.out.println("orderNum - GOES order number as provided by CLASS");
  }
  
}
