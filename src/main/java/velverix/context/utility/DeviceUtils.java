/*
 * Small device helpers: a permission check for this process or its caller, a mapping of the active
 * network onto ConnectionType, and the UTF-8 URL encoding used when POST bodies are built.
 */
package velverix.context.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URLEncoder;

import velverix.core.model.ConnectionType;

public class DeviceUtils {

	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The active network; NONE when there is none or it is not connected.
	 */
	public static ConnectionType getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network both end as NONE.
		NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return ConnectionType.NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return ConnectionType.WIFI;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return ConnectionType.MOBILE;
		}
		// A connected network that is neither Wi-Fi nor mobile, such as Ethernet, reports OTHER.
		return ConnectionType.OTHER;
	}

	/**
	 * UTF-8 URL encoding; "" when it fails.
	 */
	public static String urlEncode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
