package bu.science.instrument.noaa;

import bu.io.FileTransferTracker;
import bu.net.TransferProtocol;
import bu.util.Parser;
import bu.util.Print;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class GOESDataTransfer
{
  // Global variables
  private static final String[] CLASS_FTP = System.getProperty("bu.goes.classFtp", String.join(",",
                                    "ftp://ftp.class.ncdc.noaa.gov/",
                                    "ftp://ftp.class.ngdc.noaa.gov/",
                                    "ftp://ftp.class.noaa.gov/")).split(",");
  /**
   * Listing lines are split on single spaces after removeExcessSpaces. Only lines with exactly
   * nine fields are used, and the ninth field is taken as the file name.
   */
  private static final int      NUM_TOKENS = 9;
  private static final int      FILENAME_INDEX = 8;
  private static final String   FILENAME_EXT = "nc";
  private static final String   DATA_DIR = System.getProperty("bu.goes.dataDir", "/mnt/lab_8tb1/database/GOES/GOES11/");
  private static int            order;
  
  public static void main(String[] args) 
  {
    // Check input arguments
    boolean err = args.length != 1;
    if (err)
    {
      objectUseMessage("Incorrect number of input args");
      return;
    }
    err = processArgs(args);
    if (err)
    {
      objectUseMessage("The arguments were not integers.");
      return;
    }
     
    boolean error = false;
    // Mirrors are tried in order and the loop stops at the first one whose whole transfer
    // completes. A failure partway restarts the order on the next mirror, and the stack trace is
    // printed only for the last mirror.
    for (int i = 0; i < CLASS_FTP.length; i++)
    {
      // Set error flag
      error = false;
      
      // Wrap everything in a try/catch block
      try
      {
        // Generate url
        URL url = new URL(CLASS_FTP[i] + order + "/");
        System.out.println(url);
        
        transfer(url);
      }
      catch (Exception e)
      {
        // Print errors to std err
        if (i == (CLASS_FTP.length-1))
        {
          Print.println(e, System.err);
          e.printStackTrace();
        }
        System.err.println("There was an error!");
        
        // Set error flag
        error = true;
      }
      
      if (!error)
      {
        break;
      }
    }
    
    System.out.println("\n===============================================");
    // This is printed whether or not any mirror succeeded.
    System.out.println("Download for order " + order + " has completed.");
    System.out.println("===============================================\n");
  }
  
  /**
   * This method copies the remote files listed at a URL to local storage.
   * @param url - URL of the remote directory listing
   * @exception IOException
   */
  private static void transfer(URL url) throws IOException
  {
    // Open the URL's InputStream using an InputStreamReader
    BufferedReader in = new BufferedReader(
        new InputStreamReader(url.openStream()));

    // Create objects
    String            data;
    String[]          tokens;
    String            str;
    URL               file;
    File              filename;
    int               year, doy;
    File              year_dir, doy_dir;
    FileTransferTracker ftt = new FileTransferTracker();
    
    // Begin data transfer
    while ((data = in.readLine()) != null)
    {
      // Get data out from stream
      tokens = Parser.removeExcessSpaces(data).split("[ ]");
      
      // If unexpected number of tokens, continue to next step
      if (tokens.length != NUM_TOKENS)
      {
        System.out.println("Number of tokens:" + tokens.length);
        System.out.println("Expected tokens not found...skipping");
        continue;
      }
      
      // Get filename
      str = tokens[FILENAME_INDEX];
      
      // If filename does not contain correct extension, continue to next step
      if (str.indexOf("." + FILENAME_EXT) == -1)
      {
        continue;
      }
      
      // Seperate file by "." delimeter
      String[] Ytokens = str.split("[.]");
      
      // Get GOES year and DOY
      year = Integer.valueOf(Ytokens[1]).intValue();
      doy = Integer.valueOf(Ytokens[2]).intValue();
      
      // Create directories: each file's year and day folders, so an order may span days and years
      year_dir = new File(DATA_DIR + year);
      if (!year_dir.isDirectory()) year_dir.mkdir();
      doy_dir = new File(year_dir, doy + "");
      if (!doy_dir.isDirectory()) doy_dir.mkdir();
      
      // Get file name
      System.out.println("Copying file: " + str);
      filename = new File(DATA_DIR + year + "/" + doy + "/" + str);
      
      // Create new file URL
      file = new URL(url.toString() + str);
      System.out.println("from: " + file);
      System.out.println("to:   " + filename);
      
      // Copy file if not already downloaded
      try
      {
        // Track if the files have already been downloaded
        // If not already downloaded, copy locally
        if (ftt.getStatus(filename) != FileTransferTracker.Status.F)
        {
          // First read/write operation
          ftt.setStatus(FileTransferTracker.Status.B, filename);

          // Copy file
          TransferProtocol.copy(file, filename, true);

          // Second read/write operation
          ftt.setStatus(FileTransferTracker.Status.F, filename);
        }
      }
      catch (IllegalArgumentException iee)
      {
        System.err.println("+++++++++++++++++++++++++");
        iee.printStackTrace();
        // Tracker and argument failures are rethrown as IOException so main moves on to the next
        // mirror.
        throw new IOException();
      }
      catch (FileTransferTracker.FileTrackerFileNotFoundException ftfnfe)
      {
        System.err.println("+++++++++++++++++++++++++");
        ftfnfe.printStackTrace();
        throw new IOException();
      }
      
      
      System.out.println("");
    }
  }
  
  // Process input arguments
  private static boolean processArgs(String[] args)
  {
    boolean error = true;
    try
    {
      // Returns true on failure, when args[0] is not an integer.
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
