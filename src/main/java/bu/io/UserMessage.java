/*
 * Contract for objects whose user messages can be switched on and off.
 */
package bu.io;

public interface UserMessage {
	public void msgOn();
	public void msgOff();
}
