package velverix.ruleengine.pushmanager;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import velverix.context.utility.PrefsHelper;

class GcmRegisterTask extends AsyncTask<String, Void, String>
{
	final GcmPushRegistry pushManager;
	
	GcmRegisterTask(GcmPushRegistry pushMgr)
	{
		pushManager = pushMgr;
	}

    /**
     * Gets a GCM token and stores it.
     * @return a status message, containing "Error :" on failure.
     */
	protected String registerWithGcm(String... params)
    {
        String msg = "";
        try
        {
        	// A sender id stored in preferences takes precedence over the static default.
        	String senderId = PrefsHelper.getString("gcmsenderid", pushManager.context);
        	if ((senderId == null) || (senderId.length() <= 0))
        	{
        		senderId = GcmPushRegistry.gcmSenderId;
        	}
            InstanceID instanceID = InstanceID.getInstance(pushManager.context);
            // getToken blocks on the network, so it is only called from doInBackground.
            String regid = instanceID.getToken(senderId,GoogleCloudMessaging.INSTANCE_ID_SCOPE,null);
            msg = "Device registered, registration ID=" + regid;
            // A null or empty token is not stored. The message still lacks "Error :", so no retry
            // is scheduled.
            if(regid != null && !regid.isEmpty())
            {
                // Persist the regId - no need to register again.
                storeRegistration(pushManager.context, regid);
            }
        }
        catch (IOException ex)
        {
            msg = "gcm Error :" + ex.getMessage();
        }
        catch(Exception ex)
        {
            msg = "gcm Error :" + ex.getMessage();
        }
        
        return msg;
    }

    @Override
    protected void onPostExecute(String msg)
    {
    	handleResult(msg);
    }
    
    protected void handleResult(String msg)
    {
    	// Every failure message contains "Error :". The retry waits 300000 ms (5 minutes), and the
    	// new task schedules its own retry if it fails too.
    	if(msg.contains("Error :"))
        {
            // retry in 5 minutes.
            int timeInterval = 60 * (1000 * 5);
            GcmPushRegistry.timer.schedule(new GcmRetryTask(this), timeInterval);
        }else
        {
           // gcm id registered, now upload the device meta data.
           GcmPushRegistry.uploadDeviceMetaData(pushManager.context);
        }
    }
    

    /**
     * @param regId
     *            Registration ID of the device. Will be stored in the
     *            preferences to be reused.
     */
    private void storeRegistration(Context context, String regId)
    {
        // The version code is stored with the token, so a later app update discards the token in
        // getStoredRegistrationId.
        int appVersion = GcmPushRegistry.getAppVersionCode(context);
        PrefsHelper.putString("lastGCMRegisterId",regId, pushManager.context);
        PrefsHelper.putInt("lastGCMAppVersion",appVersion, pushManager.context);
    }

	@Override
	protected String doInBackground(String... params)
	{
		return registerWithGcm(params);
	}
}
