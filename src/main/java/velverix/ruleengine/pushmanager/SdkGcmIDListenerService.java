package velverix.ruleengine.pushmanager;

import android.content.Context;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * SdkGcmIDListenerService is a ID Listener service used for GCM Listener,
 * 
 */
public class SdkGcmIDListenerService extends InstanceIDListenerService
{


	/**
	 * onTokenRefresh is called whenever user have to refresh GCM Token.
	 * It will again call GcmPushRegistry to register the GCM.
	 * @see com.google.android.gms.iid.InstanceIDListenerService#onTokenRefresh()
	 */
	@Override
	public void onTokenRefresh()
	{
		// Forces a new token request even when a stored one still looks valid, because the
		// refreshed token replaces it. Any failure is dropped, so the callback never throws.
		try
		{
			Context ctx = this.getApplicationContext();
			GcmPushRegistry pushRegistry = GcmPushRegistry.getInstance(ctx);
			pushRegistry.registerGcm(true);
			
		}catch (Exception ex){}
	}
	
	
	/**
	 * Forces a new GCM registration with the given context.
	 * It will again call GcmPushRegistry to register the GCM.
	 * @see com.google.android.gms.iid.InstanceIDListenerService#onTokenRefresh()
	 */
	public void onTokenRefresh(Context context)
	{
		try
		{
			GcmPushRegistry pushRegistry = GcmPushRegistry.getInstance(context);
			pushRegistry.registerGcm(true);
			
		}catch (Exception ex){}
	}
}
