/*
 * Reads a text file of soundings into a list of Sounding objects, each a list of SoundingDataLine
 * rows with six numeric fields. Construct with a path, then call readFile. readFile passes each
 * line through preProcess, which reports whether the line starts a new sounding or should be
 * skipped and strips its leading type number. The rest of each kept line is parsed as a row.
 * Sounding.condition fills missing values by linear interpolation, but readFile does not call it,
 * so the caller must.
 */
package bu.science.instrument.noaa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Scanner;
import java.util.Vector;

public class Radiosonde {
    
    /**
     * Filled only by readFile, in file order, and never cleared, so a second readFile call appends
     * the same soundings again.
     */
    public Vector<Sounding> soundings;
    String filename;
    
	/**
	 * Only stores the path; nothing is read until readFile is called.
	 */
	public Radiosonde(String filename) {
        this.soundings = new Vector<Sounding>();
        this.filename = filename;
    }
    
    public void readFile() {
        // Any exception ends the read, including one from preProcess or from a row with fewer than
        // six values. Soundings completed before that line stay in the list, and the one in
        // progress is dropped.
        try {
            BufferedReader in = new BufferedReader(new FileReader(new File(this.filename)));
            String line = null;
            // Collects rows until the next header. Both places that add a sounding first check
            // that it has rows, so soundings never holds an empty one.
            Sounding sounding = new Sounding();
            Object[] line_data = new Object[3];
 
            while ((line = in.readLine()) != null) {

                // Index 0 is the header flag, index 1 the skip flag, and index 2 the line with its
                // leading type number removed.
                line_data = preProcess(line);
                boolean header  = ((Boolean)line_data[0]);
                boolean comment = ((Boolean)line_data[1]);
                line = ((String)line_data[2]);
                
                // A header line is also flagged as a comment, so after closing the current
                // sounding it is skipped below rather than added as a row.
                if (header) {
                    if(!sounding.sounding.isEmpty()) this.soundings.add(sounding);
                    sounding = new Sounding();
                }
                if (comment) {
                    continue;
                }
                sounding.add(line);
            }
            // The last sounding has no header after it.
            if(!sounding.sounding.isEmpty()) this.soundings.add(sounding);
            in.close();
        
        } catch (Exception e) { e.printStackTrace(); }
    }
    
    /**
     * Reads the first whitespace-separated integer as the line type. A line that is empty or
     * starts with a non-integer makes nextInt throw, and that exception reaches readFile.
     */
    public Object[] preProcess(String line) {
        Object[] line_data = new Object[3];
        Scanner s = new Scanner(line);
        line_data[0] = new Boolean(false);
        line_data[1] = new Boolean(false);
        line_data[2] = line;
        switch(s.nextInt()) {
            // No break here: 254 falls through to case 1, so a header is flagged as both header
            // and comment.
            case 254:
                line_data[0] = true;
            case 1:
                line_data[1] = true;
                break;
            case 2:
                line_data[1] = true;
                break;
            case 3:
                line_data[1] = true;
                break;
        }
        // nextLine returns the rest of the line after the type number, leading spaces included;
        // SoundingDataLine drops those empty tokens.
        line_data[2] = s.nextLine();
        return line_data;
    }
    
    public static class Sounding {
        public Vector<SoundingDataLine> sounding;
        
        public Sounding() {
            this.sounding = new Vector<SoundingDataLine>();
        }
        
        
        public void add(String line) {
            this.sounding.add(new SoundingDataLine(line));
        }
        
