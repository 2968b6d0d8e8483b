package bu.util.config;

import bu.util.Clone;
import bu.util.Print;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Stack;
import java.util.Vector;

/**
 * Configuration is a class to encapsulate a text input configuration file.
 *
 *  CONFIG FILE FORMAT
 *  <p>
 *  A single record is of the form<br>
 *  {@code VARIABLE_NAME   Value1   Value2   ...   ValueN   [comment]}
 *  <ul>
 *  <li>Record must be on one line</li>
 *  <li>Variable names are case sensitive</li>
 *  <li>blank lines are skipped</li>
 *  <li>Comment records begin with the pound sign ({@code #}) or some number of
 *      spaces followed by the pound sign.
 *  </ul>
 *
 *  <p>
 *  There are two supported groups: labels, marked by {@code $$}, and matrices,
 *  marked by {@code %%}. A line carrying a marker opens a block and the next
 *  line carrying the same marker closes it.
 */
public class Configuration implements Serializable
{
   private static final long serialVersionUID = 1L;
   private static final String CONFIG_FILE_LOCATION_DEFAULT = "./";
   private static final String[] BLOCK = { "$$", "%%" };
   private File configFile;
   /**
    * Not serialized. After deserialization it is null until a lookup opens configFile again.
    */
   private transient BufferedReader cfg;
   /** The text of a configuration read from a stream; each lookup reads it from line one. */
   private String text;
   private String userDirectory;
   public String[] val_array;
   public String[][] val_matrix;
   private static boolean debug = false;
   public static final int NUM_VALS = 100;
   private enum Block
   {
      /**
       * The parsers compare only the first character of this marker.
       */
      COMMENT( "#" ),
      LABEL( "$$" ),
      MATRIX( "%%" );
      private String blockType;
      private Block( String name ) { blockType = name; }
      public String toString() { return blockType; }
   };
   public static enum Status { SUCCESS, FAILURE };
   
   public static class MissingConfigurationParameterException
         extends Exception
         implements Serializable
   {
      private static final long serialVersionUID = 1L;
      public MissingConfigurationParameterException() { }
      public MissingConfigurationParameterException( String string )
      { super( string ); }
   }

   /**
    * Default constructor
    */
   public Configuration()
   {
      configFile = null;
      userDirectory = CONFIG_FILE_LOCATION_DEFAULT;
   }

   /**
    * Constructor for Configuration with a given file.
    * 
    * @param fileName a string file name that will be used to build and configuration file
    * @throws java.io.FileNotFoundException
    */
   public Configuration( String fileName ) throws FileNotFoundException
   {
      configFile = null;
      userDirectory = CONFIG_FILE_LOCATION_DEFAULT;
      if( this.open( fileName ) == Status.FAILURE )
         throw new FileNotFoundException("Config file: " + fileName + " not found");
   }

   public Configuration( String fileName, String userDirectory )
           throws FileNotFoundException
   {
      configFile = null;
      // The open call below replaces this default with the given directory.
      this.userDirectory = CONFIG_FILE_LOCATION_DEFAULT;
      if( this.open( fileName, userDirectory ) == Status.FAILURE )
         throw new FileNotFoundException("Config file: " + fileName + " not found");
   }

   /**
    * Constructor for Configuration with a given file.
    * 
    * @param fileIn a file that will be used to build and configuration file
    */
   public Configuration( File fileIn ) throws FileNotFoundException
   {
      configFile = null;
      userDirectory = CONFIG_FILE_LOCATION_DEFAULT;
      if( this.open( fileIn ) == Status.FAILURE )
         throw new FileNotFoundException("Config file: " + fileIn + " not found");
   }

   /**
    * Reads the configuration information from an input stream
    * @param in an imput stream
    * @throws IOException
    */
   public Configuration( InputStream in ) throws IOException
   {
      text = new String( in.readAllBytes() );
   }

