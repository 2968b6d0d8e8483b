/*
 * Holds the metadata shared by image types: a capture time in epoch milliseconds, a row and column
 * count, an ordered list of band names matched without regard to case, and two-element raw and nav
 * offset pairs. Pixel storage and access are left to subclasses through the abstract add, get, set
 * and write methods. The Writable pair write and read move the metadata through a data stream in
 * one fixed field order, so the two must change together. Time can be set from milliseconds or
 * from yyyyddd and hhmmss integers, and getTimeString renders it in UTC.
 */
package bu.image;

import bu.io.Writable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

public abstract class Image implements Writable {
	private static final long serialVersionUID = 1L;
	/**
	 * Epoch milliseconds, read as UTC by getTimeString and setTime(int, int); 0 until set or read.
	 */
	private long time;
	private Vector<String> bands;
	private int numRows;
	private int numCols;
	private int[] rawOffset;
	private int[] navOffset;
	
	public Image() {
		time = 0L;
		// A size of -1 means no size yet; read or the sized constructor replaces it.
		numRows = -1;
		numCols = -1;
		bands = new Vector<>();
		rawOffset = new int[2];
		rawOffset[0] = 0;
		rawOffset[1] = 0;
		navOffset = new int[2];
		navOffset[0] = 0;
		navOffset[1] = 0;
	}
	
	public Image(int numRows, int numCols) {
		time = 0L;
		this.numRows = numRows;
		this.numCols = numCols;
		bands = new Vector<>();
		rawOffset = new int[2];
		rawOffset[0] = 0;
		rawOffset[1] = 0;
		navOffset = new int[2];
		navOffset[0] = 0;
		navOffset[1] = 0;
	}
	
	/**
	 * Only metadata is copied, into a new Vector and new offset arrays, so a later addBand or
	 * offset change on either image leaves the other unchanged.
	 */
	public Image(Image image) {
		time = image.time;
		numRows = image.numRows;
		numCols = image.numCols;
		bands = new Vector<>();
		for (String band : image.bands) {
			bands.add(band);
		}
		rawOffset = new int[2];
		rawOffset[0] = image.rawOffset[0];
		rawOffset[1] = image.rawOffset[1];
		navOffset = new int[2];
		navOffset[0] = image.navOffset[0];
		navOffset[1] = image.navOffset[1];
	}
	
	public abstract void add(double[][] data, String band);
	
	public abstract void add(int[][] data, String band);
	
	/**
	 * A name matching an existing band without regard to case is silently ignored. For example,
	 * adding "IR" when "ir" exists leaves numBands() unchanged.
	 */
	public void addBand(String band) {
		for (int index=0; index<numBands(); index++) {
			if (band.equalsIgnoreCase(getBand(index))) {
				return;
			}
		}
		bands.add(band);
	}
	
	/** Two images are considered equal when they share the same time. */
	public boolean equals(Image image) {
		if (time == image.getTime()) {
			return true;
		}
		return false;
	}
	
	public abstract double get(int x, int y, int band);
	
	public abstract double get(int x, int y, String band);
	
	public abstract double[][] get(int band);
	
	public abstract double[][] get(String band);
	
	public abstract int getInt(int x, int y, int band);
	
	public abstract int getInt(int x, int y, String band);
	
	public abstract int[][] getInt(int band);
	
	public abstract int[][] getInt(String band);
	
	/**
	 * Returns the index of the first case-insensitive match, or -1 when no band matches, so check
	 * the result before using it as an index.
	 */
	public int getBand(String band) {
		for (int index=0; index<numBands(); index++) {
			if (band.equalsIgnoreCase(bands.get(index))) {
				return index;
			}
		}
		return -1;
	}
	
	/**
	 * Valid indexes run from 0 to numBands() - 1; anything else throws the unchecked
	 * ImageBandOutOfBoundsException.
	 */
	public String getBand(int index) {
		if (index < 0 || index >= bands.size()) {
			throw new ImageBandOutOfBoundsException("Band index " + index + 
					" of " + numBands() + " does not exist.");
		}
		return bands.get(index);
	}
	
	/**
	 * Returns the live array, so writing into it changes this image, whereas the setters copy
	 * elements.
	 */
	public int[] getNavOffset() {
		return navOffset;
	}
	
	public int[] getRawOffset() {
		return rawOffset;
	}
	
	public long getTime() {
		return time;
	}
	
	/**
	 * Hour is unpadded and minute padded to two digits, so time 0 gives "January 1, 1970 - 0:00".
	 */
	public String getTimeString() {
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(time);
		
		String month = "", date = "", hour = "", minute = "";
		String year = Integer.toString(cal.get(Calendar.YEAR));
		switch (cal.get(Calendar.MONTH)) {
		case Calendar.JANUARY:
			month = "January";
			break;
		case Calendar.FEBRUARY:
			month = "February";
			break;
		case Calendar.MARCH:
			month = "March";
			break;
		case Calendar.APRIL:
			month = "April";
			break;
		case Calendar.MAY:
			month = "May";
			break;
		case Calendar.JUNE:
			month = "June";
			break;
		case Calendar.JULY:
			month = "July";
			break;
		case Calendar.AUGUST:
			month = "August";
			break;
		case Calendar.SEPTEMBER:
			month = "September";
			break;
		case Calendar.OCTOBER:
			month = "October";
			break;
		case Calendar.NOVEMBER:
			month = "November";
			break;
		case Calendar.DECEMBER:
			month = "December";
			break;
		}
		date = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
		minute = String.format("%02d", cal.get(Calendar.MINUTE));
		
		return month+" "+date+", "+year+" - "+hour+":"+minute;
	}
	
