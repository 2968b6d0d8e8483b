/*
 * Computes Rayleigh optical thickness from relative air mass and relative air mass from a sun
 * altitude or zenith angle in degrees, and reads a gridded monthly Linke turbidity database. The
 * nested LinkeTurbidity reader opens twelve monthly binary files, one byte per grid cell, when it
 * is constructed and keeps them all open. Each lookup picks the file by month number, seeks to the
 * byte of the cell holding the point and divides it by a scale. Its files are closed only from
 * finalize.
 */
package bu.science.atmospheric;

import bu.util.Constant;
import bu.util.Print;
import bu.util.Time;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Vector;

/***************************************************************************************************
 * Atmosphere
 **************************************************************************************************/
public class Atmosphere implements Serializable {

	/**
	 * Upper clamp for zenith angles so a sun below the horizon is treated as on it; at 90 degrees
	 * the air mass is 1/(0.50572*6.07995^-1.6364), about 38, instead of growing without bound.
	 */
	private static final double ZENITH_MAX=90.0;

	/*
	 * Rayleigh Optical Thickness
	 */
	public static double rayleighOpticalThickness(double airmass){
		// Reciprocal of a linear function of air mass; at air mass 1 it gives 1/10.3, about 0.097,
		// and it falls as air mass grows.
		return Math.pow(9.4+0.9*airmass, -1.0);
	}
	public static double rayleighOpticalThickness_LoucheAdjusted(double airmass){
		// Polynomial coefficients in ascending powers of air mass; the loop sums gin[i]*m^i and
		// the method returns the reciprocal, so air mass 1 gives 1/8.267, about 0.121.
		double[] gin={
				6.6296,
				1.7513,
				-0.1202,
				0.0065,
				-0.00013};
		double m=0.0;
		for(int i=0;i<gin.length;i++){
			m+=gin[i]*Math.pow(airmass, i);
		}
		return Math.pow(m, -1.0);
	}

	/*
	 * Relative Air-mass
	 */
	public static double relativeAirmass(double altitude){
		// Takes altitude above the horizon in degrees with no clamping; at 90 the sine term is 1
		// and the correction term is about 0.0003, so the result is close to 1.
		return 1./(Math.sin(altitude*(Math.PI/180))+0.50572*Math.pow(altitude+6.07995, -1.6364));
	}
	public static double relativeAirmassZenith(double zenith){
		// Only the upper bound is clamped; small or negative zeniths pass through unchanged.
		if(zenith>ZENITH_MAX)zenith=ZENITH_MAX;
		double u=0.50572;
		double v=6.07995;
		double w=1.6364;
		// Turns zenith into altitude so the same expression as relativeAirmass applies.
		zenith=90-zenith;
		return 1./(Math.sin(zenith*(Math.PI/180))+u*Math.pow(zenith+v, -w));
	}
	public static double[][] relativeAirmassZenith(double[][] zenith){
		double u=0.50572;
		double v=6.07995;
		double w=1.6364;
		// The output copies the row count and the length of the first row, so every row must be
		// that long, and an empty outer array fails on zenith[0].
		double[][] rm=new double[zenith.length][zenith[0].length];
		for(int i=0;i<zenith.length;i++)for(int j=0;j<zenith[i].length;j++){
			double zen=(zenith[i][j]>ZENITH_MAX)?(ZENITH_MAX):(zenith[i][j]);
			zen=90-zen;
			rm[i][j]=1./(Math.sin(zen*(Math.PI/180))+u*Math.pow(zen+v, -w));
		}
		return rm;
	}

	/*
	 * Spatial Linke Turbidity
	 */
	public static LinkeTurbidity getLinkeObject(String path){
		// Returns null only when the path is not a directory; a missing monthly file or a failed
		// open still throws an unchecked exception from the constructor.
		try {return new LinkeTurbidity(new File(path));}
		catch (LinkeTurbidity.LinkeTurbidityDatabaseNotFoundException e) {return null;}
	}
	public static LinkeTurbidity getLinkeObject(File path){
		try {return new LinkeTurbidity(path);}
		catch (LinkeTurbidity.LinkeTurbidityDatabaseNotFoundException e) {return null;}
	}
	/*
	 * SUB CLASS : Linke Turbidity
	 */
	public static class LinkeTurbidity implements Serializable{

		/**
		 * Grid size of each monthly file: 2160 rows by 4320 columns, one byte per cell.
		 */
		private static final int numRows=2160;
		private static final int numCols=4320;
		private static final int scale_size=20;
		/**
		 * One step size serves both latitude and longitude: the full circle over numCols-1
		 * intervals.
		 */
		private static final double step_size=Constant.Trigonometry.FULL_DEGREES/(numCols-1);
		
