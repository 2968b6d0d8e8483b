/*
 * Lets callers reach a group of Sensor objects by integer position, with a count of them.
 */
package bu.io.sensor;

public interface SensorNetwork
{
	public Sensor get(int i);
	public int size();
}
