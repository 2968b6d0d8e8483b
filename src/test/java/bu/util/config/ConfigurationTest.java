/*
 * Checks Configuration parsing of # comments, plain KEY value lines, $$ sections whose keys are
 * found only when the section is named, and %% matrix blocks inside them, read from a file or a
 * stream. Each lookup returns a Status and leaves its values to be read through getVal, getCfgVars
 * or val_matrix.
 */
package bu.util.config;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationTest
{
   @TempDir Path dir;

   @Test
   void keysLabelsAndMatrices() throws Exception
   {
      File f = dir.resolve( "a.cfg" ).toFile();
      Files.writeString( f.toPath(), String.join( "\n",
            "# header",
            "RATE 5 7 # per second",
            "$$ motors",
            "SPEED 12",
            "%% GAINS",
            "a 1 2",
            "b 3 4",
            "%%",
            "$$",
            "LAST x # a trailing comment",
            "AFTER y" ) + "\n" );
      Configuration cfg = new Configuration( f );
      assertEquals( Configuration.Status.SUCCESS, cfg.get( "RATE" ) );
      // getCfgVars holds all values after the key; the trailing comment is dropped.
      assertArrayEquals( new String[] { "5", "7" }, cfg.getCfgVars() );
      // SPEED sits inside the motors section, so a lookup without the section name fails.
      assertEquals( Configuration.Status.FAILURE, cfg.get( "SPEED" ) );
      assertEquals( Configuration.Status.SUCCESS, cfg.get( "SPEED", "motors" ) );
      assertEquals( "12", cfg.getVal() );
      assertEquals( Configuration.Status.SUCCESS, cfg.getMatrix( null, "GAINS", "motors" ) );
      assertEquals( 2, cfg.val_matrix.length );
      // Each matrix row keeps its label in column 0, so row b gives "4" at column 2.
      assertEquals( "4", cfg.val_matrix[1][2] );
      assertEquals( Configuration.Status.SUCCESS, cfg.get( "LAST" ) );
      assertEquals( "x", cfg.getVal() );
      // Keys after the closing $$ are found again at the top level.
      assertEquals( Configuration.Status.SUCCESS, cfg.get( "AFTER" ) );
      assertEquals( "y", cfg.getVal() );

      // the same text from a stream answers alike, lookup after lookup
      Configuration stream = new Configuration( Files.newInputStream( f.toPath() ) );
      assertEquals( Configuration.Status.SUCCESS, stream.get( "SPEED", "motors" ) );
      assertEquals( Configuration.Status.SUCCESS, stream.get( "AFTER" ) );
      assertEquals( "y", stream.getVal() );

      // a file gone between lookups fails each of them
      Files.delete( f.toPath() );
      // The file is read again at each lookup, so once it is deleted every lookup fails.
      assertEquals( Configuration.Status.FAILURE, cfg.get( "RATE" ) );
      assertEquals( Configuration.Status.FAILURE, cfg.get( "RATE" ) );
   }
}
