package bu.science.instrument.demroes;

import java.io.Serializable;

/**
 * This enum stores metadata about the BMSB station data at the
 * time of collection. The enums are meant to serve as a method
 * to elegantly store and retrieve basic information about a
 * given station while being easily able to use that information
 * in code.
 */

public enum Bmsb implements Station, Serializable {
    /**
     * Order must match the value columns after the time field, since lines index their values by
     * ordinal.
     */
    RECORD(1.0),
    Batt_Volt_Avg(1.0),
    Air_Temp_Avg(1.0),
    Relative_Humidity_Avg(1.0),
    /**
     * The only calibration factor here that differs from 1.0.
     */
    Solar_Radiation_Avg(.9856),
    Solar_Radiation_Std(1.0),
    Wind_Speed(1.0),
    Wind_Direction(1.0),
    Std_WDir(1.0),
    Rainfall_Tot(1.0),
    Panel_Temp_Avg(1.0),
    Sensor_Body_Temp_Avg(1.0), 
    Surface_Temp_Avg(1.0),
    Solar_Panel_Current_Avg(1.0),
    Solar_Panel_voltdiff_Avg(1.0),
    Solar_Panel_Temp_Avg(1.0),
    SEVar1_Avg(1.0),
    SEVar2_Avg(1.0),
    SEVar3_Avg(1.0),
    SEVar4_Avg(1.0)
    ;

    public static final double LATITUDE = 32.875780;
    public static final double LONGITUDE = -117.236206;
    public static final String ADDRESS = System.getProperty("bu.demroes.url", "http://demroes.example/live/") + "BMSB.dat";
    /**
     * Header lines skipped before the first data line.
     */
    public static final int JUNK_LINES = 4;
    
    public double calibration;
    Bmsb(double v) {
        this.calibration = v;
    }
    
    @Override
    public double latitude() {
        return LATITUDE;
    }
    
    @Override
    public double longitude() {
        return LONGITUDE;
    }
    
    @Override
    public String address() {
        return ADDRESS;
    }
    
    @Override
    public int junk_lines() {
        return JUNK_LINES;
    }
}
