package bu.science.instrument.demroes;

import bu.util.Clone;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * This class hold the data for a weather station during the DEMROES project
 */

public class DEMROESStation {

    public StationID id;
    public Vector<DEMROESLine> data;
    private Calendar[] dateRange;
    private boolean isDateRangeSet;

    /**
     * The dateRange array is shared with the source station, not copied.
     */
    public DEMROESStation(DEMROESStation station) {
        this.id = station.id;
        this.dateRange = station.dateRange;
        this.isDateRangeSet = station.isDateRangeSet;
        this.data = Clone.get(station.data, Vector.class);
    }

    public DEMROESStation(String station_type) {
        this.id = StationID.getStation(station_type);
        this.data = new Vector<DEMROESLine>();
    }

    /**
     * Failures are printed, not thrown, and data may hold the lines read before the error.
     */
    public void readFile(String file) {
        try {
            System.out.println("\n Loading file: " + file);
            System.out.print(" Progress...");
            BufferedReader b = new BufferedReader(new FileReader(new File(file)));
            read(b);
            b.close();
            System.out.println("complete");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void readNet() {
        try {
            System.out.println("\n Loading address: " + id.station().address());
            System.out.print(" Progress...");
            URL L = new URL(id.station().address());
            BufferedReader b = new BufferedReader(new InputStreamReader(L.openStream()));
            read(b);
            b.close();
            System.out.println("complete");
        } catch (Exception e) {
            System.err.println("\n ERROR: DEMROESStation - Could not open URL");
            e.printStackTrace();
        }
    }

    private void read(BufferedReader buff) {
        int d = id.station().junk_lines();
        String line;
        DEMROESLine demroes;
        
        try {
            // Skips the station's header lines, stopping early if the stream is shorter.
            for (int i = 0; i < d && ((line = buff.readLine()) != null); ++i) {}

            // i counts only non-blank lines and serves just the progress dot every 2000 lines.
            for (int i = 0; (line = buff.readLine()) != null;) {
                if (line.trim().equalsIgnoreCase(""))
                    continue;

                demroes = new DEMROESLine(id);
                // A line that doesn't fit the station's layout is reported and skipped; the rest
                // of the file is still read.
                try {
                    demroes.fillDataFields(line);
                } catch (RuntimeException e) {
                    System.err.println(" Skipping DEMROES line: " + line);
                    continue;
                }
                data.add(demroes);
                if (i++ % 2000 == 0)
                    System.out.print(".");
            }

            // Reapplies a range set earlier. Skipped if reading the stream fails.
            setDateRange();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method returns an Double[][] version of the
     * DEMROESStation that has all of it's times stored. The columns of the
     * vector go: Year, Month, Day of Month, Hour, Minute, Second
     */
    public Double[][] getDateVector() {
        // The seconds column carries the fraction: 30 s and 250 ms give 30.25.
        Double[][] dateArray = new Double[data.size()][6];
        System.out.print(" Extracting demroes times");
        for (int i = 0; i < data.size(); i++) {
            dateArray[i][0] = (double) data.get(i).time.get(Calendar.YEAR);
            dateArray[i][1] = data.get(i).time.get(Calendar.MONTH) + 1.0;
            dateArray[i][2] = (double) data.get(i).time.get(Calendar.DAY_OF_MONTH);
            dateArray[i][3] = (double) data.get(i).time.get(Calendar.HOUR_OF_DAY);
            dateArray[i][4] = (double) data.get(i).time.get(Calendar.MINUTE);
            dateArray[i][5] = (double) data.get(i).time.get(Calendar.SECOND);
            dateArray[i][5] += data.get(i).time.get(Calendar.MILLISECOND)/1000d;
            if (i % 2000 == 0)
                System.out.print(".");
        }

        System.out.println("complete.");
        return dateArray;
    }

    /**
     * Returns an array of DataType values for a given data type
     *
     */
    public Double[] get(Station station) {
        Double[] d = new Double[data.size()];
        int ord = station.ordinal();
        // For mat stations, passing the time constant gives index -1 and throws.
        if (id.isMat()) ord--;
        for (int i = 0; i < data.size(); i++) {
            d[i] = (Double) data.get(i).data.get(ord);
        }
        return d;
    }

    /**
     * Returns a data type for a single time. 
     * This is useful in larger applications
     * @param station
     * @param iteration
     */
    public Double get(Station station, int iteration) {
        // The line's lookup applies the same mat offset as above.
        return data.get(iteration).get(station);
    }

    /**
     * Months are 1-based. The calendars start from the current time, so every smaller field is
     * zeroed. The end day is excluded: lines at or after its midnight are dropped.
     */
    public void setDateRange(int startYear, int startMonth, int startDay,
            int endYear, int endMonth, int endDay) {
        dateRange = new GregorianCalendar[2];
        dateRange[0] = new GregorianCalendar();
        dateRange[1] = new GregorianCalendar();
        dateRange[0].set(Calendar.YEAR, startYear);
        dateRange[0].set(Calendar.MONTH, startMonth - 1);
        dateRange[0].set(Calendar.DAY_OF_MONTH, startDay);
        dateRange[0].set(Calendar.HOUR_OF_DAY, 0);
        dateRange[0].set(Calendar.MINUTE, 0);
        dateRange[0].set(Calendar.SECOND, 0);
        dateRange[0].set(Calendar.MILLISECOND, 0);

        dateRange[1].set(Calendar.YEAR, endYear);
        dateRange[1].set(Calendar.MONTH, endMonth - 1);
        dateRange[1].set(Calendar.DAY_OF_MONTH, endDay);
        dateRange[1].set(Calendar.HOUR_OF_DAY, 0);
        dateRange[1].set(Calendar.MINUTE, 0);
        dateRange[1].set(Calendar.SECOND, 0);
        dateRange[1].set(Calendar.MILLISECOND, 0);

        // Forces both calendars to recompute before they are compared.
        dateRange[0].getTimeInMillis();
        dateRange[1].getTimeInMillis();
        isDateRangeSet = true;
        // Filters data already loaded. A later read filters again.
        setDateRange();
    }

    /**
     * Keeps lines in the half-open range [start, end).
     */
    private void setDateRange() {
        if (!isDateRangeSet)
            return;
        Vector<DEMROESLine> nd = new Vector<DEMROESLine>();
        boolean dlt = false;

        for (int i = 0; i < data.size(); i++) {
            dlt = false;
            if (data.get(i).getTime().getTimeInMillis() < dateRange[0]
                    .getTimeInMillis())
                dlt = true;
            if (data.get(i).getTime().getTimeInMillis() >= dateRange[1]
                    .getTimeInMillis())
                dlt = true;
            if (!dlt)
                nd.add(data.get(i));
        }

        // Swaps in a new Vector. Anyone holding the old one still sees the unfiltered lines.
        this.data = nd;
    }

    /**
     * Returns two new stations holding only the lines whose times occur in both
     * this station and the given one, starting at the first time of the given station.
     * No interpolation will be done.
     * 
     * @param station the station to match against
     * 
     * @return
     */
    public DEMROESStation[] matchTimes(DEMROESStation station) {
        // station must have at least one line, or get(0) throws. If its first time never occurs in
        // this station, both results are empty. Both sides are assumed to be in ascending time
        // order.
        int v1Index = 0;
        int v2Index = 0;
        int holdIndex = 0;
        
        System.out.print("\n Matching times");
        DEMROESStation[] sets = new DEMROESStation[2];
        sets[0] = new DEMROESStation(this);
        sets[0].data = new Vector<DEMROESLine>();
        // The copy constructor clones data only for it to be replaced by an empty Vector.
        sets[1] = new DEMROESStation(station);
        sets[1].data = new Vector<DEMROESLine>();
        final long FIRST_TIME2=station.data.get(0).getTime().getTimeInMillis();
       
        //Determine first point in Vector.
        while (v1Index <data.size() && FIRST_TIME2 != data.get(v1Index).getTime().getTimeInMillis())
            v1Index++;
        int i = 0;
        for (i = v1Index; i < this.data.size(); i++) {
            final long time = data.get(i).getTime().getTimeInMillis();
            for(;v2Index<station.data.size();v2Index++)
                if (time == station.data.get(v2Index).getTime().getTimeInMillis()) {
                    sets[0].data.add(data.get(i));
                    sets[1].data.add(station.data.get(v2Index));
                    holdIndex = v2Index;
                    break;
                }

            // After a miss, the search resumes from the last matched index instead of the end.
            if(v2Index == station.data.size())
                v2Index = holdIndex;
            
            if (i % 2000 == 0)
                System.out.print(".");
                

        }
        System.out.println("complete");
        return sets;
    }

    /**
     * Removes data from a DEMROESLine that does not meet a given parameters.
     * Example: Say we want to remove all data points below (say) 100 from a line : 
     * station.removeData(Bmsb.Solar_Radiation_Avg, 100, true) 
     * Or, say we want to get rid of all data points above a temperature 15: 
     * station.removeData(Bmsb.Air_Temp_Avg, 15, false)
     *
     * @param dataType the data type to act on
     * @param critVal the critical value
     * @param isLess used to remove data points below or above the critVal. True
     * for below, false for above.
     */
    public DEMROESStation removeData(Station dataType, double critVal, boolean isLess) {
        // Works on a copy and leaves this station unchanged. Missing values stored as -99999 are
        // removed whenever isLess is true and critVal is above -99999.
        DEMROESStation station = new DEMROESStation(this);
        System.out.println("Size:" + station.data.size());
        System.out.println("dataType:" + dataType);
        System.out.println("critVal:" + critVal);
        System.out.println("isLess:" + isLess);
        for (int i = 0; i < station.data.size(); i++) {
            if (isLess) {
                if (station.data.get(i).get(dataType) < critVal) {
                    station.data.remove(i);
                    // Steps back so the element shifted into slot i is checked too.
                    i--;
                }
            } else {
                if (station.data.get(i).get(dataType) > critVal) {
                    station.data.remove(i);
                    i--;

                }
            }
        }
        System.out.println("Size:" + station.data.size());
        return station;
    }

}
