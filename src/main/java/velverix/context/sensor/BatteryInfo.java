/*
 * Snapshots the current battery state into a JSON object of string values. Registering a null
 * receiver for the battery-changed action returns the last sticky broadcast. Its extras supply the
 * plug state, health, level, scale, status, voltage and temperature.
 */
package velverix.context.sensor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import org.json.JSONObject;

public class BatteryInfo {
	
	public static JSONObject collect(Context context) {
		JSONObject obj = new JSONObject();
		try {
			Intent batteryIntent = context.registerReceiver(null, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
			int plugState = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

			int health = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
			int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			int voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			int temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
			// Charge as a whole percentage: level 45 on scale 50 gives 4500 / 50 = 90.
			int charge = (level * 100) / scale;
			obj.put("pl", plugState + "");
			obj.put("h", health + "");
			obj.put("l", level + "");
			obj.put("sc", scale + "");
			obj.put("st", status + "");
			obj.put("v", voltage + "");
			obj.put("t", temperature + "");
			obj.put("pe", charge + "");

		} catch (Exception ex) {
		}
		return obj;
	}
}
