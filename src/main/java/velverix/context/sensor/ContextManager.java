/*
 * Keeps the Context it is built with and a static enabled flag that setEnabled sets.
 */
package velverix.context.sensor;

import android.content.Context;

public class ContextManager {

	Context context = null;
	private LocationClock locationClock = null;
	private WifiClock wifiClock = null;
	private CellInfo cellInfo = null;
	private BatteryInfo batteryInfo = null;
	private BatteryClock batteryClock = null;
	
	/**
	 * Static, so every instance sees the same value.
	 */
	public static boolean enabled = false;
	
	public void setEnabled(boolean value) {
		enabled = value;
	}
	
	public ContextManager(Context c) {
		context = c;
	}
	
	public void start() {
		
	}
	
	public void stop() {
		
	}
	
	
	
	
	
}