	public boolean hasBand(String band) {
		for (int index=0; index<numBands(); index++) {
			if (band.equalsIgnoreCase(getBand(index))) {
				return true;
			}
		}
		return false;
	}
	
	public int numBands() {
		return bands.size();
	}
	
	public int numCols() {
		return numCols;
	}
	
	public int numRows() {
		return numRows;
	}
	
	@Override
	public void read(DataInputStream stream) throws IOException {
		// leading format version, not used
		stream.readLong();
		// The leading long is discarded; fields follow in exactly the order write emits them.
		time = stream.readLong();
		numRows = stream.readInt();
		numCols = stream.readInt();
		int bandCount = stream.readInt();
		// The band list is replaced, not merged with existing bands.
		bands = new Vector<>(bandCount);
		for (int index=0; index<bandCount; index++) {
			bands.add(stream.readUTF());
		}
		// Fresh arrays mean any array obtained earlier through a getter no longer tracks this
		// image.
		rawOffset = new int[2];
		rawOffset[0] = stream.readInt();
		rawOffset[1] = stream.readInt();
		navOffset = new int[2];
		navOffset[0] = stream.readInt();
		navOffset[1] = stream.readInt();
	}
	
	/** Not supported here; always returns null. */
	public static Image read(File file) throws IOException {
		return null;
	}
	
	/**
	 * Later bands shift down one index; an out-of-range index makes Vector throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public void removeBand(int band) {
		bands.remove(band);
	}
	
	public abstract void set(int x, int y, int band, double value);
	
	public abstract void set(int x, int y, String band, double value);
	
	public abstract void set(double[][] data, int band);
	
	public abstract void set(double[][] data, String band);
	
	public abstract void set(int x, int y, int band, int value);
	
	public abstract void set(int x, int y, String band, int value);
	
	public abstract void set(int[][] data, int band);
	
	public abstract void set(int[][] data, String band);
	
	public void setNavOffset(int[] offset) {
		// Copies the first two elements into the existing array; offset needs at least two
		// elements.
		navOffset[0] = offset[0];
		navOffset[1] = offset[1];
	}
	
	public void setRawOffset(int[] offset) {
		rawOffset[0] = offset[0];
		rawOffset[1] = offset[1];
	}
	
	public void setTime(long milliseconds) {
		time = milliseconds;
	}
	
	/**
	 * The first four digits of yyyyddd give the year and the rest the day of year, so 2020032
	 * gives day 32 of 2020, February 1. Fewer than five digits makes substring throw.
	 */
	public void setTime(int yyyyddd, int hhmmss) {
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// Non-lenient mode rejects out-of-range values, such as day 400 or hour 25, instead of
		// rolling them over.
		cal.setLenient(false);
		cal.set(Calendar.YEAR, 
				Integer.valueOf(new Integer(yyyyddd).toString().substring(0,4)));
		cal.set(Calendar.DAY_OF_YEAR, 
				Integer.valueOf(new Integer(yyyyddd).toString().substring(4)));
		// The digits are taken by value, so 500 is 00:05:00 and 0 is midnight.
		cal.set(Calendar.HOUR_OF_DAY, hhmmss / 10000);
		// Middle two digits: 123456 yields minute 34, with hour 12 and second 56.
		cal.set(Calendar.MINUTE, hhmmss / 100 % 100);
		cal.set(Calendar.SECOND, hhmmss % 100);
		cal.set(Calendar.MILLISECOND, 0);
		
		// Field validation happens here, so bad input throws IllegalArgumentException at this call
		// rather than at the setters.
		time = cal.getTime().getTime();
	}
	
	public abstract void write() throws IOException;
	
	@Override
	public void write(DataOutputStream stream) throws IOException {
		// format version
		stream.writeLong(1L);
		stream.writeLong(time);
		stream.writeInt(numRows);
		stream.writeInt(numCols);
		stream.writeInt(bands.size());
		for (int index=0; index<bands.size(); index++) {
			stream.writeUTF(bands.get(index));
		}
		stream.writeInt(rawOffset[0]);
		stream.writeInt(rawOffset[1]);
		stream.writeInt(navOffset[0]);
		stream.writeInt(navOffset[1]);
		// Flushing makes the metadata reach the underlying stream before a subclass or caller
		// writes pixel data.
		stream.flush();
	}
	
	
	/**
	 * Band errors use unchecked exceptions, so callers need not declare them.
	 */
	public static class ImageBandDoesNotExistException extends 
	RuntimeException 
	{
		private static final long serialVersionUID = 1L;
		
		public ImageBandDoesNotExistException() { }
		
		public ImageBandDoesNotExistException(String message) {
			super(message);
		}
	}
	
	public static class ImageBandOutOfBoundsException extends 
	RuntimeException 
	{
		private static final long serialVersionUID = 1L;
		
		public ImageBandOutOfBoundsException() { }
		
		public ImageBandOutOfBoundsException(String message) {
			super(message);
		}
	}
	
	public static class ImageDuplicateBandnameException extends 
	RuntimeException 
	{
		private static final long serialVersionUID = 1L;
		
		public ImageDuplicateBandnameException() { }
		
		public ImageDuplicateBandnameException(String message) {
			super(message);
		}
	}

}