   /**
    * Extracts a value from a key value pair in the form:<p> "key value1 value2 ... &#35; comment"<p>
    *
    * Only lines outside of any label or matrix block are searched.
    * The method gives priority to the first instance variable occurring in the file. If there are multiple lines
    * that have the requested cfgVar, the first one is returned. Otherwise failure is returned.
    *
    * @param cfgVar The config variable name
    * @return SUCCESS if cfgVar is found and it's values successfully obtained. FAILURE otherwise.
    *
    * @see getVal()
    * @see getVals()
    */
   @SuppressWarnings( "unchecked" )
   public Status get( String cfgVar )
   {
      //<editor-fold defaultstate="collapsed">
      String line;
      String[] tokens;
      Vector vals = new Vector();
      boolean get_tag = false;
      Stack stack = new Stack();

      // Cleared first so a failed lookup leaves null rather than the previous result.
      val_array = null;
      // Every lookup reopens the file and scans from the first line, so lookups do not depend on
      // each other or on call order.
      open();

      try
      {
         while( (line = cfg.readLine()) != null )
         {
            line = line.trim();
            // Lines whose first non-space character is '#' are skipped before any block
            // bookkeeping, so a commented-out marker line never opens or closes a block.
            if( (line.length() > 0 && line.charAt(0) == Block.COMMENT.toString().charAt(0))
                    || line.trim().length() == 0 )
            {
               continue;
            }

            // TEST 1: Check to see if we found value
            get_tag = false;
            // Tabs and runs of spaces become single spaces so split(" ") yields one token per
            // field.
            line = removeExcessSpaces( line );
            tokens = line.split( " " );
            if( tokens[0].compareTo( cfgVar ) == 0 )
               get_tag = true;

            // Test 2: Check to see if top of flag stack is a label or a matrix
            for( Block block : Block.values() )
            {
               // A trailing "# comment" is no block marker.
               if( block == Block.COMMENT || line.indexOf( block.toString() ) < 0 )
               {
                  continue;
               }

               // A marker line is a block boundary and is never returned as a value line.
               get_tag = false;

               if( !stack.empty() )
               {
                  if( stack.peek() == block )
                     stack.pop();
                  else
                     stack.push( block );
               }
               else
                  stack.push( block );
               
               break;
            }

            // Test 3: skip the line if stack is not empty or tag not found
            if( !stack.empty() || get_tag == false )
               continue;

            // Test 4: found value, store in vals
            for( int i = 1; i < tokens.length &&
                    (tokens[i].trim().charAt( 0 ) != Block.COMMENT.toString().charAt(0)); i++ )
            {
               // Values stop at the first token starting with '#', so "RATE 5 #per second" yields
               // {"5"}. After removeExcessSpaces no token is empty, so charAt(0) always has a
               // character to read.
               vals.add( tokens[i] );
            }

            // A key with no values still returns SUCCESS with an empty array, and getVal then
            // gives "".
            val_array = (String[]) vals.toArray( new String[0] );
            this.close();
            return Status.SUCCESS;
         }
      }
      catch( Exception e )
      {
         System.err.println( "ERROR - Configuration.get( String cfg_var )"     );
         System.err.println( "        Problem parsing config file."            );
         System.err.println( "");
         e.printStackTrace( );
         return Status.FAILURE;
      }

      this.close();
      return Status.FAILURE;
      //</editor-fold>
   }

