/*
 * Uploads the device description built by DeviceInfoCollector to the updateDeviceMetaData
 * endpoint, posting only the fields that differ from the last snapshot the server accepted.
 * GcmPushRegistry.uploadDeviceMetaData starts it with a Context as its only parameter when the
 * device is registered, and GcmRegisterTask triggers that after a successful token registration.
 * The lastDeviceMetaDataSaved preference holds the accepted snapshot; it is read for the diff and
 * replaced on success.
 */
package velverix.ruleengine.pushmanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.activitysdk.ContextSdk;
import velverix.analytics.handler.DeviceInfoCollector;
import velverix.context.utility.DeviceUtils;
import velverix.context.utility.PrefsHelper;
import velverix.core.network.HttpClient;

final class DeviceMetaDataUploader extends AsyncTask<Object, Void, Void>
{

	protected Void sendDeviceMetaData(Object... params)
	{
		boolean sendUpdate = false;
		Context context = (Context) params[0];
		JSONObject diffObj = new JSONObject();
		JSONObject recentInfo = DeviceInfoCollector.getDeviceInfo(context, false, false);
		
		
		String lastDeviceInfo = PrefsHelper.getString("lastDeviceMetaDataSaved", context);
		// With no stored snapshot, the whole current description is sent as the first upload.
		if ((lastDeviceInfo != null) && (lastDeviceInfo.length() > 0))
		{
			try
			{
				JSONObject cachedInfo = new JSONObject(lastDeviceInfo);
				if ((cachedInfo != null) && (cachedInfo.length() > 0))
				{
					// diffJson compares nested objects recursively and skips arrays, so a changed
					// array alone never triggers an upload; keys that disappeared from the current
					// info are not reported either.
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
            // A missing metaData bundle makes the first getString throw a NullPointerException,
            // which is caught, so all three keys stay empty strings.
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

		url = API_BASE + "updateDeviceMetaData?";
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
					// Only a JSON reply whose result field equals Success, ignoring case, saves
					// the full current snapshot; on any other status or a parse failure, the next
					// run resends the same changes.
					if(stsCode != null && stsCode.length() > 0 && stsCode.equalsIgnoreCase("Success"))
					{
						//save the updated info.
						PrefsHelper.putString("lastDeviceMetaDataSaved", recentInfo.toString(), context);
					}
					
				}catch(Exception ex){}
			}
		}
		
		return null;
	}

	@Override
	protected Void doInBackground(Object... params)
	{
		return sendDeviceMetaData(params);
	}
}
