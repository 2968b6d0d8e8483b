package bu.util;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * This is simple static class that allows print and println to file streams and by default stdout
 * stream. It also includes methods for printing the Java Exceptions information to file streams.
 * 
 */
public class Print {

    /**
     * Prints out a String to standard Out (System.out).
     * 
     * @param line -String to print.
     */
    public static void print( String line ) {
        System.out.print( line );
    }

    /**
     * Prints out a String to standard Out (System.out).
     * 
     * @param line -String to print.
     */
    public static void println( String line ) {
        System.out.println( line );
    }

    /**
     * Prints out an Exceptions information to a given OutputStream.
     * 
     * @param exception -Exception to trace.
     * @param stream -Stream to print to.
     */
    public static void print( Exception exception, OutputStream stream ) {
        StackTraceElement[] trace = exception.getStackTrace();
        // Flushed but never closed, since closing would also close the caller's stream, such as
        // System.err.
        PrintWriter out = new PrintWriter( new OutputStreamWriter( stream ) );
        for ( int i = 0; i < trace.length; i++ ) {
            // This variant writes all frames on one line with no separator between them.
            out.print( "\t   Class:" + trace[ i ].getClassName() );
            out.print( " -- Method:" + trace[ i ].getMethodName() );
            out.print( " -- Line:" + trace[ i ].getLineNumber() );
        }
        out.flush();
    }

    /**
     * Prints out an Exceptions information to a given OutputStream.
     * 
     * @param exception -Exception to trace.
     * @param stream -Stream to print to.
     */
    public static void println( Exception exception, OutputStream stream ) {
        StackTraceElement[] trace = exception.getStackTrace();
        PrintWriter out = new PrintWriter( new OutputStreamWriter( stream ) );
        out.println( "" );
        for ( int i = 0; i < trace.length; i++ ) {
            out.print( "\t   Class:" + trace[ i ].getClassName() );
            out.print( " -- Method:" + trace[ i ].getMethodName() );
            out.println( " -- Line:" + trace[ i ].getLineNumber() );
        }
        out.flush();
    }

    /**
     * Will display a loadbar of total/step. And print the given message.
     * 
     * @param message -Message printed above the loadbar
     * @param total -Total count (as in number of iterations)
     * @param step -Number of steps to take to get to the total
     */
    public static void loadbar( String message, int total, int step ) {
        System.out.println( message );
        System.out.print( "|" );
        for ( int i = 0; i < total; i++ ) {
            // total / step is integer division: total 100, step 10 gives a dot every 10
            // iterations, 10 dots in all. A step of 0 throws ArithmeticException; a step above
            // total gives a divisor of 0, so i % 0.0 is NaN and no dots print.
            if ( i % Math.floor( total / step ) == 0 ) {
                System.out.print( "." );
            }
        }
        System.out.println( "|" );
        System.out.print( "|" );
    }

    public static void loadbar( int total_count, int stepSize, int number_of_steps ) {
        // Prints a dot when total_count is a multiple of stepSize / number_of_steps, taken with
        // integer division.
        if ( total_count % Math.floor( stepSize / number_of_steps ) == 0 ) {
            System.out.print( "." );
        }
    }

    /**
     * Closes the loadbar.
     */
    public static void loadbar() {
        System.out.println( "|\n" );
    }
}