   /**
    * Searches configuration file for the requested config variable
    * in the requested block.
    *
    * @param cfgVar the config var name that needs parsd
    * @param inputblockTag the tag of the block containing the requested cfgVar
    * @return the {@code Configuration.Status} value of the method.
    *
    * @see Configuration.Status
    */
   @SuppressWarnings( "unchecked" )
   public Status get( String cfgVar, String inputblockTag )
   {
      //<editor-fold default state="collapsed">
      String line = null;
      String[] tokens;
      Vector vals = new Vector();
      boolean get_tag = false;
      int line_cnt = 0;
      Stack stack = new Stack();
      String tagFound = null;

      val_array = null;
      open();

      try
      {
         while( (line = cfg.readLine()) != null )
         {
            line_cnt++;
            if( (line.trim().length() > 0 && line.trim().charAt(0) == Block.COMMENT.toString().charAt(0))
                    || line.trim().length() == 0 )
            {
               continue;
            }

            line = removeExcessSpaces( line );
            tokens = line.split( " " );

            // Test if top of flag stack is a label
            for( Block block : Block.values() )
            {
               if( block == Block.COMMENT || line.indexOf( block.toString() ) < 0 )
                  continue;

               // true when this line opened a new block
               boolean pushed;

               // A marker line closes the innermost open block when its marker matches that block,
               // and otherwise opens a new one. So a closing line need not repeat the name: "$$
               // motors" ... "$$". Markers are found anywhere in the line with indexOf. Only the
               // first kind found, in enum order, is applied.
               if( !stack.empty() )
               {
                  if( stack.peek() == block )
                  {
                     // Closing the matched label stops matching. tagFound is cleared so a later
                     // close cannot turn matching back on.
                     if( stack.peek() == Block.LABEL )
                     {
                        get_tag = false;
                        if( tagFound != null && tagFound.compareTo( inputblockTag ) == 0 )
                           tagFound = null;
                     }

                     stack.pop();
                     pushed = false;

                     // When a matrix inside the matched label closes, matching resumes for the
                     // rest of that label.
                     if( !stack.empty() )
                     {
                        if( stack.peek() == Block.LABEL )
                           if( tagFound != null && tagFound.compareTo( inputblockTag ) == 0 )
                              get_tag = true;
                     }
                  }
                  else
                  {
                     stack.push( block );
                     pushed = true;
                     // Opening a matrix inside the matched label suspends matching, so matrix rows
                     // whose first token equals cfgVar are not returned.
                     if( stack.peek() != Block.LABEL )
                     {
                        get_tag = false;
                     }
                  }
               }
               else
               {
                  stack.push( block );
                  pushed = true;
               }

               if( block == Block.LABEL )
               {
                  if( pushed )
                  {
                     // An opening label must start with "$$" and carry its name as the next token,
                     // as in "$$ motors". Otherwise the search stops with FAILURE rather than
                     // skipping the line.
                     if( line.indexOf( block.toString() ) != 0 )
                     {
                        System.err.println( " ERROR - Configuration.get():" );
                        System.err.println( "         Label on line " + line_cnt + " is not well formed." );
                        System.err.println( "" );
                        return Status.FAILURE;
                     }

                     if( tokens.length > 1 )
                     {
                        // Label names are compared exactly and case sensitively.
                        if( tokens[1].compareTo( inputblockTag ) == 0 )
                        {
                           get_tag = true;
                           tagFound = tokens[1];
                        }

                     }
                     else
                     {
                        System.err.println( " ERROR - Configuration.get():" );
                        System.err.println( "         Not enough tokens in label" );
                        System.err.println( "" );
                        return Status.FAILURE;
                     }
                  }
               }

               break;
            }

            // Lines at top level or in other labels are skipped.
            if( get_tag == false )
               continue;

            // found block
            if( tokens[0].compareTo( cfgVar ) == 0 )
            {
               // Same value rules as get(String): values stop at a '#' token, and the first
               // matching line wins.
               for( int i = 1; i < tokens.length &&
                       (tokens[i].trim().charAt( 0 ) != Block.COMMENT.toString().charAt(0) ); i++ )
               {
                  vals.add( tokens[i] );
               }

               val_array = (String[]) vals.toArray( new String[0] );
               this.close();
               return Status.SUCCESS;
            }
         }
      }
      catch( Exception e )
      {
         // Falls through to close the reader and return FAILURE.
         System.err.println( "ERROR - Configuration.get( String cfg_var ,  String label )" );
         System.err.println( "        Problem parsing config file." );
         System.err.println( "" );
         e.printStackTrace( );
      }

      this.close();
      return Status.FAILURE;
      //</editor-fold>
   }

