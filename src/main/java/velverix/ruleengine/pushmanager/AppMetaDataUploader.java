/*
 * Uploads the app's package name and time-zone offset to the server's updateAppMetaData endpoint,
 * sending only what changed since the last accepted upload. GcmPushRegistry.uploadAppMetaData
 * starts it with a Context as the single parameter once the device is registered, and
 * doInBackground runs the work on the AsyncTask worker thread. The last snapshot the server
 * accepted is kept in the lastAppMetaDataSaved preference, which both drives the diff and is
 * rewritten on success.
 */
package velverix.ruleengine.pushmanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.TimeZone;

import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.activitysdk.ContextSdk;
import velverix.context.utility.DeviceUtils;
import velverix.context.utility.PrefsHelper;
import velverix.core.network.HttpClient;

final class AppMetaDataUploader extends AsyncTask<Object, Void, Void>
{
	protected Void sendAppMetaData(Object... params)
	{
		boolean sendUpdate = false;
		Context context = (Context) params[0];
		JSONObject diffObj = new JSONObject();
		JSONObject recentInfo = new JSONObject();

		try
		{
			recentInfo.put("pkg", context.getPackageName());
			// getOffset returns milliseconds, including any daylight saving in effect now, so
			// dividing by 1000 gives seconds; UTC+05:30 yields 19800000 / 1000 = 19800.
			int offSet = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
			recentInfo.put("_tz", offSet);

		}
		catch (Exception je)
		{
		}
		
		
		String lastAppInfo = PrefsHelper.getString("lastAppMetaDataSaved", context);
		if ((lastAppInfo != null) && (lastAppInfo.length() > 0))
		{
			try
			{
				JSONObject cachedInfo = new JSONObject(lastAppInfo);
				if ((cachedInfo != null) && (cachedInfo.length() > 0))
				{
					// diffJson keeps only keys that are new or whose value changed, so cached
					// {pkg:a,_tz:3600} against recent {pkg:a,_tz:7200} gives {_tz:7200}; an empty
					// diff means there is nothing to send.
					diffObj = GcmPushRegistry.diffJson(cachedInfo, recentInfo);
					if ((diffObj != null) && (diffObj.length() > 0))
					{
						sendUpdate = true;
					}
				}
				else
				{
					sendUpdate = true;
					diffObj = recentInfo;
				}
			}
			catch (Exception exc)
			{
			}
		}
		else
		{
			sendUpdate = true;
			diffObj = recentInfo;
		}

		if (!sendUpdate)
		{
			return null;
		}
		
		String appKey = "";
        String appId = "";
        String apiKey = "";
        final String API_BASE = "https://api.pushsdk.example/i/V1/";
		String url;
        
        try
        {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            appKey = aBundle.getString("com.velverix.analytics.appkey");
            apiKey = aBundle.getString("com.velverix.analytics.apikey");
            appId = aBundle.getString("com.velverix.analytics.appid");
        }
        catch (NameNotFoundException e)
        {
        }
        catch(NullPointerException npe)
        {
        }

        String extPostItem = "";

        extPostItem += "&app_key=" + appKey;
        extPostItem += "&app_id=" + appId;
        extPostItem += "&api_key=" + apiKey;
        extPostItem += "&device_id=" + Api.getDeviceId(context);
        extPostItem += "&android_id=" + Api.getAndroidId(context);
        extPostItem += "&childAppId=" + ContextSdk.getChildId(context);


		url = API_BASE + "updateAppMetaData?";
		String postContent = "args=" + DeviceUtils.urlEncode(diffObj.toString()) + extPostItem;
		
		HttpClient httpClient = new HttpClient(context);
		String result = httpClient.post(url, postContent, true);
		int resCode = httpClient.getResponseCode();
		if(resCode == 200)
		{
			//success.
			if(result != null && result.length() > 2)
			{
				String stsCode = "";
				try
				{
					JSONObject jo = new JSONObject(result);
					stsCode = jo.getString("result");
					if(stsCode != null && stsCode.length() > 0 && stsCode.equalsIgnoreCase("Success"))
					{
						//save the updated info.
						PrefsHelper.putString("lastAppMetaDataSaved",recentInfo.toString(), context);
					}
				}catch(Exception ex){}
				
				
			}
		}
		

		
		return null;
	}
	
	@Override
    protected Void doInBackground(Object... params)
    {
		return sendAppMetaData(params);
    }
	
}
