package velverix.activitysdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ContextSdk {

	/**
	 * @return the app's meta-data "com.velverix.analytics.childappid", "" when absent.
	 */
	public static String getChildId(Context context) {
		String childId = metaData(context, "com.velverix.analytics.childappid");
		return (childId == null) ? "" : childId;
	}

	/**
	 * @return the app's meta-data text under key, null when absent.
	 */
	public static String metaData(Context context, String key) {
		// Any failure, such as an unknown package, is swallowed and reported as absent (null).
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				// Bundle.getString gives null when the key is missing or holds something that is
				// not a string.
				return ai.metaData.getString(key);
			}
		} catch (Exception e) {}
		return null;
	}
}