   /**
    * Searches the specified label for the specified matrix.
    * If {@code cfgVar} is null every row of the matrix is stored in the value matrix,
    * otherwise the values of the first row starting with {@code cfgVar} are stored in the value array.
    * 
    * @param cfgVar the variable to find in the matrix, or null for all rows
    * @param inputMatrixTag the name of the matrix block
    * @param inputLabelTag the name of the label block containing the matrix
    * @return Status indicating whether the block and its matrix were successfully found or SUCCESS/FAILURE upon error
    */
   @SuppressWarnings( "unchecked" )
   public Status getMatrix( String cfgVar, String inputMatrixTag,
           String inputLabelTag )
   {
      //<editor-fold defaultstate="collapsed">
      String line = null;
      String[] tokens;
      Vector vals = new Vector();
      boolean get_tag = false;
      boolean record_output = false;
      boolean foundTag = false;
      boolean foundMatrix = false;
      int row_cnt = 0;
      int line_cnt = 0;
      Stack stack = new Stack();
      String tagFound = null;
      String matrixTagFound = null;

      val_array = null;
      // Both results are cleared so the caller can tell which form this call filled: val_array for
      // a keyed row, val_matrix for the whole matrix.
      val_matrix = null;
      open();

      try
      {
         while( (line = cfg.readLine()) != null )
         {
            line_cnt++;
            if( line.trim().length() == 0 || ( line.trim().length() > 0 &&
                    line.trim().charAt(0) == Block.COMMENT.toString().charAt(0) ) )
            {
               continue;
            }

            // Every ordinary line starts as recordable. Marker lines clear this below and set it
            // again only when they open a block, so header checks run on opening lines only.
            get_tag = true;

            line = removeExcessSpaces( line );
            tokens = line.split( " " );

            // Test if top of flag stack is a label
            for( Block block : Block.values() )
            {
               if( block == Block.COMMENT || line.indexOf( block.toString() ) < 0 )
                  continue;

               get_tag = false;

               if( !stack.empty() )
               {
                  if( stack.peek() == block )
                  {
                     if( stack.peek() == Block.LABEL )
                     {
                        // Leaving a block clears its found flag, so lines after the closing marker
                        // are no longer collected.
                        foundTag = false;
                        if( tagFound != null && inputLabelTag != null &&
                                tagFound.compareTo( inputLabelTag ) == 0 )
                           tagFound = null;
                     }
                     if( stack.peek() == Block.MATRIX )
                     {
                        foundMatrix = false;
                        if( matrixTagFound != null && inputMatrixTag != null &&
                                matrixTagFound.compareTo( inputMatrixTag ) == 0 )
                           matrixTagFound = null;
                     }

                     stack.pop();

                     if( !foundTag || !foundMatrix )
                        get_tag = false;
                  }
                  else
                  {
                     stack.push( block );
                     get_tag = true;
                  }
               }
               else
               {
                  stack.push( block );
                  get_tag = true;
               }

               if( block == Block.LABEL )
               {
                  if( get_tag == true )
                  {
                     if( line.indexOf( block.toString() ) != 0 )
                     {
                        System.err.println( " ERROR - Configuration.get():" );
                        System.err.println( "         Label on line " + line_cnt + " is not well formed." );
                        System.err.println( "" );
                        return Status.FAILURE;
                     }

                     if( tokens.length > 1 )
                     {
                        if( tokens[1].compareTo( inputLabelTag ) == 0 )
                        {
                           foundTag = true;
                           tagFound = tokens[1];
                        }

                     }
                     else
                     {
                        System.err.println( " ERROR - Configuration.get():" );
                        System.err.println( "         Not enough tokens in label" );
                        System.err.println( "" );
                        return Status.FAILURE;
                     }
                  }
               }

               // Test if top of flag stack is a matrix
               if( block == Block.MATRIX && get_tag == true )
               {
                  // An opening matrix marker must be the first thing on its line, as in "%%
                  // gains". A marker found elsewhere in the line stops the whole search with
                  // FAILURE.
                  if( line.indexOf( block.toString() ) != 0 )
                  {
                     System.err.println( " ERROR - Configuration.getMatrix():" );
                     System.err.println( "         Matrix on line " + line_cnt + " is not well formed." );
                     System.err.println( "" );
                     return Status.FAILURE;
                  }

                  // A matrix header with no name ("%%" alone) counts as found whatever
                  // inputMatrixTag is. A named header must equal inputMatrixTag exactly.
                  if( tokens.length > 1 )
                  {
                     if( tokens[1].compareTo( inputMatrixTag ) == 0 )
                     {
                        foundMatrix = true;
                        matrixTagFound = tokens[1];
                     }

                  }
                  else
                     foundMatrix = true;
               }

               break;
            }

            // Both flags are true from the matrix header line until its closing marker. The
            // closing line drops into the branch below, so rows end there and the marker line is
            // never stored.
            if( foundMatrix && foundTag )
            {
               record_output = true;
               // the first line of the matched block is not a row
               if( row_cnt == 0 )
               {
                  // row_cnt is never reset, so only the first matched block in the file is read.
                  row_cnt++;
                  continue;
               }

               // With a null cfgVar the whole row, key included, becomes one matrix row. A row
               // stops at its first token that starts with '#'.
               if( cfgVar == null )
               {
                  vals.add( new Vector() );
                  for( int i = 0; i < tokens.length &&
                          (tokens[i].trim().charAt( 0 ) != Block.COMMENT.toString().charAt( 0 ) ); i++ )
                  {
                     ((Vector) vals.get( vals.size() - 1 )).add( tokens[i] );
                  }
               }
               else
               {
                  if( tokens[0].compareTo( cfgVar ) == 0 )
                  {
                     vals.add( new Vector() );
                     for( int i = 1; i < tokens.length
                             && (tokens[i].trim().charAt( 0 ) != Block.COMMENT.toString().charAt(0) ); i++ )
                     {
                        ((Vector) vals.get( vals.size() - 1 )).add( tokens[i] );
                     }
                     // Returns at the first row whose key matches, leaving val_matrix null. Later
                     // rows with the same key are never seen.
                     val_array = (String[]) ((Vector) vals.get( 0 )).toArray( new String[0] );
                     this.close();
                     return Status.SUCCESS;
                  }
               }
               row_cnt++;
            }
            else if( record_output )
            {
               // Reached on the matrix's closing marker line, which clears foundMatrix. When
               // cfgVar was given and no row matched, vals is empty, so this returns SUCCESS with
               // an empty val_matrix and val_array still null.
               this.close();
               val_matrix = new String[ vals.size() ][];
               for( int i = 0; i < vals.size(); i++ )
               {
                  val_matrix[i] = new String[ ( (Vector) vals.get( i ) ).size()];
                  for( int j = 0; j < ( (Vector) vals.get( i ) ).size(); j++ )
                  {
                     val_matrix[i] = (String[]) ((Vector) vals.get( i )).toArray( new String[0] );
                  }

               }
               this.close();
               return Status.SUCCESS;
            }
         }
      }
      catch( Exception e )
      {
         System.err.println( "ERROR - Configuration.get( String cfg_var ,  String [] val )" );
         System.err.println( "        Problem parsing config file." );
         System.err.println( "" );
         e.printStackTrace( );
      }

      this.close();
      return Status.FAILURE;
      //</editor-fold>
   }
   
