package bu.io.sensor;

import bu.util.Time;
import bu.util.config.Configuration;

import java.io.Serializable;

/**
 * A Sensor whose data is SpatialData: each reading is a 2-D grid of doubles at a time. The
 * gets return the grids asked for, one after another, in a PointDataUnit.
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
		return get(index, index);
	}
	
	/** Gets a set of data readings from the sensor based on index 'left' and on index 'right' */
	public SensorDataBuffer get(long left, long right) {
		PointDataUnit buf = new PointDataUnit();
		for (long i = Math.max(left, 0); i <= right && i < data.database.size(); i++) {
			append(buf, ((SpatialData) data).get((int) i));
		}
		return buf;
	}
	
	/** Gets a data reading from the sensor based on a time */
	public SensorDataBuffer get(Time time) {
		return get(time, time);
	}
	
	/** Gets a data reading from the sensor based on a time and amount of time (seconds) after that */
	public SensorDataBuffer get(Time time, long amount_of_time) {
		return get(time, Time.unixToTime(time.unixTime() + amount_of_time));
	}
	
	/** Gets a set of data readings from the sensor based on time 'left' to time 'right' */
	public SensorDataBuffer get(Time left, Time right) {
		PointDataUnit buf = new PointDataUnit();
		for (int i = 0; i < data.database.size(); i++) {
			Time t = data.database.get(i).begin;
			if (left.compareTo(t) <= 0 && t.compareTo(right) <= 0) {
				append(buf, ((SpatialData) data).get(i));
			}
		}
		return buf;
	}
	
	/** Appends the rows of a reading, taking its headings when the buffer has none. */
	private static void append(PointDataUnit buf, PointDataUnit reading) {
		if (buf.dataFieldHeadings.isEmpty()) {
			buf.dataFieldHeadings = reading.dataFieldHeadings;
			buf.dataTypes = reading.dataTypes;
			buf.units = reading.units;
		}
		int start = buf.numRows();
		for (int r = 0; r < reading.numRows(); r++) {
			for (int c = 0; c < reading.numCols(); c++) {
				buf.add(start + r, c, reading.get(r, c));
			}
		}
	}
}