        //"Conditions" the sounding: missing values (above 9000) from the temperature field on
        // are linearly interpolated between the surrounding values. The number of missing
        // values in a row is noted in "gaps"
        public void condition() {
            // Each slot stands for one field with ordinal 2 or more, so only slots 0 to 3 are
            // used: temperature, dew point, wind direction and wind speed. A field's prev stays
            // null until its first valid value.
            Double prev[] = new Double[6];
            Integer gaps[] = new Integer[6];
            for(int i = 0; i < gaps.length; i++) {
                gaps[i] = 0;
            }
            
            for(int i = 0; i < this.sounding.size(); i++) {
                int index = 0;
                for(SoundingDataLine.DataField f : SoundingDataLine.DataField.values()) {
                    if(f.ordinal() >= 2) {
                        // The test applies to values after the constructor's scaling. Pressure and
                        // height are never checked.
                        if(this.sounding.get(i).get(f) > 9000.) {
                            gaps[index]++;
                        } else {
                            // A missing run before a field's first valid value has no prev and
                            // stays as it is. So does a run at the end of the sounding with no
                            // valid value after it.
                            if(gaps[index] > 0 && prev[index] != null) {
                                double new_value = prev[index];
                                double data_value = this.sounding.get(i).get(f);
                                // Example: prev is 10.0, rows 3 and 4 are missing and row 5 holds
                                // 16.0, so gaps is 2 and step is 6.0/3 = 2.0. Rows 3 and 4 then
                                // become 12.0 and 14.0.
                                double step_value = (data_value - new_value)/(gaps[index] + 1);
                                // (i-(gaps+1))+j runs from the first missing row, i-gaps, up to
                                // row i-1.
                                for(int j = 1; j < (gaps[index]+1); j++) {
                                    this.sounding.get((i-(gaps[index]+1))+j).set(f, ((step_value*((double)j))+new_value));
                                }                              
                            }
                            prev[index] = this.sounding.get(i).get(f);  
                            gaps[index] = 0;
                        }
                        index++;
                    }
                }
            }
        }
           
        
        public static class SoundingDataLine {
            
            /**
             * Ordinals matter: condition interpolates every constant from TEMPERATURE on, so
             * adding or reordering constants changes which fields it touches.
             */
            public static enum DataField {
                PRESSURE,
                HEIGHT,
                TEMPERATURE,
                DEW_POINT_TEMPERATURE,
                WIND_DIRECTION, 
                WIND_SPEED;
            }
            
            //In uinits of millibars
            public Double pressure;
            
            //In meters
            public Double height;
            
            // In Celcius
            public Double temperature;
            
            //In Celcius
            public Double dewPointTemperature; 
            
            //In degrees
            public Double windDirection;
            
            //In m/s
            public Double windSpeed;
            
            /**
             * Splits on single spaces and keeps only non-empty tokens, so columns may be separated
             * by runs of spaces. The first six tokens are used in order, and fewer than six makes
             * Vector.get throw. Pressure is multiplied by 10, and temperature, dew point and wind
             * speed are divided by 10. Example: tokens 100 0 -52 -60 270 15 give pressure 1000.0,
             * temperature -5.2, dew point -6.0 and wind speed 1.5.
             */
            public SoundingDataLine(String sData) {
                String[] split = sData.split(" ");
                
                Vector<String> filtered_split = new Vector<String>();
                
                //Drop the empty tokens
                for(int i = 0; i < split.length; i++) {
                    if(split[i].length() != 0) {
                        filtered_split.add(split[i]);
                    }
                }

                //Normalize the data into standard units
                this.pressure           = 10.0*Double.valueOf(filtered_split.get(0));
                this.height             = Double.valueOf(filtered_split.get(1));
                this.temperature        = Double.valueOf(filtered_split.get(2))/10.0;
                this.dewPointTemperature = Double.valueOf(filtered_split.get(3))/10.0;      
                this.windDirection      = Double.valueOf(filtered_split.get(4));
                this.windSpeed          = Double.valueOf(filtered_split.get(5))/10.0;
            }
            
            /**
             * Maps each DataField to its field; condition reads and writes rows only through get
             * and set.
             */
            public Double get(DataField field) {
                switch(field) {
                    case PRESSURE:              return this.pressure;
                    case HEIGHT:                return this.height;
                    case TEMPERATURE:           return this.temperature;
                    case DEW_POINT_TEMPERATURE: return this.dewPointTemperature;
                    case WIND_DIRECTION:        return this.windDirection;
                    case WIND_SPEED:            return this.windSpeed;
                }
                return null;
            }
            
            public void set(DataField field, Double val) {
                switch(field) {
                    case PRESSURE:              this.pressure = val; break;
                    case HEIGHT:                this.height = val; break;
                    case TEMPERATURE:           this.temperature = val; break;
                    case DEW_POINT_TEMPERATURE: this.dewPointTemperature = val; break;
                    case WIND_DIRECTION:        this.windDirection = val; break;
                    case WIND_SPEED:            this.windSpeed = val; break;
                }
            }
        }
    }
    
}