   public String[] getCfgVars( )
   { return val_array; }
   
   public String[][] getCfgVarMatrix()
   { return val_matrix; }
   
   /**
    * Returns the values on a line of configuration input joined by spaces.
    *
    * @return a string value or {@code null} if value not found
    */
   public String getVal()
   {
      //<editor-fold defaultstate="collapsed">
      if( val_array == null )
         return null;

      // Values are joined with single spaces, e.g. {"1","2"} gives "1 2".
      StringBuffer outputbuffer = new StringBuffer();
      for( int i = 0; i < val_array.length; i++ )
         outputbuffer.append( val_array[i] + " " );
      return outputbuffer.toString().trim();
      //</editor-fold>
   }

   /**
    * Returns the values of an array of values on specified line(s) of configuration input.
    *
    * @return a a string array where each index is the value or {@code null} if value not found
    */
   public String[] getVals()
   {
      //<editor-fold defaultstate="collapsed">
      if( val_matrix == null )
         return null;

      // One joined string per matrix row, built the same way as getVal.
      String[] output = new String[ val_matrix.length ];
      for( int i = 0; i < val_matrix.length; i++ )
      
      {
         StringBuffer outputbuffer = new StringBuffer();
         for( int j = 0; j < val_matrix[i].length; j++ )
            outputbuffer.append( val_matrix[i][j] + " " );
         output[i] = outputbuffer.toString().trim();
      }

      return Clone.get( output, String[].class );
      //</editor-fold>
   }
   
