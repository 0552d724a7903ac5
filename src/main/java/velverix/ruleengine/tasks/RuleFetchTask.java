/*
 * Downloads the rule set on a background thread. The intent's RuleId, RuleAction and Forced extras
 * become the args, and postContent adds the app keys and device ids. A successful reply's "rules"
 * array then replaces the stored "rules" preference. CampaignEventTask uses the same API_BASE and
 * postContent.
 */
package velverix.ruleengine.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.activitysdk.ContextSdk;
import velverix.context.utility.DeviceUtils;
import velverix.context.utility.PrefsHelper;
import velverix.core.network.HttpClient;

/**
 * Fetches the rules from the server and stores them under "rules".
 */
public class RuleFetchTask extends AsyncTask<Void, Void, Void>
{
	static final String API_BASE = "https://api.pushsdk.example/i/V1/";

	final Intent intent;
	final Context context;

	public RuleFetchTask(Intent intent, Context context)
	{
		this.intent = intent;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			JSONObject args = new JSONObject();
			// Android's JSONObject.put removes the key for a null value, so an extra the intent
			// lacks is left out of args.
			args.put("rid", intent.getStringExtra("RuleId"));
			args.put("ract", intent.getStringExtra("RuleAction"));
			args.put("forced", intent.getStringExtra("Forced"));

			HttpClient httpClient = new HttpClient(context);
			String result = httpClient.post(API_BASE + "getRules?", postContent(context, args), true);
			// The rules are stored only on status 200 with a body and a "result" of "Success" in
			// any case. A reply without a "rules" array throws into the catch, so every failure
			// keeps the rules already stored.
			if (httpClient.getResponseCode() == 200 && result != null)
			{
				JSONObject jo = new JSONObject(result);
				if (jo.optString("result").equalsIgnoreCase("Success"))
				{
					PrefsHelper.putString("rules", jo.getJSONArray("rules").toString(), context);
				}
			}
		}
		catch (Exception ex) {}
		return null;
	}

	/**
	 * The POST body: the URL-encoded args, then the app's keys and the device's ids, as the
	 * metadata uploaders send them.
	 */
	static String postContent(Context context, JSONObject args)
	{
		String extPostItem = "";
		extPostItem += "&app_key=" + ContextSdk.metaData(context, "com.velverix.analytics.appkey");
		extPostItem += "&app_id=" + ContextSdk.metaData(context, "com.velverix.analytics.appid");
		extPostItem += "&api_key=" + ContextSdk.metaData(context, "com.velverix.analytics.apikey");
		extPostItem += "&device_id=" + Api.getDeviceId(context);
		extPostItem += "&android_id=" + Api.getAndroidId(context);
		extPostItem += "&childAppId=" + ContextSdk.getChildId(context);
		// Only args is URL-encoded: {"rid":"7"} becomes args=%7B%22rid%22%3A%227%22%7D, followed
		// by the &app_key= and later fields.
		return "args=" + DeviceUtils.urlEncode(args.toString()) + extPostItem;
	}
}
