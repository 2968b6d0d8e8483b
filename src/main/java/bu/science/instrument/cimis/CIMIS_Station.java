/*
 * Reads hourly weather rows from comma-separated text into a DataPackage, one row per parsed line,
 * and classifies quality-control flag strings as usable or not. RawData sets both the input field
 * each value is read from (its ordinal) and the order in which kept values are appended to a row.
 * readRawData walks every RawData constant for each line. It builds a Time from the date and hour
 * fields, stores flags as text and stores measurements as doubles through getDouble. isUsableData
 * resolves a flag through QCFlags, which tries the current flag set before the former one.
 */
package bu.science.instrument.cimis;

import bu.io.sensor.DataPackage;
import bu.io.sensor.PointSensor;
import bu.util.Time;
import bu.util.config.Configuration;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;

public class CIMIS_Station extends PointSensor implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * Declaration order matters twice: a constant's ordinal is the index of its field in a split
     * line, and readRawData appends values in this order. Reordering constants therefore moves
     * both input and output columns.
     */
    private static enum RawData {
        STATION_ID("Station Id"), DATE("Date"), HOUR("Hour"), JULIAN_DATE(
                "Julian Date"), QC_FOR_REFERENCE_ETO("QC for Reference ETo"), REFERENCE_ETO(
                "Reference ETo"), QC_FOR_PRECIPITATION("QC for Precipitation"), PRECIPITATION(
                "Precipitation"), QC_FOR_SOLAR_RADIATION(
                "QC for Solar Radiation"), SOLAR_RADIATION(
                "Solar Radiation"), QC_FOR_VAPOR_PRESSURE(
                "QC for Vapor Pressure"), VAPOR_PRESSURE("Vapor Pressure"), QC_FOR_AIR_TEMPERATURE(
                "QC for Air Temperature"), AIR_TEMPERATURE("Air Temperature"), QC_FOR_RELATIVE_HUMIDITY(
                "QC for Relative Humidity"), RELATIVE_HUMIDITY(
                "Relative Humidity"), QC_FOR_DEW_POINT("QC for Dew Point"), DEW_POINT(
                "Dew Point"), QC_FOR_WIND_SPEED("QC for Wind Speed"), WIND_SPEED(
                "Wind Speed"), QC_FOR_WIND_DIRECTION("QC for Wind Direction"), WIND_DIRECTION(
                "Wind Direction"), QC_FOR_SOIL_TEMPERATURE(
                "QC for Soil Temperature"), SOIL_TEMPERATURE("Soil Temperature");

        /**
         * Header text of the field, matched by get(String) alongside the constant's own name.
         */
        private String datafield;
        
        RawData(String datafield) {
            this.datafield = datafield;
        }
        
        /**
         * Either form matches: "Air Temperature" and "AIR_TEMPERATURE" both give AIR_TEMPERATURE.
         * Unmatched text gives null, and a null str throws NullPointerException.
         */
        public RawData get(String str) {
            for (RawData rd : values()) 
                if (str.equals(rd.datafield) || str.equals(rd.toString()))
                    return rd;

            return null;
        }

        /**
         * Linear search by ordinal; anything outside 0 to 23 gives null.
         */
        public RawData get(int i) {
            for (RawData rd : values()) 
                if (rd.ordinal() == i)
                    return rd;

            return null;
        }
    }
    
    /**
     * Groups the two flag sets. FLAGS carries no data; the work is done by the static methods.
     */
    private static enum QCFlags {
        FLAGS;
        
        /**
         * Current is searched first, so a letter present in both sets, such as "Q", resolves to
         * Current.Q (not usable) rather than Former.Q. Only text found solely in Former, such as
         * "N/A" or "N/C", reaches it. Returns null when neither set matches.
         */
        public static Enum get(String str) {
            Current c = Current.get(str);
            if (c != null)
                return c;      
            return Former.get(str);
        }

        /**
         * Null, or any value of neither flag type, counts as not usable, so unknown flag text ends
         * up false.
         */
        public static boolean isUsable(Enum flag) {
            if (flag instanceof Current)
                return Current.isUsable((Current)flag);
            if (flag instanceof Former)
                return Former.isUsable((Former)flag);
            else
                return false;
        }

        /**
         * Each constant pairs the flag text found in the data with whether values carrying it may
         * be used; the asterisk is stored as constant __ and counts as usable.
         */
        public static enum Current {
            I("I", false), M("M", false), S("S", false), A("A", true), E("E",
                    true), T("T", true), H("H", false), J("J", true), K("K",
                    true), L("L", true), N("N", false), P("P", false), Q("Q",
                    false), R("R", false), Y("Y", false), __("*",true);

            String flag;
            boolean isUsable;
            Current(String str, boolean isUsable) {
                flag = str;
                this.isUsable = isUsable;
            }
            
            /**
             * Exact, case-sensitive match, so "a" finds nothing; a null str matches nothing and
             * gives null.
             */
            public static Current get(String str) {
                for (Current c : values()) 
                    if (c.flag.equals(str))
                        return c;

                return null;
            }

            public static Current get(int i) {
                for (Current c : values()) 
                    if (c.ordinal() == i)
                        return c;
                
                return null;
            }
            
            /**
             * Throws NullPointerException on null; QCFlags.isUsable avoids that through its
             * instanceof checks.
             */
            public static boolean isUsable(Current c) {
                return c.isUsable;
            }
        };

        /**
         * Older flag set, consulted only when Current has no match.
         */
        public static enum Former {
            I("I", false), NA("N/A", false), S("S", false), H("H", false), NC(
                    "N/C", false), Q("Q", true), R("R", true), Y("Y", true);

            String flag;
            boolean isUsable;
            Former(String str, boolean isUsable) {
                flag = str;
                this.isUsable = isUsable;
            }

            public static Former get(String str) {
                for (Former f : values())
                    if (f.flag.equals(str))
                        return f;
                return null;
            }

            public static Former get(int i) {
                for (Former f : values())
                    if (f.ordinal() == i)
                        return f;
                return null;
            }
            
            public static boolean isUsable(Former f) {
                return f.isUsable;
            }
        };

    }

    
    /**
     * @param configPath
     * @throws Exception
     */
    public CIMIS_Station(String configPath) throws Exception {
        // The Configuration is built from the path first; any failure to load it is thrown to the
        // caller.
        super(new Configuration(configPath));
    }

    /**
     * Parses a double, returning -999.0 when the text is not a number.
     */
    private double getDouble(String str) {
        double d;
        try {
            // Catching every Exception covers both bad text and null. Double.valueOf ignores
            // surrounding spaces, so " 12.5 " gives 12.5, while "--" gives -999.0.
            d = Double.valueOf(str);
        } catch (Exception e) {
            d = -999.0;
        }
        return d;
    }

    /**
     * @see bu.io.sensor.PointSensor#readRawData(java.io.InputStream)
     */
    @Override
    protected DataPackage readRawData(InputStream in) {
        DataPackage dp = getNewDataPackage();
        
        // Index of the next row to write. It advances only when a whole line parses, so blank and
        // skipped lines leave no gaps.
        int lineCnt = 0;
        try {
            BufferedReader buff = new BufferedReader(new InputStreamReader(new BufferedInputStream(in)));
            String line;
            while ((line = buff.readLine()) != null) {
                if (line.trim().length() == 0) //skip empty lines
                    continue;
                
                // The -1 limit keeps trailing empty fields, such as an empty soil temperature.
                String[] items = line.split(",", -1);
                // A line that doesn't parse is reported and skipped, its partial row dropped, and
                // the rest of the file is still read.
                try {
                    // Output column within the row. Every field keeps its column: an empty measurement
                    // is stored as the missing value -999 that getDouble gives.
                    int idx = 0;
                    // A fresh Time per line keeps rows from sharing one object. DATE fills it
                    // before HOUR stores it only because DATE is declared first.
                    Time t = new Time();
                    // Runs in declaration order, not case order. Row layout: 0 station id, 1 Time,
                    // then flag and value pairs: reference ETo 2,3; precipitation 4,5; solar
                    // radiation 6,7; vapor pressure 8,9; air temperature 10,11; relative humidity
                    // 12,13; dew point 14,15; wind speed 16,17; wind direction 18,19; soil
                    // temperature 20,21.
                    for (RawData data : RawData.values()) {
                        switch (data) {
                            case STATION_ID:
                                // A non-numeric id throws NumberFormatException and drops the
                                // line. A line with fewer than 24 fields fails the same way at its
                                // first missing index.
                                int sid = Integer.valueOf(items[data.ordinal()]);
                                dp.data.add(lineCnt, idx++, sid);
                                break;
                            case DATE:
                                // Expects month, day and year separated by slashes; month and day
                                // must fit a byte and year a short, or the line is dropped.
                                String dt[] = items[data.ordinal()].split("/");
                                t.month = Byte.valueOf(dt[0]);
                                t.day = Byte.valueOf(dt[1]);
                                t.year = Short.valueOf(dt[2]);
                                break;
                            case HOUR:
                                //1300 or 1307 ?
                                t.hour = ((byte)(Integer.valueOf(items[data.ordinal()]) / 100));
                                dp.data.add(lineCnt, idx++, t);
                                break;
                            // Read from no field and stored nowhere; the date field supplies the
                            // day.
                            case JULIAN_DATE:
                                //skip
                                break;
                            case QC_FOR_REFERENCE_ETO:
                                dp.data.add(lineCnt, idx++, items[data.ordinal()]);
                                break;
                            case REFERENCE_ETO:
                                // getDouble turns an empty or bad field into -999.0 instead of
                                // failing the line.
                                dp.data.add(lineCnt, idx++, getDouble(items[data.ordinal()]));
                                break;
                            case QC_FOR_PRECIPITATION:
                                dp.data.add(lineCnt, idx++, items[data.ordinal()]);
                                break;
                            case PRECIPITATION:
                                dp.data.add(lineCnt, idx++, getDouble(items[data.ordinal()]));
                                break;
                            case QC_FOR_DEW_POINT:
                                dp.data.add(lineCnt, idx++, items[data.ordinal()]);
                                break;
                            case DEW_POINT:
                                dp.data.add(lineCnt, idx++, getDouble(items[data.ordinal()]));
                                break;
                            case QC_FOR_RELATIVE_HUMIDITY:
                                dp.data.add(lineCnt, idx++, items[data.ordinal()]);
                                break;
                            case RELATIVE_HUMIDITY:
                                dp.data.add(lineCnt, idx++, getDouble(items[data.ordinal()]));
                                break;   
                            case QC_FOR_SOIL_TEMPERATURE:
                                dp.data.add(lineCnt, idx++, items[data.ordinal()]);
                                break;
                            case SOIL_TEMPERATURE:
                                dp.data.add(lineCnt, idx++, getDouble(items[data.ordinal()]));
                                break; 
                            case QC_FOR_SOLAR_RADIATION:
                                dp.data.add(lineCnt, idx++, items[data.ordinal()]);
                                break;
                            case SOLAR_RADIATION:
                                dp.data.add(lineCnt, idx++, getDouble(items[data.ordinal()]));
                                break; 
                            case QC_FOR_VAPOR_PRESSURE:
                                dp.data.add(lineCnt, idx++, items[data.ordinal()]);
                                break;
                            case VAPOR_PRESSURE:
                                dp.data.add(lineCnt, idx++, getDouble(items[data.ordinal()]));
                                break;
                            case QC_FOR_AIR_TEMPERATURE:
                                dp.data.add(lineCnt, idx++, items[data.ordinal()]);
                                break;
                            case AIR_TEMPERATURE:
                                dp.data.add(lineCnt, idx++, getDouble(items[data.ordinal()]));
                                break;
                            case QC_FOR_WIND_SPEED:
                                dp.data.add(lineCnt, idx++, items[data.ordinal()]);
                                break;
                            case WIND_SPEED:
                                dp.data.add(lineCnt, idx++, getDouble(items[data.ordinal()]));
                                break;
                            case QC_FOR_WIND_DIRECTION:
                                dp.data.add(lineCnt, idx++, items[data.ordinal()]);
                                break;                      
                            case WIND_DIRECTION:
                                dp.data.add(lineCnt, idx++, getDouble(items[data.ordinal()]));
                                break;
                        }
                    
                    }
                
                    lineCnt++;
                } catch (RuntimeException e) {
                    System.err.println(" Skipping CIMIS line: " + line);
                    e.printStackTrace();
                    // Removes a row only if this line already began one. A bad date after the
                    // station id was stored leaves a row; a bad station id leaves none.
                    if (dp.data.numRows() > lineCnt) dp.data.removeRow(lineCnt);
                }
            }
        } catch (Exception e) {
            // A read error is printed, not thrown. The package keeps the rows parsed before it.
            e.printStackTrace();
        }
        // Returned even when empty or when reading stopped early.
        return dp;
    }

    /**
     * @see bu.io.sensor.PointSensor#writeRawData(java.io.OutputStream, bu.io.sensor.DataPackage)
     */
    @Override
    protected void writeRawData(OutputStream out, DataPackage data) {
        
    }

    public static boolean isUsableData(String str) {
        // "A" and "*" give true; "M", "N/A", unknown text and null give false.
        return QCFlags.isUsable(QCFlags.get(str));
    }
    
}