   /**
    * Returns the base file name of the configuration file name.
    *
    * @return the base file name of the configuration file as a string value or null
    */
   public String getName( )
   {
      //<editor-fold defaultstate="collapsed">
      return configFile.getName( );
      //</editor-fold>
   }

   /**
    * Returns the file's path.
    *
    * @return the file's path.
    */
   public String getPath( )
   {
      //<editor-fold defaultstate="collapsed">
      return configFile.getPath( );
      //</editor-fold>
   }
   
   /**
    * Opens the specified file.
    *
    * @param cfile a Configuration file object(File)
    * @return a status value indicating whether the file was opened successfully
    */
   public Status open( File cfile )
   {
      //<editor-fold defaultstate="collapsed">
      if( !cfile.isFile() )
         return Status.FAILURE;
      else
         configFile = Clone.get( cfile, File.class );

      // Only records the file. Each lookup opens its own reader through the private open().
      return Status.SUCCESS;
      //</editor-fold>
   }

   /**
    * Opens file using default user directory.
    *
    * @param filename the string name of configuration file
    * @return a status value indicated succes indication of {@code Status.SUCCESS} or error indicationg of {@code Status.Failure}
    */
   public Status open( String filename )
   {
      //<editor-fold defaultstate="collapsed">
      File cfile = new File( filename );
      // The default "./" resolves against the process working directory.
      File dir = new File( userDirectory );
      File result;
      // A name that already denotes a file is used as given. Otherwise the search under
      // userDirectory uses only its base name.
      if( cfile.isFile() )
         configFile = cfile;
      else if( !dir.exists() )
      {
         System.err.println( "ERROR - Configuration.open( String filename ):" );
         System.err.println( "        Directory " + userDirectory + " is invlaid." );
         return Status.FAILURE;
      }
      else
      {
         result = findConfigFile( dir, cfile );
         if( result == null )
         {
            System.err.println( "Could not find config file." );
            return Status.FAILURE;
         }
         else
            configFile = result;
      }

      return Status.SUCCESS;
      //</editor-fold>
   }

   /**
    * Opens the configuration file at user-defined location.
    *
    * @param filename the string name of configuration file
    * @param directory the directory in which the file is located
    * @return the status of the getmethod,  {@code Status.SUCCESS} or {@code Status.FAILURE}
    *
    * @see Configuration#CONFIG_FILE_LOCATION_DEFAULT
    */
   public Status open( String filename, String directory )
   {
      //<editor-fold defaultstate="collapsed">
      this.userDirectory = directory;
      // userDirectory stays changed for every later open(String) on this object.
      return open( filename );
      //</editor-fold>
   }

