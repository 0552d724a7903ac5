package velverix.context.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored settings, all in one preferences file.
 */
public class PrefsHelper {

	static final String PREFS_NAME = "velverix_sdk_prefs";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return the stored text, or "" when absent.
	 */
	public static String getString(String key, Context context) {
		// Throws ClassCastException when the key holds a value of another type.
		return prefs(context).getString(key, "");
	}

	/**
	 * @return the stored number, or 0 when absent.
	 */
	public static int getInt(String key, Context context) {
		return prefs(context).getInt(key, 0);
	}

	public static void putString(String key, String value, Context context) {
		// commit writes to disk before returning, so it blocks the calling thread.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void putInt(String key, int value, Context context) {
		prefs(context).edit().putInt(key, value).commit();
	}
}
