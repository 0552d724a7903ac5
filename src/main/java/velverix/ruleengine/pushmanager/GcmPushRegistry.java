package velverix.ruleengine.pushmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Iterator;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.context.utility.PrefsHelper;
import velverix.ruleengine.tasks.RuleFetchTask;

/**
 * GCM Registration manager.
 * Handles GCM related registration changes.
 * 
 */
public class GcmPushRegistry
{
    /**
     * Static, so the Play services error broadcast goes out at most once per process.
     */
    static public boolean errorBroadcastSent  = false;
    // GCM sender id used when none is stored in the preferences.
    static public String gcmSenderId = "YOUR_GCM_SENDER_ID"; 
    static public boolean enabled = false;
    // One timer thread runs every deferred rule fetch and registration retry.
    static final Timer timer = new Timer(true);

    Context context = null;
    
    private GcmPushRegistry()
    {
    }

    
    /**
     * The single shared instance. getInstance replaces its context on every call, so the last
     * caller's context is used by registration and rule fetches.
     */
    static private GcmPushRegistry instance = null;
    
    /**
	 * Since only one registry instance is maintained, returns the static instance.
	 * @param context context
	 * @return GcmPushRegistry instance
	 */
    static public GcmPushRegistry getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new GcmPushRegistry();
        }
        
        instance.context = context;
        return instance;
    }
    
    /**
     * Enables or disable GCM service
     * @param enable enables the service if true. Otherwise disables.
     */
    public void setEnabled(boolean enable)
    {
        enabled = enable;
    }
    
    /**
     * Register the device with GCM if required.
     * @param force forced registering if true. Otherwise register only if necessary.
     */
    public void registerGcm(boolean force)
    {
        // Without Play services no token can be obtained, so nothing is scheduled. The user prompt
        // is handled inside checkPlayServices.
        if (checkPlayServices())
        {
            String registrationId = getStoredRegistrationId(this.context);
            // A new token is requested when none is stored, when the app version changed since it
            // was stored, or when forced.
            if (registrationId.isEmpty() || force)
            {
                // register Asynchronously.
                GcmRegisterTask gcmRegTask = new GcmRegisterTask(this);
                gcmRegTask.execute();
            }
        }
    }
    
    /**
	 * Method to find the difference of two json object.
	 * 
	 * @param:cachedobj the json object to compare.
	 * @param:recentobj new or recent json object.
	 * @return:JSONObject Only the difference will have in new json object
	 */
    public static JSONObject diffJson(final JSONObject cachedobj, final JSONObject recentobj)
    {

        // Only keys of recentobj are walked, so keys present only in cachedobj are not reported.
        // E.g. cached {"a":1,"b":"x"} and recent {"a":2,"b":"x","c":true} give {"a":2,"c":true}.
        JSONObject diffObj = new JSONObject();
        try
        {
            // With no cache the recent object itself is returned, not a copy.
            if ((cachedobj == null) || (cachedobj.length()<=0))
            {
                return recentobj;
            }    
            
            Iterator<String> keys = recentobj.keys();

            while (keys.hasNext())
            {
                String propname = keys.next();

                if (!cachedobj.has(propname))
                {
                    // new value found in json
                    diffObj.put(propname, recentobj.get(propname));
                    continue;
                }

                Object tempObject = recentobj.get(propname);
                // Values are matched by runtime class name. A value whose class is not listed
                // below is never reported as changed.
                String strTypeName = tempObject.getClass().getName();

                if (strTypeName.equals("java.lang.String"))
                {
                    if (!((String) tempObject).equals(cachedobj.getString(propname)))
                    {
                        diffObj.put(propname, recentobj.get(propname));
                    }
                }
                else if (strTypeName.equals("java.lang.Long"))
                {
                    if (((Long) tempObject).longValue() != cachedobj.getLong(propname))
                    {
                        diffObj.put(propname, recentobj.get(propname));
                    }
                }
                else if (strTypeName.equals("java.lang.Integer"))
                {
                    if (((Integer) tempObject).intValue() != cachedobj.getInt(propname))
                    {
                        diffObj.put(propname, recentobj.get(propname));
                    }
                }
                else if (strTypeName.equals("java.lang.Float"))
                {
                    if (((Float) tempObject).floatValue() != cachedobj.getDouble(propname))
                    {
                        diffObj.put(propname, recentobj.get(propname));
                    }
                }
                else if (strTypeName.equals("java.lang.Double"))
                {
                    if (((Double) tempObject).doubleValue() != cachedobj.getDouble(propname))
                    {
                        diffObj.put(propname, recentobj.get(propname));
                    }
                }
                else if (strTypeName.equals("java.lang.Boolean"))
                {
                    if (((Boolean) tempObject).booleanValue() != cachedobj.getBoolean(propname))
                    {
                        diffObj.put(propname, recentobj.get(propname));
                    }
                }
                else if (strTypeName.equals("org.json.JSONArray"))
                {
                    // arrays are not compared.
                    try
                    {
                        cachedobj.getJSONArray(propname);
                    }
                    catch (Exception e)
                    {
                    }
                }
                else if (strTypeName.equals("org.json.JSONObject"))
                {
                    try
                    {
                        // Nested objects are diffed recursively and included only when something
                        // inside changed. If the cached value is not an object, the key is
                        // skipped.
                        JSONObject objecttemp = (JSONObject) tempObject; // new
                        JSONObject objectOld = cachedobj.getJSONObject(propname); // old

                        if ((objecttemp != null) && (objectOld != null))
                        {
                        	//recursive call.
                            JSONObject objDiff = diffJson(objectOld, objecttemp);
                            if ((objDiff != null) && (objDiff.length() > 0))
                            {
                                diffObj.put(propname, objDiff);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // nothing to do...
                    }
                }
            }
           
        }
        catch (Exception e)
        {
            // On any failure the keys collected so far are returned, so the result may be partial.
            return diffObj;
        }
        return diffObj;
    }
    
    /**
     * Update the app specific meta information.
     * @param context context
     */
    public static void uploadAppMetaData(Context context)
    {
    	// Metadata is only uploaded when Api.isDeviceRegistered reports true. The uploader then
    	// sends only what changed.
    	boolean isRegistered = Api.isDeviceRegistered(context);
		if (isRegistered)
		{
			AppMetaDataUploader task = new AppMetaDataUploader();
			task.execute(context);
		}
    }
    
    /**
     * Update the device specific meta information.
     * @param context context
     */
    public static void uploadDeviceMetaData(Context context)
    {
    	// Same gate as the app upload: nothing is sent until Api.isDeviceRegistered reports true.
    	boolean isRegistered = Api.isDeviceRegistered(context);
		if (isRegistered)
		{
			DeviceMetaDataUploader task = new DeviceMetaDataUploader();
			task.execute(context);
		}
    }
    
    /**
	 * Fetches the rules once the device id is available.
	 */
	public void syncRulesWhenReady()
	{
		// Without a device id the fetch is deferred once by 2000 ms. RegistrationSyncTask then
		// fetches without checking the id again.
		String deviceKey = Api.getDeviceId(this.context);
		if ((deviceKey != null) && (deviceKey.length() > 0))
		{
			fetchRulesForced();
		}
		else
		{
			// retry after sometime.
			int timeInterval = 2000;
			timer.schedule(new RegistrationSyncTask(this), timeInterval);
		}
	}
	
	void fetchRulesForced()
	{
		try
		{
			// Empty rule id and action with "Forced" set to "true", unlike push-triggered fetches,
			// which pass "false".
			Intent intent = new Intent();
			intent.putExtra("RuleId", "");
			intent.putExtra("RuleAction", "");
			intent.putExtra("Forced", "true");
			RuleFetchTask rfTask = new RuleFetchTask(intent,context);
			rfTask.execute();
			
		}catch(Exception ex){}
	}
	
	public void doNothing()
	{}


    /**
     * Check whether the GooglePlay service is available. The GCM requires this service. If the service
     * is not available, an error broadcast is sent to the app.
     * @return true if the google play service is available.Otherwise false.
     */
    private boolean checkPlayServices()
    {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        // Every non-success result returns false. Only user-resolvable ones are reported, and only
        // once per process through errorBroadcastSent.
        if(result != ConnectionResult.SUCCESS)
        {
            if (googleAPI.isUserResolvableError(result))
            {
                String error = "";
                boolean prompt = false;
                // Each listed status maps to the name sent in "EventVal". A resolvable status not
                // listed here sends nothing.
                if (result == ConnectionResult.SERVICE_MISSING)
                {
                    prompt = true;
                    error = "InstallRequired";

                }
                else if (result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)
                {
                    prompt = true;
                    error = "UpdateRequired";
                }
                else if (result == ConnectionResult.SERVICE_DISABLED)
                {
                    prompt = true;
                    error = "EnableRequired";
                }
                else if (result == ConnectionResult.SERVICE_INVALID)
                {
                    prompt = true;
                    error = "ReInstallRequired";
                }
                
                if(prompt)
                {
                    if (errorBroadcastSent)
                    {
                        // one prompt is sufficient...
                        return false;
                    }
                    
                    errorBroadcastSent = true;
                    
                    //invoke broadcast intent to client with the 
                    //corresponding google api error.
                    Intent broadcastIntent = new Intent();
                    // FLAG_INCLUDE_STOPPED_PACKAGES lets the host app receive the error even while
                    // in the stopped state.
                    broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    broadcastIntent.setAction("com.velverix.ErrorEvent");
                    broadcastIntent.putExtra("EventType", "PlayService");
                    broadcastIntent.putExtra("EventVal", error);
                     context.sendBroadcast(broadcastIntent);
                }
                return false;
            }
            return false;
        }
        
        return true;
    }
    
    /**
     * @param context application's context.
     * @return application's version code from the {@code PackageManager}.
     */
    static int getAppVersionCode(Context context)
    {
        try
        {
            // Returns 0 when the package is not found. getStoredRegistrationId compares this value
            // against the version saved with the token.
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch (NameNotFoundException e)
        {
            return 0;
        }
    }

    /**
     * Stored GCM RegistrationId from previous session.
     * 
     * @param context
     * @return registration id, or empty string if the registration is not
     *         complete.
     */
    private String getStoredRegistrationId(Context context)
    {
        String registrationId = PrefsHelper.getString("lastGCMRegisterId",this.context);
        if (registrationId.isEmpty())
        {
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = PrefsHelper.getInt("lastGCMAppVersion",this.context);
        int currentVersion = getAppVersionCode(context);
        if (registeredVersion != currentVersion)
        {
            return "";
        }
        return registrationId;
    }
}