   /**
    * Counts the lines in the parameter file.
    * @return a status indicating whether the lines were counted successfully
    */
   public Status cfgFileLength()
   {
      //<editor-fold defaultstate="collapsed">
      long counter = 0;
      this.open();
      try
      {
         while( cfg.readLine( ) != null )
            counter++;
      }
      catch( Exception e )
      {
         e.printStackTrace( );
         return Status.FAILURE;
      }
      this.close( );
      return Status.SUCCESS;
      //</editor-fold>
   }

   /**
    * Recursive private method to search for input directories.
    * @param dir Directory to search
    * @param cfile filename of given file
    */
   private File findConfigFile( File dir, File cfile )
   {
      //<editor-fold defaultstate="collapsed">
      File f;
      File result;
      File[] subdir = dir.listFiles( );
      // listFiles gives null for a non-directory or an I/O error, which counts as no match.
      if( subdir == null )
         return null;
      // Depth first. A subdirectory listed before the first regular file in dir is searched before
      // dir itself, so a deeper copy can win. The platform does not fix listFiles order.
      for( int i = 0; i < subdir.length; i++ )
      {
         if( subdir[i].isDirectory() )
         {
            f = subdir[i];
            result = findConfigFile( f, cfile );
            if( result != null )
               return result;
         }
         else
         {
            // Only the base name of cfile is looked for, checked in dir on reaching its first
            // regular file.
            f = new File( dir.getPath() + "/" + cfile.getName() );
            if( f.exists() )
               return f;
         }
      }
      return null;
      //</editor-fold>
   }

   /**
    * Opens the current <b>BufferReader</b> object for extracting parameters.
    * @return a status indicator on whether bufferreader open was successful
    */
   private Status open()
   {
      //<editor-fold defaultstate="collapsed">
      try
      {
         // Closes any reader left by an earlier lookup, including one that ended in an exception,
         // so each lookup starts at line one with a single handle open.
         if( cfg != null )
            cfg.close( );

         cfg = new BufferedReader( text != null ? new StringReader( text ) : new FileReader( configFile ) );
      }
      catch( Exception e )
      {
         System.err.println( " ERROR - Configuration.open():" );
         // configFile is null after an earlier failure.
         System.err.println( "         Could not open file \"" + configFile + "\"" );
         System.err.println( "" );
         e.printStackTrace( );
         Print.println( e, System.err );

         configFile = null;
         return Status.FAILURE;
      }
      return Status.SUCCESS;
      //</editor-fold>
   }

   /**
    * Closes the Bufferreader object.
    * @return a {@code Status.SUCCESS} on successful close or when nothing is open, {@code Status.FAILURE} otherwise
    */
   private Status close( )
   {
      //<editor-fold defaultstate="collapsed">
      if( cfg == null )
      {
         return Status.SUCCESS;
      }
      else if( cfg != null )
      {
         try
         {
            cfg.close( );
            // Nulling the reader makes a second close do nothing and tells open() there is nothing
            // to close.
            cfg = null;
            return Status.SUCCESS;
         }
         catch( Exception e )
         {
            System.err.println( "ERROR - Could not close config bufferedreader." );
            e.printStackTrace( );

            return Status.FAILURE;
         }
      }
      return Status.SUCCESS;
      //</editor-fold>
   }

   /**
    * Repeats passes until one changes nothing, then trims. "a\t\t  b" becomes "a    b", then "a
    * b", then "a b".
    */
   private static String removeExcessSpaces( String source )
   {
      //<editor-fold defaultstate="collapsed">
      String oldString = source;
      String newString = source;

      do
      {
         oldString = newString;
         // Each pass only halves a run of spaces, hence the loop.
         newString = oldString.replaceAll( "\t", " " ).replaceAll( "  ", " " );
      }
      while( (oldString.compareTo( newString ) != 0) );

      return oldString.trim();
      //</editor-fold>
   }
}
