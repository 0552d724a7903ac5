/*
 * Reports one campaign event to the server on a background thread. doInBackground builds args with
 * the rule ids as "rids", the event's enum name as "ev" and, when a button text is given, that
 * text as "btn". It then posts them as a form through RuleFetchTask.postContent. The reply is not
 * read and any failure is swallowed, so a failed event is dropped and not retried.
 */
package velverix.ruleengine.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.core.campaign.CampaignEventType;
import velverix.core.network.HttpClient;

/**
 * Reports a campaign event for the given rule ids to the server.
 */
public class CampaignEventTask extends AsyncTask<Void, Void, Void>
{
	final Context context;
	final ArrayList<String> ruleIds;
	final CampaignEventType type;
	final String buttonText;

	public CampaignEventTask(Context context, ArrayList<String> ruleIds, CampaignEventType type)
	{
		this(context, ruleIds, type, null);
	}

	public CampaignEventTask(Context context, ArrayList<String> ruleIds, CampaignEventType type, String buttonText)
	{
		this.context = context;
		this.ruleIds = ruleIds;
		this.type = type;
		this.buttonText = buttonText;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			JSONObject args = new JSONObject();
			args.put("rids", new JSONArray(ruleIds));
			args.put("ev", type.name());
			if (buttonText != null)
			{
				args.put("btn", buttonText);
			}
			new HttpClient(context).post(RuleFetchTask.API_BASE + "campaignEvent?", RuleFetchTask.postContent(context, args), true);
		}
		catch (Exception ex) {}
		return null;
	}
}
