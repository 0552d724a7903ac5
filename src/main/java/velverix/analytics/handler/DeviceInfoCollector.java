/*
 * Builds the device's metadata as a JSON object with short keys: make, model, OS release, API
 * level, language and the last stored GCM registration id, plus battery and cell details when
 * asked for.
 */
package velverix.analytics.handler;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

import org.json.JSONObject;

import velverix.context.sensor.BatteryInfo;
import velverix.context.sensor.CellInfo;
import velverix.context.utility.PrefsHelper;

/**
 * The device metadata that is uploaded to the server.
 */
public class DeviceInfoCollector {

	public static JSONObject getDeviceInfo(Context context, boolean withBattery, boolean withCell) {
		JSONObject info = new JSONObject();
		try {
			info.put("mf", Build.MANUFACTURER);
			info.put("md", Build.MODEL);
			info.put("osv", Build.VERSION.RELEASE);
			info.put("sdk", Build.VERSION.SDK_INT);
			info.put("lng", Locale.getDefault().getLanguage());
			info.put("gcm", PrefsHelper.getString("lastGCMRegisterId", context));
			if (withBattery) {
				info.put("bat", BatteryInfo.collect(context));
			}
			if (withCell) {
				info.put("cell", CellInfo.collect(context));
			}
		} catch (Exception e) {}
		// If a put fails, the object keeps only the keys added before it.
		return info;
	}
}
