package bu.io.sensor;

import bu.util.Time;
import bu.util.config.Configuration;

import java.io.Serializable;

/**
 * A Sensor whose data is SpatialData. Every get here returns null.
 */
public abstract class SpatialSensor extends Sensor implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final long version = 1L;
		
	public SpatialSensor(Configuration cfg) throws Exception {
		super(cfg);
		// Replaces data after super(cfg). SpatialData receives this sensor so it can log through
		// it.
		this.data = new SpatialData(this, cfg);
	}
	
	/** Gets a data reading from the sensor based on an index */
	public SensorDataBuffer get(long index) {
		
		SensorDataBuffer buf = null;
		
		return buf;
	}

	/** Gets a set of data readings from the sensor based on index 'left' and on index 'right' */
	public SensorDataBuffer get(long left, long right) {

		SensorDataBuffer buf = null;
		
		return buf;
	}
	
	/** Gets a data reading from the sensor based on a time */
	public SensorDataBuffer get(Time time) {

		SensorDataBuffer buf = null;
		
		return buf;
	}
	
	/** Gets a data reading from the sensor based on a time and amount of time after that */
	public SensorDataBuffer get(Time time, long amount_of_time) {

		SensorDataBuffer buf = null;
		
		return buf;
	}
	
	/** Gets a set of data readings from the sensor based on time 'left' to time 'right' */
	public SensorDataBuffer get(Time left, Time right) {

		SensorDataBuffer buf = null;
		
		return buf;
	}
}
