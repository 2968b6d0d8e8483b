package bu.science.instrument.demroes;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * This class holds one line of data recorded at
 * an interval for a certain station.
 */

public class DEMROESLine implements Serializable {

    private static final long serialVersionUID = 1L;
    
    public StationID id;

    public Calendar time; 
    public Vector<Object> data;
    public Short[] date;

    public DEMROESLine(StationID id) {
        this.id = id;
        data = new Vector<Object>();
        time = new GregorianCalendar();
    }

    /**
     * Field 0 is the time. The rest become Doubles in column order. Non-mat lines store one value
     * per constant. Mat lines store one fewer, because their first constant names the time column.
     * Extra fields are ignored.
     */
    public void fillDataFields(String L) {
        Object[] stations = StationID.values(id);
        String[] items = L.split(",");
        processTime(items[0]);

        int len = stations.length;
        if (!this.id.isMat())
            len++; //add one to account for date field in CSV.

        try {
            for (int i = 1; i < len; i++) {
                // A blank field or one containing "nan" in any case is stored as -99999.
                if (items[i].trim().equalsIgnoreCase("")
                        || items[i].trim().toLowerCase().indexOf("nan") >= 0)
                    data.add(new Double(-99999)); //can't add a non-double primitive to a vector. So we use Double object
                else
                    data.add((new Double(Double.valueOf(items[i]))));
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            // A line shorter than the layout is refused, as is a non-numeric field, so no line is
            // kept with columns missing.
            System.err
                    .println("Your enum for this station configuration is wrong.");
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns a station's data from this line.
     * @param s
     * @return
     */
    public Double get(Station s) {
        // Mat stations hold no value for their first constant, the time column, so their values
        // sit one place lower, as in DEMROESStation.get(Station).
        int ord = s.ordinal();
        if (id.isMat()) ord--;
        return (Double) data.get(ord);
    } 

    /**
     * Returns the time for this line.
     * @return
     */
    public Calendar getTime() {
        return time;
    }
    private Object[] values() {
        return StationID.values(id);
    }

    private void processTime(String str_date) {
        if (str_date.indexOf(":") == -1) {
            // A value such as "1.5e+12" gives 1.5 × 10^12 ms. substring(1) drops the sign
            // character after the "e", and only a lowercase "e" splits.
            String[] n = str_date.split("e"); //Split mantissa and exponent of the exponential time format
            double unix_time = (Double.valueOf(n[0])) * Math.pow(10, Integer.valueOf(n[1].substring(1))) ; // Need to scale for integer base 10, move the decimal over
            time.setTimeInMillis((long) unix_time);
        } else {
            //Treat time like garbage, cut out " " then concatenate strings
            str_date = str_date.replace(' ', '_');
            str_date = str_date.replace('.', ':');
            str_date = str_date.replace('"', ' ');
            str_date = str_date.trim();
            String[] date_time = str_date.split("_");
            String[] date_info = date_time[0].split("-");
            time.set(Calendar.YEAR, Integer.valueOf(date_info[0]));
            time.set(Calendar.MONTH, Integer.valueOf(date_info[1])-1); // Calendar months are zero-based
            time.set(Calendar.DAY_OF_MONTH, Integer.valueOf(date_info[2]));
            String[] time_info = date_time[1].split(":");
            time.set(Calendar.HOUR_OF_DAY, Integer.valueOf(time_info[0]));
            time.set(Calendar.MINUTE, Integer.valueOf(time_info[1]));
            time.set(Calendar.SECOND, Integer.valueOf(time_info[2]));
            // The calendar was made at the current instant: its milliseconds are not the line's.
            time.set(Calendar.MILLISECOND, 0);
            // The fraction is scaled by its digit count: "5" gives 500 ms and "25" gives 250 ms.
            if (time_info.length == 4) time.set(Calendar.MILLISECOND, (int)Math.round(Integer.valueOf(time_info[3])*1000/Math.pow(10, time_info[3].length())));
        }
        // Forces the Calendar to recompute after the set calls.
        time.getTimeInMillis();
    }

}
