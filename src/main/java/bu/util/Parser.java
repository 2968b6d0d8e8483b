package bu.util;

import java.util.Vector;

public class Parser {
    public static final char COMMENT = '#';

    /**
     * Will remove all spaces and tabs from the string. Returning a string without any
     * formating besides the words of the string.
     * 
     * @param string -String that will be de-formated
     * @return String without any spaces
     */
    public static String removeSpaces( String string ) {
        // Both patterns are regexes matching a single tab or space; after one pass none remain, so
        // the recursion ends on the next call. Example: " a\tb c " gives "abc".
        String convert = string.replaceAll( "\t", "" ).replaceAll( " ", "" );
        if ( convert.equals( string ) ) {
            return convert.trim();
        } else {
            return removeSpaces( convert.trim() );
        }
    }

    /**
     * Will remove excess spaces (tabs) with one white space. This will leave at least one
     * white space between words.
     * 
     * @param string -The string to completely remove excess spaces from.
     * @return The same string but all white space is now only one space wide.
     */
    public static String removeExcessSpaces( String string ) {
        // Each pass turns every pair of spaces into one, so runs shrink by about half per call
        // until nothing changes. Example: "a    b" becomes "a  b", then "a b".
        String convert = string.replaceAll( "\t", " " ).replaceAll( "  ", " " );
        if ( convert.equals( string ) ) {
            return convert.trim();
        } else {
            return removeExcessSpaces( convert.trim() );
        }
    }

    /**
     * Will remove excess spaces (tabs) with one white space. This will leave at least one
     * white space between words.
     * 
     * @param strings -The a list of strings to completely remove excess spaces from.
     * @return The same string array but all strings have all white space is now only one space wide.
     */
    public static String[] removeExcessSpaces( String[] strings ) {
        String[] convert = new String[ strings.length ];

        for ( int i = 0; i < strings.length; i++ ) {
            convert[ i ] = strings[ i ].replaceAll( "\t", " " );
            convert[ i ] = convert[ i ].replaceAll( "  ", " " );

            if ( convert[ i ].equals( strings ) ) {
                convert[ i ] = convert[ i ].trim();
            } else {
                // Each element is finished by the single-string version, which repeats until
                // stable; a null element throws NullPointerException.
                convert[ i ] = removeExcessSpaces( convert[ i ].trim() );
            }
        }
        return convert;
    }

    /**
     * Removes all elements in the string array that have no characters.
     * This is most useful for String arrays created by tokenizers that contain empty string ("")
     * elements.
     * 
     * @param data -String array of data that will be cleaned up.
     * @return -Empty string element clean data.
     */
    public static String[] removeEmptyElements( String[] data ) {
        Vector<String> cleanedData = new Vector<String>();
        for ( int i = 0; i < data.length; i++ ) {
            // Order is kept; a null element throws NullPointerException here.
            if ( data[ i ].length() > 0 ) {
                cleanedData.add( data[ i ] );
            }
        }
        return cleanedData.toArray( new String[ 0 ] );
    }
}
