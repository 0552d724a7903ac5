package velverix.activitysdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.UUID;

import velverix.context.utility.PrefsHelper;
import velverix.ruleengine.pushmanager.GcmPushRegistry;

/**
 * The SDK's entry point. A host app calls Api.getInstance().start(context) once.
 */
public class Api {

	/**
	 * True until start; the context notifiers broadcast nothing while it is set.
	 */
	public static boolean isApiServiceStopped = true;

	static private Api instance = null;

	Context context = null;

	private Api() {
	}

	static public synchronized Api getInstance() {
		if (instance == null) {
			instance = new Api();
		}
		return instance;
	}

	/**
	 * Keeps the application context, stores a device id on the first start, then sets GCM
	 * registration, the rule sync and the app metadata upload going.
	 */
	public void start(Context ctx) {
		// Only the application context is kept, so the singleton never holds an activity alive.
		// sendBroadcast uses it and needs start to have run first.
		context = ctx.getApplicationContext();
		isApiServiceStopped = false;
		// The id is written only when none is stored, so every later start keeps the same device
		// id.
		if (!isDeviceRegistered(context)) {
			PrefsHelper.putString("deviceId", UUID.randomUUID().toString(), context);
		}
		GcmPushRegistry pushRegistry = GcmPushRegistry.getInstance(context);
		pushRegistry.setEnabled(true);
		pushRegistry.registerGcm(false);
		pushRegistry.syncRulesWhenReady();
		GcmPushRegistry.uploadAppMetaData(context);
	}

	/**
	 * context is null until start has run, so this must not be called before start.
	 */
	public void sendBroadcast(String action, String key, String value) {
		Intent intent = new Intent(action);
		intent.putExtra(key, value);
		context.sendBroadcast(intent);
	}

	/**
	 * @return the stored device id, "" before the first start.
	 */
	public static String getDeviceId(Context context) {
		return PrefsHelper.getString("deviceId", context);
	}

	public static boolean isDeviceRegistered(Context context) {
		// PrefsHelper gives "" for a missing key, so length 0 means start has never stored an id.
		return getDeviceId(context).length() > 0;
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