		/*
		 * MONTHS
		 */
		public enum Month{
			JANUARY ("TL5_jan.bin"),
			FEBRUARY("TL5_feb.bin"),
			MARCH   ("TL5_mar.bin"),
			APRIL   ("TL5_apr.bin"),
			MAY     ("TL5_may.bin"),
			JUNE    ("TL5_jun.bin"),
			JULY    ("TL5_jul.bin"),
			AUGUST  ("TL5_aug.bin"),
			SEPTEMBER("TL5_sep.bin"),
			OCTOBER ("TL5_oct.bin"),
			NOVEMBER("TL5_nov.bin"),
			DECEMBER("TL5_dec.bin");
			private String filename;
			Month(String fn){this.filename=fn;}
			/**
			 * Takes a 1-based month number; any value outside 1 to 12 returns null.
			 */
			public static Month get(int t){
				for(Month m: Month.values())if(m.ordinal()+1==t)return m;
				return null;
			}
			public String get(){return filename;}
		}

		private File directory;
		/**
		 * One open file per month, at the index of that Month's ordinal, because open adds them in
		 * the order of Month.values().
		 */
		private Vector<RandomAccessFile> reader;

		/*
		 * Constructor(s)
		 */
		public LinkeTurbidity(File path) throws LinkeTurbidityDatabaseNotFoundException{
			// The directory is checked before any file is opened, and this is the only failure
			// reported as a checked exception.
			if(!path.isDirectory())throw new LinkeTurbidityDatabaseNotFoundException("Database directory invalid.");
			directory=path;
			reader=new Vector<RandomAccessFile>();
			// An IOException is printed and rethrown as an unchecked loading exception; files
			// opened before the failure stay in reader.
			try {open();}
			catch (IOException e) {
				Print.println(e, System.err);
				throw new LinkeTurbidityDatabaseLoadingException("Could not load part of the Linke Turbidity Database.");
			}
		}

		/*
		 * Open/close the file
		 */
		private void open() throws IOException{
			for(Month m: Month.values()){
				File f=new File(directory, m.get());
				// Stops at the first missing month, leaving the earlier files open.
				if(!f.isFile())throw new LinkeTurbidtyFileSetupException("Datafile:\n"+f.getPath()+"\nwas not found!");
				reader.add(new RandomAccessFile(f, "r"));
			}
		}
		private void close() throws IOException{
			for(RandomAccessFile raf: reader)raf.close();
		}

		/*
		 * Get bytes to skip from beginning of raw data
		 */
		private int getSkipBytes(double longitude, double latitude){
			// Truncates toward zero, so the cell holds the point. Lat 90, lon -180 gives 0, and
			// lat -90, lon 180 the last cell.
			return (numCols*((int)((90-latitude)/step_size))     //  rows to skip
			       +(int)((longitude-(-180))/step_size)) ;         //  columns to skip
		}

		/*
		 * Finalize (close all readers)
		 */
		@Override
		protected void finalize() throws IOException{close();}

		/*
		 * Get the Turbidity
		 */
		public double get(double longitude, double latitude, Time time){

			// Translate geographic coordinates into indices
			double value=-1.;
			// time.month must be 1 to 12; a null from Month.get throws NullPointerException at
			// ordinal().
			RandomAccessFile raf=reader.get(Month.get(time.month).ordinal());
			// Stored bytes are unsigned, 0 to 255, so TL runs from 0 to 12.75.
			int skip=getSkipBytes(longitude, latitude);

			// Read
			try {raf.seek(skip); value=((double)raf.readUnsignedByte())/scale_size;}
			catch (IOException e) {e.printStackTrace(); throw new LinkeTurbidtyFileReadingException("Error reading data file!");}

			// Return
			return value;

		}
		public double get(double longitude, double latitude, long time){
			return get(longitude, latitude, Time.unixToTime(time));
		}
		public File getPath(){return directory;}
		
		/*
		 * Exceptions
		 */
		public class LinkeTurbidityDatabaseNotFoundException extends Exception{
			private static final long serialVersionUID = 1L;
			public LinkeTurbidityDatabaseNotFoundException(){super();}
			public LinkeTurbidityDatabaseNotFoundException(String s){super(s);}
		}
		public class LinkeTurbidityDatabaseFileNotFoundException extends RuntimeException{
			private static final long serialVersionUID = 1L;
			public LinkeTurbidityDatabaseFileNotFoundException(){super();}
			public LinkeTurbidityDatabaseFileNotFoundException(String s){super(s);}
		}
		public class LinkeTurbidtyFileReadingException extends RuntimeException{
			private static final long serialVersionUID = 1L;
			public LinkeTurbidtyFileReadingException(){super();}
			public LinkeTurbidtyFileReadingException(String s){super(s);}
		}
		public class LinkeTurbidtyFileSetupException extends RuntimeException{
			private static final long serialVersionUID = 1L;
			public LinkeTurbidtyFileSetupException(){super();}
			public LinkeTurbidtyFileSetupException(String s){super(s);}
		}
		public class LinkeTurbidityDatabaseLoadingException extends RuntimeException{
			private static final long serialVersionUID = 1L;
			public LinkeTurbidityDatabaseLoadingException(){super();}
			public LinkeTurbidityDatabaseLoadingException(String s){super(s);}
		}
	}

}
